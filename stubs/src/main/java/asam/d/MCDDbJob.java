/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbJob extends MCDDbDiagComPrimitive {
    default MCDDbCodeInformations getDbCodeInformations() throws MCDException {
        throw new UnsupportedOperationException("MCDDbJob.getDbCodeInformations");
    }
    default MCDVersion getVersion() throws MCDException {
        throw new UnsupportedOperationException("MCDDbJob.getVersion");
    }
}
