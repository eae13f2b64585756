/*
 * Overrides getSaLevel so that it always returns the fixed level 1.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel1 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 1;
	}
}
