/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x65.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel65 extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x65;
	}
}
