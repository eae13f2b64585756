package com.ixtatia.odxjobs.flash.cfg;

import java.util.HexFormat;

/**
 * Conversions of the flash configuration's values.
 */
public class DataConverter {

	/**
	 * The bytes of a hex string, two digits a byte, for example "0A1B" gives 0x0A 0x1B.
	 */
	public static byte[] HexStringToByte(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
