/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x05.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel5 extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x05;
	}
}
