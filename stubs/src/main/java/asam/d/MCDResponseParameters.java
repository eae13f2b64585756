/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDResponseParameters {
    default MCDResponseParameter addElement() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameters.addElement");
    }
    default long getCount() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameters.getCount");
    }
    default MCDResponseParameter getItemByIndex(long index) throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameters.getItemByIndex");
    }
    default MCDResponseParameter getItemByName(String name) throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameters.getItemByName");
    }
    default String[] getNames() throws MCDException {
        throw new UnsupportedOperationException("MCDResponseParameters.getNames");
    }
}
