/*
 * Overrides getSaLevel so that it always returns the fixed level 105.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel69 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 105;
	}
}
