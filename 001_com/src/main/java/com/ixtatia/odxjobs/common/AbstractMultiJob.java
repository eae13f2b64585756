package com.ixtatia.odxjobs.common;

import asam.d.MCDDbEcu;
import asam.d.MCDDbLogicalLink;
import asam.d.MCDDbLogicalLinks;
import asam.d.MCDException;
import asam.d.MCDHexService;
import asam.d.MCDInterval;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDMultipleEcuJob;
import asam.d.MCDProject;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResult;
import asam.d.MCDValue;
import asam.job.MultipleEcuJobTemplate;

import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Job that works on several logical links of a project.
 */
public abstract class AbstractMultiJob extends AbstractSingleEcuJob implements MultipleEcuJobTemplate {

	/**
	 * Project within the job is executed.
	 */
	public MCDProject project;

	/**
	 * ArrayList with all DbLinks with the specified linkPrefix.
	 */
	public ArrayList<MCDDbLogicalLink> dbLinks;

	/**
	 * Prefix of the LogicalLinks which can get activate for execution.
	 */
	public String linkPrefix = null;

	/**
	 * HashMap for all ComObjects for all already used Logicalinks.
	 */
	public HashMap<MCDDbLogicalLink, ComObject> comObjects = new HashMap<>();

	/**
	 * Gives the ComObject for the active Link.
	 */
	public ComObject getComobject() {
		return comObject;
	}

