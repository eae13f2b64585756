/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * version of the certificate service.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public class ServerVersion {

    private final String serverVersion;

    public ServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }
}
