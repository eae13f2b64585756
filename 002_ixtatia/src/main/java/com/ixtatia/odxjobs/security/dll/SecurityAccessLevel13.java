/*
 * Overrides getSaLevel so that it always returns the fixed level 19.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel13 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 19;
	}
}