	/**
	 * Checks if a Logginghelper already exists. If it doesnt exist, the method
	 * generates a new Logginghelper named after this job class.
	 */
	public void checkLogger() {

		// Creates a new logger if it does not exist
		if (lh == null) {
			try {
				lh = new LoggingHelper(this.getClass().getName(), logId);
				log = lh.log;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean test = false;
	/**
	 * True if an ECU via an active link is connected.
	 */
	public boolean currentEcuIsConnected = false;

	/**
	 * Activates the Link and generates the ComObject for the Link
	 *
	 * @param link
	 *            - MCDDbLogicalLink to activate
	 * @return True, when the Link was set and it was possible to communicate
	 *         with the ecu -<br>
	 *         False, when the Link could not be activated or it was not
	 *         possible to communicate with the ecu via the active link. -<br>
	 */
	public boolean setActiveLink(MCDDbLogicalLink link) {
		// Reset first so a failed switch never leaves the previous link reported as connected.
		currentEcuIsConnected = false;
		try {
			// Each MCDDbLogicalLink gets one ComObject, opened and put online once, then reused
			// from comObjects on later switches.
			ComObject comobj = comObjects.get(link);
			comObject.setPduLogLevel(Level.INFO);
			if (comobj == null) {
				checkLogger();
				// lh is replaced by a helper named after the link's location, while log keeps the
				// job-named logger set up by checkLogger.
				lh = new LoggingHelper(link.getDbLocation().getShortName(),
						logId);
				comobj = new ComObject(project.createLogicalLink(link), lh);
				// The new link becomes active before open and gotoOnline; if either throws, it is
				// not cached and the next call for it builds a fresh one.
				comObject = comobj;
				mcdLink = comobj.getLink();
				comobj.getLink().open();
				comobj.getLink().gotoOnline();
				comObjects.put(link, comobj);
			} else {
				comObject = comobj;
				mcdLink = comobj.getLink();
			}
		} catch (Exception e) {
			// Any failure, including during creation, gives false with currentEcuIsConnected still
			// false.
			return false;
		}
		// A cached link is probed again on every switch, so a reused link can still report false.
		currentEcuIsConnected = checkEcuConnected();
		return currentEcuIsConnected;
	}

	/**
	 * Generates a new Symbolicservice object
	 *
	 * @param serviceName
	 *            - Name of the Service
	 * @return {@link SymbolicService}
	 * @throws MCDException
	 *             Error generating Symbolicservice object.
	 */
	public SymbolicService getSymbolicService(String serviceName)
			throws MCDException {
		return new SymbolicService(serviceName, comObject);
	}

	/**
	 * Generates a new Symbolicservice object and executes it.
	 *
	 * @param serviceName
	 *            - Name of the Service
	 * @return {@link SymbolicService}
	 * @throws MCDException
	 *             Error generating Symbolicservice object.<br>
	 * @throws JobException
	 *             Timeout or Error during execution.
	 */
	public SymbolicService getSymbolicServiceExecute(String serviceName)
			throws MCDException, JobException {
		SymbolicService s = new SymbolicService(serviceName, comObject);
		s.execute();
		return s;
	}

	/**
	 * Test whether an ECU is connected on the active link.
	 *
	 * @return True, when the active Link communicates with an ECU.
	 */
	public boolean checkEcuConnected() {
		MCDHexService hexService = null;
		try {
			// Any exception during the probe, including a parameter that cannot be set, yields
			// false.
			hexService = (MCDHexService) comObject.getLink()
					.createDiagComPrimitiveByType(1190);
			boolean isEther = false;

			// a link without CP_P2Max is treated as an ethernet link
			try {
				// Only a presence test: the looked-up value is discarded and just the thrown
				// exception matters.
				ComParam.lookUpComParam("CP_P2Max", "100100",
						comObject.getLink());
			} catch (Exception e1) {
				isEther = true;
			}

			// The probe runs with the smaller timing value (100100, or 1000100 on ethernet); after
			// a response it is raised to 2100000 or 5000000.
			ArrayList<ComParam> params = new ArrayList<ComParam>();
			params.add(ComParam.lookUpComParam("CP_RepeatReqCountApp", "0",
					comObject.getLink()));

			if (isEther) {
				params.add(ComParam.lookUpComParam("CP_P6Max", "1000100",
						comObject.getLink()));
			} else {
				params.add(ComParam.lookUpComParam("CP_P2Max", "100100",
						comObject.getLink()));
			}

			// Must run before executeSync so the probe request uses these values.
			setComParameter(params);

			MCDRequest request = hexService.getRequest();
			MCDValue pduValue = request.createValue();
			// Fixed two-byte request; any response to it counts as a connected ECU.
			pduValue.setBytefield(new byte[] { (byte) 0x10, (byte) 0x01 });
			request.enterPDU(pduValue);

			MCDResult result = hexService.executeSync();

			// The response is discarded; the call only matters because a missing response throws
			// and the method returns false.
			result.getResponses().getItemByIndex(0);
			// Reached only after a response, so after a failed probe the link keeps the smaller
			// probe values.
			params = new ArrayList<ComParam>();
			params.add(ComParam.lookUpComParam("CP_RepeatReqCountApp", "0",
					comObject.getLink()));

			if (isEther) {
				params.add(ComParam.lookUpComParam("CP_P6Max", "5000000",
						comObject.getLink()));
			} else {
				params.add(ComParam.lookUpComParam("CP_P2Max", "2100000",
						comObject.getLink()));
			}

			setComParameter(params);

			return true;
		} catch (Exception e) {
			return false;
		} finally {
			removePrimitive(hexService);
		}

	}

	/**
	 * Sets the ComParameter for the link communication.
	 *
	 * @param comparams
	 *            - corresponding {@link ComParam} objects.
	 * @throws JobException
	 *             comparam not set
	 * @throws InternalJobException
	 *             Unable to set comparameter.
	 */
	@SuppressWarnings("deprecation")
	protected void setComParameter(ArrayList<ComParam> comparams)
			throws JobException {
		MCDLogicalLink link = comObject.getLink();

		try {

			MCDProtocolParameterSet service = (MCDProtocolParameterSet) link
					.createDiagComPrimitiveByType(1193);

			// Current values are fetched first, so parameters not in the list keep their present
			// settings and all listed ones go out in one executeSync.
			service.fetchValuesFromInterface();
			MCDRequest request = service.getRequest();

			for (ComParam comParam : comparams) {
				MCDRequestParameter param = null;
				try {
					param = request.getRequestParameters()
							.getItemByName(comParam.getName());
				} catch (MCDException e) {
					// An unknown name aborts the whole call before executeSync, so no listed value
					// is applied.
					throw new InternalJobException(
							OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR)
							.addVendorCodeDesc("unable to find comparameter"
									+ e.getMessage());
				}
				// A name that resolves to null is skipped without error.
				if (param == null) {
					continue;
				}
				MCDValue upperLimit = null, lowerLimit = null;
				// If the interval cannot be read, both limits stay null and the value is written
				// unclamped; the original value and unit are then not recorded.
				try {
					MCDInterval paramInterval = param.getDbObject()
							.getInterval();
					upperLimit = paramInterval.getUpperLimit();
					lowerLimit = paramInterval.getLowerLimit();
					comParam.setOriginalValue(param.getValue());
					comParam.setUnit(param.getUnit());
				} catch (MCDException e) {
				}

				// values outside the parameter interval are clamped to its limits
				MCDValue value = param.createValue();
				// Each case casts getValue() to a fixed wrapper type (e.g. UINT16 as Integer,
				// UINT8 as Short); a mismatch throws ClassCastException, which this method does
				// not catch. An unlisted type writes the value as created.
				switch (comParam.getDataType()) {
				case 1: // CP_DTYPE_STRING:
					value.setAsciistring((String) comParam.getValue());
					break;

				case 2: // CP_DTYPE_BITFIELD:
					value.setBitfield((byte[]) comParam.getValue());
					break;
				case 3: // CP_DTYPE_BYTEFIELD8:
					value.setBytefield((byte[]) comParam.getValue());
					break;
				case 4: // CP_DTYPE_FLOAT32:
					float valueToSet = (Float) comParam.getValue();
					// The upper limit is checked first, e.g. 150 with interval 0 to 100 is written
					// as 100, and -5 as 0.
					if (upperLimit != null
							&& valueToSet > upperLimit.getFloat32()) {
						value.setFloat32(upperLimit.getFloat32());
						break;
					}
					if (lowerLimit != null
							&& valueToSet < lowerLimit.getFloat32()) {
						value.setFloat32(lowerLimit.getFloat32());
						break;
					}
					value.setFloat32(valueToSet);
					break;
				case 5: // CP_DTYPE_FLOAT64:
					double dValueToSet = (Double) comParam.getValue();
					if (upperLimit != null
							&& dValueToSet > upperLimit.getFloat64()) {
						value.setFloat64(upperLimit.getFloat64());
						break;
					}
					if (lowerLimit != null
							&& dValueToSet < lowerLimit.getFloat64()) {
						value.setFloat64(lowerLimit.getFloat64());
						break;
					}
					value.setFloat64(dValueToSet);
					break;
				case 6: // CP_DTYPE_INT16:
					short sValueToSet = (Short) comParam.getValue();
					if (upperLimit != null
							&& sValueToSet > upperLimit.getInt16()) {
						value.setInt16(upperLimit.getInt16());
						break;
					}
					if (lowerLimit != null
							&& sValueToSet < lowerLimit.getInt16()) {
						value.setInt16(lowerLimit.getInt16());
						break;
					}
					value.setInt16(sValueToSet);
					break;
				case 7: // CP_DTYPE_INT32:

					int iValueToSet = (Integer) comParam.getValue();
					if (upperLimit != null
							&& iValueToSet > upperLimit.getInt32()) {
						value.setInt32(upperLimit.getInt32());
						break;
					}
					if (lowerLimit != null
							&& iValueToSet < lowerLimit.getInt32()) {
						value.setInt32(lowerLimit.getInt32());
						break;
					}
					value.setInt32(iValueToSet);
					break;
				case 8: // CP_DTYPE_INT64:
					long lValueToSet = (Long) comParam.getValue();
					if (upperLimit != null
							&& lValueToSet > upperLimit.getInt64()) {
						value.setInt64(upperLimit.getInt64());
						break;
					}
					if (lowerLimit != null
							&& lValueToSet < lowerLimit.getInt64()) {
						value.setInt64(lowerLimit.getInt64());
						break;
					}
					value.setInt64(lValueToSet);
					break;
				case 9: // CP_DTYPE_INT8:
					byte bValueToSet = (Byte) comParam.getValue();
					if (upperLimit != null
							&& bValueToSet > upperLimit.getInt8()) {
						value.setInt8(upperLimit.getInt8());
						break;
					}
					if (lowerLimit != null
							&& bValueToSet < lowerLimit.getInt8()) {
						value.setInt8(lowerLimit.getInt8());
						break;
					}
					value.setInt8(bValueToSet);
					break;
				case 10: // CP_DTYPE_UINT16:
					iValueToSet = (Integer) comParam.getValue();
					if (upperLimit != null
							&& iValueToSet > upperLimit.getUint16()) {
						value.setUint16(upperLimit.getUint16());
						break;
					}
					if (lowerLimit != null
							&& iValueToSet < lowerLimit.getUint16()) {
						value.setUint16(lowerLimit.getUint16());
						break;
					}
					value.setUint16(iValueToSet);
					break;
				case 11: // CP_DTYPE_UINT32:
					lValueToSet = (Long) comParam.getValue();
					if (upperLimit != null
							&& lValueToSet > upperLimit.getUint32()) {
						value.setUint32(upperLimit.getUint32());
						break;
					}
					if (lowerLimit != null
							&& lValueToSet < lowerLimit.getUint32()) {
						value.setUint32(lowerLimit.getUint32());
						break;
					}
					value.setUint32(lValueToSet);
					break;
				case 12: // CP_DTYPE_UINT64:
					BigInteger biValueToSet = (BigInteger) comParam.getValue();
					if (upperLimit != null && biValueToSet
							.compareTo(upperLimit.getUint64()) > 0) {
						value.setUint64(upperLimit.getUint64());
						break;
					}
					if (lowerLimit != null && biValueToSet
							.compareTo(lowerLimit.getUint64()) < 0) {
						value.setUint64(lowerLimit.getUint64());
						break;
					}
					value.setUint64(biValueToSet);
					break;
				case 13: // CP_DTYPE_UINT8:
					sValueToSet = (Short) comParam.getValue();
					if (upperLimit != null
							&& sValueToSet > upperLimit.getUint8()) {
						value.setUint8(upperLimit.getUint8());
						break;
					}
					if (lowerLimit != null
							&& sValueToSet < lowerLimit.getUint8()) {
						value.setUint8(lowerLimit.getUint8());
						break;
					}
					value.setUint8(sValueToSet);
					break;
				case 14: // CP_DTYPE_UNICODE2STING:
					value.setUnicode2string((String) comParam.getValue());
					break;
				case 19: // CP_DTYPE_BOOLEAN:
					value.setBoolean((Boolean) comParam.getValue());
					break;
				}
				param.setValue(value);
			}

			// execute
			service.executeSync();

		} catch (MCDException e) {

			JobException je = new InternalJobException(
					OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR,
					"unable to set comparameter");
			je.addVendorCodeDesc(e.getMessage());
			throw je;
		}

	}

	/**
	 * Sets the Link Prefix.
	 *
	 * @param s
	 *            - prefix of the link short names
	 */
	public void setLinkPrefix(String s) {
		linkPrefix = s;
	}

	/**
	 * Returns an ArrayList with all DbLinks with the specified linkPrefix.
	 *
	 * @return DbLinks whose short name starts with the linkPrefix
	 */
	public ArrayList<MCDDbLogicalLink> getLinks() {

		// log must already be set. dbLinks is rebuilt on every call.
		log.info("getting Links:");
		dbLinks = new ArrayList<MCDDbLogicalLink>();
		try {
			MCDDbLogicalLinks links = project.getActiveDbVehicleInformation()
					.getDbLogicalLinks();
			MCDDbEcu dbEcu = null;
			for (int x = 0; x < links.getCount(); x++) {
				try {
					MCDDbLogicalLink link = links.getItemByIndex(x);
					// The prefix is used as a regular expression, so its metacharacters apply; a
					// null prefix becomes the text "null".
					if (link.getShortName()
							.matches(linkPrefix + ".*") == true) {
						dbEcu = link.getDbLocation().getDbECU();
						// Only links whose location has an ECU of object type 1156 are kept.
						if (dbEcu != null && dbEcu.getObjectType() == 1156) {
							dbLinks.add(link);
							log.info("adding link:" + link.getShortName());
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (MCDException e) {
			// If the link list cannot be read, the empty list is returned.
			e.printStackTrace();
		}
		return dbLinks;

	}


	@Override
	public void execute(MCDRequestParameters inputParameters,
			MCDJobApi jobHandler, MCDLogicalLink mcdLink,
			MCDMultipleEcuJob apiObject, MCDProject project)
					throws MCDException {
		// Stored before super.execute so getLinks and setActiveLink have the project during the
		// run.
		this.project = project;
		super.execute(inputParameters, jobHandler, mcdLink, apiObject);

	}

	@Override
	public boolean isSetMcdErrorOnFail() {
		return true;
	}


}
