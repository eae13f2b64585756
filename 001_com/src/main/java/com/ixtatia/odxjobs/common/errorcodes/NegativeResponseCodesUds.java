/*
 * Defines the UDS negative response codes as shared Nrc constants, each pairing a one-byte code
 * with a readable text, and builds a table that maps a consecutive job-side number onto some of
 * them. getNrcMappingArray fills the inherited nrcMappingArray on its first call and returns that
 * same array on every later call, so the table is built once per instance and then only read by
 * position.
 */
package com.ixtatia.odxjobs.common.errorcodes;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;

/**
 * Holds only static constants plus the one overridden table builder; each constant name carries
 * its hexadecimal code, so NRC_UDS_5A is created with 0x5A.
 */
public class NegativeResponseCodesUds extends AbstractNegativeResponseCodes {

	//--------------------------------------------------------------
	// Static Constants
	//--------------------------------------------------------------
	public static final Nrc NRC_UDS_10 = new Nrc(0x10,"General Reject");
	public static final Nrc NRC_UDS_11 = new Nrc(0x11,"Service Not Supported");
	public static final Nrc NRC_UDS_12 = new Nrc(0x12,"Subfunction Not Supported");
	public static final Nrc NRC_UDS_13 = new Nrc(0x13,"Incorrect Message Length Or Invalid Format");
	public static final Nrc NRC_UDS_14 = new Nrc(0x14,"Response Too Long");
	public static final Nrc NRC_UDS_21 = new Nrc(0x21,"Busy Repeat Request");
	public static final Nrc NRC_UDS_22 = new Nrc(0x22,"Condition Not Correct");
	/**
	 * Deprecated codes still appear in the mapping table below (0x23, 0x32, 0x40 and 0x80), so
	 * removing one of these constants would break getNrcMappingArray; three of them carry the
	 * placeholder text n/a.
	 */
	@Deprecated
	public static final Nrc NRC_UDS_23 = new Nrc(0x23,"n/a");
	public static final Nrc NRC_UDS_24 = new Nrc(0x24,"Request Sequence Error");
	public static final Nrc NRC_UDS_25 = new Nrc(0x25,"No Response From Subnet Component");
	public static final Nrc NRC_UDS_26 = new Nrc(0x26,"Failure Prevents Execution Of Requested Action");
	public static final Nrc NRC_UDS_31 = new Nrc(0x31,"Request Out Of Range");
	@Deprecated
	public static final Nrc NRC_UDS_32 = new Nrc(0x32,"n/a");
	public static final Nrc NRC_UDS_33 = new Nrc(0x33,"Security Access Denied");
	public static final Nrc NRC_UDS_34 = new Nrc(0x34,"Authentication required");
	public static final Nrc NRC_UDS_35 = new Nrc(0x35,"Invalid Key");
	public static final Nrc NRC_UDS_36 = new Nrc(0x36,"Exceed Number Of Attempts");
	public static final Nrc NRC_UDS_37 = new Nrc(0x37,"Required Time Delay Not Expired");
	public static final Nrc NRC_UDS_39 = new Nrc(0x39,"Secured Mode Requested");
	@Deprecated
	public static  final Nrc NRC_UDS_40 = new Nrc(0x40,"Download Not Accepted");
	/**
	 * Codes 0x50 to 0x5D cover certificate and authentication failures; of these, only 0x50 is
	 * placed in the mapping table, at its last index.
	 */
	public static final Nrc NRC_UDS_50 = new Nrc(0x50, "Certificate verification failed - Invalid Time Period");
	public static final Nrc NRC_UDS_51 = new Nrc(0x51, "Certificate verification failed - Invalid Signature");
	public static final Nrc NRC_UDS_52 = new Nrc(0x52, "Certificate verification failed - Invalid Chain of Trust");
	public static final Nrc NRC_UDS_53 = new Nrc(0x53, "Certificate verification failed - Invalid Type");
	public static final Nrc NRC_UDS_54 = new Nrc(0x54, "Certificate verification failed - Invalid Format");
	public static final Nrc NRC_UDS_55 = new Nrc(0x55, "Certificate verification failed - Invalid Content");
	public static final Nrc NRC_UDS_56 = new Nrc(0x56, "Certificate verification failed - Invalid Scope");
	public static final Nrc NRC_UDS_57 = new Nrc(0x57, "Certificate verification failed - Invalid Certificate (revoked)");
	public static final Nrc NRC_UDS_58 = new Nrc(0x58, "Ownership verification failed");
	public static final Nrc NRC_UDS_59 = new Nrc(0x59, "Challenge calculation failed");
	public static final Nrc NRC_UDS_5A = new Nrc(0x5A, "Security Access Rights failed");
	public static final Nrc NRC_UDS_5B = new Nrc(0x5B, "Session key creation/derivation failed");
	public static final Nrc NRC_UDS_5C = new Nrc(0x5C, "Configuration data usage failed");
	public static final Nrc NRC_UDS_5D = new Nrc(0x5D, "DeAuthentication failed");
	public static final Nrc NRC_UDS_70 = new Nrc(0x70,"Upload Download Not Accepted");
	public static final Nrc NRC_UDS_71 = new Nrc(0x71,"Transfer Suspended");
	public static final Nrc NRC_UDS_72 = new Nrc(0x72,"General Programming Failure");
	public static final Nrc NRC_UDS_73 = new Nrc(0x73,"Wrong Block Sequence Counter");
	public static final Nrc NRC_UDS_78 = new Nrc(0x78,"Request Correctly Received-Response Pending");
	public static final Nrc NRC_UDS_7E = new Nrc(0x7E,"Sub Function Not Supported In Active Diagnostic Session");
	public static final Nrc NRC_UDS_7F = new Nrc(0x7F,"Service Not Supported In Active Diagnostic Session");
	@Deprecated
	public static final Nrc NRC_UDS_80 = new Nrc(0x80,"n/a");
	public static final Nrc NRC_UDS_81 = new Nrc(0x81,"RPM Too High");
	public static final Nrc NRC_UDS_82 = new Nrc(0x82,"RPM Too Low");
	public static final Nrc NRC_UDS_83 = new Nrc(0x83,"Engine Is Running");
	public static final Nrc NRC_UDS_84 = new Nrc(0x84,"Engine Is Not Running");
	public static final Nrc NRC_UDS_85 = new Nrc(0x85,"Engine Run Time Too Low");
	public static final Nrc NRC_UDS_86 = new Nrc(0x86,"Temperature Too High");
	public static final Nrc NRC_UDS_87 = new Nrc(0x87,"Temperature Too Low");
	public static final Nrc NRC_UDS_88 = new Nrc(0x88,"Vehicle Speed Too High");
	public static final Nrc NRC_UDS_89 = new Nrc(0x89,"Vehicle Speed Too Low");
	public static final Nrc NRC_UDS_8A = new Nrc(0x8A,"Throttle/Pedal Too High");
	public static final Nrc NRC_UDS_8B = new Nrc(0x8B,"Throttle/Pedal Too Low");
	public static final Nrc NRC_UDS_8C = new Nrc(0x8C,"Transmission Range Not In Neutral");
	public static final Nrc NRC_UDS_8D = new Nrc(0x8D,"Transmission Range Not In Gear");
	public static final Nrc NRC_UDS_8F = new Nrc(0x8F,"Brake Switch(es) Not Closed (Brake Pedal not pressed or not applied)");
	public static final Nrc NRC_UDS_90 = new Nrc(0x90,"Shifter Lever Not In Park");
	public static final Nrc NRC_UDS_91 = new Nrc(0x91,"Torque Converter Clutch Locked");
	public static final Nrc NRC_UDS_92 = new Nrc(0x92,"Voltage Too High");
	public static final Nrc NRC_UDS_93 = new Nrc(0x93, "Voltage Too Low");

