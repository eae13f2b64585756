/*
 * Overrides getSaLevel so that it always returns the fixed level 99.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel63 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 99;
	}
}
