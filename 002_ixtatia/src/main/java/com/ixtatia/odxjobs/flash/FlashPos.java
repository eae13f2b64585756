/*
 * Defines, as shared constants, the numbered steps of a flash job and the numbered error codes it
 * can report. Each JobPosition is built from an id, a short name and a text describing the step,
 * and each ErrorCode from a number and a message. Position ids run 1 to 34 and 92 to 98 and error
 * numbers 71 to 91, so the two sets never share a number within this class.
 */
package com.ixtatia.odxjobs.flash;

import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.JobPosition;

/**
 * Positions for the Flash Job
 * 
 */
public final class FlashPos {

	/**
	 * Ids rise by one in declaration order from 1 here to 27 at ReadingInputParameter, after which
	 * the sequence starts to skip values.
	 */
	public static final JobPosition FlashPosFlashjobstart = new JobPosition(1,"Flashjobstart","Start of Flashjob");
	public static final JobPosition FlashPosInitialization = new JobPosition(2,"Initialization","Initialization of Dlls");
	public static final JobPosition FlashPosStartSessionProgramming = new JobPosition(3,"StartSessionProgramming",
					"setting ECU into programming Session");
	public static final JobPosition FlashPosVarIdentification = new JobPosition(4,"VarIdentification",
					"identifying the FBL Version with the Active Diagnostic Information service");
	public static final JobPosition FlashPosAdjustIso = new JobPosition(5,"AdjustIso","Changing the Blocksize and Stmin parameters");
	public static final JobPosition FlashPosWriteFingerPrint = new JobPosition(6,"WriteFingerPrint","writing date and tester information");
	public static final JobPosition FlashPosErase = new JobPosition(7,"Erase","erase of the flash memory");
	public static final JobPosition FlashPosSwitchBaudrate = new JobPosition(8,"SwitchBaudrate","changing the used baudrate");
	public static final JobPosition FlashPosSetComparameter = new JobPosition(9,"SetComparameter","setting comunication parameters");
	public static final JobPosition FlashPosReset = new JobPosition(10,"Reset","execution of final reset");
	/**
	 * Ids 11 and 12 cover two ways of getting a security key, through a separate job or through a
	 * computation in a jar; the seed request and key write further down take 25 and 24.
	 */
	public static final JobPosition FlashPosSecurityAccessViaJob = new JobPosition(11,"SecurityAccessViaJob",
	"executing security access via security job");
	public static final JobPosition FlashPosSecurityAccessViaJar = new JobPosition(12,"SecurityAccessViaJar",
	"calculating the security key with Jar");

	/**
	 * Each SWIL has a download step followed by a memory check step, 13 and 14 for the first and
	 * 15 and 16 for the second.
	 */
	public static final JobPosition FlashPosDownloadSwil1 = new JobPosition(13,"DownloadSwil1","download of swil1");
	public static final JobPosition FlashPosCheckMemSwil1 = new JobPosition(14,"CheckMemSwil1","checkmemory of swil1");

	public static final JobPosition FlashPosDownloadSwil2 = new JobPosition(15,"DownloadSwil2","download of swil1");
	public static final JobPosition FlashPosCheckMemSwil2 = new JobPosition(16,"CheckMemSwil2","checkmemory of swil2");

	/**
	 * CheckMemData (17) is the data counterpart of 14 and 16, and 18 to 21 split the data download
	 * into its overall step plus start, transfer and exit.
	 */
	public static final JobPosition FlashPosCheckMemData = new JobPosition(17,"CheckMemData","checkmemory of data or applikation");
	public static final JobPosition FlashPosDownloadDataBlock = new JobPosition(18,"DownloadDataBlock",
	"Download of application data");
	public static final JobPosition FlashPosDownloadDataBlockStartTransfer = new JobPosition(19,"DownloadDataBlockStartTransfer",
	"initiating data transfer of application");
	public static final JobPosition FlashPosDownloadDataBlockTransfer = new JobPosition(20,"DownloadDataBlockTransfer",
	"transfering data of application");
	public static final JobPosition FlashPosDownloadDataBlockTransferExit = new JobPosition(21,"DownloadDataBlockTransferExit",
	"ending data transfer of application");


