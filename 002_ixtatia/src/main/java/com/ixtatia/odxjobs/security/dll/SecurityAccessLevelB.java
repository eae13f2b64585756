/*
 * Overrides getSaLevel so that it always returns the fixed level 11.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevelB extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 11;
	}
}
