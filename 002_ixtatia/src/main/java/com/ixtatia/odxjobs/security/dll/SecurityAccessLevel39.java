/*
 * Overrides getSaLevel so that it always returns the fixed level 57.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel39 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 57;
	}
}
