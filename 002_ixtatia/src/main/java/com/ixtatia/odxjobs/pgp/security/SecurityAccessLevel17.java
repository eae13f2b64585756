/*
 * Fixes the security access level at 23 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel17 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 23;
	}

}
