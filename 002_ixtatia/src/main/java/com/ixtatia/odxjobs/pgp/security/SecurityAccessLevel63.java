/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x63.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel63 extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x63;
	}
}
