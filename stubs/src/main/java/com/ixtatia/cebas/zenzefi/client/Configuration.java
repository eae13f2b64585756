/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * client's configuration. The stand-in works in process, so there is no connection to verify.
 */
package com.ixtatia.cebas.zenzefi.client;

public final class Configuration {

    private static final ApiClient DEFAULT = new ApiClient();

    private Configuration() {
    }

    public static ApiClient getDefaultApiClient() {
        return DEFAULT;
    }
}
