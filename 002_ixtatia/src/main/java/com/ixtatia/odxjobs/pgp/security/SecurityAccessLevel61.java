/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x61.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel61 extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x61;
	}
}
