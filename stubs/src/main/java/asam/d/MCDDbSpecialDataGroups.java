/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbSpecialDataGroups {
    default MCDDbSpecialDataGroup getItemByIndex(long index) throws MCDException {
        throw new UnsupportedOperationException("MCDDbSpecialDataGroups.getItemByIndex");
    }
}
