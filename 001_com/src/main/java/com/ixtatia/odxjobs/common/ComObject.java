package com.ixtatia.odxjobs.common;

import asam.d.MCDDiagComPrimitive;
import asam.d.MCDDiagService;
import asam.d.MCDError;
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
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.common.utils.DumpService;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;
import com.ixtatia.odxjobs.protocol.Protocols;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to communicate with the vehicle over an MCD logical link
 * 
 * 
 */
public final class ComObject {

	/**
	 * The hex service below is created on first use and then shared by sendRequest,
	 * sendRequestAsyn and the hex fallback in executeService(String). Only cleanUp releases it.
	 */
	private MCDLogicalLink link;
	private Logger log;
	private LoggingHelper lh;
	private MCDHexService hexService;

	public MCDLogicalLink getLink() {
		return link;
	}

	/**
	 * Default Function to query the diagnose result.
	 * 
	 * @param result
	 * @param minlength
	 * @return
	 * @throws JobException
	 */
	public final static byte[] getResultArray(final MCDResult result, int minlength) throws JobException {
		// Only the first response is read; any further responses are ignored. A null PDU or one
		// shorter than minlength fails with COMMON_ERROR, so with minlength 3 callers can read
		// indices 0 to 2 without further checks.
		try {
			byte[] responsePdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
			if (responsePdu == null) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "received null pdu");
			} else if (responsePdu.length < minlength) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "PDU too short, minimum expected" + minlength);
			} else {
				return responsePdu;
			}
		} catch (MCDException ex) {
			ex.printStackTrace();
			throw new InternalJobException(ex.getError(), "unable to get response pdu " + ex);
		}
	}

	/**
	 * Applies to every Tx/Rx PDU log of this object until setPduLogLevel changes it.
	 */
	private static final Level pduLogLevelDefault = Level.FINE;
	private Level pduLogLevel = pduLogLevelDefault;

	/**
	 * The logger is taken from lh once, here, so lh must not be null.
	 */
	public ComObject(MCDLogicalLink link, LoggingHelper lh) {
		this.link = link;
		this.lh = lh;
		this.log = lh.log;
	}

	public LoggingHelper getLoggingHelper() {
		return lh;
	}

	/**
	 * Sends a request via the hex service of the logical link and returns
	 * its result.
	 * 
	 * @param pdu
	 *            the PDU to be send
	 * @return the result of the HexService
	 * @throws JobException
	 */
	public final MCDResult sendRequest(byte[] pdu) throws JobException {
		return sendRequest(pdu, true);
	}

	/**
	 * Sends a request via the hex service of the logical link and returns
	 * its result. Errors are only logged.
	 * 
	 * @param pdu
	 *            the PDU to be send
	 * @return the result of the HexService
	 * @throws JobException
	 */
	public final MCDResult sendRequestNoBreakOnError(byte[] pdu) throws JobException {
		return sendRequest(pdu, false);
	}

	/**
	 * Set to true after a request succeeds and never set back to false in this class. It tells
	 * whether any request has succeeded, not whether the last one did.
	 */
	private boolean isPosState = false;

	/**
	 * Sends a request via the hex service of the logical link and returns
	 * its result.
	 * 
	 * @param pdu
	 *            the PDU to be send
	 * @return the result of the HexService
	 * @throws JobException
	 */
	public final MCDResult sendRequest(byte[] pdu, boolean breakOnError) throws JobException {

		MCDResult result = null;

		try {
			if (hexService == null) {
				// 1190: hex service primitive type
				hexService = (MCDHexService) link.createDiagComPrimitiveByType(1190);
			}
			// The shared hex service request is refilled with this PDU on every call.
			MCDRequest request = hexService.getRequest();
			MCDValue pduValue = request.createValue();
			pduValue.setBytefield(pdu);
			request.enterPDU(pduValue);
			lh.logTx(request, pduLogLevel);
			// The duration is taken after the dump logging, so it includes that time as well as
			// executeSync.
			long start = System.currentTimeMillis();

			result = hexService.executeSync();
			if (DumpService.dump != null) {
				DumpService.dump.LogService(request, result);
			}
			long duration = System.currentTimeMillis() - start;
			lh.logRx(link, result, pduLogLevel, duration);

			// With breakOnError false an MCD error is only logged as WARNING. The result is still
			// returned; isPosState is set only for a positive response.
			if (result.hasError()) {
				if (breakOnError) {
					lh.logMCDError(Level.SEVERE, result.getError());
					throw new InternalJobException(result.getError());
				} else {
					lh.logMCDError(Level.WARNING, result.getError());
				}
			} else {
				// A negative response is tolerated only when breakOnError is false. An empty
				// response list throws ErrorTIMEOUT_RX in either mode.
				if (isNegResponse(result) && breakOnError) {
					throw new NrcException(request, result, link);
				} else if (result.getResponses().getCount() == 0) {
					throw new InternalJobException(OdxJobErrorCodes.ErrorTIMEOUT_RX, "No response for service " + Converter.getByteArrayAsString(pdu)
							+ " recieved");
				}
			}
			if (!result.hasError() && !isNegResponse(result)) {
				isPosState = true;
			}
			return result;
		} catch (MCDException ex) {
			// The MCD error is kept as the error code; the PDU is not part of the message.
			String msg = "Error executing MCDHexService.";
			throw new InternalJobException(ex.getError(), msg);
		}
	}

	/**
	 * Sends a request asynchronously via the hex service of the logical link.
	 * 
	 * @param pdu
	 *            the PDU to be send
	 * @return always null
	 * @throws JobException
	 */
	public final MCDResult sendRequestAsyn(byte[] pdu) throws JobException {

		// Fire and forget: no Rx logging, no dump and no error or NRC check. The result is not
		// collected here. The same hex service instance as the synchronous calls is used.
		try {
			if (hexService == null) {
				// 1190: hex service primitive type
				hexService = (MCDHexService) link.createDiagComPrimitiveByType(1190);
			}
			MCDRequest request = hexService.getRequest();
			MCDValue pduValue = request.createValue();
			pduValue.setBytefield(pdu);
			request.enterPDU(pduValue);
			lh.logTx(request, pduLogLevel);

			hexService.executeAsync();
			return null;
		} catch (MCDException ex) {
			String msg = "Error executing MCDHexService.";
			throw new InternalJobException(ex.getError(), msg);
		}
	}

	/**
	 * Executes the given Service and retrieves the DiagResultSet
	 * 
	 * @param service
	 * @return the DiagResultSet of the service
	 * @throws JobException
	 */
	public MCDResult executeService(MCDDiagComPrimitive service) throws JobException {
		// Responses are logged at FINE.
		return executeService(service, false);
	}

	/**
	 * Executes the given Service and retrieves the DiagResultSet
	 * 
	 * @param service
	 * @return the DiagResultSet of the service
	 * @throws JobException
	 */
	public MCDResult executeService(MCDDiagComPrimitive service, boolean logResponse) throws JobException {
		// Stays "?" if executeSync throws, because the short name is read only after execution.
		String serviceName = "?";
		// For jobs there is no Tx/Rx PDU logging, no dump and no negative response check.
		boolean isJob = service instanceof MCDJob;
		try {
			MCDRequest request = service.getRequest();
			if (!isJob) {
				lh.logTx(request, pduLogLevel);
			}

			long start = System.currentTimeMillis();
			MCDResult result = service.executeSync();
			long duration = System.currentTimeMillis() - start;
			if (!isJob) {
				if (DumpService.dump != null) {
					DumpService.dump.LogService(request, result);
				}
				lh.logRx(link, result, pduLogLevel, duration);
			}
			serviceName = service.getDbObject().getShortName();
			// The MCD error is checked before the NRC here. executeServiceNoBreakOnError checks
			// the NRC first.
			if (result.hasError()) {
				lh.logMCDError(Level.SEVERE, result.getError());
				throw new InternalJobException(result.getError(), "Error executing service: " + serviceName);
			} else if (!isJob && isNegResponse(result)) {
				throw new NrcException(request, result, link);
			} else if (result.getResponses().getCount() == 0) {
				throw new InternalJobException(OdxJobErrorCodes.ErrorTIMEOUT_RX, "No response for service " + serviceName + " recieved");
			} else {
				isPosState = true;
				// logResponse only selects INFO or FINE for the response log.
				if (logResponse) {
					lh.logServiceResponse(Level.INFO, result);
				} else {
					lh.logServiceResponse(Level.FINE, result);
				}
				return result;
			}
		} catch (MCDException ex) {
			StringBuffer msg = new StringBuffer("Error executing ");
			if (isJob) {
			msg.append("MCDJob ");
		} else {
				if (service instanceof MCDHexService) {
				msg.append("MCDHexService ");
			} else {
				msg.append("MCDService ");
			}
			}
			msg.append(serviceName);
			throw new InternalJobException(ex.getError(), msg.toString());
		}
	}

	/**
	 * Any InternalJobException from the by-name path falls back to sending the raw PDU. This
	 * includes failures after execution, such as a missing response, in which case the request is
	 * sent again.
	 */
	public MCDResult executeService(DiagService diagService) throws JobException {
		try {
			return executeService(diagService.getShortName());
		} catch (InternalJobException e) {
			return sendRequest(diagService.getPdu());
		}
	}

	/**
	 * Executes the given Service and retrieves the DiagResultSet
	 * 
	 * @param serviceName
	 * @return the DiagResultSet of the service
	 * @throws JobException
	 */
	public MCDResult executeService(String serviceName) throws JobException {
		// Responses are logged at INFO.
		return executeService(serviceName, true);
	}

	/**
	 * Executes the given Service and retrieves the DiagResultSet
	 * 
	 * @param serviceName
	 * @return the DiagResultSet of the service
	 * @throws JobException
	 */
	public MCDResult executeService(String serviceName, boolean logResponse) throws JobException {
		MCDDiagComPrimitive service = null;
		MCDRequest request = null;
		try {
			try {
				// An MCDException here is taken as "no such service in the database", and the
				// protocol's internal service list is searched instead.
				service = link.createDiagComPrimitiveByName(serviceName);
				request = service.getRequest();
				if (service instanceof MCDJob) {
					log.log(Level.INFO, "Executing job " + serviceName);
				} else {
					log.log(Level.INFO, "Executing service " + serviceName);
				}
			} catch (MCDException e) {
				// no service with the short name found search in internal
				// services
				// no service found mcd would throw an error continue with
				// internal service list
				log.warning("Unable to find service '" + serviceName + "' via short name");
				DiagService diagService = Protocols.getProtocol(link).getDiagServiceByShortName(serviceName);
				if (diagService == null) {
					throw new InternalJobException(OdxJobErrorCodes.ErrorSERVICE_NOT_FOUND, "Could not find serivce '" + serviceName
							+ "' by ShortName or interal service list.");
				}
				log.info("Executing hex service instead");
				if (hexService == null) {
					// 1190: hex service primitive type
					hexService = (MCDHexService) link.createDiagComPrimitiveByType(1190);
				}
				// The internal service's PDU is entered into the shared hex service. The finally
				// block does not remove that service, so it stays for reuse.
				request = hexService.getRequest();
				MCDValue pduValue = request.createValue();
				pduValue.setBytefield(diagService.getPdu());
				request.enterPDU(pduValue);
				service = hexService;
			}
			return executeService(service, logResponse);
		} catch (MCDException ex) {
			throw new InternalJobException(ex.getError());
		} finally {
			// Only primitives created by name (diag services and jobs) are removed. An exception
			// thrown here replaces any exception already leaving the try block.
			try {
				if (service != null) {
					if (service instanceof MCDDiagService || service instanceof MCDJob) {
						link.removeDiagComPrimitive(service);
					}
				}
			} catch (MCDException e1) {
				throw new InternalJobException(e1.getError(), "Exception removing diagComPrimitive");
			}
		}
	}

	/**
	 * Executes the given Service and retrieves the DiagResultSet. Data
	 * interpretation errors are tolerated, any other error leads to an
	 * exception.
	 * 
	 * @see #executeServiceNoBreakOnError(MCDDiagComPrimitive)
	 * 
	 * @param service
	 * @return the DiagResultSet of the service
	 * @throws JobException
	 */
	public MCDResult executeServiceNoBreakOnInterpretationError(MCDDiagComPrimitive service) throws JobException {

		// A negative response still throws NrcException from executeServiceNoBreakOnError. Only
		// MCD errors accepted by isInterpretationError are tolerated.
		MCDResult result = executeServiceNoBreakOnError(service);

		// in case of data interpretation exceptions, we have to mask the
		// errorcodes
		if (hasRelevantError(result)) {
			try {
				String byteArrayAsString = Converter.getByteArrayAsString(service.getRequest().getPDU().getBytefield());
				throw new InternalJobException(result.getError()).addVendorCodeDesc("Relevant error detected executing service " + byteArrayAsString);
			} catch (MCDException e) {
				throw new InternalJobException(e).addVendorCodeDesc("Error creating error for service executeServiceNoBreakOnInterpretationError()");
			}
		}
		return result;
	}

	/**
	 * Executes the given Service and retrieves the DiagResultSet. In case of
	 * errors we do only log a warning
	 * 
	 * @param service
	 * @return the DiagResultSet of the service
	 * @throws JobException
	 */
	public MCDResult executeServiceNoBreakOnError(MCDDiagComPrimitive service) throws JobException {

		String serviceName = "?";
		boolean isJob = service instanceof MCDJob;
		try {
			MCDRequest request = service.getRequest();
			if (!isJob) {
				lh.logTx(request, pduLogLevel);
			}
			long start = System.currentTimeMillis();
			MCDResult result = service.executeSync();
			long duration = System.currentTimeMillis() - start;
			if (!isJob) {
				if (DumpService.dump != null) {
					DumpService.dump.LogService(request, result);
				}
				lh.logRx(link, result, pduLogLevel, duration);
			}
			serviceName = service.getDbObject().getShortName();
			// The NRC is checked first. An MCD error or an empty response list is only logged, and
			// the result is returned anyway.
			if (!isJob && isNegResponse(result)) {
				throw new NrcException(request, result, link);
			} else if (result.hasError()) {
				lh.logMCDError(Level.WARNING, result.getError());
			} else if (result.getResponses().getCount() == 0) {
				lh.log.warning("No response for service " + serviceName + " recieved");
			} else {
				isPosState = true;
				lh.logServiceResponse(Level.FINE, result);
			}

			return result;
		} catch (MCDException ex) {
			StringBuffer msg = new StringBuffer("Error executing ");
			if (isJob) {
				msg.append("MCDJob ");
			} else if (service instanceof MCDHexService) {
				msg.append("MCDHexService ");
			} else {
				msg.append("MCDService ");
			}

			msg.append(serviceName);
			throw new InternalJobException(ex.getError(), msg.toString());
		}
	}

	/**
	 * release the used HexService of the logical link.
	 */
	public void cleanUp() {
		// Can be called repeatedly. hexService is cleared only when removal succeeds, so a failed
		// removal is retried on the next call. Errors are only logged.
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
	 * Check if the given Response is an negative response
	 * 
	 * @param result
	 * @return
	 */
	private boolean isNegResponse(MCDResult result) {
		try {
			// A null result or no responses counts as not negative.
			if (result == null || result.getResponses().getCount() == 0) {
				return false;
			} else {
				MCDResponse response;
				// if we got 2 responses it is assumed that the first will be
				// the answer of the identical request (canprotocol)
				if (result.getResponses().getCount() == 2) {
					// With exactly two responses the second one is checked. With one, or three or
					// more, the first one is checked.
					response = result.getResponses().getItemByIndex(1);
				} else {
					response = result.getResponses().getItemByIndex(0);
				}
				// Masked to 0..255, e.g. byte -1 becomes 255. A first byte of 0x7F marks a UDS
				// negative response.
				int sid = response.getResponseMessage().getBytefield()[0] & 0xFF;
				if (sid != 0x7F) {
					return false;
				} else {
					// we almost guarantee that we have an nrc and cannot
					// validate this yet
					return true;
				}
			}
		} catch (MCDException ex) {
			// An unreadable response is treated as negative, so breaking callers throw
			// NrcException.
			lh.logException(Level.WARNING, ex);
			// we have an error in the response cannot verify but should
			// definite not continue testing on this ecu
			return true;
		}

	}

	/**
	 * this method checks if we have a relevant error e.g. a timeout exception
	 * 
	 * @param result
	 * @return true if we have a relevant error
	 * @throws JobException
	 */
	private final boolean hasRelevantError(MCDResult result) throws JobException {
		try {
			// A missing result always counts as a relevant error.
			if (result == null) {
				return true;
			}
			if (result.hasError() && !isInterpretationError(result.getError())) {
				return true;
			}
			return false;
		} catch (MCDException ex) {
			throw new InternalJobException(ex).addVendorCodeDesc("Error while execute hasRelevantError()");
		}
	}

	private final boolean isInterpretationError(MCDError error) {
		// Code 0xc028 alone, or 0xe519 together with one of the three vendor codes, counts as an
		// interpretation error. Every other MCD error is relevant.
		if ((error.getCode() == 0xc028) || ((error.getCode() == 0xe519) && ((error.getVendorCode() == 0xd35c) || (error.getVendorCode() == 0xd396) || (error
				.getVendorCode() == 0xd370)))) {
			return true;
		}
		return false;
	}

	/**
	 * @param pduLogLevel
	 *            the pduLogLevel to set
	 */
	public void setPduLogLevel(Level pduLogLevel) {
		this.pduLogLevel = pduLogLevel;
	}

	/**
	 * resets the pduLogLevel to its default
	 */
	public void setPduLogLevelDefault() {
		this.pduLogLevel = pduLogLevelDefault;
	}

	/**
	 * checks if a request has completed in a positive state.
	 * 
	 * @return
	 */
	public boolean isPosState() {
		return isPosState;
	}

}
