/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x0B.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevelB extends AbstractSecurityAccess
{

	@Override
	public int getSaLevel()
	{
		return 0x0B;
	}

}
