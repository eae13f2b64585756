/*
 * Models one security access level with its seed and key lengths, and builds the two-byte PDUs
 * that request a seed and send a key for that level. The constructor turns a raw int level into an
 * SA_LEVEL constant through getSaLevel. getRequestSeedPdu and getSendKeyPdu later turn that
 * constant back into a byte: the seed request uses the level value itself and the key send uses
 * that value plus one. SecurityAccessMetaInfo collects these objects, matches requested levels
 * against them and logs each one through toString.
 */
package com.ixtatia.odxjobs.security;

public class SecurityAccessLevel {

	/**
	 * Each constant except the last matches exactly one int case in getSaLevel and one byte case
	 * in each PDU builder, so any new level needs all three switches changed.
	 */
	public enum SA_LEVEL {
		SecurityAccessType_01,
		SecurityAccessType_03,
		SecurityAccessType_05,
		SecurityAccessType_07,
		SecurityAccessType_09,
		SecurityAccessType_0B,
		SecurityAccessType_0D,
		SecurityAccessType_11,
		SecurityAccessType_13,
		SecurityAccessType_15,
		SecurityAccessType_17,
		SecurityAccessType_31,
		SecurityAccessType_33,
		SecurityAccessType_35,
		SecurityAccessType_37,
		SecurityAccessType_39,
		SecurityAccessType_3B,
		SecurityAccessType_3D,
		SecurityAccessType_5F,
		SecurityAccessType_61,
		SecurityAccessType_63,
		SecurityAccessType_65,
		SecurityAccessType_67,
		SecurityAccessType_69,
		SecurityAccessType_81,
		/**
		 * Fallback for any int with no case in getSaLevel; both PDU builders give it a second byte
		 * of 0.
		 */
		SecurityAccessType_unknown
	};

	private SA_LEVEL	secAccLevel;
	/**
	 * The seed and key lengths are stored and reported as given, with no range check, and neither
	 * PDU builder reads them.
	 */
	private int			seedLength;
	private int			keyLength;

	public SecurityAccessLevel(int level, int seedLength, int keyLength) {
		// An unmapped level does not throw here; it is stored as SecurityAccessType_unknown.
		this.secAccLevel = getSaLevel(level);
		this.seedLength = seedLength;
		this.keyLength = keyLength;
	}

	public final SA_LEVEL getSecAccLevel() {
		return this.secAccLevel;
	}

	/**
	 * The PDUs are rebuilt from the current level on every call, so a new level here takes effect
	 * on the next PDU request.
	 */
	public final void setSecAccLevel(SA_LEVEL secAccLevel) {
		this.secAccLevel = secAccLevel;
	}

	/**
	 * The method reads no field, so it works the same on any instance. SecurityAccessMetaInfo
	 * calls it on each stored level and compares the result with that level's own constant. An int
	 * that maps to unknown will therefore match a stored level that is itself unknown.
	 */
	public SA_LEVEL getSaLevel(int level) {
		switch(level) {
		case 1:
			return SA_LEVEL.SecurityAccessType_01;
		case 3:
			return SA_LEVEL.SecurityAccessType_03;
		case 5:
			return SA_LEVEL.SecurityAccessType_05;
		case 7:
			return SA_LEVEL.SecurityAccessType_07;
		case 9:
			return SA_LEVEL.SecurityAccessType_09;
		case 0xB:
			return SA_LEVEL.SecurityAccessType_0B;
		case 0xD:
			return SA_LEVEL.SecurityAccessType_0D;
		case 0x11:
			return SA_LEVEL.SecurityAccessType_11;
		case 0x13:
			return SA_LEVEL.SecurityAccessType_13;
		case 0x15:
			return SA_LEVEL.SecurityAccessType_15;
		case 0x17:
			return SA_LEVEL.SecurityAccessType_17;
		case 0x31:
			return SA_LEVEL.SecurityAccessType_31;
		case 0x33:
			return SA_LEVEL.SecurityAccessType_33;
		case 0x35:
			return SA_LEVEL.SecurityAccessType_35;
		case 0x37:
			return SA_LEVEL.SecurityAccessType_37;
		case 0x39:
			return SA_LEVEL.SecurityAccessType_39;
		case 0x3B:
			return SA_LEVEL.SecurityAccessType_3B;
		case 0x3D:
			return SA_LEVEL.SecurityAccessType_3D;
		case 0x5F:
			return SA_LEVEL.SecurityAccessType_5F;
		case 0x61:
			return SA_LEVEL.SecurityAccessType_61;
		case 0x63:
			return SA_LEVEL.SecurityAccessType_63;
		case 0x65:
			return SA_LEVEL.SecurityAccessType_65;
		case 0x67:
			return SA_LEVEL.SecurityAccessType_67;
		case 0x69:
			return SA_LEVEL.SecurityAccessType_69;
		case 0x81:
			return SA_LEVEL.SecurityAccessType_81;
		// Zero, negatives, even values and any odd value not listed, such as 0x19, all end up
		// here.
		default:
			return SA_LEVEL.SecurityAccessType_unknown;
		}
	}

