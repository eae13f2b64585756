/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): a time
 * certificate. No job of the project makes the call that gives it, so nothing creates one; only the members that
 * callers read are declared.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public interface GetTimeCertResult {
    byte[] getSerialNumber();

    byte[] getTimeCert();
}
