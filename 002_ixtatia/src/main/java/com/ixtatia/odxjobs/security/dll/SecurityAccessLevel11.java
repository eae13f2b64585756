/*
 * Overrides getSaLevel so that it always returns the fixed level 17.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel11 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 17;
	}
}
