/*
 * Overrides getSaLevel so that it always returns the fixed level 9.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel9 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 9;
	}
}
