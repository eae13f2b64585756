/*
 * Prepares a UDS reprogramming job by loading its flash configuration and then handing control to
 * the parent job's executeJobTask. It first sends a MARK_BEGIN request and ignores any failure. It
 * then builds a FlashConfigHelper from the inputs, job object, link and log, and stores the helper
 * and its active logical block in inherited fields. When the optional "debug" input is
 * DUMP_CONFIG, it copies packaged resources to a dump directory and stops. Any failure while
 * loading becomes an InternalJobException.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDException;

import com.ixtatia.odxjobs.common.AbstractSingleEcuJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.services.uds.UdsDiagServices;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.AbstractFlashJob;
import com.ixtatia.odxjobs.flash.BootloaderDescriptor;
import com.ixtatia.odxjobs.flash.FlashPos;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.logging.Level;

public class MCD3_GenericUdsFlashjob extends AbstractUdsFlashJob {
	public MCD3_GenericUdsFlashjob() {
		super();
	}
	
	/**
	 * Null until executeJobTask builds it; the two overrides below dereference it, so calling them
	 * earlier throws NullPointerException.
	 */
	public FlashConfigHelper fch;
	
	@Override
	public byte getActiveLogicalBlockId() throws JobException {
		return fch.getActiveLogicalBlockId();
	}
	
	@Override
	public Hashtable<Integer, BootloaderDescriptor> getDiagVariants() throws JobException {
		return fch.getDiagVariants();
	}
	
	/**
	 * Returns the active diagnostic variant's compression flag unless the debug parameter forces
	 * it off; activeDiagVariant must already be set.
	 */
	public boolean useDataCompression() {
		if(debugParameter.equals(DebugParameter.DISABLE_COMPRESSION)) // never use compression if compression is disabled by debug parameters
			return false;
		
		return activeDiagVariant.isUseCompression();
	}

	@Override
	public void executeJobTask() throws JobException {

		try {
			comObject.sendRequest(UdsDiagServices.MARK_BEGIN);
		} catch (Exception e1) {
			//silent catch
		}
		
		// load/read config file 
		try {
			setJobPosition(FlashPos.FlashPosReadingConfigFile);
			fch  = new FlashConfigHelper(inputParams, apiJobObject , mcdLink, log);
			// The returned id is discarded, but an exception here still aborts loading through the
			// outer catch.
			fch.getActiveLogicalBlockId();
			logicalBlock = fch.getActiveLogicalBlock();
			flashConfigHelper = fch;
						
			setJobPositionEnd(FlashPos.FlashPosReadingConfigFile);
			
			try {
				// A missing "debug" input returns null and skips the block; an MCDException or an
				// unknown name passed to valueOf is caught and ignored below.
				if(inputParams.getItemByName("debug")!=null) {
					String debug = inputParams.getItemByName("debug").getValue().getValueAsString();
					DebugParameter dp = AbstractFlashJob.DebugParameter.valueOf(debug);
					if(dp==DebugParameter.DUMP_CONFIG) {
						dumpResourceFile("res/config.xml");
						dumpResourceFile("META-INF/MANIFEST.MF");
						dumpResourceFile("res/MANIFEST.MF");
						// This plain Exception passes the inner catch, so the outer catch wraps it
						// and the job ends before super.executeJobTask runs.
						throw new Exception("Job stopped because of debugparamter configdump");
					}
				}
			} catch (MCDException | IllegalArgumentException e) {
				// debug catch: a missing or unknown debug input is ignored; a failed dump and the
				// stop after the dump end the job through the catch below
			}

		} catch (Exception e) {
			InternalJobException je = new InternalJobException(e);
			je.addVendorCodeDesc("error loading config file");
			throw je;
		}
		
		// Reached only when the config loaded and no config dump was requested.
		super.executeJobTask();
	}
	
	void dumpResourceFile(String file) throws Exception {
		String dumpArea = System.getenv("JobDumpArea");
	
		if(dumpArea == null) {
			log.info("unable to dump config because JobDumpArea not defined");
			throw new Exception("unable to dump config because JobDumpArea not defined");
		}
		
		File dumpDir = new File(dumpArea);
		dumpDir = new File(dumpDir, getEcuShortName() + "-" + apiJobObject.getDbObject().getShortName());
		
		// Creates the resource's own subdirectory, such as "res" for "res/config.xml" or
		// "META-INF" for the manifest.
		File parentDir = new File(dumpDir, new File(file).getParent());
		
		if(!parentDir.exists())
			parentDir.mkdirs();
		
		// A missing resource throws FileNotFoundException before the output file is created.
		InputStream in = retriveFileFromJarDir(file);
		
		OutputStream out =new FileOutputStream(new File(dumpDir, file));

		// Copies one byte per read call for as long as available() reports unread bytes.
		while(in.available()!=0)
			out.write(in.read());
			
		in.close();
		out.close();
	}
	
	
	/**
	 * opens a file provided by the ecu jar
	 * 
	 * @return stream of the file
	 * @throws FileNotFoundException if the file is not found in the jar
	 */
	public static final InputStream retriveFileFromJarDir(String name) throws FileNotFoundException  {

		// Names are resolved on the classpath of AbstractSingleEcuJob's loader, as in
		// "res/config.xml".
		ClassLoader cl = AbstractSingleEcuJob.class.getClassLoader();
		InputStream is = cl.getResourceAsStream(name);

		// Turns a null stream into an exception, so callers never receive null.
		if (is == null)
			throw new FileNotFoundException("file " + name + " not found in jarfile");
		
		return is;
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.ReprogrammingJob;
	}
}
