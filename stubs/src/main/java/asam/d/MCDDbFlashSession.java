/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbFlashSession {
    default MCDDbFlashDataBlocks getDbDataBlocks() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSession.getDbDataBlocks");
    }
    default MCDDbFlashJob getDbFlashJob() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSession.getDbFlashJob");
    }
    default String getFlashKey() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSession.getFlashKey");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSession.getShortName");
    }
}
