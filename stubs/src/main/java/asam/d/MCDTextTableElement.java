/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDTextTableElement {
    default MCDInterval getInterval() throws MCDException {
        throw new UnsupportedOperationException("MCDTextTableElement.getInterval");
    }
    default String getLongName() throws MCDException {
        throw new UnsupportedOperationException("MCDTextTableElement.getLongName");
    }
}
