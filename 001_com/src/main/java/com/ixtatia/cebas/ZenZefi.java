/*
 * Wraps one ECU's certificate handling around a client for the ZenZefi certificate service. Each
 * instance owns a CeBasContext for the ECU name and restores it on construction. The full
 * constructor's init() stores the logger and MCD link, picks an AppType from the ECU's special
 * data and builds the service client from it. Diagnostic reads go through a ComObject and parse
 * fixed offsets of the raw response, storing results in the context. Service calls log their
 * inputs and outputs at FINEST and return the client's result, some recording the user role number
 * or resetting the context. DepartmentProp and isVinValid gate what is logged and what VIN is
 * sent.
 */
package com.ixtatia.cebas;

import asam.d.MCDDbLocation;
import asam.d.MCDDbSpecialDataElement;
import asam.d.MCDDbSpecialDataGroup;
import asam.d.MCDException;
import asam.d.MCDLogicalLink;
import asam.d.MCDResponse;
import asam.d.MCDResult;

import com.ixtatia.cebas.zenzefi.client.Configuration;
import com.ixtatia.cebas.zenzefi.client.api.IZenZefi;
import com.ixtatia.cebas.zenzefi.client.api.factory.ZenZefiFactory;
import com.ixtatia.cebas.zenzefi.client.api.model.AppType;
import com.ixtatia.cebas.zenzefi.client.api.model.CheckOwnershipResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetCertificateReplacementPackageExtendedResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetChainReplacementPackageResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertForCentralAuthenticationResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertIdRoleResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResultV2;
import com.ixtatia.cebas.zenzefi.client.api.model.GetEnhDiagCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetTimeCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.ImportCertificateInput;
import com.ixtatia.cebas.zenzefi.client.api.model.ReplacementTarget;
import com.ixtatia.cebas.zenzefi.client.api.model.SecOCISCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.SecureVariantCodingResult;
import com.ixtatia.cebas.zenzefi.client.modelV1.DeleteCertificatesResult;
import com.ixtatia.cebas.zenzefi.client.modelV2.ZenZefiCreateSignatureInput;
import com.ixtatia.cebas.zenzefi.client.modelV2.ZenZefiCreateSignatureResult;
import com.ixtatia.cebas.zenzefi.client.modelV3.CurrentUserDetails;
import com.ixtatia.cebas.zenzefi.client.modelV3.ZenZefiCertificateSummary;
import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.exception.NrcException;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZenZefi {

	/**
	 * Parsed by getDepartment with valueOf, so the system property must spell a constant exactly,
	 * in lower case, to be recognised.
	 */
	public static enum DepartmentProp {
		production,
		aftersales,
		engineering;

		public boolean isProduction() {
			return this == production;
		}

		public boolean isAfterSales() {
			return this == aftersales;
		}
	}
	
	/**
	 * Logger, service client and MCD link are set only by init(), so they stay null for objects
	 * built with the name-only constructor.
	 */
	private Logger log;
	private IZenZefi tool;
	/**
	 * Created in both constructors, so it is never null after construction; the null checks
	 * further down are therefore always passed.
	 */
	private CeBasContext context;
    private MCDLogicalLink mcdLink;

	/**
	 * Skips init(), so only members that touch neither the logger nor the service client (for
	 * example isVinValid or getCebasContext) are usable on such an object.
	 */
	public ZenZefi(String ecuName) {
		context = new CeBasContext(ecuName);
		// Restore runs before anything else can read or write the context.
		context.restore();
	}

	/**
	 * Restores the context first, then runs init(), which can fail with InternalJobException if
	 * the service client cannot be set up.
	 */
	public ZenZefi(MCDLogicalLink mcdLink, Logger log, String ecuname) throws InternalJobException {
        context = new CeBasContext(ecuname);
		context.restore();
		init(log, mcdLink);
	}

	/**
	 * The order matters: getAppType reads both log and mcdLink, and both version lookups use the
	 * client, so each assignment must come before the step that uses it.
	 */
	protected void init(Logger log, MCDLogicalLink mcdLink) throws InternalJobException {
	    try {
    		this.log = log;
    		this.mcdLink = mcdLink;
            // Server certificates of the ZenZefi service are validated
            Configuration.getDefaultApiClient().setVerifyingSsl(true);
    		// The AppType decides which client variant the factory returns, so it must be known
    		// before the client exists.
    		AppType appType = getAppType();
    		log.info("ZenZefi AppType = " + appType.toString());
    	    tool = ZenZefiFactory.getZenZefiClient(appType);
    		// Both version lookups catch their own failures and return placeholder text, so a
    		// missing server or jar does not stop initialisation.
    		log.info(getZenZefiVersion());
    		log.info(getZenZefiClientJarVersion());
	    }
	    catch (Throwable e) {
            LoggingHelper.printStackTraceToLogfile(e, log, Level.SEVERE);
            throw new InternalJobException(CebasErrorCodes.ZENZEFI_INIT_FAIELD, " Please check configuration. " + e.toString());
        }
	}

	// AppType evaluation via Special Data
	private AppType getAppType() {
	    // Both flags start false, so any path that never sets them ends in the CEBAS result.
	    boolean isTruck = false;
	    boolean isCebas = false;
	    String sdBu = "Business_Unit";
	    String sdSec = "CeBAS";
	    try {
	        if (mcdLink == null) {
	            // Without an MCD link fall back to CeBAS
	            return AppType.CEBAS;
	        }
	        MCDDbLocation dbLoc = mcdLink.getDbObject().getDbLocation();
            // Only the first special data group of the ECU's database location is examined;
            // elements in other groups are ignored.
            MCDDbSpecialDataGroup sdgs = dbLoc.getDbSDGs().getItemByIndex(0);
            String ecuVariant = dbLoc.getAccessKey().getEcuVariant();
            log.info("Reading SD values from variant: " + ecuVariant);
            // The count is cast to int once and cached as the loop bound.
            for (int i = 0, sdgsCount = (int) sdgs.getCount(); i < sdgsCount; i++) {
                MCDDbSpecialDataElement dbSdElement = (MCDDbSpecialDataElement) sdgs.getItemByIndex(i);
                String content = dbSdElement.getContent();
                String si = dbSdElement.getSemanticInformation();
                // Keys are compared without regard to case; if a key appears twice, the later
                // element's content decides the flag.
                if (sdBu.equalsIgnoreCase(si)) {
                    log.finest("\t" + si + " = " + content);
                    // Matching one of two business unit texts, ignoring case, marks the ECU as
                    // truck-type; any other content clears the flag.
                    isTruck = content.equalsIgnoreCase("Truck / Bus") || content.equalsIgnoreCase("Freightliner");
                } 
                else if (sdSec.equalsIgnoreCase(si)) {
                    log.finest("\t" + si + " = " + content);
                    isCebas = content.equalsIgnoreCase("Yes");
                }
            }
        } catch (MCDException e) {
            log.warning("Could not evaluate SD '"+sdBu+"' and '"+sdSec+"' working with default AppType CeBAS");
        }
        // Truck/bus ECUs with CeBAS support use CeBID
 		if (isTruck && isCebas) {
 		    return AppType.CEBID;
 		}
 		
 		// else falling back to standard cebas
		return AppType.CEBAS;
	}

    /**
     * Builds the log line from the server's checkVersionV2 answer; any failure, including a
     * missing client, yields the "?.?.?" placeholder.
     */
    private String getZenZefiVersion() {
        String version = "ZenZefi Version           = "; 
        try {
            return version + tool.checkVersionV2().getServerVersion();
        }
        catch (Throwable e) {
            log.warning("Error getting ZenZefi Server Version: " + e.getMessage());
        }
        return version  + "?.?.?";
    }

    /**
     * Finds the client jar on the class path and reports the Implementation-Version from its
     * manifest.
     */
    private String getZenZefiClientJarVersion() {
        StringBuilder version = new StringBuilder("zenzefi_client.jar Version= ");
        try {
            String classPath = System.getProperty( "java.class.path");
            // The class path is split only on semicolons, so an entry is found only when entries
            // are separated that way.
            StringTokenizer strTok = new StringTokenizer(classPath, ";");
            while (strTok.hasMoreElements()) {
                String entry = (String) strTok.nextElement();
                // A substring match, so the first entry whose path contains the jar name is used
                // and later ones are never read.
                if (entry.contains("zenzefi_client.jar")) {
                    // The jar is closed also when it has no manifest or cannot be read.
                    try (FileInputStream fileStream = new FileInputStream(entry);
                         JarInputStream jarStream = new JarInputStream(fileStream)) {
                        Manifest mf = jarStream.getManifest();
                        // getValue returns null for a missing attribute, which is appended as the
                        // text null; a jar without a manifest throws here and ends in the "?.?.?"
                        // branch.
                        version.append(mf.getMainAttributes().getValue("Implementation-Version"));
                    }
                    return version.toString();
                }
            }
            // Reached only when no class path entry contains the jar name.
            return version.append("file is missing on classpath").toString();
        }
        catch (Throwable e) {
            log.warning("Error getting ZenZefi Server Version: " + e.getMessage());
        }
        return version.append( "?.?.?").toString();
    }

	public CeBasContext getCebasContext() {
		return context;
	}

    /**
     * Static so it can run without an instance; every failure resolves to production, so callers
     * always get a non-null value.
     */
    public static DepartmentProp getDepartment(Logger logger) {
    	try {
			 // An unset property is the normal case and falls back to production at FINE level
			 // instead of warning.
			 String dept = System.getProperty("com.softing.Department");
			 if (dept == null) {
				 logger.fine("com.softing.Department: property not set, working with default " + DepartmentProp.production.name());
				 return DepartmentProp.production;
			 }
			 // valueOf is case-sensitive: "engineering" resolves, while "Engineering" throws
			 // IllegalArgumentException and ends in the default below.
			 logger.fine("com.softing.Department: " + DepartmentProp.valueOf(dept));
			 return DepartmentProp.valueOf(dept);
		} catch (Exception e) {
        	logger.warning("Error getting parameter department. " + e.getMessage());
		}
    	// if the department cannot be determined working with default
    	return DepartmentProp.production;
    }


	/**
	 * Reads the backend CA certificate subject key identifier from the ECU.
	 * 
	 * @throws JobException
	 */
	public final byte[] getBackendSubjectKeyIdentifier(ComObject comObject) throws JobException {
	    // The key is always 20 bytes long; the array is filled from the response rather than sized
	    // from it.
	    byte[] subjectKeyIdentifier = new byte[20]; // initialize with short key
		// getBackendSubjectKeyIdentifier
		MCDResult result = comObject.executeService(CeBasDiagServices.Backend_CA_Certificate_Identification_Read);
		try {
			byte[] respPdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
			// Copies bytes 3 to 22 of the response, skipping the first three bytes; a 23-byte
			// response is the shortest that fills the key.
			System.arraycopy(respPdu, 3, subjectKeyIdentifier, 0, subjectKeyIdentifier.length);
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(),"Could not determine subjectKeyIdentifier");
		}
		// Store results
		if (context != null){
			context.setBackendSubjectKeyIdentifier(subjectKeyIdentifier);
		}
		return subjectKeyIdentifier;
	}

    /**
     * With isVSM false this is the plain read; with isVSM true the ECC identification service is
     * tried first at the same offsets.
     */
    public final byte[] getBackendSubjectKeyIdentifier(ComObject comObject, boolean isVSM) throws JobException {
        byte[] subjectKeyIdentifier = new byte[20]; // initialize with short key
        // getECCBackendSubjectKeyIdentifier
        if (!isVSM) {
            // Delegating means the plain read stores the key in the context itself, so the store
            // below is skipped on this path.
            return getBackendSubjectKeyIdentifier(comObject);
        }
        else {
            try {
                MCDResult result = comObject.executeService(CeBasDiagServices.ECC_Backend_CA_Certificate_Identification_Read);
                byte[] respPdu = result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
                System.arraycopy(respPdu, 3, subjectKeyIdentifier, 0, subjectKeyIdentifier.length);
            } catch (MCDException e) {
                throw new InternalJobException(e.getError(),"Could not determine subjectKeyIdentifier");
            }
            catch (NrcException ne) {
                // on negative response fall back to the standard backend identification read
                return getBackendSubjectKeyIdentifier(comObject);
            }
        }
        // Store results
        if (context != null){
            context.setBackendSubjectKeyIdentifier(subjectKeyIdentifier);
        }
        return subjectKeyIdentifier;
    }


    /**
     * Returns null when the response is missing or too short to hold anything after the fixed
     * 133-byte prefix.
     */
    public final byte[] getEcuCert(ComObject comObject) throws JobException  {
        byte[] ecuCert = null;
        MCDResult result = comObject.executeService(CeBasDiagServices.ECU_Certificate_Read);
        try {
            byte[] respPdu = result.getResponses().getItemByIndex(0)
                    .getResponseMessage().getBytefield();
            // With a 400-byte response the certificate is the last 267 bytes; a response of
            // exactly 133 bytes yields an empty array, not null.
            if(respPdu != null && respPdu.length > 132) {
                ecuCert = new byte[respPdu.length-133];
                System.arraycopy(respPdu,133,ecuCert,0,ecuCert.length);
            }
        } catch (MCDException e) {
            throw new InternalJobException(e.getError(),
                    "Could not determine ecu certificate");
        }
        return ecuCert;
    }

	/**
	 * True only when the first significant serial number byte is 0xFF; any other value, or a null
	 * serial number, counts as not authenticated.
	 */
	public final boolean isAuthenticated(ComObject comObject) throws JobException {
	    byte[] value = getDiagCertSerialNo(comObject);
	    if (value != null) {
	        // getDiagCertSerialNo has already stripped leading zero bytes, so this tests the first
	        // non-zero byte rather than byte 18 of the response.
	        if ((value[0] & 0xFF) == 0xFF) return true;
	    }
		return false;
	}
	
	/**
	 * Reads the VIN from the ECU and stores it in the context.
	 * 
	 * @param comObject
	 *            instance
	 * @return VIN
	 * @throws JobException
	 *             {@link InternalJobException}
	 */
	public byte[] getVinFromEcu(ComObject comObject) throws JobException {
		// only variable definitions
		byte[] vin = null;
		// Exactly 17 bytes, filled from the response at a fixed offset.
		vin = new byte[17]; // initialize with short VIN
		try {
			MCDResult result = comObject.executeService(CeBasDiagServices.VINDataIdentifier_Read);
			// Unlike the backend key read, this uses the contained response message of the first
			// response.
			MCDResponse resp = result.getResponses().getItemByIndex(0);
			byte[] respPdu = resp.getContainedResponseMessage()
					.getBytefield();
			// Twenty bytes are three leading bytes plus the 17 VIN bytes copied below, so 19 or 21
			// bytes are both rejected.
			if (respPdu == null || respPdu.length != 20) {
				// If size is not correct the answer might not be precise! Response should be 20 byte!
				throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "VIN too short");
			}
			System.arraycopy(respPdu, 3, vin, 0, vin.length);
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(),
					"Could not determine VIN");
		}
		// Store results
		context.setVin(vin);
		return vin;
	}

    /**
     * Reads the authentication certificate identification and returns its serial number without
     * leading zero bytes.
     */
    public byte[] getDiagCertSerialNo(ComObject comObject) throws JobException {
        byte[] diagCertSerialNo = null;
        byte[] serialNo = null;
        try {
            MCDResult result = comObject.executeService(CeBasDiagServices.Diagnostic_Authentication_Certificate_Identification_Read);
            byte[] respPdu = result.getResponses().getItemByIndex(0)
                    .getContainedResponseMessage().getBytefield();
            // serial number starts at byte 18 of the response
            diagCertSerialNo = new byte[respPdu.length - 18];
            // Everything from byte 18 to the end is taken, so a 34-byte response gives 16 raw
            // serial bytes.
            System.arraycopy(respPdu, 18, diagCertSerialNo, 0, respPdu.length - 18);
            int index=0;
            // After the loop, index is the count of leading zero bytes, or the full length if
            // every byte is zero.
            for (index = 0; index<diagCertSerialNo.length;index++) {
                if (diagCertSerialNo[index]!=0) {
                    break;
                }
            }
            // Exactly 16 zero bytes return a single 0x00 byte and leave the context's stored
            // serial number unchanged.
            if (index==16) {
                serialNo = new byte[] {0x00};
            }
            else {
                // With raw bytes 00 00 0A followed by 13 more, index is 2 and the result holds the
                // 14 bytes from 0A on.
                int serialNoLenth = diagCertSerialNo.length - index;
                serialNo = new byte[ serialNoLenth ];
                System.arraycopy(diagCertSerialNo, index, serialNo, 0, serialNoLenth);
                // The context receives the unstripped raw bytes, not the shortened serial number
                // returned to the caller.
                context.setDiagCertSerialNo(diagCertSerialNo);
            }
        } catch (MCDException e) {
            throw new InternalJobException(e.getError(),
                    "Could not determine diagCertSerialNo");
        }
        return serialNo;
    }
    
	/**
	 * Every getDiagCertV2 variant passes its result through logGetDiagCertResult, which also
	 * records the user role number in the context.
	 */
	public GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertV2(byte[] backendCertSkid)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
		}
		GetDiagCertResultV2 result = tool.getDiagCertV2(backendCertSkid);
		logGetDiagCertResult(result);
		return result;
	}

	public GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin) {

		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertV2(byte[] backendCertSkid, String vin)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tString vin: " + vin);
		}
		GetDiagCertResultV2 result = tool.getDiagCertV2(backendCertSkid, vin);
		logGetDiagCertResult(result);
		return result;
	}

	public GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, byte userRole) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertV2(byte[] backendCertSkid, byte userRole)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte userRole: " + userRole);
		}
		GetDiagCertResultV2 result = tool.getDiagCertV2(backendCertSkid, userRole);
		logGetDiagCertResult(result);
		return result;
	}

	/**
	 * An invalid VIN is replaced by null before the service call, so the service never sees a
	 * malformed VIN; the raw value appears only in the log.
	 */
	public GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin, String ecu) {
	    boolean isVinValid = isVinValid(vin);
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertV2(byte[] backendCertSkid, String vin, String ecu)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
			log.finest("\tString ecu: " + ecu);
		}
		GetDiagCertResultV2 result = tool.getDiagCertV2(backendCertSkid, isVinValid ? vin : null, ecu);
		logGetDiagCertResult(result);
		return result;
	}

	/**
	 * Same VIN filtering as the three-argument variant, with the user role forwarded unchanged.
	 */
	public GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin, String ecu, byte userRole) {
	    boolean isVinValid = isVinValid(vin);
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertV2(byte[] backendCertSkid, String vin, String ecu, byte userRole)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
			log.finest("\tString ecu: " + ecu);
			log.finest("\tbyte userRole: " + userRole);
		}
		GetDiagCertResultV2 result = tool.getDiagCertV2(backendCertSkid, isVinValid ? vin : null, ecu, userRole);
		logGetDiagCertResult(result);
		return result;
	}

	/**
	 * Logging depends on the FINEST level, but the role number is stored for every non-null result
	 * regardless of log level.
	 */
	private void logGetDiagCertResult(GetDiagCertResultV2 result) {
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("GetDiagCertResultV2:");
				log.finest("\tbyte[] diagCert: " + Converter.getByteArrayAsString(result.getDiagCertResult().getDiagCert()));
				log.finest("\tbyte[] serialNumber: " + Converter.getByteArrayAsString(result.getDiagCertResult().getSerialNumber()));
				log.finest("\tbyte userRoleNumber: " + result.getUserRoleNumber());
				log.finest("\tbyte[] userRole: " + new String(result.getUserRole()));
				log.finest("");
			}
			// store the user role number in the context
			context.setUserRoleNumber(result.getUserRoleNumber());
		}
	}

	/**
	 * Returns the service's answer unchanged; the result is logged at FINEST only, since the level
	 * is checked inside log.finest itself.
	 */
	public boolean checkActiveDiagCertV2(byte[] backendCertSkid, byte[] diagCertSerialNo) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.checkActiveDiagCertV2(byte[] backendCertSkid, byte[] diagCertSerialNo)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte[] diagCertSerialNo: " + Converter.getByteArrayAsString(diagCertSerialNo));
		}
		boolean active = tool.checkActiveDiagCertV2(backendCertSkid, diagCertSerialNo);
		log.finest("ZenZefi.checkActiveDiagCertV2() = " + active);
		log.finest("");
		return active;
	}

	/**
	 * The signature in the result is logged but not stored; the caller gets the result object as
	 * returned.
	 */
	public CheckOwnershipResult checkOwnershipV2(byte[] challenge, byte[] backendCertSkid, byte[] diagCertSerialNo) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.checkOwnershipV2(byte[] challenge, byte[] backendCertSkid, byte[] diagCertSerialNo)");
			log.finest("\tbyte[] challenge: " + Converter.getByteArrayAsString(challenge));
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte[] diagCertSerialNo: " + Converter.getByteArrayAsString(diagCertSerialNo));
		}
		CheckOwnershipResult result = tool.checkOwnershipV2(challenge, backendCertSkid, diagCertSerialNo);
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("CheckOwnershipResult:");
				log.finest("\tbyte[] signature: " + Converter.getByteArrayAsString(result.getSignature()));
				log.finest("");
			}
		}
		return result;
	}

	/**
	 * This variant sends no VIN or ECU name; results go only to the log helper, nothing is stored
	 * in the context.
	 */
	public SecureVariantCodingResult secureVariantCodingV2(byte[] codingData, byte[] backendCertSkid) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.secureVariantCodingV2(byte[] codingData, byte[] backendCertSkid)");
			log.finest("\tbyte[] codingData: " + Converter.getByteArrayAsString(codingData));
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
		}
		SecureVariantCodingResult result = tool.secureVariantCodingV2(codingData, backendCertSkid);
		logSecureVariantCodingResult(result);
		return result;
	}

	public SecureVariantCodingResult secureVariantCodingV2(
	                             byte[] codingData, byte[] backendCertSkid, String vin, String ecu) {
	    // Same rule as the diagnostic certificate calls: an invalid VIN is sent as null.
	    boolean isVinValid = isVinValid(vin);
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.secureVariantCodingV2(byte[] codingData, byte[] backendCertSkid, String vin, String ecu)");
			log.finest("\tbyte[] codingData: " + Converter.getByteArrayAsString(codingData));
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
			log.finest("\tString ecu: " + ecu);
		}
		SecureVariantCodingResult result = tool.secureVariantCodingV2(codingData, backendCertSkid, isVinValid ? vin : null, ecu);
		logSecureVariantCodingResult(result);
		return result;
	}

	private void logSecureVariantCodingResult(SecureVariantCodingResult result) {
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("SecureVariantCodingResult:");
				log.finest("\tStatus status: " + result.getStatus());
				log.finest("\tbyte[] signature: " + Converter.getByteArrayAsString(result.getSignature()));
				log.finest("\tbyte[] codingCertificate: " + Converter.getByteArrayAsString(result.getCodingCertificate()));
				log.finest("\tbyte[] serialNumber: " + Converter.getByteArrayAsString(result.getSerialNumber()));
				log.finest("\tDate expirationDate: " + result.getExpirationDate());
				log.finest("");
			}
		}
	}

	/**
	 * The VIN is filtered as elsewhere, but the ECU name is passed through as given.
	 */
	public GetEnhDiagCertResult getEnhDiagCertV2(byte[] backendCertSkid, byte[] diagCertSerialNo, String ecu,
			String vin) {
        boolean isVinValid = isVinValid(vin);
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getEnhDiagCertV2(byte[] backendCertSkid, byte[] diagCertSerialNo, String ecu, String vin)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte[] diagCertSerialNo: " + Converter.getByteArrayAsString(diagCertSerialNo));
			log.finest("\tString ecu: " + ecu);
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
		}
		GetEnhDiagCertResult result = tool.getEnhDiagCertV2(backendCertSkid, diagCertSerialNo, ecu, isVinValid ? vin : null);
		logGetEnhDiagCertResult(result);
		return result;
	}

	private void logGetEnhDiagCertResult(GetEnhDiagCertResult result) {
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("GetEnhDiagCertResult:\n");
				// The three arrays are read by the same index, so the loop relies on the serial
				// number arrays being at least as long as the certificate array.
				for (int i = 0; i < result.getEnhDiagCerts().length; i++) {
					log.finest("\t[" + i + "] enhDiagCert: " + Converter.getByteArrayAsString(result.getEnhDiagCerts()[i]));
					log.finest("\t[" + i + "] serialNumber: " + Converter.getByteArrayAsString(result.getSerialNumber()[i]));
					log.finest("\t[" + i + "] issuerSerialNumber: " + Converter.getByteArrayAsString(result.getIssuerSerialNumber()[i]));
					log.finest("");
				}
			}
		}
		else {
			// A null result is logged as well, unlike the other log helpers, which stay silent on
			// null.
			log.finest("GetEnhDiagCertResult = null");
		}
	}

	/**
	 * Here the VIN validity is computed only for the log; the VIN itself goes to the service as
	 * given.
	 */
	public GetTimeCertResult getTimeCertV2(byte[] backendCertSkid, byte[] nonce, String vin) {
        boolean isVinValid = isVinValid(vin);
        if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getTimeCertV2(byte[] backendCertSkid, byte[] nonce, String vin)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte[] nonce: " + Converter.getByteArrayAsString(nonce));
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
		}
		GetTimeCertResult result = tool.getTimeCertV2(backendCertSkid, nonce, vin);
		logGetTimeCertResult(result);
		return result;
	}

	/**
	 * No validity check at all in this variant; VIN and ECU name are passed straight through.
	 */
	public GetTimeCertResult getTimeCertV2(byte[] backendCertSkid, byte[] nonce, String vin, String ecu) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getTimeCertV2(byte[] backendCertSkid, byte[] nonce, String vin)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte[] nonce: " + Converter.getByteArrayAsString(nonce));
			log.finest("\tString vin: " + vin);
			log.finest("\tString ecu: " + ecu);
		}
		GetTimeCertResult result = tool.getTimeCertV2(backendCertSkid, nonce, vin, ecu);
		logGetTimeCertResult(result);
		return result;
	}

	private void logGetTimeCertResult(GetTimeCertResult result) {
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("GetTimeCertResult:");
				log.finest("\tbyte[] serialNo: " + Converter.getByteArrayAsString(result.getSerialNumber()));
				log.finest("\tbyte[] timecert: " + Converter.getByteArrayAsString(result.getTimeCert()));
				log.finest("");
			}
		}
	}

	/**
	 * Each replacement package call clears the context afterwards, whether the result is null,
	 * carries an error message or holds certificates.
	 */
	public GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV2(byte[] ecuCert, ReplacementTarget target) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getCertificateReplacementPackageV2(byte[] ecuCert, ReplacementTarget target)");
			log.finest("\tbyte[] ecuCert: " + Converter.getByteArrayAsString(ecuCert));
			log.finest("\tReplacementTarget target: " + target);
		}
		GetCertificateReplacementPackageExtendedResult certPackage = tool.getCertificateReplacementPackageV2(ecuCert, target);
		logCertificateReplacementPackageExtendedResult(certPackage);
		// reset the stored context
		if(context != null){
			context.reset();
		}
		return certPackage;
	}

	/**
	 * Sends only the ECU certificate; the target backend and ECU id are left to the service.
	 */
	public GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV3(byte[] ecuCert) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getCertificateReplacementPackageV3(byte[] ecuCert)");
			log.finest("\tbyte[] ecuCert: " + Converter.getByteArrayAsString(ecuCert));
		}
		GetCertificateReplacementPackageExtendedResult certPackage = tool.getCertificateReplacementPackageV3(ecuCert);
		logCertificateReplacementPackageExtendedResult(certPackage);
		// reset the stored context
		if(context != null){
			context.reset();
		}
		return certPackage;
	}

	/**
	 * Forwards the target backend key and unique ECU id, then clears the context like the other
	 * replacement calls.
	 */
	public GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV3(byte[] ecuCert, byte[] targetBackendCertSkid, String uniqueEcuId) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getCertificateReplacementPackageV3(byte[] ecuCert, byte[] targetBackendCertSkid, String uniqueEcuId)");
			log.finest("\tbyte[] ecuCert: " + Converter.getByteArrayAsString(ecuCert));
			log.finest("\tbyte[] targetBackendCertSkid: " + Converter.getByteArrayAsString(targetBackendCertSkid));
			log.finest("\tString uniqueEcuId: " + uniqueEcuId);
		}
		GetCertificateReplacementPackageExtendedResult certPackage = 
				tool.getCertificateReplacementPackageV3(ecuCert, targetBackendCertSkid, uniqueEcuId);
		logCertificateReplacementPackageExtendedResult(certPackage);
		// reset the stored context
		if(context != null){
			context.reset();
		}
		return certPackage;
	}
	
	/**
	 * The VIN validity is only logged; the VIN goes to the service unfiltered here.
	 */
	public GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV3(byte[] ecuCert, 
            byte[] targetBackendCertSkid, String uniqueEcuId, String vin) {
        boolean isVinValid = isVinValid(vin);
	    if (log.isLoggable(Level.FINEST)) {
            log.finest("ZenZefi.getCertificateReplacementPackageV3(byte[] ecuCert, byte[] targetBackendCertSkid, String uniqueEcuId)");
            log.finest("\tbyte[] ecuCert: " + Converter.getByteArrayAsString(ecuCert));
            log.finest("\tbyte[] targetBackendCertSkid: " + Converter.getByteArrayAsString(targetBackendCertSkid));
            log.finest("\tString uniqueEcuId: " + uniqueEcuId);
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
        }
        GetCertificateReplacementPackageExtendedResult certPackage = 
                tool.getCertificateReplacementPackageV3(ecuCert, targetBackendCertSkid, uniqueEcuId, vin);
        logCertificateReplacementPackageExtendedResult(certPackage);
        // reset the stored context
        if(context != null){
            context.reset();
        }
        return certPackage;
	}

	/**
	 * Combines an explicit ReplacementTarget with a target backend key and unique ECU id, then
	 * clears the context.
	 */
	public GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV2(byte[] ecuCert, 
	        ReplacementTarget target, byte[] targetBackendCertSkid, String uniqueEcuId) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getCertificateReplacementPackageV2(byte[] ecuCert, ReplacementTarget target, byte[] targetBackendCertSkid)");
			log.finest("\tbyte[] ecuCert: " + Converter.getByteArrayAsString(ecuCert));
			log.finest("\tReplacementTarget target: " + target.name());
			log.finest("\tbyte[] targetBackendCertSkid: " + Converter.getByteArrayAsString(targetBackendCertSkid));
			log.finest("\tString uniqueEcuId: " + uniqueEcuId);
		}
		GetCertificateReplacementPackageExtendedResult certPackage = tool.getCertificateReplacementPackageV2(ecuCert, target, targetBackendCertSkid, uniqueEcuId);
		logCertificateReplacementPackageExtendedResult(certPackage);
		// reset the stored context
		if(context != null){
			context.reset();
		}
		return certPackage;
	}

	/**
	 * The service is called with the target key first and the source key second, the reverse of
	 * this method's parameter order.
	 */
	public GetChainReplacementPackageResult getChainReplacementPackage(byte[] sourceBackendCertSubjKeyId,
			byte[] targetBackendCertSubjKeyId) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getChainReplacementPackage(byte[] sourceBackendCertSubjKeyId, byte[] targetBackendCertSubjKeyId)");
			log.finest("\tbyte[] sourceBackendCertSubjKeyId: " + Converter.getByteArrayAsString(sourceBackendCertSubjKeyId));
			log.finest("\tbyte[] targetBackendCertSubjKeyId: " + Converter.getByteArrayAsString(targetBackendCertSubjKeyId));
		}
		GetChainReplacementPackageResult certPackage = tool.getChainReplacementPackage(targetBackendCertSubjKeyId, sourceBackendCertSubjKeyId);
		logChainReplacementPackageResult(certPackage);
		// reset the stored context
		if(context != null){
			context.reset();
		}
		return certPackage;
	}

	/**
	 * An error message switches the log to that message alone; the certificate fields are logged
	 * only when it is null.
	 */
	private void logChainReplacementPackageResult(GetChainReplacementPackageResult certPackage) {
		if (certPackage != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("ChainReplacementPackageResult:");
				if (certPackage.getErrorMessage() == null) {
					log.finest("\tbyte[] backendCertificate: " + Converter.getByteArrayAsString(certPackage.getBackendCertificate()));
					log.finest("\tbyte[] linkCertificate:    " + Converter.getByteArrayAsString(certPackage.getLinkCertificate()));
					log.finest("\tbyte[] rootCertificate:    " + Converter.getByteArrayAsString(certPackage.getRootCertificate()));
					log.finest("");
				}
				else {
					log.finest("ErrorMessage: " + certPackage.getErrorMessage());
					log.finest("");
				}
			}
		}
	}

	/**
	 * Same error-message switch as the chain result, with the ECU certificate and target added to
	 * the certificate fields.
	 */
	private void logCertificateReplacementPackageExtendedResult(GetCertificateReplacementPackageExtendedResult certPackage) {
		if (certPackage != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("CertificateReplacementPackageExtendedResult:");
				if (certPackage.getErrorMessage() == null) {
					log.finest("\tbyte[] backendCertificate: " + Converter.getByteArrayAsString(certPackage.getBackendCertificate()));
					log.finest("\tbyte[] ecuCertificate:     " + Converter.getByteArrayAsString(certPackage.getEcuCertificate()));
					log.finest("\tbyte[] linkCertificate:    " + Converter.getByteArrayAsString(certPackage.getLinkCertificate()));
					log.finest("\tbyte[] rootCertificate:    " + Converter.getByteArrayAsString(certPackage.getRootCertificate()));
					log.finest("\tReplacementTarget target:  " + certPackage.getTarget().name());
					log.finest("");
				}
				else {
					log.finest("ErrorMessage: " + certPackage.getErrorMessage());
					log.finest("");
				}
			}
		}
	}

	/**
	 * The VIN validity is only logged; the VIN is passed to the service as given.
	 */
	public SecOCISCertResult secOCISV2(byte[] certificate, byte[] backendCertSkid, byte[] diagCertSerialNo, String ecu, String vin) {
        boolean isVinValid = isVinValid(vin);
	    if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.secOCISV2(byte[] certificate, byte[] backendCertSkid, byte[] diagCertSerialNo, String ecu, String vin)");
			log.finest("\tbyte[] certificate: " + Converter.getByteArrayAsString(certificate));
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tbyte[] diagCertSerialNo: " + Converter.getByteArrayAsString(diagCertSerialNo));
			log.finest("\tString ecu: " + ecu);
            log.finest("\tString vin: " + vin + " (valid = " + isVinValid + ")");
		}
		SecOCISCertResult result = tool.secOCISV2(certificate, backendCertSkid, diagCertSerialNo, ecu, vin);
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("SecOCISCertResult:");
				log.finest("\tbyte[] serialNo: " + Converter.getByteArrayAsString(result.getSerialNumber()));
				log.finest("\tbyte[] secOCISCert: " + Converter.getByteArrayAsString(result.getSecOCISCert()));
				log.finest("\tStatus status: " + result.getStatus());
				log.finest("");
			}
		}
		return result;
	}

	/**
	 * Filters the VIN like the diagnostic certificate calls and stores the returned role number in
	 * the context for any non-null result.
	 */
	public GetDiagCertForCentralAuthenticationResult getDiagCertForCentralAuthenticationV2(byte[] backendCertSkid, String vin) {
        boolean isVinValid = isVinValid(vin);
	    if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertForCentralAuthenticationV2(byte[] backendCertSkid, String vin)");
			log.finest("\tbyte[] backendCertSkid: " + Converter.getByteArrayAsString(backendCertSkid));
			log.finest("\tString vin: " + vin);
		}
		GetDiagCertForCentralAuthenticationResult result = tool.getDiagCertForCentralAuthenticationV2(backendCertSkid, isVinValid ? vin : null);
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("GetDiagCertForCentralAuthenticationResult:");
				log.finest("\tbyte[] serialNo: " + Converter.getByteArrayAsString(result.getSerialNumber()));
				log.finest("\tbyte[] diagCert: " + Converter.getByteArrayAsString(result.getDiagCert()));
				log.finest("\tbyte userRole: " + result.getUserRole());
				log.finest("\tbyte userRoleNumber: " + result.getUserRoleNumber());
				log.finest("");
			}
			// store the user role number in the context
			context.setUserRoleNumber(result.getUserRoleNumber());
		}
		return result;
	}

	/**
	 * Looks up the role for a known serial number and, as with the certificate calls, records the
	 * role number in the context.
	 */
	public GetDiagCertIdRoleResult getDiagCertIdRoleV2(byte[] backendSubjectKeyIdentifier, byte[] serialNumber) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.getDiagCertIdRoleV2(byte[] backendSubjectKeyIdentifier, byte[] serialNumber)");
			log.finest("\tbyte[] backendSubjectKeyIdentifier: " + Converter.getByteArrayAsString(backendSubjectKeyIdentifier));
			log.finest("\tbyte[] serialNumber: " + Converter.getByteArrayAsString(serialNumber));
		}
		GetDiagCertIdRoleResult result = tool.getDiagCertIdRoleV2(backendSubjectKeyIdentifier, serialNumber);
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("GetDiagCertIdRoleResult:");
				log.finest("\tbyte[] userRole: " + new String(result.getUserRole()));
				log.finest("\tbyte userRoleNumber: " + result.getUserRoleNumber());
				log.finest("");
			}
			// store the user role number in the context
			context.setUserRoleNumber(result.getUserRoleNumber());
		}
		return result;
	}

	/**
	 * Requests one signature per backend for the same input; the list is returned as the service
	 * delivered it.
	 */
	public List<ZenZefiCreateSignatureResult> signaturesAllBackendsV2(ZenZefiCreateSignatureInput createSignatureInput) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("ZenZefi.signaturesAllBackendsV2(ZenZefiCreateSignatureInput createSignatureInput)");
			log.finest("\tString codingData: " + createSignatureInput.getCodingData());
			log.finest("\tString targetVIN: " + createSignatureInput.getTargetVIN());
			log.finest("\tString targetECU: " + createSignatureInput.getTargetECU());
		}
		List<ZenZefiCreateSignatureResult> result = tool.signaturesAllBackendsV2(createSignatureInput);
		if (result != null) {
			if (log.isLoggable(Level.FINEST)) {
				// Each entry is logged on its own, including its error message, so a failure for
				// one backend shows next to the successes.
				for (int i = 0; i<result.size(); i++) {
					ZenZefiCreateSignatureResult zenZefiCreateSignatureResult = result.get(i);
					log.finest("ZenZefiCreateSignatureResult ["+i+"]");
					log.finest("\tString backendSubjectKeyIdentifier: " + zenZefiCreateSignatureResult.getBackendSubjectKeyIdentifier());
					log.finest("\tString CertificateData: " + zenZefiCreateSignatureResult.getCertificateData());
					log.finest("\tString errorMessage: " + zenZefiCreateSignatureResult.getErrorMessage());
					log.finest("\tString serialNumber: " + zenZefiCreateSignatureResult.getSerialNumber());
					log.finest("\tString signature: " + zenZefiCreateSignatureResult.getSignature());
				    // validTo is given in milliseconds and formatted in local time
				    log.finest("\tLong validTo: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(zenZefiCreateSignatureResult.getValidTo())));
					log.finest("");
				}
			}
		}
		return result;
	}

    /**
     * Returns only the user name; the other details are logged at FINEST and then dropped.
     */
    public String getCurrentUser() {
        try {
            if (log.isLoggable(Level.FINEST)) {
                log.finest("ZenZefi.currentUserV2()");
            }
            CurrentUserDetails result = tool.currentUserV2();
            if (result != null) {
                if (log.isLoggable(Level.FINEST)) {
                    log.finest("CurrentUserDetails");
                    log.finest("\tString firstName: " + result.getFirstName());
                    log.finest("\tString lastName: " + result.getLastName());
                    log.finest("\tString userName: " + result.getUserName());
                    log.finest("\tBoolean authenticationAgainstBackend: " + result.getAuthenticationAgainstBackend());
                    log.finest("\tBoolean defaultUser: " + result.getDefaultUser());
                    log.finest("\tBoolean newUser: " + result.getNewUser());
                    log.finest("");
                }
                return result.getUserName();
            }
        }
        catch (Throwable e) {
            // Failures are logged only outside production; getDepartment is re-evaluated on every
            // failure.
            if (!ZenZefi.getDepartment(log).isProduction()) {
            	log.warning("Error getting current user.");
            	LoggingHelper.printStackTraceToLogfile(e, log, Level.WARNING);
			 }
        }
        // Reached both when the service returns null and when it throws, so callers cannot tell
        // the two apart.
        return "Unknown";
    }


    /**
     * Accepts a VIN only when it is non-null, exactly 17 bytes long and every byte lies in the
     * range checked below.
     */
    public boolean isVinValid(String vin) {
        if (vin == null) return false;
        // Encoding uses the platform default charset, so a non-ASCII character that takes more
        // than one byte changes the length and fails the check.
        byte[] vinBytes = vin.getBytes();
        int vinLength = vinBytes.length;
        if (vinLength != 17) return false;
        // every character must lie in the range 31..128
        for (int i=0; i<vinBytes.length; i++) {
            // Bounds are inclusive: byte 0x1F (31) and 0x80 (128) pass, while 0x1E or 0x81 reject
            // the whole VIN.
            if( ((vinBytes[i] & 0xFF)) < 31 || ((vinBytes[i] & 0xFF)) > 128) {
                return false;
            }
        }
        return true;
    }

    
    /**
     * The remaining methods hand straight through to the service client with no logging, so they
     * need init() to have run.
     */
    public List<ZenZefiCertificateSummary> getAllZenZefiCertificate() {
    	return tool.listCertificates();
    }

    /**
     * Returns the per-certificate results of the delete call unchanged.
     */
    public List<DeleteCertificatesResult>  deleteCertById(String id) {
    	return tool.deleteCertificatesV1(id);
    }

    public void differentialUpdate() {
    	tool.differentialUpdate();
    }

    /**
     * Hands the list to the client unchanged; nothing is returned or stored in the context.
     */
    public void importCert(List<ImportCertificateInput> certificates) {
    	tool.importCertificates(certificates);
    }
}
