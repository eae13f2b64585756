/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

import java.math.BigInteger;

public interface MCDValue {
    default int getDataType() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getDataType");
    }
    default String getAsciistring() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getAsciistring");
    }
    default byte[] getBytefield() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getBytefield");
    }
    default float getFloat32() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getFloat32");
    }
    default double getFloat64() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getFloat64");
    }
    default short getInt16() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getInt16");
    }
    default int getInt32() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getInt32");
    }
    default long getInt64() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getInt64");
    }
    default byte getInt8() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getInt8");
    }
    default int getUint16() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getUint16");
    }
    default long getUint32() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getUint32");
    }
    default BigInteger getUint64() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getUint64");
    }
    default short getUint8() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getUint8");
    }
    default String getUnicode2string() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getUnicode2string");
    }
    default String getValueAsString() throws MCDException {
        throw new UnsupportedOperationException("MCDValue.getValueAsString");
    }
    default void setAsciistring(String value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setAsciistring");
    }
    default void setBitfield(byte[] value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setBitfield");
    }
    default void setBoolean(boolean value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setBoolean");
    }
    default void setBytefield(byte[] value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setBytefield");
    }
    default void setFloat32(float value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setFloat32");
    }
    default void setFloat64(double value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setFloat64");
    }
    default void setInt16(short value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setInt16");
    }
    default void setInt32(int value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setInt32");
    }
    default void setInt64(long value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setInt64");
    }
    default void setInt8(byte value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setInt8");
    }
    default void setUint16(int value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setUint16");
    }
    default void setUint32(long value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setUint32");
    }
    default void setUint64(BigInteger value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setUint64");
    }
    default void setUint8(short value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setUint8");
    }
    default void setUnicode2string(String value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setUnicode2string");
    }
    default void setValueAsString(String value) throws MCDException {
        throw new UnsupportedOperationException("MCDValue.setValueAsString");
    }
}
