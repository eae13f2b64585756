/*
 * Fixes the security access level at 53 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel35 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 53;
	}

}
