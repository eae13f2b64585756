/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDResult {
    default MCDError getError() throws MCDException {
        throw new UnsupportedOperationException("MCDResult.getError");
    }
    default MCDResponses getResponses() throws MCDException {
        throw new UnsupportedOperationException("MCDResult.getResponses");
    }
    default MCDResultState getResultState() throws MCDException {
        throw new UnsupportedOperationException("MCDResult.getResultState");
    }
    default String getServiceShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDResult.getServiceShortName");
    }
    default boolean hasError() throws MCDException {
        throw new UnsupportedOperationException("MCDResult.hasError");
    }
    default void setError(MCDError error) throws MCDException {
        throw new UnsupportedOperationException("MCDResult.setError");
    }
}
