package com.ixtatia.odxjobs.flash.uds;

/**
 * Holds the build identifier of the flash job jar.
 *
 */
public class BuildId {
	/**
	 * Calling toString on a String returns that String, so the value is the literal itself.
	 */
	public static final String BUILD_ID = "Release <24.10.2018 15:46:30,25>".toString();
}
