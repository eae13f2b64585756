package com.ixtatia.odxjobs.flash.uds;

import java.io.PrintStream;
import java.nio.ByteBuffer;

public class RingBuffer {

	ByteBuffer buf = null;
	int readPos;
	int writePos;
	public PrintStream pp;
	
	public RingBuffer(int size) {
		
		// One slot stays unused so that readPos == writePos always means empty, e.g. size 4 gives
		// capacity 5 and 4 free bytes.
		buf = ByteBuffer.allocate(size + 1);
		
		readPos = 0;
		writePos = 0;
		pp = System.out;
	}

	public void printArray(byte[] pdu, int begin, int end, PrintStream p){
		int c = 60;
		int cc = 0; 
		String s = "";
		for(int x = begin; x < end;x++){
			int l = pdu[x] & 0xff;
			String h = Integer.toHexString(l);
			if(h.length() == 1)
				s +=" 0" +h;
			else
				s += " " + h;
			
			if(cc++ == c){
				cc = 0;
				p.println(s);
				s = "";
			}
		}
		
		if(cc != 0)
			p.println(s);
	}
	
	public void printBuffer(){
		pp.println("current Buffer free:" + getFreeSpace() + " avaible data:" + getAvaibleData() 
				+ " readPos:" + readPos + " writePos:" + writePos);
		printArray(buf.array(), 0, buf.capacity(), pp);
		pp.println("");
	}

	
	public int getAvaibleData()
	{
		int ret = 0;
		
		if(readPos  <= writePos){
			ret = writePos - readPos;
		} else {
			// In the wrapped case, e.g. capacity 5, readPos 3 and writePos 1 give 2 + 1 = 3 bytes.
			ret = (buf.capacity() - readPos) + writePos;
		}
		
		return ret;
	}

	public int getFreeSpace()
	{
		int ret = 0;
		
		ret = buf.capacity() - getAvaibleData() -1;
		
		return ret;
	}


	/*
	 * Reads data from ringbuffer to target and returns target
	 */
	public ByteBuffer getData(ByteBuffer target, int size) {
		
		// Reads at most what is available. The target needs a backing array of at least size bytes
		// and is filled from index 0.
		if(getAvaibleData() < size)
			size = getAvaibleData();
		
		if(buf.capacity() - readPos >= size) {
			//no wrap around during read
			//copy data directly to target buffer
			System.arraycopy(buf.array(), readPos, target.array(), 0, size);
			// readPos may reach capacity here; the next read takes the wrap branch and copies zero
			// bytes from the end.
			readPos += size;
		} else {
			//we have to deal with a wrap around read
			int len1 = buf.capacity() - readPos;
			int len2 = size - len1;
			
			System.arraycopy(buf.array(), readPos, target.array(), 0, len1);		
			System.arraycopy(buf.array(), 0, target.array(), len1, len2);
			readPos = len2;	
		}
		
		target.limit(size);
		target.rewind();
		return target;
	}
	
	/*
	 * Adds data from src and stores it in our internal buffer
	 */
	public void addData(ByteBuffer source) throws Exception {

		byte[] sourceArray = source.array();
		int sourceBegin = source.position();
		int sourceEnd = source.limit();
		int sourceLength = sourceEnd - sourceBegin;
		
		// The whole chunk is rejected before any copy, so nothing is written on overrun. The
		// source position is never advanced.
		if (sourceLength > getFreeSpace()) {
			throw new Exception("buffer overrun");
		}
		
		// Strict > keeps writePos below capacity, so filling exactly to the end takes the wrap
		// branch with len2 = 0.
		if(buf.capacity() > writePos + sourceLength) {
			//data will fit (no wrap around)
			//no wrap around during write
			//copy data directly to buffer buffer
			int beg = writePos;
			System.arraycopy(sourceArray, sourceBegin, buf.array(), beg, sourceLength);
			writePos += sourceLength;		
		} else {
			//wrap around write
			int beg = writePos;
			int len1 = buf.capacity() - writePos;
			int len2 = sourceLength - len1;
					
			System.arraycopy(sourceArray, sourceBegin, buf.array(), beg, len1);		
			System.arraycopy(sourceArray, sourceBegin + len1, buf.array(), 0, len2);
			writePos = len2;		
		}
	}
}
