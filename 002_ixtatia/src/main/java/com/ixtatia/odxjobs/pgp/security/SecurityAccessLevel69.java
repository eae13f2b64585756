/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x69.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel69 extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x69;
	}
}
