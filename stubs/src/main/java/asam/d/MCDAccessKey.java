/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDAccessKey {
    default String getEcuBaseVariant() throws MCDException {
        throw new UnsupportedOperationException("MCDAccessKey.getEcuBaseVariant");
    }
    default String getEcuVariant() throws MCDException {
        throw new UnsupportedOperationException("MCDAccessKey.getEcuVariant");
    }
    default String getProtocol() throws MCDException {
        throw new UnsupportedOperationException("MCDAccessKey.getProtocol");
    }
}
