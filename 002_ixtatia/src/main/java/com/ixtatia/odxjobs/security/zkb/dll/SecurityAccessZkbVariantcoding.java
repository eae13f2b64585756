/*
 * Specialises AbstractSecurityAccessZkbDll for variant coding by overriding its two service-name
 * getters with fixed short names.
 */
package com.ixtatia.odxjobs.security.zkb.dll;

public class SecurityAccessZkbVariantcoding
        extends
            AbstractSecurityAccessZkbDll {

    /**
     * Each getter returns one of these two constants, so the seed-request and key-send names never
     * vary for this class.
     */
    private static final String SEND_KEY_VARIANTCODING = "Send_Key_Variantcoding";
    private static final String REQUEST_SEED_VARIANTCODING = "Request_Seed_Variantcoding";

    @Override
    public String getWriteKeyServiceShortName() {
        return SEND_KEY_VARIANTCODING;
    }

    @Override
    public String getRequestSeedServiceShortName() {
        return REQUEST_SEED_VARIANTCODING;
    }
}
