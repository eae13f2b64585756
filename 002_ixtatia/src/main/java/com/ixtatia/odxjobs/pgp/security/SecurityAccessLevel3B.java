/*
 * Fixes the security access level at 59 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel3B extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 59;
	}

}
