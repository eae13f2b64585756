package com.ixtatia.odxjobs.security;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.ArrayList;
import java.util.logging.Logger;

/** 
 * Stores and manages meta information of Security Access Jar file concerning details about supported security access levels.
 *
 */
public class SecurityAccessMetaInfo {

	private String fileName;

	private String								ecuName;
	private ArrayList<SecurityAccessLevel>		saLevels = new ArrayList<SecurityAccessLevel>();

	/** Get Jar file name.
	 * @return Jar file name
	 */
	public final String getFileName() {
		return fileName;
	}

	/** Set Jar file name.
	 * @param fileName Jar file name
	 */
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Get list of security access levels. These are available according to the security access Jar file.
	 * @return List of security access levels
	 */
	public final ArrayList<SecurityAccessLevel> getSaLevels() {
		// Returns the live list, not a copy, so changes made by the caller affect later lookups
		// and logging.
		return saLevels;
	}

	/** Returns a security access level object for a given access level.
	 * @param accessLevel Requested access level
	 * @return Security access level with its seed and key lengths
	 * @throws JobException if the requested level is not available
	 */
	public final SecurityAccessLevel getSaLevel(int accessLevel) throws JobException {
		// The requested number is mapped through the same table as each stored level. A number
		// outside the table matches the first entry whose own level is SecurityAccessType_unknown,
		// if one exists. When a level appears twice, the first entry wins.
		for(SecurityAccessLevel saLevel : saLevels) {
			if(saLevel.getSaLevel(accessLevel) == saLevel.getSecAccLevel()) {
				return saLevel;
			}
		}

		throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR).
			addVendorCodeDesc("Requested Security Level '" + accessLevel + "' not availalbe in Security Access jar file.");
	}

	/** Set list of security access levels.
	 * @param saLevels List of security access levels
	 */
	public final void setSaLevels(ArrayList<SecurityAccessLevel> saLevels) {
		// Replaces the list reference. A null list makes later lookups, adds and logging throw
		// NullPointerException.
		this.saLevels = saLevels;
	}

	public void addSaLevel(SecurityAccessLevel saLevel) {
		saLevels.add(saLevel);
	}

	public String getEcuName() {
		return ecuName;
	}

	public void setEcuName(String ecuName) {
		this.ecuName = ecuName;
	}

	public void logMetaInfos(Logger log) {

		log.info("Meta Information for Algo DLL/JAR: " + fileName);
		log.info("-----------------------------------------------------------------");
		log.info("ECU name: " + ecuName);
		for(SecurityAccessLevel saLevel : saLevels) {
			log.info(saLevel.toString());
		}
		log.info("-----------------------------------------------------------------");
	}
}
