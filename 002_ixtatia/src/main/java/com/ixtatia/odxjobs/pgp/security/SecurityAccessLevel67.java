/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x67.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel67 extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x67;
	}
}
