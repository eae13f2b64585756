/*
 * Writes optional raw dump files. The factory returns a writer only when the FLASHJOBDUMPDIR
 * environment variable is set and otherwise returns null, so callers must check for null. The
 * writer creates the subdirectory under that directory and opens filename.bin through a buffer.
 * After a failed open or a close, write and close do nothing, and I/O errors are printed rather
 * than thrown.
 */
package com.ixtatia.odxjobs.flash.uds;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

public class WriteBin
{
	public static WriteBin createBinWriter(String filename,String subdir) 
	{		
		Map<String, String> env = System.getenv();
		if (env.containsKey("FLASHJOBDUMPDIR"))
		{
			return new WriteBin(filename,subdir);
		}
		return null;
	}
	
	Logger logger = Logger.getLogger("WriteBin");
	BufferedOutputStream writer=null;
	private WriteBin(String filename,String subdir)
	{
		Map<String, String> env = System.getenv();
		String dumpDir=env.get("FLASHJOBDUMPDIR");
		File dir=new File(dumpDir+File.separator+subdir);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		try {
			
			writer=new BufferedOutputStream(new FileOutputStream(new File(dir,filename+".bin")));
			logger.info("Dumpfile at:"+(new File(dir,filename+".bin")).getAbsolutePath());
		} catch (IOException e)
		{
			logger.info("creation of bin dum failed"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void write(byte[] b)
	{
		if (writer!=null)
		{
			try {
				writer.write(b);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void close()
	{
		if (writer!=null)
		{
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing the stream makes repeated close calls and later writes no-ops.
			writer=null;
		}
	}
}