	/**
	 * Ids 22 to 25 continue the numbering for the compatibility check, the network adaption and
	 * the seed and key exchange.
	 */
	public static final JobPosition FlashPosCheckcompatibility = new JobPosition(22,"CheckCompatibility",
	"checks if all the SW and HW dependencys are fulfilled");
	public static final JobPosition FlashPosNetworkadaption = 	new JobPosition(23,"NetworkAdaption",
	"Sets the ECU physical in Bussilence and DTC suppression");
	public static final JobPosition FlashPosWriteSecurityKey = new JobPosition(24,"WriteSecurityKey",
	"sends the security key to the ECU");
	public static final JobPosition FlashPosRequestSecuritySeed = new JobPosition(25,"RequestSecuritySeed",
	"requests the security seed from the ECU");


	/**
	 * Ids 26 and 27 cover reading the XML configuration and the input parameters; the next id
	 * declared is 29, not 28.
	 */
	public static final JobPosition FlashPosReadingConfigFile = new JobPosition(26,"ReadingConfigFile",
	"reading the xml file to retrive ECU information");
	public static final JobPosition FlashPosReadingInputParameter = new JobPosition(27,"ReadingInputParameter",
	"interpreting input parameter");
	public static final JobPosition FlashPosCompressionInit = new JobPosition(29,"CompressionInit","loading compressionJar");

	/**
	 * Ids 30 to 32 split a SWIL transfer into start, transfer and exit, in the same pattern as 19
	 * to 21 for application data.
	 */
	public static final JobPosition FlashPosDownloadSwilBlockStartTransfer = new JobPosition(30,"DownloadSwilBlockStartTransfer", 
	"start transfer of swil data");
	public static final JobPosition FlashPosDownloadSwilBlockTransfer = new JobPosition(31,"DownloadSwilBlockTransfer",
	"transfering swill data");
	public static final JobPosition FlashPosDownloadSwilBlockTransferExit = new JobPosition(32,"DownloadSwilBlockTransferExit",
	"ending swil data transfer");

	/**
	 * ProgrammingState takes 34 while 33 is not declared, so an id can't be derived by counting
	 * the constants above it.
	 */
	public static final JobPosition FlashPosProgrammingState = new JobPosition(34,"ProgrammingState",
	"getting programmingstate of logical block");

	/**
	 * Error codes start at 71; 72 to 77 each name one erase failure, from a general error through
	 * voltage and temperature limits to an unknown cause.
	 */
	public static final ErrorCode FlashJobErrorEcuNotInBootMode = new ErrorCode(71,"ECU was expected to be in Boot mode");
	public static final ErrorCode FlashJobErrorEraseGeneralError = new ErrorCode(72,"General error while erase was executed");
	public static final ErrorCode FlashJobErrorEraseVoltageTooHigh = new ErrorCode(73,
	"Voltage was too high while erase was executed");
	public static final ErrorCode FlashJobErrorEraseVoltageTooLow = new ErrorCode(74,"Volatage was too low while erase was executed");
	public static final ErrorCode FlashJobErrorTempTooHigh = new ErrorCode(75,
	"Temperature was too high while erase was executed");
	public static final ErrorCode FlashJobErrorTempTooLow = new ErrorCode(76,
	"Temperature was too low while erase was executed");
	public static final ErrorCode FlashJobErrorUnknownError = new ErrorCode(77,
	"An unknown errror occured while erase was executed");
	public static final ErrorCode FlashJobErrorUnableToSetComParam = new ErrorCode(78,
	"Setting a comparameter failed");

