/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * Members that no job reaches throw UnsupportedOperationException naming themselves.
 */
package com.softing.dts;

import asam.d.MCDException;
import asam.d.MCDLogicalLink;

public interface DtsLogicalLink extends MCDLogicalLink {
    default boolean getChannelMonitoring() throws MCDException {
        throw new UnsupportedOperationException("DtsLogicalLink.getChannelMonitoring");
    }
    default void setChannelMonitoring(boolean enable) throws MCDException {
        throw new UnsupportedOperationException("DtsLogicalLink.setChannelMonitoring");
    }
}
