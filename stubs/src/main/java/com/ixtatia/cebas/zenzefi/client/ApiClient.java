/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * connection settings of the client. The stand-in works in process and has no connection to verify.
 */
package com.ixtatia.cebas.zenzefi.client;

public final class ApiClient {

    public ApiClient setVerifyingSsl(boolean verifyingSsl) {
        return this;
    }
}
