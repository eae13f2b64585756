/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbLogicalLink {
    default MCDDbLocation getDbLocation() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLogicalLink.getDbLocation");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbLogicalLink.getShortName");
    }
}
