/*
 * Checked exception carrying only a message, declared by every Compression operation.
 */
package com.ixtatia.odxjobs.flash.compression;

@SuppressWarnings("serial")
public class CompressionException extends Exception{

	public CompressionException(String message) {
		super(message);
	}


}
