/*
 * Fixes the security access level at 17 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel11 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 17;
	}

}
