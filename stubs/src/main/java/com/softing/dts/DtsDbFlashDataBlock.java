/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package com.softing.dts;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDException;

public interface DtsDbFlashDataBlock extends MCDDbFlashDataBlock {
    default long getAddressOffset() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashDataBlock.getAddressOffset");
    }
    default String getDataBlockType() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashDataBlock.getDataBlockType");
    }
    default DtsDbFlashData getDbFlashData() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashDataBlock.getDbFlashData");
    }
}
