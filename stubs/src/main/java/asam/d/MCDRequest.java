/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDRequest {
    default MCDValue createValue() throws MCDException {
        throw new UnsupportedOperationException("MCDRequest.createValue");
    }
    default void enterPDU(MCDValue pdu) throws MCDException {
        throw new UnsupportedOperationException("MCDRequest.enterPDU");
    }
    default MCDDbRequest getDbObject() throws MCDException {
        throw new UnsupportedOperationException("MCDRequest.getDbObject");
    }
    default MCDValue getPDU() throws MCDException {
        throw new UnsupportedOperationException("MCDRequest.getPDU");
    }
    default MCDRequestParameters getRequestParameters() throws MCDException {
        throw new UnsupportedOperationException("MCDRequest.getRequestParameters");
    }
}
