package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDException;
import asam.d.MCDTextTableElements;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.Properties;

/**
 * Sets the baudrate for downloading data
 * 
 * <p>Input parameters:</p>
 * <ul>
 *   <li>BAUDRATE -> ECU specific</li> 
 * </ul>
 * 
 * <p>The selected baudrate is stored in the system property
 * &lt;ECU short name&gt;_BAUDRATE.</p>
 *
 */
public class MCD3_SwitchBaudrate extends AbstractDiagJob {

	private static final JobPosition JOBPOS_SET_BAUDRATE = new JobPosition(
			0, "Setting block size", "Setting the block size for flashing.");
	int baudrate;
	
	public static final String BAUDRATE_PROPERTY = "_BAUDRATE";

	@Override
	public void executeJobTask() throws JobException {

		setJobPosition(JOBPOS_SET_BAUDRATE);
	
		// Get our input parameter and set it's value to baudrate 
		try {
			String baudrateString = inputParams
					.getItemByIndex(0)
					.getValue()
					.getUnicode2string();
		
			// look up the baudrate of the matching text table entry
			MCDTextTableElements table = inputParams.getItemByIndex(0)
				.getDbObject().getTextTableElements();
			// No break: if several long names match, the last one wins; if none match, baudrate
			// keeps its previous value, which is 0 on a fresh instance.
			for(int i=0; i<table.getCount(); i++) {
				// The long name is used as the regular expression, and it must match the whole
				// input string.
				if(baudrateString.matches(table.getItemByIndex(i).getLongName())){
					baudrate = (int)table.getItemByIndex(i).getInterval().getLowerLimit().getUint32();
				}
			}
			
		} catch (MCDException e) {
			JobException je = new InternalJobException(e.getError());
			je.addVendorCodeDesc("Error while getting value of input parameter baudrate" 
					+ e.getMessage());

			throw je;
		}
		
		// The key is the upper-cased ECU short name plus "_BAUDRATE", e.g. "abc" gives
		// ABC_BAUDRATE. The value is set JVM-wide as a decimal string.
		Properties props = System.getProperties();
		String ecuSn = getEcuShortName().toUpperCase();
		props.setProperty(ecuSn + BAUDRATE_PROPERTY, String.valueOf(baudrate));
		System.setProperties(props);
		
		setJobPositionEnd(JOBPOS_SET_BAUDRATE);
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}



}