	/**
	 * Codes 79 to 82 classify failures found while checking a block just flashed: general, CRC,
	 * signature and memory access.
	 */
	public static final ErrorCode FlashJobErrorCheckGeneralFailure = new ErrorCode(79,
	"A general failure occured while checking the just flashed block");
	public static final ErrorCode FlashJobErrorCRCheckFailed = new ErrorCode(80,
	"A CRC error occured while checking the just flashed block");
	public static final ErrorCode FlashJobErrorSignatureCheckFailed = new ErrorCode(81,
	"A Signature error occured while checking the just flashed block");
	public static final ErrorCode FlashJobErrorReadWriteMemoryFailure = new ErrorCode(82,
	"A Read/Write Memory Failure occured while checking the just flashed block");
	public static final ErrorCode FlashJobErrorRetrivingFlashData = new ErrorCode(83,
	"Error while requesting the Flashdata from the Kernel");

	/**
	 * Codes 84 to 88 report outcomes of the dependency check that position 22 describes, with 88
	 * for a reply that the check does not recognise.
	 */
	public static final ErrorCode FlashJobErrorDependenciesCheckInternalCheckRoutine = 
		new ErrorCode(84,"Dependencies Check failed - internal check routine error");
	public static final ErrorCode FlashJobErrorDependenciesCheckSwSwMismatchDetected = 
		new ErrorCode(85,"DependenciesCheckSwSwMismatchDetected");
	public static final ErrorCode FlashJobErrorDependenciesCheckHwSwMismatchDetected = 
		new ErrorCode(86,"Dependencies Check failed - HW/SW mismatch detected");
	public static final ErrorCode FlashJobErrorDependenciesCheckOneLogicalBlockInvalid = 
		new ErrorCode(87,"DependenciesCheckOneLogicalBlockInvalid");
	public static final ErrorCode FlashJobErrorDependenciesCheckErrorUnknownResposeEcu = 
		new ErrorCode(88,"unknown respose from Check Compatibility Dependencies");

	/**
	 * Codes 89 and 90 are for signature problems: no signature found, or a length that does not
	 * fit the security type.
	 */
	public static final ErrorCode FlashJobErrorUnablteToRetriveSignature = 
		new ErrorCode(89,"unable to locate the Signature");
	public static final ErrorCode FlashJobErrorSignatureLengthMismatch = 
		new ErrorCode(90,"the length of the signature does not match the security type");

	/**
	 * Code 91 is the last error number; job position ids resume at 92 right after it.
	 */
	public static final ErrorCode RenaultFlashJobErrorCheckCompatibility = new ErrorCode(91, 
	"Check Compatibility Failed");

	// RENAULT
	public static final JobPosition RenaultFlashPosReadDTC = new JobPosition(92,"ReadDTC",
	"read dtc information service and read supported dtc");
	/**
	 * Ids 92 to 98 form a separate block of positions placed after the error codes.
	 */
	public static final JobPosition RenaultFlashPosReadDigest = new JobPosition(93,"ReadDigest",
	"read digests from ecu");
	public static final JobPosition RenaultFlashPosReadIdentification = new JobPosition(94,"ReadIdentification",
	"read hardware and software identification from ecu");
	/**
	 * Declaration order is not id order here: WriteDigest (97) is declared before ECUSelfCheck
	 * (95) and WriteLogzone (96).
	 */
	public static final JobPosition RenaultFlashPosWriteDigest = new JobPosition(97,"WriteDigest",
	"write digest for logical block");
	public static final JobPosition RenaultFlashPosECUSelfCheck = new JobPosition(95,"ECUSelfCheck",
	"initiate ECU Self Check and wait for response");
	public static final JobPosition RenaultFlashPosWriteLogzone = new JobPosition(96,"WriteLogzone",
	"Write Logzone after Flash");
	/**
	 * At 98 this is the highest id in the class.
	 */
	public static final JobPosition RenaultFlashPosReadReprogrammingCounter= new JobPosition(98,"ReadReprogrammingCounter",
	"Reading the Reprogramming Counter of the ECU out of the Logzone. Checking if max Number of Reprogrammings is reached");

}//class FlashPos
