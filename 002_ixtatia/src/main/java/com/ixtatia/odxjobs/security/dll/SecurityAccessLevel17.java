/*
 * Overrides getSaLevel so that it always returns the fixed level 23.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel17 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 23;
	}
}
