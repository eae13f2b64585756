/*
 * Reads the flash keys from the job input "flashKeys" and finds each key's flash session in the
 * database. Each session is wrapped together with the logical block from the flash config.
 * checkPreCheck then sends one information block per session in a single
 * PreCheckProgrammingDependencies_Start request and copies the ECU's verification result into the
 * output "PrecheckResult". executeJobTask must fill sessions before calling checkPreCheck. If an
 * MCD call fails, the output gets a fixed "information missing" text and the error is rethrown as
 * an InternalJobException.
 */
package com.ixtatia.odxjobs.flash.uds.flashEngine;

import asam.d.MCDDbFlashSession;
import asam.d.MCDDbFlashSessions;
import asam.d.MCDException;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.ErrorCode;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.SymbolicService;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;

import java.util.ArrayList;
import java.util.logging.Level;

public class MCD3_PreCheckFlash extends AbstractDiagJob {

	ArrayList<FlashSessionWrapper> sessions;

	ErrorCode sessionNotFound = new ErrorCode(1, "Unable to find flashsession");

	ErrorCode precheckFailed = new ErrorCode(2,
			"Compatibility precheck failed");

	FlashConfigHelper config;

	MCDResponseParameter status;
	
	/**
	 * Walks all database flash sessions and returns the first whose flash key equals key, ignoring
	 * case, so with duplicates the lowest index wins; if none matches it throws with error code 1.
	 */
	public MCDDbFlashSession getSessionForKey(String key) throws MCDException,
			InternalJobException {

		MCDDbFlashSessions flashSessions = mcdLink.getDbObject().getDbLocation()
				.getDbFlashSessions();

		for (int i = 0; i < flashSessions.getCount(); i++) {
			if (flashSessions.getItemByIndex(i).getFlashKey()
					.equalsIgnoreCase(key)) {
				return flashSessions.getItemByIndex(i);
			}
		}

		throw new InternalJobException(sessionNotFound,
				"The Session with name " + key + " was not found");
	}

	/**
	 * Chooses the MCD value type from the runtime type of value; a null or any other type, such as
	 * Long, matches no branch and yields null.
	 */
	public <T> MCDValue createValue(T value) throws MCDException {

		MCDValue mcdValue = null;

		if (value instanceof String) {
			mcdValue = jobApi.createValue(14); // unicode
			mcdValue.setUnicode2string((String) value);
		}

		if (value instanceof Integer) {
			mcdValue = jobApi.createValue(11); // integer
			mcdValue.setUint32((Integer) value);
		}

		if (value instanceof byte[]) {
			mcdValue = jobApi.createValue(3); // bytefield
			mcdValue.setBytefield((byte[]) value);
		}

		return mcdValue;
	}

	public void checkPreCheck() throws Exception {

		log.info("Executing preCheckCompatibility");

		SymbolicService service = new SymbolicService(
				"PreCheckProgrammingDependencies_Start", comObject);

		MCDRequest request = service.primitive.getRequest();

		MCDRequestParameter preCheckInformations = request
				.getRequestParameters().getItemByName("Pre_Check_Informations");

		// Creates exactly one information block per session, so the index-based loop below fills
		// blocks in the same order as the flashKeys input.
		preCheckInformations.addParameters(sessions.size());

		// Looked up before the try block so that the catch can still write the fallback text into
		// it.
		MCDResponseParameter resp = responseParameters
				.getItemByName("PrecheckResult");

		MCDRequestParameters informationList = preCheckInformations
				.getParameters();

		MCDRequestParameters blockParams;

		int index = 0;

		try {

			for (FlashSessionWrapper session : sessions) {

				 blockParams = informationList.getItemByIndex(index++)
						.getParameters();

				blockParams
						.getItemByName("Logical_Block_Number")
						.setValue(
								createValue(session.getLogicalblockId()));

				blockParams.getItemByName("Compatibility_Information_Block")
						.setValue(createValue(session.getCompatibility()));
			}

			service.execute();
			resp.setValue(createValue(service
					.getParameterAsString("Dependencies_Verification_Check_Result")));

		} catch (Exception e) {
			// The fallback text is written before rethrowing, so the caller sees both the output
			// value and the original exception.
			resp.setValue(createValue("Compatibilty information is missing"));
			throw e;
		}

	}

	@Override
	public void executeJobTask() throws JobException {

		try {

			config = new FlashConfigHelper(inputParams, apiJobObject, mcdLink,
					log);

			sessions = new ArrayList<FlashSessionWrapper>();

			status = responseParameters.getItemByIndex(0L);

			MCDRequestParameters flashKeys = inputParams.getItemByName(
					"flashKeys").getParameters();

			long flashKeyCount = flashKeys.getCount();

			// An empty key list is rejected before any database lookup or ECU request.
			if (flashKeyCount == 0) {
				throw new InternalJobException(
						OdxJobErrorCodes.ErrorPARAMETER_NOT_FOUND,
						"Parameter flashkeys is empty");
			}

			for (long i = 0; i < flashKeyCount; i++) {

				// Each flashKeys entry is a structure whose first child holds the key string.
				String flashKey = flashKeys.getItemByIndex(i).getParameters()
						.getItemByIndex(0).getValue().getValueAsString();

				log.info("try to find session:" + flashKey);

				// A key with no matching session throws here, so one bad key stops the job before
				// any request is sent.
				FlashSessionWrapper session = new FlashSessionWrapper(
						getSessionForKey(flashKey), config.fc.getBlockTable()
								.getLogicalBlock());

				log.info("Session found:" + session.toString());

				sessions.add(session);

			}

			// Runs only after every key has resolved to a session.
			checkPreCheck();
		} catch (MCDException e) {
			lh.logException(Level.INFO, e);

			try {

				// Repeats the fallback output for MCD errors raised outside checkPreCheck, such as
				// while reading the input keys.
				responseParameters.getItemByName("PrecheckResult").setValue(
						createValue("Compatibilty information is missing"));

			} catch (MCDException e1) {
				// A failure to set the fallback is only logged, so the original MCD error is still
				// the one rethrown.
				lh.logException(Level.SEVERE, e1);
			}

			throw new InternalJobException(e.getError(),
					"Unable to get Flashsessioninfo");
		} catch (Exception e) {

			// Also wraps the InternalJobException from a missing session or an empty key list;
			// PrecheckResult is not set on this path.
			throw new InternalJobException(e);
		}

	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}

}
