/*
 * Holds a negative response code and its text, fixed at construction.
 */
package com.ixtatia.odxjobs.common;

public class Nrc {
	private int code = -1;
	private String description = "none";

	public Nrc(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * Prints the code in unpadded hex: 0x31 gives "Nrc: 0x31 = ...", and -1 gives 0xffffffff.
	 */
	public String toString() {
		return getClass().getSimpleName().concat(": 0x")
				.concat(Integer.toHexString(code).concat(" = ").concat(description));
	}
}
