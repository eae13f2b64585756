/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbFlashSecurity {
    default MCDValue getFlashwareChecksum() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSecurity.getFlashwareChecksum");
    }
    default MCDValue getFlashwareSignature() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSecurity.getFlashwareSignature");
    }
    default MCDValue getValidity() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSecurity.getValidity");
    }
}
