/*
 * Overrides getSaLevel so that it always returns the fixed level 49.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel31 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 49;
	}
}