	 /**
	  * In the returned table each JobNrc's first argument equals its array index, for example
	  * index 10 holds job number 0xA mapped to NRC 0x31.
	  */
	 @Override
	 public JobNrc[] getNrcMappingArray() {
		  // The null check limits construction to the first call; later calls skip this block and
		  // return the cached array unchanged.
		  if (nrcMappingArray == null) {

		   // Length 46 matches indices 0 through 45 filled below; adding an entry needs this size
		   // raised, otherwise the store throws ArrayIndexOutOfBoundsException.
		   nrcMappingArray = new JobNrc[46];

		   // Indices 0 to 41 follow ascending NRC values, passing over constants that get no job
		   // number here.
		   nrcMappingArray[0] = new JobNrc(0x0, NRC_UDS_10);
		   nrcMappingArray[1] = new JobNrc(0x1, NRC_UDS_11);
		   nrcMappingArray[2] = new JobNrc(0x2, NRC_UDS_12);
		   nrcMappingArray[3] = new JobNrc(0x3, NRC_UDS_13);
		   nrcMappingArray[4] = new JobNrc(0x4, NRC_UDS_14);
		   nrcMappingArray[5] = new JobNrc(0x5, NRC_UDS_21);
		   nrcMappingArray[6] = new JobNrc(0x6, NRC_UDS_22);
		   nrcMappingArray[7] = new JobNrc(0x7, NRC_UDS_23);
		   nrcMappingArray[8] = new JobNrc(0x8, NRC_UDS_24);
		   nrcMappingArray[9] = new JobNrc(0x9, NRC_UDS_25);
		   nrcMappingArray[10] = new JobNrc(0xA, NRC_UDS_31);
		   nrcMappingArray[11] = new JobNrc(0xB, NRC_UDS_32);
		   nrcMappingArray[12] = new JobNrc(0xC, NRC_UDS_33);
		   nrcMappingArray[13] = new JobNrc(0xD, NRC_UDS_34);
		   nrcMappingArray[14] = new JobNrc(0xE, NRC_UDS_35);
		   nrcMappingArray[15] = new JobNrc(0xF, NRC_UDS_36);
		   nrcMappingArray[16] = new JobNrc(0x10, NRC_UDS_37);
		   nrcMappingArray[17] = new JobNrc(0x11, NRC_UDS_70);
		   nrcMappingArray[18] = new JobNrc(0x12, NRC_UDS_71);
		   nrcMappingArray[19] = new JobNrc(0x13, NRC_UDS_72);
		   nrcMappingArray[20] = new JobNrc(0x14, NRC_UDS_73);
		   nrcMappingArray[21] = new JobNrc(0x15, NRC_UDS_78);
		   nrcMappingArray[22] = new JobNrc(0x16, NRC_UDS_7E);
		   nrcMappingArray[23] = new JobNrc(0x17, NRC_UDS_7F);
		   nrcMappingArray[24] = new JobNrc(0x18, NRC_UDS_80);
		   nrcMappingArray[25] = new JobNrc(0x19, NRC_UDS_81);
		   nrcMappingArray[26] = new JobNrc(0x1A, NRC_UDS_82);
		   nrcMappingArray[27] = new JobNrc(0x1B, NRC_UDS_83);
		   // Job number 0x1C goes to NRC 0x85: NRC_UDS_84 has no entry, so the job numbers stay
		   // consecutive while the NRC values jump from 0x83 to 0x85.
		   nrcMappingArray[28] = new JobNrc(0x1C, NRC_UDS_85);
		   nrcMappingArray[29] = new JobNrc(0x1D, NRC_UDS_86);
		   nrcMappingArray[30] = new JobNrc(0x1E, NRC_UDS_87);
		   nrcMappingArray[31] = new JobNrc(0x1F, NRC_UDS_88);
		   nrcMappingArray[32] = new JobNrc(0x20, NRC_UDS_89);
		   nrcMappingArray[33] = new JobNrc(0x21, NRC_UDS_8A);
		   nrcMappingArray[34] = new JobNrc(0x22, NRC_UDS_8B);
		   nrcMappingArray[35] = new JobNrc(0x23, NRC_UDS_8C);
		   nrcMappingArray[36] = new JobNrc(0x24, NRC_UDS_8D);
		   nrcMappingArray[37] = new JobNrc(0x25, NRC_UDS_8F);
		   nrcMappingArray[38] = new JobNrc(0x26, NRC_UDS_90);
		   nrcMappingArray[39] = new JobNrc(0x27, NRC_UDS_91);
		   nrcMappingArray[40] = new JobNrc(0x28, NRC_UDS_92);
		   nrcMappingArray[41] = new JobNrc(0x29, NRC_UDS_93);
		   // Entries 42 to 45 are appended after the ascending block, so their NRC values (0x39,
		   // 0x26, 0x40, 0x50) are out of numeric order; their job numbers still continue 0x2A to
		   // 0x2D, which keeps job number equal to index.
		   nrcMappingArray[42] = new JobNrc(0x2A, NRC_UDS_39);
		   nrcMappingArray[43] = new JobNrc(0x2B, NRC_UDS_26);
		   nrcMappingArray[44] = new JobNrc(0x2C, NRC_UDS_40);
		   nrcMappingArray[45] = new JobNrc(0x2D, NRC_UDS_50);
		  }
		  // Returns the cached array itself, not a copy, so any write a caller makes into it
		  // changes the table seen by every later call on this instance.
		  return nrcMappingArray;
		 }
}
