/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbLocation {
    default MCDAccessKey getAccessKey() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLocation.getAccessKey");
    }
    default MCDDbEcu getDbECU() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLocation.getDbECU");
    }
    default MCDDbFlashSessions getDbFlashSessions() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLocation.getDbFlashSessions");
    }
    default MCDDbSpecialDataGroups getDbSDGs() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLocation.getDbSDGs");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLocation.getShortName");
    }
}
