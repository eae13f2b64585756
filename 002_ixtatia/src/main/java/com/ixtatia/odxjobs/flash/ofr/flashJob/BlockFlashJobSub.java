package com.ixtatia.odxjobs.flash.ofr.flashJob;

import asam.d.MCDDbFlashDataBlocks;
import asam.d.MCDDbFlashSegments;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDParameter;
import asam.d.MCDRequestParameters;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.debug.DebugString;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.AbstractFlashJob;
import com.ixtatia.odxjobs.flash.FlashPos;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;
import com.ixtatia.odxjobs.flash.ofr.JobSubclassFlash;
import com.ixtatia.odxjobs.flash.ofr.OFR_Service_Impl;
import com.ixtatia.odxjobs.flash.ofr.OfrResponseState;
import com.ixtatia.odxjobs.flash.ofr.State;
import com.ixtatia.odxjobs.flash.ofr.stateMachine.StateMachineOfr;
import com.ixtatia.odxjobs.flash.uds.SegmentRepacker;
import com.softing.dts.DtsDbFlashDataBlock;
import com.softing.dts.DtsDbFlashSegment;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockFlashJobSub extends JobSubclassFlash
{
	/** Flashing OFR */
	private OFR_Service_Impl		ofrService;
	
	private byte					activeLogicalBlockID;
	
	public BlockFlashJobSub(LoggingHelper lh, Logger log, MCDJob apiJobObject, MCDJobApi jobApi, MCDLogicalLink mcdLink, MCDRequestParameters inputParams, ComObject comObject, MCDDbFlashSession flashSession, AbstractFlashJob.DebugParameter debugParameter, FlashConfigHelper flashConfigHelper)
	{
		super(lh, log, apiJobObject, jobApi, mcdLink, inputParams, comObject, flashSession, debugParameter, flashConfigHelper);
	}
	
	/** Addresslength in bits */
	private int						addressLength	= 32;
	
	/** Addresslength in bytes as in UDS */
	private byte					addressSize;
	
	/** DB flash data block container object */
	private DtsDbFlashDataBlock		dbFlashDataBlock;
	
	/** total number of bytes to write */
	private long					totalNoBytes	= 0;
	
	/** version byte array passed on block initiate */
	private byte[]					versionInformation;
	
	/** can be 0-0xff, wraps from 0xff to 0 */
	private int						blockSequenceCounter;

	/** used to override the max block size, -1 means not set */
	private int 					maxBlockSizeOverride	= -1;

	private int						maxBlockSize;

	private String					logBreakerParam;

	private DebugString				ds;

	private boolean					resumeEnabled	= true;

	private int						precompressedId	= 0;

	public OfrResponseState			ofrResponse		= OfrResponseState.recoverableInterrupt;

	public void executeJobTask() throws JobException
	{
		// debug parameter: logBreaker
		try
		{
			logBreakerParam = inputParams.getItemByName("logBreaker").getValue().getValueAsString();
			// Values of one character or less are ignored, so no log breaker pattern is set.
			if (logBreakerParam != null && logBreakerParam.length() > 1)
			{
				lh.jtf.setLogBreakerRegx(logBreakerParam);
				log.info("Using logbreaker");
			}
		}
		catch (Exception e)
		{
			log.warning("unable to get logbreaker parameter");
		}

		// debug parameter: debugString
		try
		{
			ds = new DebugString(inputParams.getItemByName("debugString").getValue().getValueAsString());
		}
		catch (Exception e)
		{
			log.warning("unable to get debugstring");
		}

		// Resume stays on when no debug string was given or when its disableResume property is
		// anything but "false" (case ignored).
		resumeEnabled = ds == null || ds.getProperty("disableResume", "false").equalsIgnoreCase("false");

		log.info("resume enabled = " + resumeEnabled);

		try
		{
			// initialize
			initialize();
			State.setDomain("Flashblock:" + getEcuShortName());

			// Runs the step when the shadow state equals ReadyForUpdate, or always when resume is
			// off. The non-short-circuit & means the fingerprint shadow is read every time. Each
			// step reads it again, so finishing one step lets the next one run.
			if (!((ofrService.readFingerprintShadow(activeLogicalBlockID) != StateMachineOfr.ReprogrammingState.ReadyForUpdate) & resumeEnabled))
				initiateBlock();
			else
				log.info("skipping BlockInitiate");

			if (!((ofrService.readFingerprintShadow(activeLogicalBlockID) != StateMachineOfr.ReprogrammingState.ReadyForReprogram) & resumeEnabled))
				reprogrammBlock();
			else
				log.info("skipping reprogram");

			if (!((ofrService.readFingerprintShadow(activeLogicalBlockID) != StateMachineOfr.ReprogrammingState.ReadyForInstall) & resumeEnabled))
				installBlock();
			else
				log.info("skipping installBlock");
		}
		catch (Exception e)
		{
			// Any failure, including a JobException, is wrapped, logged as SEVERE and rethrown.
			InternalJobException je = new InternalJobException(e);
			lh.logException(Level.SEVERE, je);
			throw je;
		}
	}

	private void initiateBlock() throws JobException, MCDException
	{
		ofrService.blockInitiate(activeLogicalBlockID, addressSize, versionInformation, totalNoBytes);
	}
	

	/** retrieves data from container and place it to virtualECU flash memory */
	private void reprogrammBlock() throws MCDException, JobException
	{

		// needed for repacking
		long targetAddressOffset = dbFlashDataBlock.getAddressOffset(); 

		MCDDbFlashSegments segments = dbFlashDataBlock.getDbFlashSegments();

		long segmentCount = segments.getCount();
		int startSegment = 0;
		long startOffset = 0;

		float speed = 0;
		int progress = -1;
		long flashBlockSize = 0;
		DtsDbFlashSegment segment = null;
		DtsDbFlashSegment lastSegment;

		// Get Logical Blocksize in bytes
		for(int segCounter = 0;segCounter<segmentCount;segCounter++)
		{
			// Sums compressed sizes. The uncompressed total is kept separately in totalNoBytes.
			flashBlockSize+=segments.getItemByIndex(segCounter).getCompressedSize();
		}
		log.info("Logical Block size:" +  flashBlockSize + " Bytes");

		// get the last resumable address from the ECU and find the segment containing it
		if (resumeEnabled)
		{
			log.info("Getting last resumeable location from ECU");
			BigInteger restartAddress = ofrService.retriveResumeAddress(addressLength,activeLogicalBlockID);
			log.info("Last resumable address is 0x" + restartAddress.toString(16));
			// -1 marks "no segment contains the restart address".
			startSegment = -1;
			for (int x = 0; x < segmentCount; x++)
			{
				lastSegment = segment;
				// get the relevant block
				segment = (DtsDbFlashSegment) segments.getItemByIndex(x);
				BigInteger segmentStartAddress = getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset));
				long segmentLen = segment.getUncompressedSize();
				
				// workaround for startAdress between two segments
				if (lastSegment!=null)
				{
					// An address strictly after the previous segment's end and strictly before
					// this segment's start is moved forward to this segment's start.
					if(restartAddress.compareTo(lastSegment.getSourceEndAddress64().add(BigInteger.valueOf(targetAddressOffset)))==1 && restartAddress.compareTo(segmentStartAddress)==-1)
					{
						restartAddress = segmentStartAddress;
						log.info("Adjusting restart address because it is between two segments to: 0x" + restartAddress.toString(16));						
					}
				}

				// The restart address must lie in [start, start + uncompressed length) of this
				// segment; for the last segment of a DDS2018 variant also one past its end (below).
				long overhang = (x == (segmentCount-1) && ofrService.getActiveDiagVariant().getRevision() == AbstractFlashJob.Revision.DDS2018) ? 1 : 0;
				if (restartAddress.compareTo(segmentStartAddress) != -1 &&
					restartAddress.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen + overhang))) == -1)
				{
					startSegment = x;

					// case: start pos at the last byte of the last segment (DDS2016)
					if (restartAddress.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen - 1))) > -1 && x == (segmentCount-1) && ofrService.getActiveDiagVariant().getRevision() == AbstractFlashJob.Revision.DDS2016)
					{
						startSegment = (int)segmentCount;
						log.info("Last segment is already written, jump to checkmem");
					}
					
					// case: one segment overhang
					// enhancement for flash resumption
					if (restartAddress.compareTo(segmentStartAddress.add(BigInteger.valueOf(segmentLen - 1))) == 1 && x == (segmentCount-1) && ofrService.getActiveDiagVariant().getRevision() == AbstractFlashJob.Revision.DDS2018)
					{
						startSegment = (int)segmentCount;
						log.info("Last segment is already written, jump to checkmem");
					}
					// Breaking here leaves segment on the matched entry. The startOffset
					// calculation below depends on that.
					break;
				}
			}
			if (startSegment == -1)
			{
				log.warning("Unable to retrive segment for startPosition, starting at the beginning instead");
				startSegment = 0;
			}
			else
			{
				// Offset into the matched segment. Example: restart 0x1100, segment start 0x1000,
				// target offset 0 gives startOffset 256.
				startOffset = restartAddress.subtract(getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset))).longValue();
				log.info("Setting startoffset to " + startOffset);
				totalNoBytes -= startOffset;
			}
		}

		log.info("start segment: " + startSegment +" block offset:" + startOffset);
		log.info("Will download totalNoBytes: " + totalNoBytes);
		
		precompressedId = 0;
		try
		{
			// High nibble is the compression id, low nibble the encryption id. Example: 0x21 gives
			// compression 2, encryption 1. The whole byte goes to requestDownload, and it stays 0
			// if the method is missing.
			precompressedId = 0xff & dbFlashDataBlock.getDbFlashData().getEncryptionCompressionMethod().getBytefield()[0];
			log.info("Using precompressed/encrypted container");

			log.info("compression id:" + (precompressedId >> 4));

			int encryption = precompressedId & 0xf;
			log.info("encryption id:" + encryption);

			if (encryption == 1)
			{
				log.fine("Development encryption used");
			}
		}
		catch (Exception e)
		{
			log.info("ENCRYPT-COMPRESS-METHOD not set, " + "assuming uncompressed and not encrypted container is used");
		}

		long bytecount = 0;

		// share of the progress bar still to be covered by this download
		float percentLeft = (float)(100.0/flashBlockSize*(totalNoBytes));
		
		// for all segments do:
		for (int x = startSegment; x < segmentCount; x++)
		{

			segment = (DtsDbFlashSegment) segments.getItemByIndex(x);
			try
			{
				log.info("Downloading segment " + x);
				log.info(segment.getShortName() + " Size uncompressed:" + segment.getUncompressedSize() + " start:" + getSourceStartAddress(segment));
			}
			catch (MCDException e)
			{
				// ignore
			}

			// send request download and get the max number of block lenght
			BigInteger startAddress = getSourceStartAddress(segment).add(BigInteger.valueOf(targetAddressOffset));
			// Only the first segment downloaded can start at a nonzero offset, and its length
			// shrinks by the same amount.
			int maxNumberOfBlockLength = ofrService.requestDownload(startAddress.add(BigInteger.valueOf(startOffset)), segment.getUncompressedSize() - startOffset, addressSize,precompressedId);
			
			// remove two bytes because of UDS header in transferData
			maxNumberOfBlockLength -= 2;
			// reset the block sequence counter
			blockSequenceCounter = 1;

			// limit the max num of block length to allowed
			if (maxNumberOfBlockLength > maxBlockSize) maxNumberOfBlockLength = maxBlockSize;

			// repack the segment
			SegmentRepacker sr = new SegmentRepacker(null, log, segment, startOffset, maxNumberOfBlockLength);

			// Must come after the repacker is built, which still needs the offset.
			startOffset = 0; // only use the startoffset at the first segment!

			log.finest("disable monitoring data");

			long t = System.currentTimeMillis();
			// as long as packages are left
			while (true)
			{
				ByteBuffer transferPack = sr.getNextTransferPacket();
				byte[] transferArray = transferPack.array();
				// The backing array is sent as is only when the packet is full. Shorter packets
				// are copied to an array of exact length.
				if (transferPack.limit() != maxNumberOfBlockLength)
				{
					// not really effecient but we need the rest as array.
					transferArray = new byte[transferPack.limit()];
					System.arraycopy(transferPack.array(), 0, transferArray, 0, transferPack.limit());
				}
				
				bytecount += transferArray.length;

				// A zero-length packet is not sent. It only marks the end of the segment.
				if (transferArray.length > 0) ofrService.transferData(transferArray, (byte)blockSequenceCounter);
				
				t = System.currentTimeMillis() - t;
				// Elapsed time is in milliseconds. Example: 4096 bytes in 100 ms gives 40 KByte/s.
				// With 0 ms the double division yields Infinity, not an exception.
				speed = (float) (1.0 * transferArray.length / ((double) t / 1000) / 1024);
				
				t = System.currentTimeMillis();
				int old = progress;
				progress = (int)((percentLeft/totalNoBytes)*bytecount+(100-percentLeft));
				// Progress is logged and published only when the whole percentage changes.
				if (progress != old)
				{
					log.info("Progress:" + progress + "% " + bytecount / (1024L) + "KByte of " + totalNoBytes / (1024L) + "KByte " + "speed:" + speed + "KByte/s");
					State.setState("TransferProgress", progress );
				}
				
				//check for blocksequencecounter overflow
				if (blockSequenceCounter == 0xff)
				{
					blockSequenceCounter = 0;
				}
				else
				{
					blockSequenceCounter++;
				}
				
				if (transferPack.limit() == 0) break;
			} // End of one segment transfer
			// requestTransferExit
			ofrService.requestTransferExit();
			
		} // for all segments of flashblock
	}

	private BigInteger getSourceStartAddress(DtsDbFlashSegment s) throws MCDException
	{
		// Above 32 bits the 64-bit getter is used, since the int getter cannot hold the address.
		if (addressLength > 32)
		{
			return s.getSourceStartAddress64();
		}
		else
		{
			return BigInteger.valueOf(s.getSourceStartAddress());
		}
	}

	private void installBlock() throws MCDException, JobException
	{
		ofrService.blockInstall(dbFlashDataBlock,activeLogicalBlockID);
	}
	
	/** Sets up the OFR service, address sizes and the data block to flash */

	private void initialize() throws Exception
	{
		// active Logical Block id
		activeLogicalBlockID = flashConfigHelper.getActiveLogicalBlockId();

		// get OFR configuration
		ofrService = new OFR_Service_Impl(comObject, flashConfigHelper,log);
		// maxBlockSize is taken here, so setMaxBlockLengthOverride only has effect if called
		// before executeJobTask.
		ofrService.readDiagnosticVariant();

		// Calculate the max block size automatically
		maxBlockSize = getMaxBlocklength();
		
		// setup the address length
		updateAdresslength();
		
		// and calc the addressSize from the length
		initialAddressSize();

		MCDDbFlashDataBlocks dbDataBlocks = flashSession.getDbDataBlocks();
		
		// Only the first data block of the session is flashed.
		dbFlashDataBlock = (DtsDbFlashDataBlock) dbDataBlocks.getItemByIndex(0);
		MCDDbFlashSegments segments = dbFlashDataBlock.getDbFlashSegments();
		
		// get sw_version
		String version = dbFlashDataBlock.getDbOwnIdents().getItemByName("SW_VERSION").getIdentValues().getItemByIndex(0).getValueAsString();

		// SW_VERSION is read as three two-digit decimal pairs. Example: "010203" gives {1, 2, 3}.
		// Fewer than six characters or non-digits throw.
		int len = 3;
		versionInformation = new byte[len];
		log.info("SW Version: " + version);

		for (int i = 0; i < len; i++)
		{
			versionInformation[i] = (byte) Integer.parseInt(version.substring(i * 2, i * 2 + 2));
		}
		
		// some debugging features
		log.info("Flashing DataBlock " + dbFlashDataBlock.getShortName());
		log.info("DataBlockType: " + dbFlashDataBlock.getDataBlockType());
		log.info("Partnumber: " + flashSession.getFlashKey());

		long segmentCount = segments.getCount();
		log.info("Available number of Flash Segments: " + segments.getCount());

		// Zero segments abort the job before anything is sent to the ECU.
		if (segmentCount == 0)
		{
			log.severe("No flash segments are available for download!");
			throw new InternalJobException(FlashPos.FlashJobErrorRetrivingFlashData, " No flash segments are available for download!");
		}

		DtsDbFlashSegment segment;
		for (int x = 0; x < segmentCount; x++)
		{
			segment = (DtsDbFlashSegment) segments.getItemByIndex(x);
			// totalNoBytes starts at 0 and is only added to here, so initialize must run once per
			// instance.
			totalNoBytes += segment.getUncompressedSize();

			log.finest("segment: " + x + "\tname: " + segment.getShortName() + "\tstart: 0x" + getSourceStartAddress(segment).toString(16) + "\tsize: " + segment.getUncompressedSize());
		}
	}
	
	private void updateAdresslength()
	{

		try
		{
			String is64Bit = flashSession.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents().getItemByName("Is64Bit").getIdentValues().getItemByIndex(0).getValueAsString();

			// Only "YES" (case ignored) selects 64 bits. Any other value, or an MCDException,
			// keeps 32.
			if (is64Bit.equalsIgnoreCase("YES"))
			{
				addressLength = 64;
				log.info("Flashblock ist marked as 64 bit address container");
			}

		}
		catch (MCDException e)
		{
			log.info("64 bit length not set");
		}
	}

	private void initialAddressSize()
	{
		// derive addressSize from address length
		this.addressSize = (byte) ((this.addressLength / 8));

	}
	
	private int getMaxBlocklength() throws JobException
	{
		// CP_CANFDTxMaxDataLength = 'TX_DL = 8, Classic CAN' or not available > canMaxBlocklength = 0xFFF
		// otherwise canMaxBlocklength = 9000000 (or the override)
		int canClassicSize = 0xFFF;
		int canMaxBlocklength = 9000000;
		
		// override
		if(maxBlockSizeOverride != -1) canMaxBlocklength = maxBlockSizeOverride; 

		try
		{
			MCDParameter pa = null;
			try
			{
				pa = ComParam.lookUpComParam("CP_CANFDTxMaxDataLength", mcdLink);
			}
			catch (Exception e1)
			{
				// If the comparameter cannot be looked up, 0xFFF is returned even when an override
				// is set.
				return canClassicSize;
			}
			if (pa.getValue().getValueAsString().equalsIgnoreCase("TX_DL = 8, Classic CAN"))
			{
				canMaxBlocklength = canClassicSize;
			}
		}
		catch (MCDException e)
		{
			// An MCDException while reading the value keeps 9000000 or the override.
			e.printStackTrace();
		}

		return canMaxBlocklength;
	}
	
	protected void setMaxBlockLengthOverride(int maxBlockSize)
	{
		log.info("MaxBlockOverride is set to: "+maxBlockSize);
		this.maxBlockSizeOverride = maxBlockSize;
	}

}
