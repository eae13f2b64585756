/*
 * Overrides getSaLevel so that it always returns the fixed level 97.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel61 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 97;
	}
}
