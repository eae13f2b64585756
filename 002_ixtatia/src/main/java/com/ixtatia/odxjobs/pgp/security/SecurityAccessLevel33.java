/*
 * Fixes the security access level at 51 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel33 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 51;
	}

}
