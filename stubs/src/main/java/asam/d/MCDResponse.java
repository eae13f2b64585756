/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDResponse {
    default MCDValue getContainedResponseMessage() throws MCDException {
        throw new UnsupportedOperationException("MCDResponse.getContainedResponseMessage");
    }
    default MCDDbResponse getDbObject() throws MCDException {
        throw new UnsupportedOperationException("MCDResponse.getDbObject");
    }
    default MCDValue getResponseMessage() throws MCDException {
        throw new UnsupportedOperationException("MCDResponse.getResponseMessage");
    }
    default MCDResponseParameters getResponseParameters() throws MCDException {
        throw new UnsupportedOperationException("MCDResponse.getResponseParameters");
    }
}
