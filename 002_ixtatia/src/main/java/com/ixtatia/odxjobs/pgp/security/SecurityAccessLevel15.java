/*
 * Fixes the security access level at 21 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel15 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 21;
	}

}
