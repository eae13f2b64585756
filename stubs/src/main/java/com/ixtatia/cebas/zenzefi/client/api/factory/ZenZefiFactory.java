/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): gives
 * the client. Here that is the service itself, working in process on its certificate store (LocalZenZefi).
 */
package com.ixtatia.cebas.zenzefi.client.api.factory;

import com.ixtatia.cebas.zenzefi.client.api.IZenZefi;
import com.ixtatia.cebas.zenzefi.client.api.model.AppType;

public final class ZenZefiFactory {

    private ZenZefiFactory() {
    }

    /** One store serves both application types. */
    public static IZenZefi getZenZefiClient(AppType appType) {
        return new LocalZenZefi();
    }
}
