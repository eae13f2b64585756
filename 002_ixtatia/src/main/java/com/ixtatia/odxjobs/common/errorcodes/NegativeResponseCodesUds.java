/*
 * Maps UDS negative response codes to descriptions and to the JobNrc mapping array, using a set of
 * static Nrc constants. getNrcMappingArray builds a 43-slot array on its first call, and
 * getCodeFromNRC always goes through that getter, so the array exists before
 * JobNrc.getJobNrcForNrc receives it. getNrcDescription does not use the array: it looks at every
 * static Nrc field by reflection, so codes left out of the array, such as 0x26, 0x40, 0x50 and
 * 0x84, still get descriptions. Reading nrcMappingArray directly before any getter call yields
 * null.
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;

import java.lang.reflect.Field;

/**
 * Holds only static members; the private constructor stops instances from being created.
 */
public final class NegativeResponseCodesUds {

	private NegativeResponseCodesUds() {

	}

	/**
	 * NRC Codes for UDS protocol. Be carefull: NRC must have a numerical code
	 * and a description!
	 * 
	 * Creation of an Nrc-Code: Nrc NRC_CODE_NAME = new
	 * Nrc(intNRC,"Nrc Description");
	 * 
	 * Adding of a new NrcCode to nrcMappingArray: nrcMappingArray[arrayCounter]
	 * = new JobNrc(arrayCounter, NRC_CODE_NAME );
	 */

	public static JobNrc[] nrcMappingArray = null;

	public static final JobNrc[] getNrcMappingArray() {
		// The array is built once, on the first call, and later calls return the same object.
		if (nrcMappingArray == null) {
			// Slots 0 to 42 each hold a JobNrc whose first argument equals its own index.
			nrcMappingArray = new JobNrc[43];

			nrcMappingArray[0] = new JobNrc(0, NRC_UDS_10);
			nrcMappingArray[1] = new JobNrc(1, NRC_UDS_11);
			nrcMappingArray[2] = new JobNrc(2, NRC_UDS_12);
			nrcMappingArray[3] = new JobNrc(3, NRC_UDS_13);
			nrcMappingArray[4] = new JobNrc(4, NRC_UDS_14);
			nrcMappingArray[5] = new JobNrc(5, NRC_UDS_21);
			nrcMappingArray[6] = new JobNrc(6, NRC_UDS_22);
			nrcMappingArray[7] = new JobNrc(7, NRC_UDS_23);
			nrcMappingArray[8] = new JobNrc(8, NRC_UDS_24);
			nrcMappingArray[9] = new JobNrc(9, NRC_UDS_25);
			nrcMappingArray[10] = new JobNrc(10, NRC_UDS_31);
			nrcMappingArray[11] = new JobNrc(11, NRC_UDS_32);
			nrcMappingArray[12] = new JobNrc(12, NRC_UDS_33);
			nrcMappingArray[13] = new JobNrc(13, NRC_UDS_34);
			nrcMappingArray[14] = new JobNrc(14, NRC_UDS_35);
			nrcMappingArray[15] = new JobNrc(15, NRC_UDS_36);
			nrcMappingArray[16] = new JobNrc(16, NRC_UDS_37);
			nrcMappingArray[17] = new JobNrc(17, NRC_UDS_70);
			nrcMappingArray[18] = new JobNrc(18, NRC_UDS_71);
			nrcMappingArray[19] = new JobNrc(19, NRC_UDS_72);
			nrcMappingArray[20] = new JobNrc(20, NRC_UDS_73);
			nrcMappingArray[21] = new JobNrc(21, NRC_UDS_78);
			nrcMappingArray[22] = new JobNrc(22, NRC_UDS_7E);
			nrcMappingArray[23] = new JobNrc(23, NRC_UDS_7F);
			nrcMappingArray[24] = new JobNrc(24, NRC_UDS_80);
			nrcMappingArray[25] = new JobNrc(25, NRC_UDS_81);
			nrcMappingArray[26] = new JobNrc(26, NRC_UDS_82);
			nrcMappingArray[27] = new JobNrc(27, NRC_UDS_83);
			nrcMappingArray[28] = new JobNrc(28, NRC_UDS_85);
			nrcMappingArray[29] = new JobNrc(29, NRC_UDS_86);
			nrcMappingArray[30] = new JobNrc(30, NRC_UDS_87);
			nrcMappingArray[31] = new JobNrc(31, NRC_UDS_88);
			nrcMappingArray[32] = new JobNrc(32, NRC_UDS_89);
			nrcMappingArray[33] = new JobNrc(33, NRC_UDS_8A);
			nrcMappingArray[34] = new JobNrc(34, NRC_UDS_8B);
			nrcMappingArray[35] = new JobNrc(35, NRC_UDS_8C);
			nrcMappingArray[36] = new JobNrc(36, NRC_UDS_8D);
			nrcMappingArray[37] = new JobNrc(37, NRC_UDS_8F);
			nrcMappingArray[38] = new JobNrc(38, NRC_UDS_90);
			nrcMappingArray[39] = new JobNrc(39, NRC_UDS_91);
			nrcMappingArray[40] = new JobNrc(40, NRC_UDS_92);
			nrcMappingArray[41] = new JobNrc(41, NRC_UDS_93);
			// NRC_UDS_39 is placed in the last slot, not in code order, so its index is 42 and not
			// a number between 16 and 17.
			nrcMappingArray[42] = new JobNrc(42, NRC_UDS_39);
		}
		return nrcMappingArray;
	}

