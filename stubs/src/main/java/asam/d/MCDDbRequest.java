/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbRequest {
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbRequest.getShortName");
    }
    default MCDDbRequestParameters getDbRequestParameters() throws MCDException {
        throw new UnsupportedOperationException("MCDDbRequest.getDbRequestParameters");
    }
}
