/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDInterval {
    default MCDValue getLowerLimit() throws MCDException {
        throw new UnsupportedOperationException("MCDInterval.getLowerLimit");
    }
    default MCDValue getUpperLimit() throws MCDException {
        throw new UnsupportedOperationException("MCDInterval.getUpperLimit");
    }
}
