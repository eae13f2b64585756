/*
 * Overrides getSaLevel so that it always returns the fixed level 61.
 */
package com.ixtatia.odxjobs.security.dll;

public class SecurityAccessLevel3D extends AbstractSecurityAccessDll {
	
	@Override
	public int getSaLevel() 
	{
		return 61;
	}
}
