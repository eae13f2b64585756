/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package com.softing.dts;

import asam.d.MCDException;
import asam.d.MCDJobApi;

public interface DtsJobApi extends MCDJobApi {
    default void setExecutionState(int state) throws MCDException {
        throw new UnsupportedOperationException("DtsJobApi.setExecutionState");
    }
}
