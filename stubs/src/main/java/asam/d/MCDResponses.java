/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDResponses {
    default MCDResponse add(MCDDbLocation location, boolean flag) throws MCDException {
        throw new UnsupportedOperationException("MCDResponses.add");
    }
    default long getCount() throws MCDException {
        throw new UnsupportedOperationException("MCDResponses.getCount");
    }
    default MCDResponse getItemByIndex(long index) throws MCDException {
        throw new UnsupportedOperationException("MCDResponses.getItemByIndex");
    }
    default MCDResponse getItemByName(String name) throws MCDException {
        throw new UnsupportedOperationException("MCDResponses.getItemByName");
    }
}
