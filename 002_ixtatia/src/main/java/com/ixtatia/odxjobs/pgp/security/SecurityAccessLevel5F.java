/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x5F.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel5F extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x5F;
	}
}
