/*
 * Overrides getSaLevel so that it always returns the fixed level 101.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel65 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 101;
	}
}
