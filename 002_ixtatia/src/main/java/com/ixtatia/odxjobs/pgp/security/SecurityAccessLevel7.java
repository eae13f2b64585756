/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x07.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel7 extends AbstractSecurityAccess
{

	@Override
	public int getSaLevel()
	{
		return 0x07;
	}

}
