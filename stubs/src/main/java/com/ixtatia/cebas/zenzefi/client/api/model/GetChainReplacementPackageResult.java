/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): a chain
 * replacement package. No job of the project makes the call that gives it, so nothing creates one; only the members
 * that callers read are declared.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public interface GetChainReplacementPackageResult {
    String getErrorMessage();

    byte[] getBackendCertificate();

    byte[] getLinkCertificate();

    byte[] getRootCertificate();
}
