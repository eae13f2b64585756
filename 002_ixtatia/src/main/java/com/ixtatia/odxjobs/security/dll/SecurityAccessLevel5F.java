/*
 * Overrides getSaLevel so that it always returns the fixed level 95.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel5F extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 95;
	}
}
