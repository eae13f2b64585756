/*
 * Overrides getSaLevel so that it always returns the fixed level 55.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel37 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 55;
	}
}
