/*
 * Overrides getSaLevel so that it always returns the fixed level 7.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel7 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 7;
	}
}
