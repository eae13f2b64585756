/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbDiagTroubleCode {
    default String getDTCText() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagTroubleCode.getDTCText");
    }
    default String getDisplayTroubleCode() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagTroubleCode.getDisplayTroubleCode");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagTroubleCode.getShortName");
    }
    default long getTroubleCode() throws MCDException {
        throw new UnsupportedOperationException("MCDDbDiagTroubleCode.getTroubleCode");
    }
}
