/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDResponseParameter extends MCDParameter {
    default MCDValue getCodedValue() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.getCodedValue");
    }
    default MCDDbResponseParameter getDbObject() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.getDbObject");
    }
    default MCDError getError() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.getError");
    }
    default MCDResponseParameters getParameters() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.getParameters");
    }
    default int getType() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.getType");
    }
    default boolean hasError() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.hasError");
    }
    default void setError(MCDError error) throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameter.setError");
    }
}
