/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x09.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel9 extends AbstractSecurityAccess
{

	@Override
	public int getSaLevel()
	{
		return 0x09;
	}

}
