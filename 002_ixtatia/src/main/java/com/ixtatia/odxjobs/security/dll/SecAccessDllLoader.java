/*
 * Gets a checked path from the inherited checkPreConditions, then binds the library at that path
 * to the ISeeKeyDll interface through JNA's Native.loadLibrary.
 */
package com.ixtatia.odxjobs.security.dll;

import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.security.interfaces.ISeeKeyDll;
import com.sun.jna.Native;

public class SecAccessDllLoader extends DllLoader
{

	public static ISeeKeyDll loadSecurityAccessDll(String dllFileName, String prefix) throws JobException 
	{
		String dllPath = null;
				
		dllPath = checkPreConditions(dllFileName, prefix);				
		
		return Native.loadLibrary(dllPath,	ISeeKeyDll.class);				
	}
}
