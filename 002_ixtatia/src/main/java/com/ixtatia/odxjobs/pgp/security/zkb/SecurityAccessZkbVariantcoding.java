/*
 * Binds the inherited seed-key job to its variant coding services: seeds come from
 * Request_Seed_Variantcoding and keys go to Send_Key_Variantcoding.
 */
package com.ixtatia.odxjobs.pgp.security.zkb;

public class SecurityAccessZkbVariantcoding extends AbstractSecurityAccessZkbJar 
{

	private static final String SEND_KEY_VARIANTCODING = "Send_Key_Variantcoding";
	private static final String REQUEST_SEED_VARIANTCODING = "Request_Seed_Variantcoding";
	
	@Override
	public String getWriteKeyServiceShortName() 
	{
		return SEND_KEY_VARIANTCODING;
	}

	@Override
	public String getRequestSeedServiceShortName() 
	{
		return REQUEST_SEED_VARIANTCODING;
	}

}
