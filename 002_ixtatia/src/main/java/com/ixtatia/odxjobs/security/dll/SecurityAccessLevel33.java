/*
 * Overrides getSaLevel so that it always returns the fixed level 51.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel33 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 51;
	}
}
