/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * application the client works for.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public enum AppType {
    CEBAS, CEBID
}
