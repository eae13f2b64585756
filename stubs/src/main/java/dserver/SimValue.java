/*
 * Stand-in D-server (the host is not available here): a value of one MCD data type, with the conversions
 * between its getters and setters and its coded form in a PDU.
 */
package dserver;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Map;

import com.softing.dts.DtsValue;

/**
 * Holds whatever the last setter stored and converts it only when read, without checking it
 * against the data type. Numeric getters go through number(), which reads byte arrays as unsigned
 * big-endian and parses text as decimal, or as hex after 0x; text that is not a number makes them
 * throw NumberFormatException. For bitfield and bytefield types, text is parsed as space-separated
 * hex; string getters print byte arrays as upper-case hex. encode and decode convert between this
 * value and its form in a PDU, with integer widths from width() and the sign taken from the data
 * type.
 */
public final class SimValue implements DtsValue {

    /** Data type codes by the names the description uses. */
    static final Map<String, Integer> TYPES = Map.ofEntries(Map.entry("ascii", 1), Map.entry("bitfield", 2),
            Map.entry("bytes", 3), Map.entry("float32", 4), Map.entry("float64", 5), Map.entry("int16", 6),
            Map.entry("int32", 7), Map.entry("int64", 8), Map.entry("int8", 9), Map.entry("uint16", 10),
            Map.entry("uint32", 11), Map.entry("uint64", 12), Map.entry("uint8", 13), Map.entry("unicode", 14),
            Map.entry("text", 18), Map.entry("boolean", 19), Map.entry("list", 15));

    private static final HexFormat HEX = HexFormat.ofDelimiter(" ").withUpperCase();

    private final int dataType;
    /** String, byte[], Number or Boolean, as last set. */
    private Object value;

    public SimValue(int dataType) {
        this.dataType = dataType;
    }

    public SimValue(int dataType, Object value) {
        this.dataType = dataType;
        this.value = value;
    }

    Object raw() {
        return value;
    }

    boolean isSet() {
        return value != null;
    }

    /** Fixed byte width of the coded value, or -1 for strings and byte fields. */
    static int width(int dataType) {
        switch (dataType) {
        case 9: case 13: case 19: return 1;
        case 6: case 10: return 2;
        case 4: case 7: case 11: return 4;
        case 5: case 8: case 12: return 8;
        default: return -1;
        }
    }

    /** The coded form: numbers big-endian in their width, strings in their bytes. */
    byte[] encode() {
        int width = width(dataType);
        if (dataType == 4) {
            return ByteBuffer.allocate(4).putFloat(number().floatValue()).array();
        } else if (dataType == 5) {
            return ByteBuffer.allocate(8).putDouble(number().doubleValue()).array();
        } else if (width > 0) {
            byte[] all = new BigInteger(number().toString()).toByteArray();
            byte[] coded = new byte[width];
            byte fill = all[0] < 0 ? (byte) 0xFF : 0;
            for (int i = 0; i < width; i++) {
                int src = all.length - width + i;
                coded[i] = src >= 0 ? all[src] : fill;
            }
            return coded;
        }
        return bytes();
    }

    static SimValue decode(int dataType, byte[] coded) {
        switch (dataType) {
        case 1: case 14: case 18: return new SimValue(dataType, new String(coded, StandardCharsets.UTF_8));
        case 2: case 3: return new SimValue(dataType, coded);
        case 4: return new SimValue(dataType, (double) ByteBuffer.wrap(coded).getFloat());
        case 5: return new SimValue(dataType, ByteBuffer.wrap(coded).getDouble());
        case 19: return new SimValue(dataType, coded[0] != 0);
        case 6: case 7: case 8: case 9: return new SimValue(dataType, new BigInteger(coded));
        default: return new SimValue(dataType, new BigInteger(1, coded));
        }
    }

    private Number number() {
        if (value instanceof Number) {
            return (Number) value;
        } else if (value instanceof byte[]) {
            return new BigInteger(1, (byte[]) value);
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value == null || value.toString().isBlank()) {
            return 0;
        }
        String text = value.toString().trim();
        if (dataType == 4 || dataType == 5) {
            return Double.valueOf(text);
        }
        return text.toLowerCase().startsWith("0x") ? new BigInteger(text.substring(2), 16) : new BigInteger(text);
    }

    private byte[] bytes() {
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        } else if (value == null) {
            return new byte[0];
        } else if (value instanceof Number || value instanceof Boolean) {
            return encode();
        } else if (dataType == 2 || dataType == 3) {
            return HEX.parseHex(value.toString().replaceAll("\\s+", " ").trim());
        }
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }

    private String text() {
        if (value instanceof byte[]) {
            return HEX.formatHex((byte[]) value);
        }
        return value == null ? "" : value.toString();
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public String getAsciistring() {
        return text();
    }

    @Override
    public String getUnicode2string() {
        return text();
    }

    @Override
    public String getValueAsString() {
        return text();
    }

    @Override
    public byte[] getBytefield() {
        return bytes();
    }

    @Override
    public float getFloat32() {
        return number().floatValue();
    }

    @Override
    public double getFloat64() {
        return number().doubleValue();
    }

    @Override
    public short getInt16() {
        return number().shortValue();
    }

    @Override
    public int getInt32() {
        return number().intValue();
    }

    @Override
    public long getInt64() {
        return number().longValue();
    }

    @Override
    public byte getInt8() {
        return number().byteValue();
    }

    @Override
    public int getUint16() {
        return number().intValue() & 0xFFFF;
    }

    @Override
    public long getUint32() {
        return number().longValue() & 0xFFFFFFFFL;
    }

    @Override
    public BigInteger getUint64() {
        return new BigInteger(number().toString());
    }

    @Override
    public short getUint8() {
        return (short) (number().intValue() & 0xFF);
    }

    @Override
    public void setAsciistring(String v) {
        value = v;
    }

    @Override
    public void setUnicode2string(String v) {
        value = v;
    }

    @Override
    public void setValueAsString(String v) {
        value = v;
    }

    @Override
    public void setBitfield(byte[] v) {
        value = v.clone();
    }

    @Override
    public void setBytefield(byte[] v) {
        value = v.clone();
    }

    @Override
    public void setBoolean(boolean v) {
        value = v;
    }

    @Override
    public void setFloat32(float v) {
        value = (double) v;
    }

    @Override
    public void setFloat64(double v) {
        value = v;
    }

    @Override
    public void setInt16(short v) {
        value = v;
    }

    @Override
    public void setInt32(int v) {
        value = v;
    }

    @Override
    public void setInt64(long v) {
        value = v;
    }

    @Override
    public void setInt8(byte v) {
        value = v;
    }

    @Override
    public void setUint16(int v) {
        value = v;
    }

    @Override
    public void setUint32(long v) {
        value = v;
    }

    @Override
    public void setUint64(BigInteger v) {
        value = v;
    }

    @Override
    public void setUint8(short v) {
        value = v;
    }

    @Override
    public String toString() {
        return text();
    }
}
