/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDiagComPrimitive {
    default MCDResult executeSync() throws MCDException {
        throw new UnsupportedOperationException("MCDDiagComPrimitive.executeSync");
    }
    default MCDDbDiagComPrimitive getDbObject() throws MCDException {
        throw new UnsupportedOperationException("MCDDiagComPrimitive.getDbObject");
    }
    default MCDRequest getRequest() throws MCDException {
        throw new UnsupportedOperationException("MCDDiagComPrimitive.getRequest");
    }
}