	/**
	 * This function gets from an NRC code the corresponding
	 * NRC description and returns it.
	 * 
	 * @param code the NRC code of which the description is requested.
	 * @return the description of the requested NRC code
	 */
	public static String getNrcDescription(int code) {

		// Reflection picks up every field declared in this class, including nrcMappingArray, which
		// the type check below skips because it is a JobNrc[].
		Field[] flds = NegativeResponseCodesUds.class.getDeclaredFields();
		Nrc nrc;

		for (int i = 0; i < flds.length; i++) {
			Field fld = flds[i];
			// Comparing exact types means only fields declared as Nrc are read.
			if (fld.getType() == Nrc.class) {
				try {
					// The null receiver works because every Nrc field here is static.
					nrc = (Nrc) fld.get(null);
					// No two constants share a code, so the result does not depend on the order of
					// getDeclaredFields. For example, code 0x35 returns "Invalid Key", and code
					// 0x23 returns "dummy".
					if (nrc.getCode() == code) {
						return nrc.getDescription();
					}
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				}
			}
		}
		// Codes with no matching constant, such as 0x15, end here.
		return "n/a";
	}

	/**
	 * This method maps the given Nrc object to one of the general JobNrcs and
	 * returns it. The mapping is done by making a lookup in an array which
	 * is specific for the respective Nrc class.
	 * 
	 * @param nrc The Nrc object which is to be mapped
	 * @return The mapped JobNrc object
	 */
	public static JobNrc getCodeFromNRC(Nrc nrc) {
		// A null nrc throws NullPointerException on getCode() before any lookup runs.
		return JobNrc.getJobNrcForNrc(nrc.getCode(), getNrcMappingArray());
	}

