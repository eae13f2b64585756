/*
 * Overrides getSaLevel so that it always returns the fixed level 129.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel81 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 129;
	}
}
