/*
 * Overrides getSaLevel so that it always returns the fixed level 21.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel15 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 21;
	}
}