	/**
	 * A new array is allocated on each call, so callers may change the returned bytes. For
	 * example, level 0x31 yields {0x27, 0x31}.
	 */
	public byte[] getRequestSeedPdu() {

		byte saLevel;

		switch(secAccLevel) {
		case SecurityAccessType_01:
			saLevel = (byte)0x01; break;
		case SecurityAccessType_03:
			saLevel = (byte)0x03; break;
		case SecurityAccessType_05:
			saLevel = (byte)0x05; break;
		case SecurityAccessType_07:
			saLevel = (byte)0x07; break;
		case SecurityAccessType_09:
			saLevel = (byte)0x09; break;
		case SecurityAccessType_0B:
			saLevel = (byte)0x0B; break;
		case SecurityAccessType_0D:
			saLevel = (byte)0x0D; break;
		case SecurityAccessType_11:
			saLevel = (byte)0x11; break;
		case SecurityAccessType_13:
			saLevel = (byte)0x13; break;
		case SecurityAccessType_15:
			saLevel = (byte)0x15; break;
		case SecurityAccessType_17:
			saLevel = (byte)0x17; break;
		case SecurityAccessType_31:
			saLevel = (byte)0x31; break;
		case SecurityAccessType_33:
			saLevel = (byte)0x33; break;
		case SecurityAccessType_35:
			saLevel = (byte)0x35; break;
		case SecurityAccessType_37:
			saLevel = (byte)0x37; break;
		case SecurityAccessType_39:
			saLevel = (byte)0x39; break;
		case SecurityAccessType_3B:
			saLevel = (byte)0x3B; break;
		case SecurityAccessType_3D:
			saLevel = (byte)0x3D; break;
		case SecurityAccessType_5F:
			saLevel = (byte)0x5F; break;
		case SecurityAccessType_61:
			saLevel = (byte)0x61; break;
		case SecurityAccessType_63:
			saLevel = (byte)0x63; break;
		case SecurityAccessType_65:
			saLevel = (byte)0x65; break;
		case SecurityAccessType_67:
			saLevel = (byte)0x67; break;
		case SecurityAccessType_69:
			saLevel = (byte)0x69; break;
		case SecurityAccessType_81:
			// 0x81 is the only level above 0x7F; the Java byte reads as -127 but still holds the
			// bits 0x81.
			saLevel = (byte)0x81; break;
		default:
			// An unknown level still produces a two-byte PDU, with 0 as its second byte.
			saLevel = 0; break;
		}

		byte[] pdu = new byte[2];

		pdu[0] = 0x27;
		pdu[1] = saLevel;

		return pdu;
	}

	/**
	 * Each case is the request-seed byte plus one. For example, 0x0B gives 0x0C and 0x3D gives
	 * 0x3E, so level 0x31 yields {0x27, 0x32}.
	 */
	public byte[] getSendKeyPdu() {

		byte saLevel;

		switch(secAccLevel) {
		case SecurityAccessType_01:
			saLevel = (byte)0x02; break;
		case SecurityAccessType_03:
			saLevel = (byte)0x04; break;
		case SecurityAccessType_05:
			saLevel = (byte)0x06; break;
		case SecurityAccessType_07:
			saLevel = (byte)0x08; break;
		case SecurityAccessType_09:
			saLevel = (byte)0x0A; break;
		case SecurityAccessType_0B:
			saLevel = (byte)0x0C; break;
		case SecurityAccessType_0D:
			saLevel = (byte)0x0E; break;
		case SecurityAccessType_11:
			saLevel = (byte)0x12; break;
		case SecurityAccessType_13:
			saLevel = (byte)0x14; break;
		case SecurityAccessType_15:
			saLevel = (byte)0x16; break;
		case SecurityAccessType_17:
			saLevel = (byte)0x18; break;
		case SecurityAccessType_31:
			saLevel = (byte)0x32; break;
		case SecurityAccessType_33:
			saLevel = (byte)0x34; break;
		case SecurityAccessType_35:
			saLevel = (byte)0x36; break;
		case SecurityAccessType_37:
			saLevel = (byte)0x38; break;
		case SecurityAccessType_39:
			saLevel = (byte)0x3A; break;
		case SecurityAccessType_3B:
			saLevel = (byte)0x3C; break;
		case SecurityAccessType_3D:
			saLevel = (byte)0x3E; break;
		case SecurityAccessType_5F:
			saLevel = (byte)0x60; break;
		case SecurityAccessType_61:
			saLevel = (byte)0x62; break;
		case SecurityAccessType_63:
			saLevel = (byte)0x64; break;
		case SecurityAccessType_65:
			saLevel = (byte)0x66; break;
		case SecurityAccessType_67:
			saLevel = (byte)0x68; break;
		case SecurityAccessType_69:
			saLevel = (byte)0x6A; break;
		case SecurityAccessType_81:
			saLevel = (byte)0x82; break;
		default:
			saLevel = 0; break;
		}

		byte[] pdu = new byte[2];

		// The first byte matches the seed request PDU, so only the second byte, odd or even, tells
		// the two PDUs apart.
		pdu[0] = 0x27;
		pdu[1] = saLevel;

		return pdu;
	}

	public int getSeedLength() {

		return	seedLength;
	}

	public void setSeedLength(int seedLength) {
		this.seedLength = seedLength;
	}

	public int getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(int keyLength) {
		this.keyLength = keyLength;
	}

	public String toString() {
		// For level 0x11 with lengths 4 and 4, the result is "SecurityAccessType_11 (seedLength:
		// 4, keyLength: 4)".
		String saLvlStr = secAccLevel.toString();

		saLvlStr = saLvlStr.concat(" (seedLength: " + seedLength);

	    saLvlStr = saLvlStr.concat(", keyLength: " + keyLength + ")");

	    return saLvlStr;
	}
}
