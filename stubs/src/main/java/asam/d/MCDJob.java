/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDJob extends MCDDiagComPrimitive {
    default MCDResult createResult(int resultType, int errorCode, String errorCodeDescription, int vendorCode, String vendorCodeDescription, int severity) throws MCDException {
        throw new UnsupportedOperationException("MCDJob.createResult");
    }
    default MCDResultState getResultState() throws MCDException {
        throw new UnsupportedOperationException("MCDJob.getResultState");
    }
}
