/*
 * Fixes the security access level at 49 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel31 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 49;
	}

}
