/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package com.softing.dts;

import asam.d.MCDDbFlashSegment;
import asam.d.MCDException;
import asam.d.MCDFlashSegmentIterator;
import java.math.BigInteger;

public interface DtsDbFlashSegment extends MCDDbFlashSegment {
    default MCDFlashSegmentIterator createFlashSegmentIterator(int chunkSize) throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashSegment.createFlashSegmentIterator");
    }
    default String getDatabaseFile() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashSegment.getDatabaseFile");
    }
    default long getSourceStartAddress() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashSegment.getSourceStartAddress");
    }
    default BigInteger getSourceStartAddress64() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashSegment.getSourceStartAddress64");
    }
    default BigInteger getSourceEndAddress64() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashSegment.getSourceEndAddress64");
    }
}
