/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

/**
 * Every method here throws UnsupportedOperationException naming itself, unlike a D-server's
 * MCDDbParameter, which returns the parameter's database data.
 */
public interface MCDDbParameter {
    default long getByteLength() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getByteLength");
    }
    default MCDValue getCodedDefaultValue() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getCodedDefaultValue");
    }
    default MCDValue getDefaultValue() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getDefaultValue");
    }
    default MCDInterval getInterval() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getInterval");
    }
    default MCDConstraint getInternalConstraint() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getInternalConstraint");
    }
    default int getMCDParameterType() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getMCDParameterType");
    }
    default MCDTextTableElements getTextTableElements() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.getTextTableElements");
    }
    default boolean isConstant() throws MCDException {
        throw new UnsupportedOperationException("MCDDbParameter.isConstant");
    }
}
