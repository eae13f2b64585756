/*
 * Reads a flash segment chunk by chunk through a segment iterator, drops the bytes that lie before
 * a start offset, optionally compresses each remaining chunk, and queues the result in a ring
 * buffer from which transfer packets are taken. The constructor reads chunks until the offset
 * falls inside the data read so far and processes that chunk. Each getNextTransferPacket call then
 * adds at most one more chunk when fewer than transferSize bytes are queued, and copies up to
 * transferSize bytes into the shared output buffer. compressionState tells the compressor whether
 * a chunk is the first, a middle, the last or the only one. When dumping is enabled, every raw
 * chunk read is also written to a file.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDException;
import asam.d.MCDFlashSegmentIterator;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.compression.Compression;
import com.ixtatia.odxjobs.flash.compression.Compression.CompressionState;
import com.ixtatia.odxjobs.flash.compression.CompressionException;
import com.softing.dts.DtsDbFlashSegment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * process over MCDFlashSegment* iterator. On the fly the data is compressed and buffered
 */
public class SegmentRepacker {
	/**
	 * Sized to transferSize and returned by every getNextTransferPacket call, so each packet
	 * overwrites the previous one.
	 */
	ByteBuffer output=null;
    Compression compression=null;
    WriteBin binWriter=null;
    /**
     * Chunk size requested from the segment iterator for each binary data chunk.
     */
    private static final int compressBlockSize=10000000;
    
	private Logger log;
	/**
	 * Position in the uncompressed segment where output begins; bytes before it are never queued.
	 */
	private long offset=0;
	private int transferSize;
	/**
	 * Uncompressed segment position up to which chunks have been consumed; processInputBlock
	 * advances it by each full chunk length.
	 */
	private long position;
	public long outputPosition;
	private RingBuffer work;
	private ByteBuffer compressTarget = null;
	private CompressionState compressionState;
	
