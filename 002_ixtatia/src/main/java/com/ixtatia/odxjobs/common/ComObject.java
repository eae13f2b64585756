/*
 * Runs diagnostic requests over one MCD logical link and turns their outcomes into job exceptions.
 * Raw PDUs go through a hex service that is created lazily on the link and kept in a field. That
 * service is shared by sendRequest, sendRequestAsyn and the name fallback of
 * executeService(String), and cleanUp removes it. Named services and jobs are created per call,
 * run through executeService(primitive) and removed afterwards. Synchronous paths log tx and rx
 * through the LoggingHelper for non-job primitives, raise InternalJobException on a result error,
 * and raise NrcException when isNegResponse sees a 7F first byte.
 */
package com.ixtatia.odxjobs.common;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDDiagService;
import asam.d.MCDException;
import asam.d.MCDHexService;
import asam.d.MCDJob;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDResponse;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.common.services.uds.DiagService;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.protocol.Protocols;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class ComObject {

	/**
	 * Link on which every primitive here is created and removed; it is set once in the
	 * constructor.
	 */
	private MCDLogicalLink link;
	private Logger log;

	private LoggingHelper lh;

	/**
	 * Hex service created on the first raw send or name fallback and reused afterwards; only
	 * cleanUp releases it.
	 */
	private MCDHexService hexService;

	public MCDLogicalLink getLink() {
		return link;
	}

	public ComObject(MCDLogicalLink link, LoggingHelper lh) throws MCDException {
		this.link = link;
		this.lh = lh;
		this.log = lh.log;
	}

	public LoggingHelper getLoggingHelper() {
		return lh;
	}

	/**
	 * Returns the byte array result of an executed service call.
	 * 
	 * @param result
	 *            The result of an executed service.
	 * @return The response PDU fetched from the result.
	 * @throws JobException
	 */
	public final static byte[] getResultArray(MCDResult result, int minlength)
			throws JobException {
		// Reads only the first response and does not check for a negative response. With minlength
		// 3, a two-byte PDU throws and a three-byte PDU is returned.
		byte[] pdu = null;
		try {
			pdu = result.getResponses().getItemByIndex(0)
					.getResponseMessage().getBytefield();

			if (pdu == null)
				throw new InternalJobException(
						OdxJobErrorCodes.ErrorCOMMON_ERROR, "received null pdu");
			if (pdu.length < minlength)
				throw new InternalJobException(
						OdxJobErrorCodes.ErrorCOMMON_ERROR,
						"PDU too short, minimum expected" + minlength);
		} catch (MCDException e) {
			e.printStackTrace();
			throw new InternalJobException(e.getError(),
					"unable to get response pdu " + e);
		}
		return pdu;
	}

	/**
	 * Sends a PDU and waits for the response.
	 * 
	 * @param pdu
	 *            The pdu to send to the ecu.
	 * @return The response PDU received from the ECU.
	 * @throws JobException
	 */
	public final MCDResult sendRequest(byte[] pdu, Level level)
			throws JobException {
		MCDResult result = null;
		try {
			// Creates the shared hex service once; each later call reuses it and enters its own
			// PDU into the same request.
			if (hexService == null) {
				hexService = (MCDHexService) link
						.createDiagComPrimitiveByType(1190);
			}
			MCDRequest request = hexService.getRequest();
			MCDValue pduValue = request.createValue();
			pduValue.setBytefield(pdu);
			request.enterPDU(pduValue);

			lh.logTx(request, level);
			result = hexService.executeSync();
			lh.logRx(link, result, level);

			// These checks run after rx logging, so failed exchanges are still logged; a result
			// error is reported before any negative response check.
			if (result.hasError()) {
				lh.logMCDError(Level.SEVERE, result.getError());
				throw new InternalJobException(result.getError());
			}

			if (isNegResponse(result)) {
				throw new NrcException(request, result, link);
			}

		} catch (MCDException e) {
			String msg = "Error executing MCDHexService.";
			throw new InternalJobException(e.getError(), msg);
		}
		return result;
	}

	/**
	 * Prepares the request like sendRequest but starts executeAsync and returns null at once; no
	 * error or negative response check runs here.
	 */
	public final MCDResult sendRequestAsyn(byte[] pdu, Level level)
			throws JobException {
		try {
			if (hexService == null) {
				hexService = (MCDHexService) link
						.createDiagComPrimitiveByType(1190);
			}
			MCDRequest request = hexService.getRequest();
			MCDValue pduValue = request.createValue();
			pduValue.setBytefield(pdu);
			request.enterPDU(pduValue);

			lh.logTx(request, level);
			hexService.executeAsync();

		} catch (MCDException e) {
			String msg = "Error executing MCDHexService.";
			throw new InternalJobException(e.getError(), msg);
		}
		return null;
	}

	/**
	 * Runs the primitive as the two-argument overload does, then logs the response it returned.
	 */
	public MCDResult executeService(MCDDiagComPrimitive service, Level level,
			boolean logResponse) throws JobException {
		MCDResult result = executeService(service, level);
		lh.logServiceResponse(level, result);
		return result;
	}

	/**
	 * Executes the passed mcd service or job and fetches the response
	 * 
	 * @param service
	 *            The service to execute.
	 * @return The result of the execution.
	 */
	public MCDResult executeService(MCDDiagComPrimitive service, Level level)
			throws JobException {
		// Stays "?" when the failure comes before the short name is read, so the error message
		// then ends with "?".
		String serviceName = "?";
		boolean isJob = service instanceof MCDJob;

		try {
			MCDRequest request = service.getRequest();
			// Jobs are neither logged as tx/rx nor checked for a negative response; only non-job
			// primitives are.
			if (!isJob) {
				lh.logTx(request, level);
			}

			MCDResult result = service.executeSync();

			if (!isJob) {
				lh.logRx(link, result, level);
			}
			serviceName = service.getDbObject().getShortName();

			if (result.hasError()) {
				lh.logMCDError(Level.SEVERE, result.getError());
				throw new InternalJobException(result.getError(),
						"Error executing service: " + serviceName);
			}

			if (!isJob && isNegResponse(result)) {
				throw new NrcException(request, result, link);
			}

			return result;
		} catch (MCDException e) {
			// For a failing hex service whose short name was already read as X, the message reads
			// "Error executing MCDHexService X".
			StringBuffer msg = new StringBuffer("Error executing ");
			if (isJob) {
				msg.append("MCDJob ");
			} else if (service instanceof MCDHexService) {
				msg.append("MCDHexService ");
			} else {
				msg.append("MCDService ");
			}
			msg.append(serviceName);
			throw new InternalJobException(e.getError(), msg.toString());
		}
	}

	/**
	 * Creates the primitive by short name. If the link cannot, the protocol's internal service
	 * list supplies a PDU, which is loaded into the shared hex service. Either way it runs through
	 * executeService(primitive).
	 */
	public MCDResult executeService(String serviceName, Level level)
			throws JobException {
		MCDDiagComPrimitive service = null;
		MCDRequest request = null;
		try {
			try {
				service = link.createDiagComPrimitiveByName(serviceName);
				request = service.getRequest();
				if (service instanceof MCDJob)
					log.log(level, "executing job " + serviceName);
				else
					log.log(level, "executing service " + serviceName);
			} catch (MCDException e) {
				// fall back to internal DiagService List
				log.warning("unable to find service via shortcut qualifier");
				DiagService diagService = Protocols.getProtocol(
						link)
						.getDiagServiceByShortName(serviceName);

				// Neither lookup found the name, so SERVICE_NOT_FOUND is raised while service is
				// still null and the finally block removes nothing.
				if (diagService == null)
					throw new InternalJobException(
							OdxJobErrorCodes.ErrorSERVICE_NOT_FOUND,
							"Could not find serivce '" + serviceName
									+ "' by ShortName or interal service list.");

				if (hexService == null)
					hexService = (MCDHexService) link
							.createDiagComPrimitiveByType(1190);

				request = hexService.getRequest();
				MCDValue pduValue = request.createValue();
				pduValue.setBytefield(diagService.getPdu());
				request.enterPDU(pduValue);

				service = hexService;
			}

			return executeService(service, level);
		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		} finally {
			try {
				// Only MCDDiagService and MCDJob primitives are removed after each call.
				if (service != null) {
					if (service instanceof MCDDiagService
							|| service instanceof MCDJob) {
						link.removeDiagComPrimitive(service);
					}
				}
			} catch (MCDException e) {
				throw new InternalJobException(e.getError(),
						"Exception removing diagComPrimitive");
			}
		}
	}

	public MCDResult executeService(String serviceName, Level level,
			boolean logResponse) throws JobException {
		MCDResult result = executeService(serviceName, level);
		lh.logServiceResponse(level, result);
		return result;
	}

	/**
	 * Releases the shared hex service, so the next raw send creates a new one. If removal fails,
	 * the exception is logged and the field keeps its value.
	 */
	public void cleanUp() {
		if (link != null && hexService != null) {
			try {
				link.removeDiagComPrimitive(hexService);
				hexService = null;
			} catch (MCDException e) {
				lh.logException(Level.SEVERE, e);

			}
		}
	}

	/**
	 * Decides from the first byte of one response: with exactly two responses it reads the second,
	 * otherwise the first. Bytes 7F 22 31 give true and 62 F1 90 give false; a null result or no
	 * responses give false.
	 */
	private boolean isNegResponse(MCDResult result) {
		try {
			if (result == null || result.getResponses().getCount() == 0)
				return false;
			MCDResponse response;
			if (result.getResponses().getCount() == 2) {
				// with two responses, check the second one
				response = result.getResponses().getItemByIndex(1);
			} else {
				response = result.getResponses().getItemByIndex(0);
			}

			if ((response.getResponseMessage().getBytefield()[0] & 0xff) != 0x7f) {
				return false;
			}
		} catch (MCDException e) {
			lh.logException(Level.WARNING, e);

			// a response that cannot be checked is treated as negative
			return true;
		}
		return true;
	}
}
