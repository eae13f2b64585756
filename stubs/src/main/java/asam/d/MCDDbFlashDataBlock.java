/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package asam.d;

public interface MCDDbFlashDataBlock {
    default MCDDbFlashIdents getDbOwnIdents() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashDataBlock.getDbOwnIdents");
    }
    default MCDDbFlashSecurities getDbSecurities() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashDataBlock.getDbSecurities");
    }
    default MCDDbFlashSegments getDbFlashSegments() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashDataBlock.getDbFlashSegments");
    }
    default String getShortName() throws MCDException {
        throw new UnsupportedOperationException("MCDDbFlashDataBlock.getShortName");
    }
}
