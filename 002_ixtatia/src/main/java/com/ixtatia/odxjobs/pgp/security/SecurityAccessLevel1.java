/*
 * Fixes the security access level at 1 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel1 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 1;
	}

}
