/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDParameter {
    default int getDataType() throws MCDException {
        throw new UnsupportedOperationException("MCDParameter.getDataType");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDParameter.getShortName");
    }
    default String getUnit() throws MCDException {
        throw new UnsupportedOperationException("MCDParameter.getUnit");
    }
    default MCDValue getValue() throws MCDException {
        throw new UnsupportedOperationException("MCDParameter.getValue");
    }
    default void setValue(MCDValue value) throws MCDException {
        throw new UnsupportedOperationException("MCDParameter.setValue");
    }
    default int getMCDParameterType() throws MCDException {
        throw new UnsupportedOperationException("MCDParameter.getMCDParameterType");
    }
}