	/**
	 * Each constant pairs a one-byte code, written in hex to match the field name suffix, with the
	 * text returned by getNrcDescription.
	 */
	public static final Nrc NRC_UDS_10 = new Nrc(0x10, "General Reject");
	public static final Nrc NRC_UDS_11 = new Nrc(0x11, "Service Not Supported");
	public static final Nrc NRC_UDS_12 = new Nrc(0x12,
			"Subfunction Not Supported");
	public static final Nrc NRC_UDS_13 = new Nrc(0x13,
			"Incorrect Message Length Or Invalid Format");
	public static final Nrc NRC_UDS_14 = new Nrc(0x14, "Response Too Long");
	public static final Nrc NRC_UDS_21 = new Nrc(0x21, "Busy Repeat Request");
	public static final Nrc NRC_UDS_22 = new Nrc(0x22,
			"Condition Not Correct");
	public static final Nrc NRC_UDS_23 = new Nrc(0x23, "dummy");
	public static final Nrc NRC_UDS_24 = new Nrc(0x24,
			"Request Sequence Error");
	public static final Nrc NRC_UDS_25 = new Nrc(0x25,
			"No Response From Subnet Component");
	public static final Nrc NRC_UDS_26 = new Nrc(0x26,
			"Failure Prevents Execution Of Requested Action");
	public static final Nrc NRC_UDS_31 = new Nrc(0x31, "Request Out Of Range");
	public static final Nrc NRC_UDS_32 = new Nrc(0x32, "dummy");
	public static final Nrc NRC_UDS_33 = new Nrc(0x33, "Security Access Denied");
	public static final Nrc NRC_UDS_34 = new Nrc(0x34, "dummy");
	public static final Nrc NRC_UDS_35 = new Nrc(0x35, "Invalid Key");
	public static final Nrc NRC_UDS_36 = new Nrc(0x36,
			"Exceed Number Of Attempts");
	public static final Nrc NRC_UDS_37 = new Nrc(0x37,
			"Required Time Delay Not Expired");
	public static final Nrc NRC_UDS_39 = new Nrc(0x39, "Secured Mode Requested");
	public static final Nrc NRC_UDS_40 = new Nrc(0x40, "Download Not Accepted");
	public static final Nrc NRC_UDS_50 = new Nrc(0x50, "Upload Not Accepted");
	public static final Nrc NRC_UDS_70 = new Nrc(0x70,
			"Upload Download Not Accepted");
	public static final Nrc NRC_UDS_71 = new Nrc(0x71, "Transfer Suspended");
	public static final Nrc NRC_UDS_72 = new Nrc(0x72,
			"General Programming Failure");
	public static final Nrc NRC_UDS_73 = new Nrc(0x73,
			"Wrong Block Sequence Counter");
	public static final Nrc NRC_UDS_78 = new Nrc(0x78,
			"Request Correctly Received-Response Pending");
	public static final Nrc NRC_UDS_7E = new Nrc(0x7E,
			"Sub Function Not Supported In Active Diagnostic Session");
	public static final Nrc NRC_UDS_7F = new Nrc(0x7F,
			"Service Not Supported In Active Diagnostic Session");
	public static final Nrc NRC_UDS_80 = new Nrc(0x80, "dummy");
	public static final Nrc NRC_UDS_81 = new Nrc(0x81, "RPM Too High");
	public static final Nrc NRC_UDS_82 = new Nrc(0x82, "RPM Too Low");
	public static final Nrc NRC_UDS_83 = new Nrc(0x83, "Engine Is Running");
	public static final Nrc NRC_UDS_84 = new Nrc(0x84, "Engine Is Not Running");
	public static final Nrc NRC_UDS_85 = new Nrc(0x85, "Engine Run Time Too Low");
	public static final Nrc NRC_UDS_86 = new Nrc(0x86, "Temperature Too High");
	public static final Nrc NRC_UDS_87 = new Nrc(0x87, "Temperature Too Low");
	public static final Nrc NRC_UDS_88 = new Nrc(0x88, "Vehicle Speed Too High");
	public static final Nrc NRC_UDS_89 = new Nrc(0x89, "Vehicle Speed Too Low");
	public static final Nrc NRC_UDS_8A = new Nrc(0x8A,
			"Throttle/Pedal Too High");
	public static final Nrc NRC_UDS_8B = new Nrc(0x8B, "Throttle/Pedal Too Low");
	public static final Nrc NRC_UDS_8C = new Nrc(0x8C,
			"Transmission Range Not In Neutral");
	public static final Nrc NRC_UDS_8D = new Nrc(0x8D,
			"Transmission Range Not In Gear");
	public static final Nrc NRC_UDS_8F = new Nrc(0x8F,
			"Brake Switch(es) Not Closed (Brake Pedal not pressed or not applied)");
	public static final Nrc NRC_UDS_90 = new Nrc(0x90,
			"Shifter Lever Not In Park");
	public static final Nrc NRC_UDS_91 = new Nrc(0x91,
			"Torque Converter Clutch Locked");
	public static final Nrc NRC_UDS_92 = new Nrc(0x92, "Voltage Too High");
	public static final Nrc NRC_UDS_93 = new Nrc(0x93, "Voltage Too Low");

}
