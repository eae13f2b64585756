/*
 * Overrides getSaLevel so that it always returns the fixed level 103.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel67 extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 103;
	}
}
