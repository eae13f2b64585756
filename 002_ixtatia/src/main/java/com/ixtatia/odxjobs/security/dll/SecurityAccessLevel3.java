/*
 * Overrides getSaLevel so that it always returns the fixed level 3.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel3 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 3;
	}
}
