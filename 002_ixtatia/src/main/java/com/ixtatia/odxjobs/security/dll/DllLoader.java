/*
 * Builds a native library path from the com.softing.StoragePath system property, a caller-given
 * prefix and a file name, and returns it. It throws an InternalJobException when the name is
 * empty, when no file exists at the path, or when the JNA Native class cannot be loaded.
 */
package com.ixtatia.odxjobs.security.dll;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.io.File;

public class DllLoader {
	
	protected static String checkPreConditions(String dllFileName, String prefix) throws JobException
	{
		String storagePath = System.getProperty("com.softing.StoragePath");		
		
		if (dllFileName == null || dllFileName.isEmpty())
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "DLL file name not specified.");
						
		String dllPath = "";
		if(storagePath != null)
		{
			storagePath = storagePath.trim();			
			// Appends the platform's separator only when the path does not already end with one.
			storagePath = storagePath.endsWith(File.separator) ? storagePath : storagePath.concat(File.separator);			
		}
		
		// Example: storage path " /data " becomes "/data/" where the separator is "/", so prefix
		// "E1_" and name "a.dll" give "/data/E1_a.dll".
		dllPath = new StringBuilder(String.valueOf(storagePath)).append(prefix).append(dllFileName).toString();
		if(!new File(dllPath).exists())
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, new StringBuilder("DLL: ").append(dllFileName).append(" not found").toString());	
		
		try
		{
			Class.forName("com.sun.jna.Native");
		}
		catch(ClassNotFoundException e)
		{
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "jna.jar not found in classpath. Please check configuration in DtsConfig.xml");
		}
		
		return dllPath;
	}

}
