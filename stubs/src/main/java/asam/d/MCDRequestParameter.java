/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDRequestParameter extends MCDParameter {
    default MCDRequestParameters addParameters(long count) throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameter.addParameters");
    }
    default MCDValue createValue() throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameter.createValue");
    }
    default MCDDbRequestParameter getDbObject() throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameter.getDbObject");
    }
    default MCDRequestParameters getParameters() throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameter.getParameters");
    }
}
