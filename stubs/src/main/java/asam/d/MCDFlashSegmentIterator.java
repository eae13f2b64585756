/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDFlashSegmentIterator {
    default byte[] getFirstBinaryDataChunk() throws MCDException {
        throw new UnsupportedOperationException("MCDFlashSegmentIterator.getFirstBinaryDataChunk");
    }
    default byte[] getNextBinaryDataChunk() throws MCDException {
        throw new UnsupportedOperationException("MCDFlashSegmentIterator.getNextBinaryDataChunk");
    }
    default boolean hasNextBinaryDataChunk() throws MCDException {
        throw new UnsupportedOperationException("MCDFlashSegmentIterator.hasNextBinaryDataChunk");
    }
}