	public long uncompressedSize=0;
	public long compressedSize=0;
	/**
	 * Compressed size as a percentage of the uncompressed size so far; it starts at 100, so
	 * progress assumes no shrinkage until a chunk has been compressed.
	 */
	public float compressionLevel=100;
	public long overAllCompressionTime=0;
	/**
	 * Uncompressed bytes expected after the offset, the base for getProgress.
	 */
	private long overalSize;
	private MCDFlashSegmentIterator iter;
	/**
	 * 
	 * @param compression a valid compression Object  or null, if no compression should take place on the target
	 * @param log a valid log Object
	 * @param dtsDbFlashSegment - supposed to be a SMR-F segment
	 * @param offset start relative to the (source) segement
	 * @param transferSize maximum size of one transfer packet
	 * @throws JobException
	 */
	public SegmentRepacker(Compression compression,Logger log,DtsDbFlashSegment dtsDbFlashSegment, long offset,int transferSize) throws JobException
	{
		// Holds the compressed or raw bytes that are waiting to be cut into transfer packets.
		this.work=new RingBuffer(25000000);
		this.compression=compression;
		this.log=log;
		
		//relative offset from start of the segment
		this.offset=offset;
		this.transferSize=transferSize;
		this.output=ByteBuffer.allocate(transferSize);
		try
		{
			// Any exception while creating the dump writer is ignored, so binWriter stays null and
			// repacking continues without a dump.
			try
			{
				File smrFile=new File(dtsDbFlashSegment.getDatabaseFile());
				this.binWriter=WriteBin.createBinWriter("Segment-"+dtsDbFlashSegment.getShortName()+"_"+Long.toHexString(dtsDbFlashSegment.getSourceStartAddress())+"_"+dtsDbFlashSegment.getCompressedSize()+"_time"+System.currentTimeMillis()/1000,smrFile.getName().replace('.', '_')); 
			}catch(Exception e) {}
			overalSize=dtsDbFlashSegment.getCompressedSize()-offset;
			this.outputPosition=0;
			if (compression!=null)
				this.compressTarget=ByteBuffer.allocate(15000000);
			iter=dtsDbFlashSegment.createFlashSegmentIterator(compressBlockSize);
	        // Example with 10,000,000-byte chunks and offset 25,000,000: the loop raises position
	        // to 20,000,000 and reads the third chunk, whose end of 30,000,000 covers the offset.
	        // If the offset equals a chunk end, the loop stops there and processInputBlock trims
	        // that chunk to zero bytes.
	        byte[] chunk=iter.getFirstBinaryDataChunk(); //get at least one binary Data chunk
	        if (binWriter!=null)
	        {
	        	binWriter.write(chunk);
	        }
	        //skip all whole blocks lying before the offset
	        long totalsize=chunk.length;
	        position=0;
	        while (totalsize<offset)
	        {
	        	log.fine("skipping "+chunk.length+"bytes (whole block) block from "+(totalsize-chunk.length) +" to "+(totalsize-1));
	        	position+=chunk.length;
	        	chunk=iter.getNextBinaryDataChunk();
	        	if (binWriter!=null)
	        	{
	        		binWriter.write(chunk);
	        	}
	        	totalsize+=chunk.length;
	        }
	        // With no further chunk the first chunk is also the last one, so the compressor gets
	        // START_LAST and the dump file is closed at once.
	        if (!iter.hasNextBinaryDataChunk())
	        {
	        	compressionState = CompressionState.START_LAST;
	        	if (binWriter!=null)
	        	{
	        		binWriter.close();
	        		binWriter=null;
	        	}
	        }
	        else
	        	compressionState = CompressionState.START;
	        processInputBlock(chunk);
		}catch(Exception e)
		{
			JobException toForward=new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,"error initialising segment repacker "+e.getMessage()+" one reason can be that the lateboundfile is missing, it should be next to the SMR-F file");
			// The wrapper keeps the stack trace of the underlying failure.
			toForward.setStackTrace(e.getStackTrace());
			throw toForward;
		}
	}

	/**
	 * get overall progress in compressed form (real bytes send)
	 * @return progress, 0.0-1.0 finished
	 */
	float getProgress()
	{
		// Compares bytes sent with the expected compressed total; example: overalSize 1,000,000 at
		// compressionLevel 50 expects 500,000 bytes, so an outputPosition of 250,000 gives 0.5.
		return ((float)outputPosition)/(((overalSize*compressionLevel)/100));
	}
	
	boolean processInputBlock(byte[] dataIn) throws CompressionException
	{
		long end=position+dataIn.length;
		long begin=position;

		// Position advances by the full chunk before any trimming, so it keeps tracking
		// source-segment coordinates.
		position=end;
		
		log.finest("processing data block uncompressed: start "+begin+" end "+end);
		// Applies only to the chunk that holds the offset; example: begin 20,000,000, end
		// 30,000,000, offset 25,000,000 copies the last 5,000,000 bytes, starting at index
		// 5,000,000.
		if ((offset>begin) && (offset<=end))
		{
			byte[] trimmed=new byte[(int)(end-offset)];
			System.arraycopy(dataIn,(int)(offset-begin), trimmed, 0, (int)(end-offset));
			log.finest("skipping "+(offset-begin)+" bytes new begin is "+offset+" to "+end);
			begin=offset;
			dataIn=trimmed;
		}
		uncompressedSize+=dataIn.length;
		ByteBuffer workBytes;
		
	    if (compression!=null)
	    {
			/*
			 * compress the data additional here;
			 */
			ByteBuffer in=ByteBuffer.wrap(dataIn);
			// The shared target is cleared before each chunk and rewound afterwards; its limit
			// after compress is counted as that chunk's compressed length.
			compressTarget.clear();
			long compressionTime=System.currentTimeMillis();
			compression.compress(in,compressTarget,compressionState);
			compressTarget.rewind();
			compressionTime=System.currentTimeMillis()-compressionTime;
			overAllCompressionTime+=compressionTime;
			workBytes=compressTarget;
			
			
			compressedSize+=compressTarget.limit();
			// Example: 4,000,000 bytes in and 1,000,000 bytes out give 25.
			compressionLevel=(100f/((float)uncompressedSize))*compressedSize;
			log.fine("compression time of single Block:"+compressionTime+ "ms size after compression:"+(int)compressionLevel+"%");
			if ((compressionState==CompressionState.LAST) || (compressionState==CompressionState.START_LAST))
			{
				// Raised to 1 ms so the data-rate division below cannot divide by zero.
				if (overAllCompressionTime==0) overAllCompressionTime++;
				
				log.info("Overall compression time:"+overAllCompressionTime+ " ms uncompressed size:"+(uncompressedSize/1024)+"kB compressed size:"+(compressedSize/1024)+"Kb Size after compression:"+(int)compressionLevel+"% dataRate:"+(uncompressedSize*1000/1024)/overAllCompressionTime+"kB/s");
			}
		} else
		{
			workBytes=ByteBuffer.wrap(dataIn);
			compressedSize+=dataIn.length;
		}
	    try
	    {
	    	work.addData(workBytes);
	    }catch (Exception e) 
	    
	    {
	    	// A failed addData is printed and reported as false rather than thrown.
	    	e.printStackTrace();
	    	return false;
	    }
    	return true;

	}
	
	
	boolean checkBufferState() throws MCDException,CompressionException
	{
        	// Fetches at most one chunk per call, so a packet can hold fewer than transferSize
        	// bytes when the queued data plus that chunk is still short.
        	if (work.getAvaibleData()<transferSize)
        	{
        		//fetch one block
        		if (iter.hasNextBinaryDataChunk())
        		{
        			byte[] chunk=iter.getNextBinaryDataChunk();
        			if (binWriter!=null)
        	        {
        	        	binWriter.write(chunk);
        	        }
        			// The chunk just read is the final one when the iterator has nothing after it,
        			// so the compressor gets LAST and the dump is closed.
        			if (!iter.hasNextBinaryDataChunk())
        			{
        				compressionState=CompressionState.LAST;
        	        	if (binWriter!=null)
        	        	{
        	        		binWriter.close();
        	        		binWriter=null;
        	        	}
        				
        			} else
        				compressionState=CompressionState.MIDDLE;
        			log.finest("request new Block from Kernel compression state:"+compressionState);
        			processInputBlock(chunk);
        			return true;
        		}
        	}
        	return false;
	}
	
	/**
	 * 
	 * @return buffer holding up to one transfer packet. May hold less data if the source blocks are not wide enough to fill the transfer packet
	 * @throws JobException
	 */
	public ByteBuffer getNextTransferPacket() throws JobException
	{
		
		try {
		
				checkBufferState();
	        int size=work.getAvaibleData();
	        // Caps the packet at transferSize; whatever remains stays queued for the next call.
	        if (size>transferSize) size=transferSize;
		    log.isLoggable(Level.FINEST);
	        outputPosition+=size;
		    work.getData(output, size);
	        return output;			
		} catch (Exception e)
		{
			throw new InternalJobException(e).addVendorCodeDesc("error getting next repacker element");
		}
	}
}
