/*
 * Holds a flash job's context, handed in by the caller and exposed as fields: logger, job and API
 * objects, logical link, request parameters, communication object, flash session, debug parameter
 * and config helper. Its only operation resolves the base-variant short name of the ECU behind the
 * logical link.
 */
package com.ixtatia.odxjobs.flash.ofr;

import asam.d.MCDDbEcu;
import asam.d.MCDDbEcuBaseVariant;
import asam.d.MCDDbEcuVariant;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.flash.AbstractFlashJob;
import com.ixtatia.odxjobs.flash.cfg.FlashConfigHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JobSubclassFlash {
	public LoggingHelper lh;
	protected Logger log;
	protected MCDJob apiJobObject;
	protected MCDJobApi jobApi;
	protected MCDLogicalLink mcdLink;
	protected MCDRequestParameters inputParams;
	protected ComObject comObject;
	protected MCDDbFlashSession flashSession;
	protected AbstractFlashJob.DebugParameter debugParameter;
	protected FlashConfigHelper flashConfigHelper;

	public JobSubclassFlash(LoggingHelper lh, Logger log, MCDJob apiJobObject, MCDJobApi jobApi, MCDLogicalLink mcdLink, MCDRequestParameters inputParams, ComObject comObject,
			MCDDbFlashSession flashSession, AbstractFlashJob.DebugParameter debugParameter, FlashConfigHelper flashConfigHelper) {
		this.lh = lh;
		this.log = log;
		this.apiJobObject = apiJobObject;
		this.jobApi = jobApi;
		this.mcdLink = mcdLink;
		this.inputParams = inputParams;
		this.comObject = comObject;
		this.flashSession = flashSession;
		this.debugParameter = debugParameter;
		this.flashConfigHelper = flashConfigHelper;
	}

	
	
	/**
	 * Returns the base variant's short name. For object type 1156 the ECU is cast to a base
	 * variant and its own name is used. For 1158 it is cast to a variant and the name of its
	 * owning base variant is used. Any other type uses the ECU's own short name. On MCDException
	 * it logs a warning and returns the empty string.
	 */
	public String getEcuShortName(){
		String baseVariantStr = "";
		try {
			MCDDbEcu dbEcu = mcdLink.getDbObject().getDbLocation().getDbECU();
			if(dbEcu.getObjectType() == 1156) {
				baseVariantStr = ((MCDDbEcuBaseVariant)dbEcu).getShortName();
			} else if (dbEcu.getObjectType() == 1158) {
				baseVariantStr = ((MCDDbEcuVariant)dbEcu).getDbEcuBaseVariant().getShortName();
			} else { // Implicit else for other kinds of dbEcu-Objects
				baseVariantStr = dbEcu.getShortName();
			}
		} catch (MCDException e) {
			lh.logException(Level.WARNING, e);
		}
		return baseVariantStr;
	}

}
