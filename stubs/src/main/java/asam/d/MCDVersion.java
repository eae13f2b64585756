/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDVersion {
    default long getMajor() throws MCDException {
        throw new UnsupportedOperationException("MCDVersion.getMajor");
    }
    default long getMinor() throws MCDException {
        throw new UnsupportedOperationException("MCDVersion.getMinor");
    }
    default long getRevision() throws MCDException {
        throw new UnsupportedOperationException("MCDVersion.getRevision");
    }
}
