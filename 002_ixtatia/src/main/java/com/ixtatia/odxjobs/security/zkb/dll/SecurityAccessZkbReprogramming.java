/*
 * Specialises AbstractSecurityAccessZkbDll for reprogramming by overriding its two service-name
 * getters with fixed short names.
 */
package com.ixtatia.odxjobs.security.zkb.dll;

public class SecurityAccessZkbReprogramming
        extends
            AbstractSecurityAccessZkbDll {

    /**
     * Each getter returns one of these two constants, so the seed-request and key-send names never
     * vary for this class.
     */
    private static final String SEND_KEY_REPROGRAMMING = "Send_Key_Reprogramming";
    private static final String REQUEST_SEED_REPROGRAMMING = "Request_Seed_Reprogramming";

    @Override
    public String getWriteKeyServiceShortName() {
        return SEND_KEY_REPROGRAMMING;
    }

    @Override
    public String getRequestSeedServiceShortName() {
        return REQUEST_SEED_REPROGRAMMING;
    }
}
