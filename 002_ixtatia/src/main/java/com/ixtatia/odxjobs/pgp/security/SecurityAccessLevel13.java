/*
 * Fixes the security access level at 19 for the inherited seed-key unlock job.
 */
package com.ixtatia.odxjobs.pgp.security;

public class SecurityAccessLevel13 extends AbstractSecurityAccess {

	@Override
	public int getSaLevel() {
		return 19;
	}

}
