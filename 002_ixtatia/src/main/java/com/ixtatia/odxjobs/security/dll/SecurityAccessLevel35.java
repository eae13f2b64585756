/*
 * Overrides getSaLevel so that it always returns the fixed level 53.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel35 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 53;
	}
}
