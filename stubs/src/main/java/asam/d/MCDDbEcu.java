/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbEcu {
    default int getObjectType() throws MCDException {
        throw new UnsupportedOperationException("MCDDbEcu.getObjectType");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbEcu.getShortName");
    }
}
