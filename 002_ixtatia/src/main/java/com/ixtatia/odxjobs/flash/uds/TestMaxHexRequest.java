/*
 * Fills a 1 MiB buffer with 262,144 big-endian ints, each the byte offset i*4 with the top bit
 * set, and sends the whole buffer as one request.
 */
package com.ixtatia.odxjobs.flash.uds;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.exception.JobException;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class TestMaxHexRequest {
	static void testMaxHex(ComObject comObject, Logger logger) throws JobException
	{
		final int size=1*1024*1024; //1MB
		
		ByteBuffer buffer= ByteBuffer.allocate(size);
		logger.info("send hexrequest with size of "+size);
		for (int i=0;i<size/4;i++)
		{
			buffer.putInt(0x80000000 | (i*4));
		}
		comObject.sendRequest(buffer.array(), true);
	}
}
