/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDRequestParameters {
    default long getCount() throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameters.getCount");
    }
    default MCDRequestParameter getItemByIndex(long index) throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameters.getItemByIndex");
    }
    default MCDRequestParameter getItemByName(String name) throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameters.getItemByName");
    }
    default String[] getNames() throws MCDException {
        throw new UnsupportedOperationException("MCDRequestParameters.getNames");
    }
}
