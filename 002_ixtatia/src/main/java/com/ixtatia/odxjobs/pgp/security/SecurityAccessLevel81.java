/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x81.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel81 extends AbstractSecurityAccess
{

	@Override
	public int getSaLevel()
	{
		return 0x81;
	}

}
