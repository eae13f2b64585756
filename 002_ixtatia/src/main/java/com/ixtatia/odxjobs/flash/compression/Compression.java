/*
 * Interface for a codec that moves bytes from a source ByteBuffer into a destination ByteBuffer,
 * with init and exit around the data calls and CompressionException reporting failures.
 */
package com.ixtatia.odxjobs.flash.compression;

import java.nio.ByteBuffer;

public interface Compression {

	 enum CompressionState {
		 START,
		 MIDDLE,
		 LAST,
		 START_LAST
	}


	public boolean supportUncompression();


	String getName();
	
	String getVersion();
	
	int getCompressionId();

	void init() throws CompressionException;

	/**
	 * The state argument tells each call its place in the sequence.
	 */
	void uncompress(ByteBuffer src , ByteBuffer dst,CompressionState state) throws CompressionException;
	
	void compress(ByteBuffer src , ByteBuffer dst, CompressionState state) throws CompressionException;

	void exit() throws CompressionException;
}
