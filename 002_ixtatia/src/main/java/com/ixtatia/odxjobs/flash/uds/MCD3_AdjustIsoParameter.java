/*
 * Reads two unsigned inputs, block size at index 0 and ST min at index 1, from the job's input
 * parameters and stores them as JVM system properties keyed by the upper-cased ECU short name plus
 * a suffix. Each value is handled as its own job position, opened before the read and closed after
 * the store, so progress shows two steps. An MCDException on either read becomes an
 * InternalJobException carrying the MCD error; if the second read fails, the block size property
 * has already been written.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDException;
import asam.d.MCDRequestParameter;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.Properties;

/**
 * ECU job for storing block size and ST min for flashing in the system properties
 */
public class MCD3_AdjustIsoParameter extends AbstractDiagJob {

	protected boolean adjustIsoParameter = false;
	/**
	 * These defaults only seed the strings: a successful read replaces them and a failed read
	 * throws, so 32 and 0 never reach the properties here.
	 */
	protected int blockSize = 32;
	protected int stMin = 0;

	/**
	 * Appended directly to the upper-cased ECU short name, so ECU "abc" gives the keys
	 * "ABC_BLOCK_SIZE" and "ABC_ST_MIN".
	 */
	public static final String ST_MIN_PROPERTY = "_ST_MIN";
	public static final String BLOCK_SIZE_PROPERTY = "_BLOCK_SIZE";

	private static final JobPosition JOBPOS_SET_BLOCK_SIZE = new JobPosition(0, "Setting block size", "Setting the block size for flashing.");
	private static final JobPosition JOBPOS_SET_ST_MIN = new JobPosition(1, "Setting StMin", "Setting the StMin parameter for flashing.");

	/**
	 * Default constructor
	 */
	public MCD3_AdjustIsoParameter() {
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}

	@Override
	public void executeJobTask() throws JobException {
		String ecuSn = getEcuShortName().toUpperCase();
		Properties props = System.getProperties();

		setJobPosition(JOBPOS_SET_BLOCK_SIZE);
		String sblockSize = String.valueOf(blockSize);
		try {
			MCDRequestParameter blockSizeParam;
			blockSizeParam = inputParams.getItemByIndex(0);
			blockSize = (int) blockSizeParam.getValue().getUint32();
			sblockSize = String.valueOf(blockSize);
		} catch (MCDException e1) {
			JobException je = new InternalJobException(e1.getError());
			je.addVendorCodeDesc("Error while getting value of input parameter blockSize" + e1.getMessage());
			throw je;
		}

		props.setProperty(ecuSn + BLOCK_SIZE_PROPERTY, sblockSize);
		setJobPositionEnd(JOBPOS_SET_BLOCK_SIZE);

		String sStMin = String.valueOf(stMin);
		setJobPosition(JOBPOS_SET_ST_MIN);
		try {
			MCDRequestParameter stMinParam = inputParams.getItemByIndex(1);
			stMin = (int) stMinParam.getValue().getUint32();
			sStMin = String.valueOf(stMin);
		} catch (MCDException e1) {
			JobException je = new InternalJobException(e1.getError());
			je.addVendorCodeDesc("Error while getting value of input parameter stMin" + e1.getMessage());
			throw je;
		}

		props.setProperty(ecuSn + ST_MIN_PROPERTY, sStMin);
		setJobPositionEnd(JOBPOS_SET_ST_MIN);

		// System.getProperties() returned the live property object, so both values were already
		// visible; this writes that same object back.
		System.setProperties(props);
	}
}
