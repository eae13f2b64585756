/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package com.softing.dts;

import asam.d.MCDException;
import asam.d.MCDValue;

public interface DtsDbFlashData {
    default MCDValue getEncryptionCompressionMethod() throws MCDException {
        throw new UnsupportedOperationException("DtsDbFlashData.getEncryptionCompressionMethod");
    }
}
