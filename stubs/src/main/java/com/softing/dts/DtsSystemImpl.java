/*
 * Stand-in for the host's API (the D-server is not available here): only the members the project calls.
 * The host's table of enum names is not available, so every look-up fails and callers fall back to the number.
 */
package com.softing.dts;

import asam.d.MCDException;

import dserver.SimError;

public class DtsSystemImpl implements DtsSystem {

    @Override
    public String getStringFromEnum(int enumValue) throws MCDException {
        throw SimError.exception(0, "no enum names in the stand-in D-server: " + enumValue);
    }
}
