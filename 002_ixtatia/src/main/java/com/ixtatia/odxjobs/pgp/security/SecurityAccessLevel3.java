/*
 * Fixes the security access level at 3 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel3 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 3;
	}

}
