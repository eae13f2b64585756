/*
 * Binds the inherited seed-key job to its reprogramming services: seeds come from
 * Request_Seed_Reprogramming and keys go to Send_Key_Reprogramming.
 */
package com.ixtatia.odxjobs.pgp.security.zkb;

public class SecurityAccessZkbReprogramming extends AbstractSecurityAccessZkbJar 
{

	private static final String SEND_KEY_REPROGRAMMING = "Send_Key_Reprogramming";
	private static final String REQUEST_SEED_REPROGRAMMING = "Request_Seed_Reprogramming";
	
	@Override
	public String getWriteKeyServiceShortName() 
	{
		return SEND_KEY_REPROGRAMMING;
	}

	@Override
	public String getRequestSeedServiceShortName() 
	{
		return REQUEST_SEED_REPROGRAMMING;
	}

}
