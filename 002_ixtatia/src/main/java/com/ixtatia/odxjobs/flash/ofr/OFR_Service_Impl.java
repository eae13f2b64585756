/*
 * Drives an ECU reprogramming sequence over a ComObject. It identifies the active bootloader
 * variant, switches sessions and unlocks security access. For each logical block it opens the
 * block, downloads the data and installs it with signature and checksum, and it can then activate
 * the new software or roll back. Variant identification fills activeDiagVariant, which
 * unlockEcuJar, retriveResumeAddress, getFlashSecurity and the polling recovery read later, so
 * readDiagnosticVariant or its simulated form has to run first. Routine-based steps send a start
 * request and then hand a results service to routinePolling, which repeats it until the ECU
 * reports completion.
 */
package com.ixtatia.odxjobs.flash.ofr;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashSecurities;
import asam.d.MCDDbFlashSecurity;
import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.common.SymbolicService;
import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.services.uds.UdsDiagServices;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.flash.AbstractFlashJob.ProductionStatus;
import com.ixtatia.odxjobs.flash.AbstractFlashJob.Revision;
import com.ixtatia.odxjobs.flash.AbstractFlashJob.SecurityClass;
import com.ixtatia.odxjobs.flash.BootloaderDescriptor;
import com.ixtatia.odxjobs.flash.FlashPos;
import com.ixtatia.odxjobs.flash.FlashSecurity;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;
import com.ixtatia.odxjobs.flash.ofr.cfg.DiagVariant;
import com.ixtatia.odxjobs.flash.ofr.stateMachine.StateMachineOfr;
import com.ixtatia.odxjobs.security.SecurityAccess;
import com.softing.dts.DtsDbFlashDataBlock;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OFR_Service_Impl{

	private ComObject comObject;
	private Logger log;
	private FlashConfigHelper flashConfigHelper;

	/**
	 * Measured in seconds: routinePolling multiplies it by 1000 and compares it with elapsed
	 * milliseconds, so the default allows two hours per polled routine.
	 */
	public long routinePollingTimeout = 7200;

	/**
	 * Set only by the two variant-identification methods and stays null until one of them
	 * succeeds.
	 */
	private DiagVariant activeDiagVariant;

	/**
	 * Descriptor found by readDiagnosticVariant; the simulated variant read leaves this field
	 * untouched.
	 */
	public BootloaderDescriptor bd;

	/**
	 * Walks every configured descriptor, keyed by its combined variant/version number, and returns
	 * the one whose key equals id, or null when none matches. A descriptor whose OFR flag is null
	 * still counts as OFR and can be returned.
	 */
	public BootloaderDescriptor getOfrVariant(int id) throws JobException {
		Iterator<Integer> iterator = this.flashConfigHelper.getDiagVariants().keySet().iterator();

		while (iterator.hasNext()) {
			Integer i = iterator.next();
			// This local bd shadows the field of the same name; the field is not changed here.
			BootloaderDescriptor bd = this.flashConfigHelper.getDiagVariants().get(i);

			// variants explicitly marked as non-OFR are skipped
			Boolean isofr = bd.getFlashjobConfig().isIsOfr();
			if (isofr != null && !isofr.booleanValue())
				continue;
			if (id == i.intValue()) {
				return bd;
			}
		}

		return null;
	}

	/**
	 * Starts with PDU logging at INFO, the level that transferData and routinePolling restore
	 * after their FINEST sections.
	 */
	public OFR_Service_Impl(ComObject comObject, FlashConfigHelper flashConfigHelper, Logger log) {
		this.comObject = comObject;
		this.flashConfigHelper = flashConfigHelper;
		this.log = log;
		comObject.setPduLogLevel(Level.INFO);
	}

	/**
	 * Reads the active diagnostic information from the ECU, maps it to a configured OFR descriptor
	 * and stores both the descriptor and a DiagVariant built from it. A missing match throws, and
	 * any JobException leaves with an added vendor description. On failure activeDiagVariant keeps
	 * its previous value, which is null on first use.
	 */
	public void readDiagnosticVariant() throws JobException, MCDException {
		try {
			MCDResult result = this.comObject.executeService("ActiveDiagnosticInformation_Read", true);
			// The combined key, e.g. variant byte 0x12 and version 0x34 giving 0x1234, is then
			// matched against the keys of getDiagVariants.
			int activeDiagnosticVariantVersion = getActiveDiagnosticVariant(result);

			this.bd = getOfrVariant(activeDiagnosticVariantVersion);

			if (this.bd == null) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "No matching variant found for diagnostic version " + Integer.toHexString(activeDiagnosticVariantVersion));
			}

			this.activeDiagVariant = new DiagVariant(this.bd.getSecurityClass(), this.bd.getSignatureKeyType(), this.bd.getRevision(), this.bd.getSecurity(), this.bd.getName());

			if (this.activeDiagVariant.getName() != null) {
				this.log.info("Used variant: " + this.activeDiagVariant.getName());
				this.log.info(this.activeDiagVariant.toString());
			}

			// Only logs a warning; the variant is still used with its configured security class.
			if ((this.activeDiagVariant.getRevision() == Revision.DDS2016) && 
					(this.activeDiagVariant.getSecurityClass() != SecurityClass.CLASS_CCCv2)) {
				this.log.warning("Signature in Bootloadervariant is set to " + this.activeDiagVariant.getSecurityClass() + " but should be CCCV2 since this is a DDS2016 FBL");
			}
		}
		catch (JobException e)
		{
			throw e.addVendorCodeDesc("Error while variant identification");
		}
	}

	public DiagVariant getActiveDiagVariant()
	{
		return this.activeDiagVariant;
	}

	/**
	 * Same identification as readDiagnosticVariant, but fed with a fixed seven-byte response
	 * instead of an ECU request. It looks the key up in getDiagVariants directly, so the OFR flag
	 * filter of getOfrVariant is not applied and the bd field is not set.
	 */
	public void readDiagnosticVariantCANoeSim() throws JobException, MCDException
	{
		try
		{
			// fixed response used instead of querying the ECU
			byte[] variant = new byte[] { 98, -15, 0, 0, 0, 0, 3 };
			int activeDiagnosticVariantVersion = getActiveDiagnosticVariantCANoeSim(variant);

			BootloaderDescriptor bd = this.flashConfigHelper.getDiagVariants().get(Integer.valueOf(activeDiagnosticVariantVersion));

			if (bd == null) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "No matching variant found for diagnostic version " + Integer.toHexString(activeDiagnosticVariantVersion));
			}

			this.activeDiagVariant = new DiagVariant(bd.getSecurityClass(), bd.getSignatureKeyType(), bd.getRevision(), bd.getSecurity(), bd.getName());

			if (this.activeDiagVariant.getName() != null) {
				this.log.info("Used variant: " + this.activeDiagVariant.getName());
				this.log.info(this.activeDiagVariant.toString());
			}

			if ((this.activeDiagVariant.getRevision() == Revision.DDS2016) && 
					(this.activeDiagVariant.getSecurityClass() != SecurityClass.CLASS_CCCv2)) {
				this.log.warning("Signature in Bootloadervariant is set to " + this.activeDiagVariant.getSecurityClass() + " but should be CCCV2 since this is a DDS2016 FBL");
			}
		}
		catch (JobException e)
		{
			throw e.addVendorCodeDesc("Error while variant identification");
		}
	}

	/**
	 * Decodes bytes 3 to 6 of the given response, so the array must hold at least seven bytes or
	 * the indexing throws ArrayIndexOutOfBoundsException. Status and session are only logged; only
	 * variant and version form the result.
	 */
	private int getActiveDiagnosticVariantCANoeSim(byte[] responseMessage)
			throws JobException
	{
		int activeDiagnosticVariantVersion = 0;

		byte activeDiagnosticStatusOfEcu = responseMessage[3];
		byte activeDiagnosticVariant = responseMessage[4];
		byte activeDiagnosticVersion = responseMessage[5];
		byte activeDiagnosticSession = responseMessage[6];

		// Each byte is masked with 0xFF so that negative bytes print as two hex digits, e.g. -15
		// prints as f1 instead of fffffff1.
		this.log.info("DiagnosticStatusOfEcu: 0x" + Integer.toHexString(activeDiagnosticStatusOfEcu & 0xFF));
		this.log.info("DiagnosticVariant: 0x" + Integer.toHexString(activeDiagnosticVariant & 0xFF));
		this.log.info("DiagnosticVersion: 0x" + Integer.toHexString(activeDiagnosticVersion & 0xFF));
		this.log.info("DiagnosticSession: 0x" + Integer.toHexString(activeDiagnosticSession & 0xFF));

		// variant in the high byte, version in the low byte
		activeDiagnosticVariantVersion = activeDiagnosticVariant & 0xFF;
		// Masking before the shift keeps the key non-negative: a variant byte 0x81 (-127) becomes
		// 0x8100, and adding version 0x05 gives 0x8105.
		activeDiagnosticVariantVersion <<= 8;
		activeDiagnosticVariantVersion += (activeDiagnosticVersion & 0xFF);

		this.log.info("Active DiagnosticVariant: 0x" + Integer.toHexString(activeDiagnosticVariantVersion));

		// The mask cannot change the value here because it already fits in 16 bits; callers get 0
		// to 0xFFFF.
		return activeDiagnosticVariantVersion & 0xFFFF;
	}

	/**
	 * Same decoding as the simulated version, applied to the byte field of the first response in
	 * result. An MCDException is turned into an InternalJobException that keeps the MCD error.
	 */
	private int getActiveDiagnosticVariant(MCDResult result) throws JobException {
		int activeDiagnosticVariantVersion = 0;
		try {
			// Only the first response is read; any further responses are ignored.
			byte[] responseMessage = result.getResponses().getItemByIndex(0L).getResponseMessage().getBytefield();

			byte activeDiagnosticStatusOfEcu = responseMessage[3];
			byte activeDiagnosticVariant = responseMessage[4];
			byte activeDiagnosticVersion = responseMessage[5];
			byte activeDiagnosticSession = responseMessage[6];

			this.log.info("DiagnosticStatusOfEcu: 0x" + Integer.toHexString(activeDiagnosticStatusOfEcu & 0xFF));
			this.log.info("DiagnosticVariant: 0x" + Integer.toHexString(activeDiagnosticVariant & 0xFF));
			this.log.info("DiagnosticVersion: 0x" + Integer.toHexString(activeDiagnosticVersion & 0xFF));
			this.log.info("DiagnosticSession: 0x" + Integer.toHexString(activeDiagnosticSession & 0xFF));

			// variant in the high byte, version in the low byte
			activeDiagnosticVariantVersion = activeDiagnosticVariant & 0xFF;
			activeDiagnosticVariantVersion <<= 8;
			activeDiagnosticVariantVersion += (activeDiagnosticVersion & 0xFF);

			this.log.info("Active DiagnosticVariant: 0x" + Integer.toHexString(activeDiagnosticVariantVersion));
			return activeDiagnosticVariantVersion & 0xFFFF;
		}
		catch (MCDException e) {
			throw new InternalJobException(e.getError(), "Error while variantidentification: ");
		}
	}

	/**
	 * Runs the symbolic service named by session. For Update_Start only, it then blocks five
	 * seconds unless the environment variable ignoreworkaround exists. An interrupt during that
	 * wait is swallowed and simply ends the wait early.
	 */
	public void changeDiagnosticSession(String session) throws MCDException, JobException
	{
		this.log.info("Change to session" + session);

		SymbolicService sy = new SymbolicService(session, this.comObject);
		sy.execute();

		if ((!session.equalsIgnoreCase("Update_Start")) || (System.getenv().containsKey("ignoreworkaround"))) {
			return;
		}

		this.log.warning("Bugfix for Baselayerimplementation: we have to wait 5s after the sessiontransition to cover a bug in baselayer");
		try {
			Thread.sleep(5000L);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Sends one Pre_Check_Informations entry per session, in list order, then copies the ECU's
	 * Dependencies_Verification_Check_Result text into the PrecheckResult response parameter. An
	 * exception while filling or executing first writes a fixed error text into PrecheckResult and
	 * is then rethrown, so the caller sees a result string even then.
	 */
	public void preCheckProgrammingDependencies(MCDJobApi jobApi, MCDResponseParameters responseParameters, ArrayList<FlashSessionWrapper> sessions) throws Exception
	{
		this.log.info("Executing preCheckCompatibility");
		SymbolicService preCheckProgrammingDependenciesService = new SymbolicService("PreCheckProgrammingDependencies_Start", this.comObject);
		MCDRequest request = preCheckProgrammingDependenciesService.primitive.getRequest();
		MCDRequestParameter preCheckInformations = request.getRequestParameters().getItemByName("Pre_Check_Informations");
		// Creates exactly as many parameter sets as there are sessions; the loop below fills them
		// by running index, so the two counts must match.
		preCheckInformations.addParameters(sessions.size());

		MCDResponseParameter resp = responseParameters.getItemByName("PrecheckResult");

		MCDRequestParameters list = preCheckInformations.getParameters();

		int x = 0;
		try
		{
			for (FlashSessionWrapper session : sessions) {
				MCDRequestParameters par = list.getItemByIndex(x++).getParameters();
				par.getItemByName("Logical_Block_Number").setValue(createValue(jobApi, Integer.valueOf(session.getLogicalblockId())));
				par.getItemByName("Compatibility_Information_Block").setValue(createValue(jobApi, session.getCompatibility()));
			}
			preCheckProgrammingDependenciesService.execute();

			resp.setValue(createValue(jobApi, preCheckProgrammingDependenciesService.getParameterAsString("Dependencies_Verification_Check_Result")));
		} catch (Exception e) {
			resp.setValue(createValue(jobApi, "Compatibilty information is missing"));
			throw e;
		}
	}

	/**
	 * Picks the MCD value type from the runtime class of value (String, Integer or byte[]), each
	 * with the type code that matches the setter used next. Any other type, and null, returns
	 * null.
	 */
	public <T> MCDValue createValue(MCDJobApi jobApi, T value)
			throws MCDException
	{
		MCDValue mcdValue = null;
		if ((value instanceof String)) {
			mcdValue = jobApi.createValue(14);
			mcdValue.setUnicode2string((String)value);
		}
		if ((value instanceof Integer)) {
			mcdValue = jobApi.createValue(11);
			mcdValue.setUint32(((Integer)value).intValue());
		}
		if ((value instanceof byte[])) {
			mcdValue = jobApi.createValue(3);
			mcdValue.setBytefield((byte[])value);
		}
		return mcdValue;
	}

	/**
	 * Chooses the seed/key service pair and numeric parameters from the active revision. REV_F,
	 * REV_G and DDS2016/2018/2020 share one set and REV_B uses another. Any other revision throws
	 * before any request is sent. The unlock then uses the security data of the active variant, so
	 * a prior variant read is required.
	 */
	public void unlockEcuJar() throws JobException {
		SecurityAccess sa;
		if ((this.activeDiagVariant.getRevision() == Revision.REV_F) || 
				(this.activeDiagVariant.getRevision() == Revision.DDS2016) || 
				(this.activeDiagVariant.getRevision() == Revision.DDS2018) || 
				(this.activeDiagVariant.getRevision() == Revision.DDS2020) || 
				(this.activeDiagVariant.getRevision() == Revision.REV_G))
		{
			sa= new SecurityAccess(11, UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_11, UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_12, this.comObject, 17);
		}
		else if (this.activeDiagVariant.getRevision() == Revision.REV_B)
		{
			sa= new SecurityAccess(11, UdsDiagServices.SECURITY_ACCESS_REQUEST_SEED_LEVEL_5, UdsDiagServices.SECURITY_ACCESS_SEND_KEY_LEVEL_6, this.comObject, 5);
		}
		else
		{
			this.log.severe("Unknown Revision " + this.activeDiagVariant.getRevision());
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "unknown revision");
		}

		sa.unlockEcu(this.activeDiagVariant.getSecurity());
	}

	/**
	 * Returns one int per three-byte entry after the three-byte response header, encoded as
	 * first*10000 + second*100 + third; e.g. 20, 42, 3 gives 204203. Only the first byte of an
	 * entry is range-checked before it becomes -1. Trailing bytes that do not form a full entry
	 * are dropped by the integer division.
	 */
	public int[] softwareVersionInformationShadow_Read() throws MCDException, JobException
	{
		// ReadDataByIdentifier 0xF162
		MCDResult result = this.comObject.sendRequest(new byte[] { 34, -15, 98 });

		byte[] responseBytes = result.getResponses().getItemByIndex(0L).getResponseMessage().getBytefield();

		// each entry has three bytes (year, week, patch); values above 99 mark an invalid entry
		int amount = (responseBytes.length - 3) / 3;
		int[] versions = new int[amount];

		for (int x = 0; x < amount; x++) {
			if ((0xFF & responseBytes[(x * 3 + 3)]) > 99)
				versions[x] = -1;
			else {
				versions[x] = (0xFF & responseBytes[(x * 3 + 3)]) * 10000;
				versions[x] += (0xFF & responseBytes[(x * 3 + 4)]) * 100;
				versions[x] += (0xFF & responseBytes[(x * 3 + 5)]);
			}
		}
		return versions;
	}

	/**
	 * Starts the cleanup routine, then polls its results every 2000 ms until the ECU reports
	 * completion. A reported failure or the overall timeout ends in a JobException.
	 */
	public void updateCleanup() throws MCDException, JobException
	{
		this.log.info("Executing UpdateCleanup");
		SymbolicService serviceUpdateCleanup = new SymbolicService("UpdateCleanup_Start", this.comObject);
		serviceUpdateCleanup.execute();
		SymbolicService result = new SymbolicService("UpdateCleanup_RequestResults", this.comObject);

		routinePolling(result, 2000);
	}

	/**
	 * Selects one of two fixed communication-control services: true picks the one that keeps
	 * transmission enabled, false the one that disables it.
	 */
	public void communicationControtl(boolean enableTX) throws MCDException, JobException
	{
		String serviceName;
		if (enableTX)
			serviceName = "EnableRxAndEnableTx_Control";
		else {
			serviceName = "EnableRxAndDisableTx_Control"; 
		}
		SymbolicService communicationControl = new SymbolicService(serviceName, this.comObject);
		communicationControl.execute();
	}

	public void setDtcSettingMode(boolean modeOn) throws MCDException, JobException {
		String serviceName;
		if (modeOn)
			serviceName = "DTC_Setting_Mode_On_Control";
		else {
			serviceName = "DTC_Setting_Mode_Off_Control";
		}
		SymbolicService setDtcSettingMode = new SymbolicService(serviceName, this.comObject);
		setDtcSettingMode.execute();
	}

	/**
	 * The buffer is five bytes long but only four are put, so array() sends the fixed request
	 * followed by a zero byte. controlFaileSafeStop differs only in its second byte.
	 */
	public void controlFaileSafeStart() throws MCDException, JobException
	{
		ByteBuffer pdu = ByteBuffer.allocate(5);
		byte[] request = { 49, 1, 2, 4 };

		pdu.put(request);

		this.comObject.sendRequest(pdu.array(), true);
	}

	public void controlFaileSafeStop() throws MCDException, JobException {
		ByteBuffer pdu = ByteBuffer.allocate(5);
		byte[] request = { 49, 2, 2, 4 };

		pdu.put(request);

		this.comObject.sendRequest(pdu.array(), true);
	}

	/**
	 * Starts the activation routine with targetSoftware set to switchToNewSoftware and waits in
	 * routinePolling for it to finish. rolebackSoftware is identical apart from
	 * switchToOldSoftware.
	 */
	public void activateSoftware() throws MCDException, JobException {
		this.log.info("Executing Activatesoftware");

		SymbolicService activateSoftware = new SymbolicService("ActivateSoftware_Start", this.comObject);
		activateSoftware.addParamter("targetSoftware", "switchToNewSoftware");
		activateSoftware.execute(this.comObject);

		SymbolicService result = new SymbolicService("ActivateSoftware_RequestResults", this.comObject);
		routinePolling(result, 2000);
	}

	public void rolebackSoftware() throws MCDException, JobException
	{
		this.log.info("Executing roleback");
		SymbolicService activateSoftware = new SymbolicService("ActivateSoftware_Start", this.comObject);
		activateSoftware.addParamter("targetSoftware", "switchToOldSoftware");
		activateSoftware.execute(this.comObject);

		SymbolicService result = new SymbolicService("ActivateSoftware_RequestResults", this.comObject);
		routinePolling(result, 2000);
	}

	/**
	 * Sends the short six-byte block-initiate request: four fixed bytes, the block id and a zero
	 * flag byte, with no version or length data. It then polls BlockInitiate_RequestResults.
	 */
	public void blockInitiate(byte activeLogicalBlockID) throws JobException, MCDException
	{
		this.log.info("Executing Blockinitiate for logical block " + activeLogicalBlockID);
		ByteBuffer pdu = ByteBuffer.allocate(6);
		byte[] request = { 49, 1, 2, 114 };
		byte blockId = activeLogicalBlockID;
		byte updatePDU = 0;

		pdu.put(request);
		pdu.put(blockId);
		pdu.put(updatePDU);

		this.comObject.sendRequest(pdu.array(), true);
		SymbolicService result = new SymbolicService("BlockInitiate_RequestResults", this.comObject);
		routinePolling(result, 2000);
	}

	/**
	 * Prints the first three bytes as signed decimals, so values above 127 appear negative; the
	 * array needs at least three bytes.
	 */
	public String printVersionInfo(byte[] versionInformation)
	{
		return "Year:" + versionInformation[0] + " Week:" + versionInformation[1] + " Patch:" + versionInformation[2];
	}

	/**
	 * Extended block-initiate request carrying flag 1, a zero delta byte, the version bytes, a
	 * format byte and a four-byte total length. The 15-byte buffer fits exactly 4+1+1+1+3+1+4
	 * bytes, so versionInformation must hold three bytes, and a longer array overflows the buffer.
	 * addressSize is only logged.
	 */
	public void blockInitiate(byte activeLogicalBlockID, byte addressSize, byte[] versionInformation, long totalNoBytes) throws JobException, MCDException
	{
		this.log.info("Executing Blockinitiate for block:" + activeLogicalBlockID + " addresssize:" + addressSize + " version:" + printVersionInfo(versionInformation) + " totalbytes:" + totalNoBytes);
		byte lengthFormatId = 4;
		ByteBuffer pdu = ByteBuffer.allocate(15);
		byte[] request = { 49, 1, 2, 114 };
		byte blockId = activeLogicalBlockID;
		byte updatePDU = 1;
		byte update_Delta = 0;
		byte[] update_Versioninformation = versionInformation;
		// 4 << 4 gives 0x40; its high nibble matches the four length bytes written by the loop
		// below.
		byte updateData_AddressFormatId = (byte)(lengthFormatId << 4);

		pdu.put(request);
		pdu.put(blockId);
		pdu.put(updatePDU);
		pdu.put(update_Delta);
		pdu.put(update_Versioninformation);
		pdu.put(updateData_AddressFormatId);

		// total byte count, big endian
		for (int i = 0; i < lengthFormatId; i++) {
			// For example, totalNoBytes 0x12345 is sent as 00 01 23 45; bits above the lowest 32
			// are dropped by the byte casts.
			pdu.put((byte)(totalNoBytes >> (lengthFormatId - 1 - i) * 8));
		}
		this.comObject.sendRequest(pdu.array(), true);

		SymbolicService result = new SymbolicService("BlockInitiate_RequestResults", this.comObject);
		routinePolling(result, 2000);
	}

	/**
	 * Reads the fingerprint records and returns the decoded state of the record at position
	 * logicalBlock, or null when there are fewer records. A record whose index lies past the enum
	 * leaves state at the previous record's value (null for the first record), so such a record
	 * reports its predecessor's state.
	 */
	public StateMachineOfr.ReprogrammingState readFingerprintShadow(int logicalBlock) throws JobException, MCDException {
		StateMachineOfr.ReprogrammingState blockState = null;
		ByteBuffer pdu = null;
		// ReadDataByIdentifier 0xF161
		pdu = ByteBuffer.allocate(3);
		pdu.put((byte)34);
		pdu.put((byte)-15);
		pdu.put((byte)97);
		MCDResult result = this.comObject.sendRequest(pdu.array());

		byte[] responsePdu = result.getResponses().getItemByIndex(0L).getResponseMessage().getBytefield();

		byte offset = 3;
		byte recordLength = 20;
		// Records start after the three-byte header and are 20 bytes each, and a partial record at
		// the end is ignored; e.g. a 43-byte response holds two records.
		int recordCount = (responsePdu.length - offset) / recordLength;
		if (recordCount == 0) {
			this.log.warning("amount of valid records is null, discarding resume");
		}
		StateMachineOfr.ReprogrammingState state = null;
		for (int x = 0; x < recordCount; x++) {
			// bits 4..6 of the first record byte hold the reprogramming state
			byte stateIndex = (byte)((responsePdu[(offset + recordLength * x)] & 0x70) >> 4);
			if (stateIndex < StateMachineOfr.ReprogrammingState.values().length) {
				state = StateMachineOfr.ReprogrammingState.values()[stateIndex];
			}
			this.log.info("blockstate of block " + x + " is " + state);
			if (x == logicalBlock)
				blockState = state;
		}
		return blockState;
	}

	/**
	 * Same decoding as readFingerprintShadow(int), but returns the states of all records in order.
	 * The list is empty when the response holds no full record, and entries may be null or repeat
	 * the previous state for out-of-range indexes.
	 */
	public List<StateMachineOfr.ReprogrammingState> readFingerprintShadow()
			throws JobException, MCDException
	{
		List<StateMachineOfr.ReprogrammingState> reprogrammingStates = new ArrayList<>();
		ByteBuffer pdu = null;
		// ReadDataByIdentifier 0xF161
		pdu = ByteBuffer.allocate(3);
		pdu.put((byte)34);
		pdu.put((byte)-15);
		pdu.put((byte)97);
		MCDResult result = this.comObject.sendRequest(pdu.array());

		byte[] responsePdu = result.getResponses().getItemByIndex(0L).getResponseMessage().getBytefield();

		byte offset = 3;
		byte recordLength = 20;
		int recordCount = (responsePdu.length - offset) / recordLength;
		if (recordCount == 0) {
			this.log.warning("amount of valid records is null, discarding resume");
		}
		StateMachineOfr.ReprogrammingState state = null;
		for (int x = 0; x < recordCount; x++) {
			// bits 4..6 of the first record byte hold the reprogramming state
			byte stateIndex = (byte)((responsePdu[(offset + recordLength * x)] & 0x70) >> 4);
			if (stateIndex < StateMachineOfr.ReprogrammingState.values().length) {
				state = StateMachineOfr.ReprogrammingState.values()[stateIndex];
			}
			this.log.info("blockstate of block " + x + " is " + state);
			reprogrammingStates.add(state);
		}

		return reprogrammingStates;
	}

	/**
	 * addressLength is in bits and is divided by 8 to get the bytes per address. For revisions
	 * other than REV_G and DDS2016/2018/2020 it returns null without sending a request. Otherwise
	 * the resume response holds one address per block from byte 4 on, in block order, so block 2
	 * with 32-bit addresses reads bytes 12 to 15.
	 */
	public BigInteger retriveResumeAddress(int addressLength, int activeLogicalBlockID) throws JobException
	{
		int addressSize = addressLength / 8;

		if ((this.activeDiagVariant.getRevision() != Revision.REV_G) && 
				(this.activeDiagVariant.getRevision() != Revision.DDS2016) && 
				(this.activeDiagVariant.getRevision() != Revision.DDS2018) && 
				(this.activeDiagVariant.getRevision() != Revision.DDS2020)) return null;
		try
		{
			MCDResult result = this.comObject.executeService("Reprogramming_Resume_Information_Read", true);

			byte[] responsePdu = result.getResponses().getItemByIndex(0L).getResponseMessage().getBytefield();

			byte[] addressBytes = new byte[16];

			// right-align the block's address in a 16 byte buffer
			for (int x = 0; x < addressSize; x++) {
				addressBytes[(x + 16 - addressSize)] = responsePdu[(4 + activeLogicalBlockID * addressSize + x)];
			}
			// BigInteger reads the 16 bytes as two's complement; with fewer than 16 address bytes
			// the leading zeros keep the result non-negative.
			BigInteger start = new BigInteger(addressBytes);
			this.log.info("Resume address for block " + activeLogicalBlockID + " is " + start.toString());
			return start;
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(), "error while retriving resume information");
		} catch (JobException e) {
			throw e.addVendorCodeDesc("unable to retrive resumePosistion");
		}
	}

	/**
	 * Builds the download request from the service byte, encryptionId truncated to one byte, a
	 * format byte, an address field of addressSize bytes and a four-byte length. It returns the
	 * maximum block length read from the response. For example, addressSize 4 gives format byte
	 * 0x44 and an 11-byte PDU.
	 */
	public int requestDownload(BigInteger startAddress, long dataLength, byte addressSize, int encryptionId)
			throws JobException
	{
		byte lengthFormatId = 4;
		byte addressFormatId = addressSize;

		ByteBuffer pdu = ByteBuffer.allocate(addressFormatId + lengthFormatId + 3);

		pdu.put(UdsDiagServices.REQUEST_DOWNLOAD);
		pdu.put((byte)encryptionId);
		pdu.put((byte)((lengthFormatId << 4 | addressFormatId)));

		// toByteArray may add a leading sign byte, e.g. 0x80000000 gives 00 80 00 00 00. Only the
		// lowest addressSize bytes are kept, and shorter arrays are zero-padded on the left, so
		// 0x1000 with addressSize 4 becomes 00 00 10 00.
		byte[] addressField = startAddress.toByteArray();
		int len = addressField.length;

		if (len > addressFormatId) {
			len = addressFormatId;
		}
		for (int i = 0; i < addressFormatId - len; i++)
		{
			pdu.put((byte)0);
		}

		for (int i = 0; i < len; i++) {
			pdu.put(addressField[(i + addressField.length - len)]);
		}

		for (int i = 0; i < lengthFormatId; i++) {
			// Same big-endian four-byte length as in blockInitiate; bits above the lowest 32 are
			// dropped.
			pdu.put((byte)(dataLength >> (lengthFormatId - 1 - i) * 8));
		}
		try {
			MCDResult result = this.comObject.sendRequest(pdu.array(), true);
			byte[] responseData = ComObject.getResultArray(result, 4);

			int maxNumberOfBlockLength = 0;
			// Reads the bytes from index 2 onward as one big-endian unsigned number, shifting
			// before every byte except the last; e.g. 0x02 0x02 gives 514. More than four such
			// bytes would overflow the int.
			for (int i = 0; i < responseData.length - 2; i++) {
				maxNumberOfBlockLength += (responseData[(i + 2)] & 0xFF);
				if (i < responseData.length - 3) {
					maxNumberOfBlockLength <<= 8;
				}
			}

			return maxNumberOfBlockLength;
		} catch (JobException e) {
			throw e.addVendorCodeDesc("error while sending downloadrequest");
		}
	}

	/**
	 * Puts the transfer-data service byte and the caller's sequence counter before the payload.
	 * The counter is sent as given, so advancing and wrapping it is up to the caller. PDU logging
	 * drops to FINEST for this send, keeping bulk payloads out of the INFO log.
	 */
	public void transferData(byte[] pdu, byte blockSequenceCounter) throws JobException {
		ByteBuffer transferPdu = ByteBuffer.allocate(pdu.length + 2);
		transferPdu.put(UdsDiagServices.TRANSFER_DATA);
		transferPdu.put(blockSequenceCounter);
		transferPdu.put(pdu);

		this.comObject.setPduLogLevel(Level.FINEST);
		this.comObject.sendRequest(transferPdu.array());
		this.comObject.setPduLogLevel(Level.INFO);
	}

	public void requestTransferExit() throws MCDException, JobException
	{
		SymbolicService transferExit = new SymbolicService("RequestTransferExit", this.comObject);
		transferExit.execute();
	}

	/**
	 * Sends the install request: four fixed bytes, the block id, the signature, a constant byte 4
	 * and the checksum. It then polls BlockInstall_RequestResults. The buffer is sized from both
	 * arrays, so getFlashSecurity must supply a non-null signature and checksum here.
	 */
	public void blockInstall(DtsDbFlashDataBlock dbFlashDataBlock, byte activeLogicalBlockId) throws MCDException, JobException
	{
		this.log.info("Executing Blockinstall for logical block " + activeLogicalBlockId);
		FlashSecurity flashSecurity = getFlashSecurity(dbFlashDataBlock);
		byte[] signature = flashSecurity.getSignature();
		byte[] crc = flashSecurity.getChecksum();

		ByteBuffer pdu = ByteBuffer.allocate(5 + signature.length + 1 + crc.length);

		byte blockId = activeLogicalBlockId;
		byte[] service = { 49, 1, 2, 112 };
		pdu.put(service);
		pdu.put(blockId);
		pdu.put(signature);
		pdu.put((byte)4);
		pdu.put(crc);

		this.comObject.sendRequest(pdu.array(), true);

		SymbolicService blockInstall = new SymbolicService("BlockInstall_RequestResults", this.comObject);
		routinePolling(blockInstall, 2000);
	}

	/**
	 * Collects the checksum and signature for a flash data block from its MCD securities, counting
	 * only byte-field values (data type code 3). The checksum is the last byte-field checksum,
	 * replaced by the last one whose validity reads Target_CRC. The signature is chosen by the
	 * variant's key type, and its length is checked against the security class.
	 */
	private FlashSecurity getFlashSecurity(MCDDbFlashDataBlock dbFlashDataBlock)
			throws JobException
	{
		MCDDbFlashSecurity security = null;

		byte[] flashwareChecksum = null;
		byte[] flashwareChecksumTarget = null;
		byte[] flashwareSignature = null;

		MCDValue mcdFwSignature = null;
		MCDValue mcdFwChecksum = null;

		MCDDbFlashSecurities flashSecurities = null;
		try
		{
			flashSecurities = dbFlashDataBlock.getDbSecurities();
			this.log.info(flashSecurities.getCount() + " flash securities found!");

			int signatureCount = 0;
			for (int i = 0; i < flashSecurities.getCount(); i++) {
				security = flashSecurities.getItemByIndex(i);

				mcdFwChecksum = security.getFlashwareChecksum();
				if ((mcdFwChecksum != null) && (mcdFwChecksum.getDataType() == 3)) {
					flashwareChecksum = mcdFwChecksum.getBytefield();
					if (security.getValidity().getValueAsString().equalsIgnoreCase("Target_CRC"))
					{
						flashwareChecksumTarget = flashwareChecksum;
					}
				}mcdFwSignature = security.getFlashwareSignature();
				if ((mcdFwSignature != null) && (mcdFwSignature.getDataType() == 3)) {
					signatureCount++;
				}
			}

			// a checksum marked as target CRC takes precedence
			if (flashwareChecksumTarget != null) {
				flashwareChecksum = flashwareChecksumTarget;
			}
			ProductionStatus signatureKeyType = this.activeDiagVariant.getSignatureKeyType();

			// With no key type, or with exactly one byte-field signature in the block, the last
			// byte-field signature wins; e.g. three securities with a signature only in entry 1
			// give that one.
			if ((signatureKeyType == null) || (signatureCount == 1))
			{
				for (int i = 0; i < flashSecurities.getCount(); i++) {
					security = flashSecurities.getItemByIndex(i);
					mcdFwSignature = security.getFlashwareSignature();
					if ((mcdFwSignature != null) && (mcdFwSignature.getDataType() == 3)) {
						flashwareSignature = mcdFwSignature.getBytefield();
					}
				}
			}
			else if (signatureKeyType.equals(ProductionStatus.PRODUCTION))
			{
				// PRODUCTION always takes entry 0 and DEVELOPMENT takes entry 1, whichever entries
				// actually carry signatures. Any other key type leaves the signature null.
				if (flashSecurities.getCount() > 0L) {
					security = flashSecurities.getItemByIndex(0L);
					mcdFwSignature = security.getFlashwareSignature();
					if ((mcdFwSignature != null) && (mcdFwSignature.getDataType() == 3))
						flashwareSignature = mcdFwSignature.getBytefield();
				}
			}
			else if (signatureKeyType.equals(ProductionStatus.DEVELOPMENT)) {
				if (flashSecurities.getCount() > 1L) {
					security = flashSecurities.getItemByIndex(1L);
					mcdFwSignature = security.getFlashwareSignature();
					if ((mcdFwSignature != null) && (mcdFwSignature.getDataType() == 3)) {
						flashwareSignature = mcdFwSignature.getBytefield();
					}
				}
			}
			SecurityClass secClass = this.activeDiagVariant.getSecurityClass();

			this.log.info("Using security class " + secClass);

			// Length checks run only when a key type is configured. CLASS_C demands a 20-byte
			// signature and fails when none was found, while CLASS_CCC (128 bytes) and CLASS_CCCv2
			// (64 bytes) check only a signature that is present. Other classes are not checked.
			if (signatureKeyType != null) {
				if (secClass == SecurityClass.CLASS_C) {
					if (flashwareSignature == null) {
						throw new InternalJobException(FlashPos.FlashJobErrorUnablteToRetriveSignature);
					}if (flashwareSignature.length != 20) {
						throw new InternalJobException(FlashPos.FlashJobErrorSignatureLengthMismatch, "Flashware signature has wrong size. Needs to be 20 bytes long but has " + flashwareSignature.length + " bytes.");
					}
				}
				else if (secClass == SecurityClass.CLASS_CCC) {
					if ((flashwareSignature != null) && (flashwareSignature.length != 128)) {
						throw new InternalJobException(FlashPos.FlashJobErrorSignatureLengthMismatch, "Flashware signature has wrong size. Needs to be 128 bytes long but has " + flashwareSignature.length + " bytes.");
					}
				}
				else if ((secClass == SecurityClass.CLASS_CCCv2) && 
						(flashwareSignature != null) && (flashwareSignature.length != 64)) {
					throw new InternalJobException(FlashPos.FlashJobErrorSignatureLengthMismatch, "Flashware signature has wrong size. Needs to be 64 bytes long but has " + flashwareSignature.length + " bytes.");
				}
			}

		}
		catch (MCDException e)
		{
			// An MCDException after a signature was found is printed and swallowed, and the values
			// collected so far are returned; without a signature it becomes a job error.
			e.printStackTrace();
			if (flashwareSignature == null) {
				throw new InternalJobException(FlashPos.FlashJobErrorUnablteToRetriveSignature, "unable to get signatures from Kernel " + e.getMessage());
			}

		}
		return new FlashSecurity(flashwareSignature, flashwareChecksum);
	}

	/**
	 * Polls service every time milliseconds, sleeping before each attempt including the first,
	 * until byte 4 of the response is 0. A value of 2 throws, and any other value polls again. The
	 * overall limit is routinePollingTimeout seconds from the start, checked after each sleep.
	 * Both handlers share one failure counter that is never reset, so the eleventh failed attempt
	 * in a run aborts.
	 */
	private void routinePolling(SymbolicService service, int time)
			throws JobException, MCDException
	{
		long timeStart = System.currentTimeMillis();

		int count = 0;
		int resp = 0;
		int failCount = 0;

		// poll until the routine reports completion (0); 2 means failure
		do {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
			}
			long timeEnd = System.currentTimeMillis();

			if (timeEnd - timeStart > this.routinePollingTimeout * 1000L)
			{
				throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure, "no response after " + this.routinePollingTimeout + " seconds");
			}
			try
			{
				this.comObject.setPduLogLevel(Level.FINEST);
				service.execute(this.comObject);
				this.comObject.setPduLogLevel(Level.INFO);

				// Passes the service short name and the running poll count to State.setState after
				// every successful execution.
				State.setState(service.primitive.getDbObject().getShortName(), ++count);

				byte[] resultPdu = service.getResult().getResponses().getItemByIndex(0L).getResponseMessage().getBytefield();
				resp = resultPdu[4] & 0xFF;
				if (resp == 2) {
					throw new InternalJobException(FlashPos.FlashJobErrorCheckGeneralFailure, "Execution of routine " + service.primitive.getDbObject().getShortName() + " was not successful");
				}
				if (this.log.isLoggable(Level.FINEST))
					this.log.info("poll result: " + resp + " for " + (System.currentTimeMillis() - timeStart) / 1000L + "s");
			}
			catch (NrcException ne) {
				failCount++;
				Nrc nrc = ne.getEcuNrc();
				// For these three negative responses the session is rebuilt before the next
				// attempt: the secure session starts again, Update_Start runs with its five-second
				// wait, and, if the variant has security data, a new unlock runs whose failure is
				// only logged.
				if ((nrc.equals(NegativeResponseCodesUds.NRC_UDS_33)) || (nrc.equals(NegativeResponseCodesUds.NRC_UDS_34)) || (nrc.equals(NegativeResponseCodesUds.NRC_UDS_7F)))
				{
					this.log.info("authentication lost try to reestablish");
					this.comObject.executeService("StartSecureDiagSession");
					changeDiagnosticSession("Update_Start");
					try {
						if (this.activeDiagVariant.getSecurity() != null)
							unlockEcuJar();
					}
					catch (Exception e) {
						this.log.info("Security acccess skiped because it is optional");
					}
				}

				if (failCount > 10)
				{
					throw ne;
				}
			}
			catch (Exception e)
			{
				// a routine that reports failure (2) ends polling at once
				if (resp == 2) throw e;
				this.log.info("failed polling:" + e.getMessage());

				failCount++;
				if (failCount > 10) {
					throw new InternalJobException(e);
				}
			}
		}
		while (resp != 0);
	}
}
