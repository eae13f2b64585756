/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbDiagComPrimitive {
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagComPrimitive.getShortName");
    }
    default MCDDbRequest getDbRequest() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagComPrimitive.getDbRequest");
    }
    default MCDDbResponses getDbResponses() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagComPrimitive.getDbResponses");
    }
}
