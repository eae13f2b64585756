package com.ixtatia.odxjobs.common;

/**
 * Represents an Negative Response Code as it is returned by ECUs
 * 
 * 
 */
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

	@Override
	public String toString() {
		// Lower-case hex without padding: 0x31 prints "0x31", 5 prints "0x5", and -1 prints
		// "0xffffffff".
		return "NRC: 0x".concat(Integer.toHexString(code).concat(" = ").concat(description));
	}
}
