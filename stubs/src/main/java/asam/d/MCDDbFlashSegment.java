/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbFlashSegment {
    default long getCompressedSize() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSegment.getCompressedSize");
    }
    default long getUncompressedSize() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSegment.getUncompressedSize");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashSegment.getShortName");
    }
}
