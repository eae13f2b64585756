/*
 * Fixes the access level that getSaLevel reports to AbstractSecurityAccess at 0x3D.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel3D extends AbstractSecurityAccess
{
	@Override
	public int getSaLevel()
	{
		return 0x3D;
	}
}
