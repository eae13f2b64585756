/*
 * Overrides getSaLevel so that it always returns the fixed level 5.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel5 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 5;
	}
}
