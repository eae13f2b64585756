/*
 * Overrides getSaLevel so that it always returns the fixed level 59.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel3B extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 59;
	}
}
