/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDJobApi {
    default MCDError createError(int code, String codeDescription, int vendorCode, String vendorCodeDescription, int severity) throws MCDException {
        throw new UnsupportedOperationException("MCDJobApi.createError");
    }
    default MCDValue createValue(int dataType) throws MCDException {
        throw new UnsupportedOperationException("MCDJobApi.createValue");
    }
    default void sendFinalResult(MCDResult result) throws MCDException {
        throw new UnsupportedOperationException("MCDJobApi.sendFinalResult");
    }
    default void setJobInfo(MCDLogicalLink link, MCDJob job, String info) throws MCDException {
        throw new UnsupportedOperationException("MCDJobApi.setJobInfo");
    }
    default void setProgress(MCDLogicalLink link, MCDJob job, short progress) throws MCDException {
        throw new UnsupportedOperationException("MCDJobApi.setProgress");
    }
}
