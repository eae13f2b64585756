/*
 * Fixes the security access level at 55 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel37 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 55;
	}

}
