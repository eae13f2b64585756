/*
 * Fixes the security access level at 57 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel39 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 57;
	}

}
