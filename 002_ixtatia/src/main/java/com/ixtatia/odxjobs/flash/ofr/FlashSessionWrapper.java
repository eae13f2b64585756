/*
 * Caches, for one MCD flash session, its flash job short name, flash key, logical block id and the
 * SW_VERSION ident of its first data block, so callers can look sessions up by job name and
 * compare versions as integers. Checksum and compatibility bytes are not cached: each call reads
 * them again from the session's first data block.
 */
package com.ixtatia.odxjobs.flash.ofr;

import asam.d.MCDDbFlashSecurities;
import asam.d.MCDDbFlashSecurity;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.exception.InternalJobException;

public class FlashSessionWrapper {
	public MCDDbFlashSession session;
	public String key;
	public String jobName;
	int logicalblockId;
	public String version;

	/**
	 * Job name and key are read eagerly. If reading the SW_VERSION ident throws MCDException,
	 * version becomes "unknown", which getVersionAsInt turns into -1.
	 */
	public FlashSessionWrapper(MCDDbFlashSession session, int logicalblockId) throws MCDException {
		this.jobName = session.getDbFlashJob().getShortName();
		this.session = session;
		this.logicalblockId = logicalblockId;
		this.key = session.getFlashKey();

		try {
			version = session.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents().getItemByName("SW_VERSION").getIdentValues().getItemByIndex(0).getValueAsString();
		} catch (MCDException e) {
			version = "unknown";
		}
		
	}

	/**
	 * Reads the first six characters as three two-digit decimal groups, e.g. "010203" gives
	 * 1*10000 + 2*100 + 3 = 10203. Shorter strings, and those with a non-digit in the first six
	 * characters (such as "unknown"), give -1.
	 */
	public int getVersionAsInt() {
		if (this.version.length() < 6 || !this.version.substring(0, 6).matches("[0-9]{6}")) return -1;
		int value = 0;
		
		for (int x = 0,factor = 10000;x < 3;x++, factor /=100) {
			value += Integer.parseInt(this.version.substring(x*2, x*2+2),10)*factor;
		}
		
		return value;
	}
	@Override
	public String toString() {
		return "Name:" + jobName + " Key:" + key + " Block-ID:" + logicalblockId;
	}

	/**
	 * Scans every security of the first data block and considers only flashware checksums of data
	 * type 3, which are read with getBytefield. The last one whose validity is Target_CRC wins; if
	 * there is none, the last such checksum seen is returned, and null if no security qualifies.
	 */
	public byte[] getChecksum() throws MCDException {
		MCDDbFlashSecurities secs = this.session.getDbDataBlocks().getItemByIndex(0).getDbSecurities();
		MCDValue mcdFwChecksum = null;
		byte[] flashwareChecksum = null;
		byte[] flashwareChecksumTarget = null;

		for (int i = 0; i < secs.getCount(); i++) {
			MCDDbFlashSecurity security = secs.getItemByIndex(i);
			mcdFwChecksum = security.getFlashwareChecksum();
			if ((mcdFwChecksum != null) && (mcdFwChecksum.getDataType() == 3)) {
				flashwareChecksum = mcdFwChecksum.getBytefield();

				if (security.getValidity().getValueAsString().equalsIgnoreCase("Target_CRC")) {
					flashwareChecksumTarget = flashwareChecksum;
				}
			}
		}

		if (flashwareChecksumTarget == null) {
			return flashwareChecksum;
		}

		return flashwareChecksumTarget;

	}
	
	
	/**
	 * Returns the byte field of the first value of the PreCheckInformation ident. An MCDException
	 * is rethrown as an InternalJobException that names this session through toString.
	 */
	public byte[] getCompatibility() throws InternalJobException {
		try {
			return this.session.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents().getItemByName("PreCheckInformation").getIdentValues().getItemByIndex(0).getBytefield();

		} catch (MCDException e) {
			throw new InternalJobException(e.getError(), "Unable to get compatibility information from ownident 'PreCheckInformation' for session " + this.toString());
		}
	}
	

	public String getKey() {
		return this.key;
	}

	public String getJobName() {
		return jobName;
	}
	
	
	public String getVersion() throws MCDException {
		return version;
	}
	

	public int getLogicalblockId() {
		return logicalblockId;
	}
	

	public static void main(String[] args) {
	}

}
