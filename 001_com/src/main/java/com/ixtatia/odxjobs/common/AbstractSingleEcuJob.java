package com.ixtatia.odxjobs.common;

import asam.d.MCDAccessKey;
import asam.d.MCDDbDiagTroubleCode;
import asam.d.MCDDbEcu;
import asam.d.MCDDbEcuBaseVariant;
import asam.d.MCDDbEcuVariant;
import asam.d.MCDDbFunctionalGroup;
import asam.d.MCDDbJob;
import asam.d.MCDDbSpecialDataElement;
import asam.d.MCDDbSpecialDataGroup;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDProtocolParameterSet;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResponses;
import asam.d.MCDResult;
import asam.d.MCDValue;
import asam.d.MCDVersion;

import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.comparam.ComParams;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.common.logging.LoggingHelper;
import com.ixtatia.odxjobs.common.services.uds.UdsDiagServices;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.softing.dts.DtsDbLocation;
import com.softing.dts.DtsJobApi;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Base for jobs on one logical link. execute sets up logging and the result, runs executeJobTask,
 * restores ComParams and sends the final result. ComParams collected with addComParam are written
 * by setComParameter and restored when execute ends.
 */
public abstract class AbstractSingleEcuJob {

    static public final String resourcePath = "res/";
 
    protected MCDResult jobResult;
    protected MCDResponses responses;
    protected MCDResponse response;
    protected MCDResponseParameters responseParameters;
    protected MCDJob apiJobObject;
    protected MCDJobApi jobApi;
    protected MCDLogicalLink mcdLink;
    protected MCDRequestParameters inputParams;
    protected boolean isPositive;
	protected String jobVersion;
	protected short previousProgess;
    public LoggingHelper lh;
    protected java.util.logging.Logger log;

    static public final JobPosition JOBPOS_BEGIN = new JobPosition(0, "job started", "job started");
    static public final JobPosition JOBPOS_SDGS = new JobPosition(0, "log SDGs ", "log SDG settings");

    /**
     * The id comes from the creation time in hex, upper case. It is fixed per instance, so every
     * execute call on one object logs and reports the same id.
     */
    public final String logId = Long.toHexString(java.lang.System.currentTimeMillis()).toUpperCase();
    protected ComObject comObject;


    private JobPosition jobPos; 
    private ArrayList<ComParam> comParams; 



    /**
     *  Creates the JobClass information, which has to be unique for each job.
     *  
     *  @return JobClass
     */
    abstract public JobClass getJobClass();  
    
    
    
    /**
     * flag whether exceptions in the job are set in the mcderror object of the job.
     * 
     *  @return boolean
     */
    abstract public boolean isSetMcdErrorOnFail();



	/**
     *  gets the current job position used to report and access the current position inside a job
     *  
     *  @return JobPosition
     */
    public JobPosition getJobPosition() {
        return jobPos;
     }

    /**
     * set the current position inside a job
     *
     * @param pos
     */

    public void setJobPosition(JobPosition pos) {
    	try {
            jobPos = pos;
    		// When INFO logging is off, the position goes to the job info instead, so the user
    		// still sees where the job is. Failures here only produce a warning and never stop the
    		// job.
    		lh.openLogBlock(pos.toString(), Level.INFO);
    		if (!lh.log.isLoggable(Level.INFO)) {
    		    jobApi.setJobInfo(this.mcdLink, this.apiJobObject, pos.toString());
    		}
    	}
    	catch (Exception e) {
    		lh.logException(Level.WARNING, e);
    	}
    }
    
    /**
     * set the end of a position inside the job
     *
     * @param pos
     */
    public void setJobPositionEnd(JobPosition pos) {
    	try {
    		lh.closeLogBlock(pos.toString(), Level.INFO);
    	}
    	catch (Exception e) {
    		lh.logException(Level.WARNING, e);
    	}
	}
    
    /**
     * retrieves a java resource from the job archive (e.g. xml file) at the specified location
     *
     * @param name
     */
    
    public static final InputStream retriveFileFromJar(String name) throws FileNotFoundException {
        
    	return retriveFileFromJar(AbstractSingleEcuJob.class, name);
    }


    /**
     * retrieves a java resource from the job archive (e.g. xml file) at the specified location
     *
     * @param name
     */
    
    public static final InputStream retriveFileFromJar(Class c , String name) throws FileNotFoundException {
        
        InputStream is;
    	// The name is resolved through the class loader under "res/" with no leading slash, for
    	// example "config.xml" becomes "res/config.xml". The caller must close the returned
    	// stream.
    	ClassLoader cl = c.getClassLoader();
        is = cl.getResourceAsStream(resourcePath + name);
        if (is == null) {
            throw new FileNotFoundException("file " + resourcePath + name + " not found in jarfile");
        }
        return is;
    }
    
    public void logManifestInfo() {
    	try {
    		log.fine("VM-Version:" + System.getProperty("java.version") + " os:" + System.getProperty("os.name"));
    		log.fine("classpath:" + System.getProperty("java.class.path"));
    		log.fine("JavaHome:" + System.getProperty("java.home"));
    	} catch (Exception e) {
    		log.fine("unable to access manifest file for Jobversion information " + e.getMessage());
    		lh.logException(Level.FINEST, e);
    	}
    }
 
    /**
     * Main execute() method called by the API to start the Job.
     * 
     * @throws MCDException
     */
    public void execute(MCDRequestParameters inputParameters, MCDJobApi jobHandler, MCDLogicalLink link, MCDJob apiObject) throws MCDException {

        // Initialize Job member variables
        jobResult = null;
        responses = null;
        response  = null;
        responseParameters = null;
        isPositive = false;
		jobVersion = "not set";
		previousProgess = 1;
        comObject = null;
		jobPos = JOBPOS_BEGIN;

        comParams = new ArrayList<ComParam>();

        //Initialize child implementation member variables
        jobApi = jobHandler;
        mcdLink = link;
        apiJobObject = apiObject;
        inputParams = inputParameters;

        long startTime = java.lang.System.currentTimeMillis();

        try {
        	
        	String baseVariant = "unknown";
			MCDDbEcuBaseVariant ecuBaseVariant = null;
			try {
				// The ECU lookup decides the name used for logging. For the type handled as a
				// functional group, the group's own short name is used. A variant is mapped to its
				// base variant, and a base variant is used as is. If the lookup fails, the name
				// stays "unknown" and ecuBaseVariant stays null.
				MCDDbEcu dbEcu = link.getDbObject().getDbLocation().getDbECU();
				baseVariant = dbEcu.getShortName();
				if (dbEcu.getObjectType() == 1162) {
					ecuBaseVariant = null;
					//get short name of functional group
					baseVariant = ((MCDDbFunctionalGroup) dbEcu).getShortName();
				}
				else if (dbEcu.getObjectType() != 1156) {
					ecuBaseVariant = ((MCDDbEcuVariant) dbEcu).getDbEcuBaseVariant();
				} else {
					ecuBaseVariant = (MCDDbEcuBaseVariant)dbEcu;
				}
				if (dbEcu.getObjectType() != 1162) {
					baseVariant = ecuBaseVariant == null?"NoBaseVariant":ecuBaseVariant.getShortName();
				}
			} catch (MCDException ex) {
				//do nothing
			}

			// lh.log can be used for logging from here on
			lh = new LoggingHelper(getJobClass(), baseVariant, apiObject.getDbObject().getShortName(), mcdLink, apiJobObject, jobApi, logId);
			log = lh.log;
			log.info("ODX version: " + getRevisonInfo(ecuBaseVariant));

            setJobPosition(JOBPOS_BEGIN);
            logManifestInfo();

        } catch (Exception e) {
			// If setup fails here, the user is told through setJobInfo, since the log may not be
			// set up.
			if (jobApi != null) {
				// If there were problems with either jobApi or the logging statements we want to inform user. Logging info might get lost in this case.
				jobApi.setJobInfo(link, apiJobObject, e.getMessage() + " Logging not active.");
			}
			if (lh == null) {
				// the job still runs and sends its result, with a logger named after its class
				lh = new LoggingHelper(getClass().getName(), logId);
				log = lh.log;
			}
		}

        comObject = new ComObject(mcdLink, lh);

        // Log input parameters
        logInputParameter();
        
        // Log link info
        logLocationInfo();

        // get DebugOptions
        String debugOptions = MCD3_DebugOptions.getDebugOptions();
        if ((debugOptions != null) && (!debugOptions.isEmpty())) {
        	log.info("DebugOptions  = " + debugOptions);
        }

        try {
        	
        	// Created first: the catch blocks and the finally block read jobResult.
        	createJobResult(jobHandler, link);

        	// Strict mode turns off application-level request repeats and raises P2Max to 500000
        	// where the link offers it. Both are written before the task runs and restored in
        	// finally.
        	if (MCD3_DebugOptions.isStrictMode() == true) {
        		addComParam(ComParam.lookUpComParam("CP_RepeatReqCountApp", "0", mcdLink));
        		// a copy for this job alone: its original value is read from this link, not kept from
        		// an earlier job
        		ComParam P2MaxStar = new ComParam(ComParams.CP_P2MAX, ComParams.P2MAX.getDataType(),
        				ComParams.P2MAX.getValue(), ComParams.P2MAX.getUnit());
        		if (ComParams.isCpAvailable(mcdLink, ComParams.P2MAX.getName())) {
        			P2MaxStar.setValue(500000L);
        		}
        		addComParam(P2MaxStar);
        		setComParameter();
        	}
        	
        	executeJobTask();
        }
        catch (JobException e) {
        	lh.logException(Level.SEVERE, e);
            if(isSetMcdErrorOnFail()) {
            jobResult.setError(e.getError(getJobClass(), getJobPosition(), jobHandler, logId));
            }
        } catch (Exception ex) {

            lh.logException(Level.SEVERE, ex);
            JobException je = new InternalJobException(ex);
            if(isSetMcdErrorOnFail()) {
            jobResult.setError(je.getError(getJobClass(), getJobPosition(), jobHandler, logId));
            }
		}
		catch (Error ex) {

			// The Error is wrapped so it can be reported like any other failure. Its original
			// stack trace is copied onto the wrapper.
			JobException je = new InternalJobException(new Exception(ex.toString()));
			je.setStackTrace(ex.getStackTrace());
			if(isSetMcdErrorOnFail()) {
			jobResult.setError(je.getError(getJobClass(), getJobPosition(), jobHandler, logId));
			}
    	} finally {

    		// This runs in finally, so overridden ComParams are restored whether the task
    		// succeeded, threw a JobException or threw an Error. Its own failures are only logged,
    		// so the final result is still sent.
    		resetComParams();
    		
    		log.fine("");
            log.fine("Job output parameter:");
            lh.logServiceResponse(response);
            if (jobResult.hasError()) {
                log.severe("Job error:");
            	lh.logMCDError(Level.SEVERE, jobResult.getError());
            }

            // set Execution State for Job Status/Message Window
            if (isSuccessful()) {
            	setExecutionState(jobHandler, 25353);
                log.info("Job successfully finished!");
            } else {
            	setExecutionState(jobHandler, 25350);
            	log.severe("Error occurred during job execution!");
            }
            
            try {
            	jobHandler.sendFinalResult(jobResult);  
            } catch (MCDException ex) {
            	lh.logMCDError(Level.SEVERE, ex.getError(), "Error sending final result");
            	// After logging, the send failure is rethrown to the caller of execute.
            	throw ex;   		
            } 
            
            logStatistics(startTime);
            setJobPositionEnd(JOBPOS_BEGIN);
            if (lh.log != null) {lh.removeHandlers();}
    	}     
    }   
    
    /**
     * For protocol jobs an error counts as a failure only while the ComObject is not in positive
     * state. For all other job classes any error in the result is a failure. If the result cannot
     * be read, the job counts as failed.
     */
    private boolean isSuccessful() {
		try {
				if (getJobClass() == JobClass.ProtocolJob) {
					if (jobResult.hasError() && (comObject.isPosState() == false)) {
						// if job result has error AND state is not positive, we have a negative answer
						return false;
					}
					else {
						return true;
					}
				} else {					
					if (jobResult.hasError()) {
						return false;
					}
					else {
						return true;
					}

				}
		} catch (MCDException e) {
			return false;
		}
    }


	/**
	 * Any failure, including a null base variant, leaves the "?.?.?" placeholder. Only the first
	 * database location is read.
	 */
	private String getRevisonInfo(MCDDbEcuBaseVariant ecuBaseVariant) {
			String odxVersion = "?.?.?";
			try {

				DtsDbLocation dtsDbLocation = (DtsDbLocation)ecuBaseVariant.getDbLocations().getItemByIndex(0);
				long major = dtsDbLocation.getVersion().getMajor();
				long minor = dtsDbLocation.getVersion().getMinor();
				long revision = dtsDbLocation.getVersion().getRevision();
				odxVersion = (major + "." +  minor + "." +  revision);
			}
			catch (Exception ex) {
				//do nothing
			}
			return odxVersion;
	}
    /**
	 * logs execution time of the job
	 * 
	 * @param startTime start of job execution
	 */
    protected void logStatistics(long startTime) {
    	try {
    		// Worked example: 3723456 ms gives milli 456, then 3723 s, so sec 3; then 62 min, so
    		// min 2; then h 1, logged as "1h 2m 3s 456ms". Hours wrap at 24, so whole days are not
    		// shown.
    		long duration = java.lang.System.currentTimeMillis() - startTime;
    		int milli = (int) (duration % 1000);

    		duration = duration / 1000;
    		byte sec = (byte) (duration % 60);

    		duration = duration / 60;
    		byte min = (byte) (duration % 60);

    		duration = duration / 60;
    		byte h = (byte) (duration % 24);

    		log.info("Job duration: " + h + "h " + min + "m " + sec + "s " + milli + "ms");
    	} catch (Exception e) {
    		//documentation only does not affect job
    	}
    } 
    
    
    public void delay(long milli) {
    	// Waits of one second or more are split into one-second sleeps plus the remainder, so
    	// progress shows in the log. For example 2500 ms logs "Waiting 0 of 2 s" and "Waiting 1 of
    	// 2 s", then sleeps 500 ms. An interrupt only cuts short the current sleep; the remaining
    	// sleeps still run. milli must not be negative, because Thread.sleep rejects that and it
    	// is not caught here.
    	if (milli >= 1000) {
    		//more than a second, log each second
    		int seconds = (int) (milli/1000);
    		int remainder = (int) (milli%1000);
    		for (int x = 0; x < seconds; x++) {
    			log.fine("Waiting " + x + " of " + seconds + " s");
    			try {
    				Thread.sleep(1000);
    			} catch (InterruptedException e) {
    				//no problem
    			}
    		}
    		try {
    			Thread.sleep(remainder);
    			log.fine("Waiting for " + milli + "ms");
    		} catch (InterruptedException e) {
    			//no problem
    		}
    	} else {
    		try {
    			log.info("Waiting for " + milli + "ms");
				Thread.sleep(milli);
			} catch (InterruptedException e) {
				//no problem
			}
    	}	
    }

    /**
     * Logs the Request PDU, shortened to a 15 character prefix and suffix if it is longer than 100 characters.
     * @param request 
     */
    protected void logRequest(MCDRequest request) {
        try {
            String msg = "Request PDU: [";
            
            if (request == null) { return; }
            
            String reqPdu = request.getPDU().getValueAsString();

            // Longer PDU strings keep only the first and last 15 characters around "...". A
            // 120-character PDU is logged as 33 characters between the brackets.
            if (reqPdu.length() <= 100) {
                log.info(msg.concat(reqPdu).concat("]"));
            } else {
                msg = msg.concat(reqPdu.substring(0, 15));
                msg = msg.concat("...");
                msg = msg.concat(reqPdu.substring(reqPdu.length() - 15, reqPdu.length()));
                msg = msg.concat("]");
                
                log.info(msg);
            }
        }  catch (MCDException e) {
            log.warning("Error logging request message!");
        }
    }

    /**
     * Sets execution state, if the job handler is a DtsJobApi.
     * 
     * Logged values:
     * 
     * 25350	eALL_FAILED
     * 25353	eALL_POSITIVE
     * 25355	eALL_NEGATIVE
     * 
     * Internal function for this job.
     * 
     * @param jobHandler
     * @param state
     */
    protected void setExecutionState(MCDJobApi jobHandler, int state)
    {
        // Handlers other than DtsJobApi get no execution state and nothing is logged.
        if (!(jobHandler instanceof DtsJobApi)) return;
        DtsJobApi dtsJobApi = (DtsJobApi)jobHandler;
    	try {

            // This probe throws if the DtsJobApi class in use has no setExecutionState(int). The
            // catch below then turns that into a warning, so the job result is not affected.
            DtsJobApi.class.getMethod("setExecutionState", new Class[]{Integer.TYPE});
    		dtsJobApi.setExecutionState(state);
    		switch (state) 
    		{    
    			case 25353:
    				log.info("Execution State = eALL_POSITIVE");
    				break;
    			
    			case 25355:
    				log.severe("Execution State = eALL_NEGATIVE");
    				break;
    				
    			case 25350:
    				log.severe("Execution State = eALL_FAILED");
    				break;
    				
    			default:
    				log.info("Execution State = " + state);
    		}
    	}
    	catch (Exception e)
    	{
    		// Error accessing internal JobApi structure.
            log.warning("Could not set execution state!");
            lh.logException(Level.WARNING, e);
    	}
    }
    

    public abstract void executeJobTask()
    		throws JobException;

    /**
     * Creates the jobs result object. Internal function for this job.
     * 
     * @param jobHandler
     * @param link
     * @throws JobException
     */
    private void createJobResult(MCDJobApi jobHandler, MCDLogicalLink link) throws JobException {   
        try {
            // This is the single result, with one response on the link's location. addJobResponse
            // and the finally block in execute both rely on it.
            jobResult = apiJobObject.createResult(1794, 0, "", 0, "", 0);
            responses = jobResult.getResponses();
            response = responses.add(link.getDbObject().getDbLocation(), true);
            responseParameters = response.getResponseParameters();
        }
        catch (MCDException e) {
        	throw new InternalJobException(e.getError()).addVendorCodeDesc("Error creating JobResult");
		}  
    }
   
    public void addJobResponse(String name, MCDValue value ) throws JobException {
    	try {
    		// The name must be an output parameter of the job; otherwise the lookup fails and a
    		// JobException is thrown.
    		MCDResponseParameter jobResponseParameter = responseParameters.getItemByName(name);
            jobResponseParameter.setValue(value);
    	} catch (MCDException e) {
    		throw new InternalJobException(e.getError(), "unable to set outputparameter " + name).addVendorCodeDesc("Error execute addJobResponse()");
    	}
    }

    /**
     * Creates an MCD error with vendor code ErrorCOMMON_ERROR. Internal function for this job.
	 * @param vendorCodeDesc set to vendorCodeDesc
     * @return MCDError
     * @throws JobException
     */
    final protected MCDError createError(String vendorCodeDesc) throws JobException {
        // createError, createWarning and createMessage differ only in the last argument passed to
        // createError.
        try {
    	    return jobApi.createError(OdxJobErrorCodes.ErrorCOMMON_ERROR.getCode(), "", 0, vendorCodeDesc, 2051);           
        }
        catch (MCDException e) {
        	throw new InternalJobException(e.getError()).addVendorCodeDesc("Error execute createError()");
        }  
    }

    /**
     * Creates an MCD warning with vendor code ErrorCOMMON_ERROR. Internal function for this job.
	 * @param vendorCodeDesc set to vendorCodeDesc
     * @return MCDError
     * @throws JobException
     */
    final protected MCDError createWarning(String vendorCodeDesc) throws JobException {
        try {
            return jobApi.createError(OdxJobErrorCodes.ErrorCOMMON_ERROR.getCode(), "", 0, vendorCodeDesc, 2050);           
        }
        catch (MCDException e) {
        	throw new InternalJobException(e.getError()).addVendorCodeDesc("Error execute createError()");
        }  
    }
    
    /**
     * Creates an MCD Message (Info) with vendor code ErrorCOMMON_ERROR. Internal function for this job.
	 * @param vendorCodeDesc set to vendorCodeDesc
     * @return MCDError
     * @throws JobException
     */
    final protected MCDError createMessage(String vendorCodeDesc) throws JobException {
        try {
            return jobApi.createError(OdxJobErrorCodes.ErrorCOMMON_ERROR.getCode(), "", 0, vendorCodeDesc, 2049);           
        }
        catch (MCDException e) {
        	throw new InternalJobException(e.getError()).addVendorCodeDesc("Error execute createError()");
        }  
    }

    

    
    /**
     * Sets the parameter Error. Propagates the error to all sub level parameters. Internal function for this job.
     * @param param
     * @param error
     * @throws JobException
     */
    final protected void setResponseParameterError(MCDResponseParameter param, MCDError error) throws JobException {
        
    	try {

    		// structs get set recursively
    		if (param.getType() == 17 || param
    				.getType() == 21)
    		{
    			MCDResponseParameters structureParams = param.getParameters();
    			for (int i = 0; i < structureParams.getCount(); i++)
    			{
    				MCDResponseParameter responseParameter = structureParams.getItemByIndex(i);
    				setResponseParameterError(responseParameter, error);
    			}
    			return;
    		}

    		// arrays get set recursively
    		if (param.getType() == 15 || param
    				.getType() == 22)
    		{
    			// Arrays get one new element, and the error is set on that element's fields. Each
    			// call therefore grows the array by one element.
    			MCDResponseParameters fieldParams = param.getParameters().addElement().getParameters();
    			for (int i = 0; i < fieldParams.getCount(); i++)
    			{
    				MCDResponseParameter responseParameter = fieldParams.getItemByIndex(i);
    				setResponseParameterError(responseParameter, error);
    			}
    			return;
    		}
    		
    		// with error level "none" the error is only logged
    		if (!ErrorLevel.isNone(inputParams)) {
    			param.setError(error);
    		} else {
    			lh.logMCDError(Level.INFO, error);
    		}
    		
    	} catch (MCDException e) {
    		throw new InternalJobException(e.getError()).addVendorCodeDesc("Error execute setResponseParameterError()");
    	}
    }

    protected void logLocationInfo() {
        try {
            MCDAccessKey accessKey = mcdLink.getDbObject().getDbLocation().getAccessKey();      
            log.info("ECUBaseVariant = " + accessKey.getEcuBaseVariant() + " " + getCanIds());
            log.info("ECUVariant     = " + accessKey.getEcuVariant());
            log.info("Protocol       = " + accessKey.getProtocol());
            log.info("JobQualifier   = " + apiJobObject.getDbObject().getShortName() + " (" + getClass().getName() + ")");
            log.info("JobVersion     = " + getJobVersionAsString());
        } catch (MCDException e) {
            lh.logException(Level.WARNING, e);
        }   
    }

    private String getCanIds() {
        String canIds = null;
        
        try {
            // The result is upper-case hex "request / response" for CAN, or "ECU / tester" for
            // DoIP. It is null when neither ComParam exists, and "?/?" when reading or casting a
            // value fails.
            if (ComParams.isCpAvailable(mcdLink, "CP_CanPhysReqId")) {
                canIds = Long.toHexString((Long)ComParams.getCpValueAsNumber(mcdLink, ComParams.CANPHYSREQID)).toUpperCase(); 
                canIds = canIds.concat(" / ");
                canIds = canIds.concat(Long.toHexString((Long)ComParams.getCpValueAsNumber(mcdLink, ComParams.CANRESPUSDTID)).toUpperCase());
            } else if (ComParams.isCpAvailable(mcdLink, "CP_DoIPLogicalEcuAddress")) {
                canIds = Long.toHexString((Long)ComParams.getCpValueAsNumber(mcdLink, ComParams.DOIPLOGICALECUADDRESS)).toUpperCase(); 
                canIds = canIds.concat(" / ");
                canIds = canIds.concat(Long.toHexString((Long)ComParams.getCpValueAsNumber(mcdLink, ComParams.DOIPLOGICALTESTERADDRESS)).toUpperCase());
            }
        } catch (Exception e) {
            canIds = "?/?";
        }
        
        return canIds;
    }

    protected String getJobVersionAsString() {
        String strVersion = "?.?.?";

        try {
            MCDVersion mcdVersion = ((MCDDbJob)apiJobObject.getDbObject()).getVersion();
            strVersion = mcdVersion.getMajor() + "." + mcdVersion.getMinor() + "." + mcdVersion.getRevision();
        } catch (Exception e) {
            lh.logException(Level.WARNING, e);
        }

        return strVersion;
    }


    /**
     * Checks if a specified diagnostic service is available. Which is the case if it has been found in the MDD database.
     * @param sn Shortname of service to be searched
     * @return boolean service is available or not
     */ 
    public final boolean isServiceAvailable(String sn)
    {
        try {
            // Creating the primitive serves as the lookup; success means the service exists. Any
            // failure yields false, but only the code singled out below is silent.
            mcdLink.removeDiagComPrimitive(mcdLink.createDiagComPrimitiveByName(sn)); // may throw exception
        } catch (MCDException e) {
        	
            try {
                if (e.getObjectType() == 1051) {
                    // service not specified in MDD database, no warning
                	return false;
                                                    
                } else {
                    // unknown processing error accessing MDD
                    lh.logException(Level.WARNING, e);
                    return false;
                }
            } catch (MCDException ex) {
            	// unknown processing error accessing MDD
                lh.logException(Level.WARNING, e);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the ECU is of protocol type KWP,
     * @param link
     * @throws JobException 
     */
    
    final protected boolean isKwpEcu(MCDLogicalLink link)
    throws JobException
	{

		try {
			String protocol = link.getDbObject().getDbLocation().getAccessKey().getProtocol();
			// The check is a case-sensitive substring match on the protocol short name.
			if (protocol.indexOf("KWP") < 0) { 			
				return false;
			} else {
				return true;
			}
		}
		catch (MCDException e) {
			throw new InternalJobException(e.getError()).addVendorCodeDesc("Error execute isKwpEcu()");
		}		
	}

    
    /**
     * Checks if the ECU is of protocol type UDS,
     * @param link
     * @throws JobException 
     */
    
    final protected boolean isUdsEcu(MCDLogicalLink link)
    throws JobException
	{

		try {
			String protocol = link.getDbObject().getDbLocation().getAccessKey().getProtocol();
			// The check is a case-sensitive substring match on the protocol short name.
			if (protocol.indexOf("UDS") < 0) { 			
				return false;
			} else {
				return true;
			}
		}
		catch (MCDException e) {
			throw new InternalJobException(e.getError()).addVendorCodeDesc("Error execute isUdsEcu()");
		}		
	}

    
    /**
     * Starts a diagnostic session, by service if available, otherwise by hex request
     */
    public void startSession(byte[] sessionSid, Level level) throws JobException { 	
    	// The session arrays are compared by reference, so only the exact constants from
    	// UdsDiagServices pick the named service. An array with the same bytes takes the hex
    	// request path.
    	if ( sessionSid == UdsDiagServices.START_DIAGNOSTIC_SESSION_PROGRAMMING_SESSION && isServiceAvailable("Programming_Start") ) {
    		comObject.executeService("Programming_Start");
    	} else if ( sessionSid == UdsDiagServices.START_DIAGNOSTIC_SESSION_EXTENDED_SESSION && isServiceAvailable("Extended_Start") ) {
    		comObject.executeService("Extended_Start");
    	} else {
    		//send session by hex request, cancel if not successful
    		log.info("Service not not found using Hex-request instead");
    		try {
    			comObject.sendRequest(sessionSid);
    		} catch (JobException je) {
    			je.addVendorCodeDesc("Error starting session");
    			throw je;
    		}
    	}
    }    			
    
    protected void addComParams(ArrayList<ComParam> comParamSet) {
    	if (comParamSet == null) {return;}
    	for (int i = 0; i < comParamSet.size(); i++) {
    		addComParam(comParamSet.get(i));
		}    	
    }
    
    /**
	 * Add a comparameter to a list that will be written prior to the next install point
	 * 
	 * @param cp
	 */
    protected void addComParam(ComParam cp) { 	
    	// remove previously added CP with the same name, the newest one is kept
    	for (int i = 0, cpCount = comParams.size(); i < cpCount; i++) {
    		ComParam param = comParams.get(i);
    		if (param.getName().equalsIgnoreCase(cp.getName())) {
    			// take backup from previous CP
    			cp.setOriginalValue(param.getOriginalValue()); // since set of CPs is cumulative 
    			// remove former CP
    			comParams.remove(i);
    			break; // should exist only once ...
    		}
		}
    	comParams.add(cp);
    }
          
    /**
     * Writes the collected ComParams to the protocol parameter set.
     */
    protected void setComParameter()
    throws JobException
    {
        MCDResult result = null;
        try {  
            MCDProtocolParameterSet service = (MCDProtocolParameterSet)mcdLink.createDiagComPrimitiveByType(1193);
            // Without this fetch the request would not hold the interface's current values, so the
            // original values read below would not be the ones to restore later.
            service.fetchValuesFromInterface();  // is not done automatically      
            MCDRequest request = service.getRequest();
            
            // run all COMParams
            Iterator<ComParam> comParamIterator = comParams.iterator();
            while (comParamIterator.hasNext()) {
            	ComParam comParam = comParamIterator.next();
            	
                MCDRequestParameter param = null;
                try {
                    param = request.getRequestParameters().getItemByName(comParam.getName());
                } catch (MCDException e) {
                	// Entries the parameter set does not know are dropped here, so resetComParams
                	// never tries to restore them.
                	comParamIterator.remove();
                    //Parameter set does not contain Com Parameter. Continue with next one.
                    log.warning("Could not set Com Parameter '" + comParam.getName() + "'. " + e.getError().getVendorCodeDescription());
                }

                if (param != null) {
                	
                	// This read happens before the new value is written, so it captures the value
                	// that resetComParams writes back.
                	comParam.setOriginalValue(param.getValue());
                	
                	if(comParam.getName().equalsIgnoreCase("CP_STMINOVERRIDE")){
                		// keep 0xFFFFFFFF as original value instead of the reported one
                		if(param.getValue().getUint32() == 4294967200L ) {
                			log.finest("hit workaround ALM3204");
                			MCDValue oValue = param.getValue();
                			oValue.setUint32(4294967295L);
                			comParam.setOriginalValue(oValue);
                		}
                	}
                	
                	comParam.setUnit(param.getUnit());
                	
                	try {
                		MCDValue  value = param.createValue();
                		switch (comParam.getDataType())
                		{
                		case 1: 			
                			value.setAsciistring((String) comParam.getValue());
                			break;
                		case 2: 			
                			value.setBitfield((byte[]) comParam.getValue());
                			break;
                		case 3: 			
                			value.setBytefield((byte[]) comParam.getValue());
                			break;
                		case 4: 			
                			float valueToSet = ((Float) comParam.getValue()).floatValue();
                			value.setFloat32(valueToSet);
                			break;
                		case 5: 	
                			double dValueToSet = ((Double) comParam.getValue()).doubleValue();
                			value.setFloat64(dValueToSet);
                			break;
                		case 6: 	
                			short sValueToSet = ((Short) comParam.getValue()).shortValue();
                			value.setInt16(sValueToSet);
                			break;
                		case 7: 	
                			int iValueToSet = ((Integer) comParam.getValue()).intValue();
                			value.setInt32(iValueToSet);
                			break;
                		case 8: 
                			long lValueToSet = ((Long) comParam.getValue()).longValue();
                			value.setInt64(lValueToSet);
                			break;
                		case 9:
                			byte bValueToSet = ((Byte) comParam.getValue()).byteValue();
                			value.setInt8(bValueToSet);
                			break;
                		case 10: 			
                			iValueToSet = ((Integer) comParam.getValue()).intValue();
                			value.setUint16(iValueToSet);
                			break;
                		case 11:
                			lValueToSet = ((Long) comParam.getValue()).longValue();
                			value.setUint32(lValueToSet);
                			break;
                		case 12:
                			BigInteger biValueToSet = (BigInteger) comParam.getValue();
                			value.setUint64(biValueToSet );
                			break;
                		case 13:
                			sValueToSet = ((Short) comParam.getValue()).shortValue();
                			value.setUint8(sValueToSet);
                			break;
                		case 14:
                			value.setUnicode2string((String) comParam.getValue());
                			break;
                		case 19: 			
                			value.setBoolean((Boolean) comParam.getValue());
                			break;
                		case 18:
                			value.setValueAsString((String) comParam.getValue());
                			break;
                		default:
                			value.setValueAsString(comParam.getValue().toString());
                			log.warning("unknown MCDDataType trying to set as string" + comParam.getDataType() );

                		}
                		
                    	param.setValue(value);
                    	log.info("Set Com Parameter " + comParam.toString());
                	} catch (MCDException e) {
                		log.severe("Could not set Com Parameter " + comParam.toString());
                		lh.logException(Level.SEVERE, e);
                		// Outside strict mode a value that cannot be set is only logged and the
                		// remaining ComParams are still written. In strict mode the first failure
                		// aborts the whole write.
                		if (MCD3_DebugOptions.isStrictMode()) {
                			throw new InternalJobException(e.getError(), MCD3_DebugOptions.DEBUG_OPTIONS.STRICT_MODE).addVendorCodeDesc("Could not set ComParameter + " + comParam.getName());
                		}
                	}
                }
            }
            
            // Nothing reaches the interface until this executeSync. An error in its result is only
            // logged, not thrown.
            result = service.executeSync();               
            if (result.hasError()) {
                lh.logMCDError(Level.SEVERE, result.getError());
            }
        }

        catch (MCDException e) {
        	JobException je = new InternalJobException(OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR, "unable to set comparameter");
        	je.addVendorCodeDesc(e.getMessage());
        	throw je;
        }
	}

    /**
     * Reset ComParams to their values previously stored in the list.
     */
    protected void resetComParams() {

    	// With nothing collected, no protocol parameter set primitive is created and nothing is
    	// sent.
    	if (comParams.isEmpty()) {return;} // nothing to reset
    	
        MCDResult result = null;
        MCDProtocolParameterSet service = null;
        try {  
            service = (MCDProtocolParameterSet)mcdLink.createDiagComPrimitiveByType(1193);
            service.fetchValuesFromInterface();  // is not done automatically      
            MCDRequest request = service.getRequest();

            // run all COMParams
            Iterator<ComParam> comParamIterator = comParams.iterator();
            while (comParamIterator.hasNext()) {
            	ComParam comParam = comParamIterator.next();

                MCDRequestParameter param = null;
                try {
                    param = request.getRequestParameters().getItemByName(comParam.getName());
                } catch (MCDException e) {
                    //Parameter set does not contain Com Parameter. Ignore and continue with next one.
                    log.warning("Could not find ComParam " + comParam.getName());
                    lh.logException(Level.WARNING, e);
                    }

                if (param != null) {
                	MCDValue value = comParam.getOriginalValue();
                	// Only entries with an original value and the reset flag are restored and
                	// removed. All others stay in the list.
                	if ((value != null) && comParam.isReset()) {
                		param.setValue(value);
                		log.info("Reset Com Parameter " + comParam.getName() + " = " + param.getValue().getValueAsString() + " " + param.getUnit());
                		comParamIterator.remove();
                	}
                }

            }
            
            result = service.executeSync();               
            
            if (result.hasError()) {
                lh.logMCDError(Level.WARNING, result.getError());
            }
        }

        catch (MCDException e) {
        	log.warning("Could not reset Protocol Parameter Set!");
        	lh.logException(Level.WARNING, e);
        }
        finally {
        	// its values are sent; nothing read from it is kept
        	removePrimitive(service);
        }
	}

    /**
     * Removes a primitive that the job created on the link for its own use; a failed removal is
     * only logged.
     */
    protected void removePrimitive(MCDDiagComPrimitive primitive) {
    	try {
    		if (primitive != null) {mcdLink.removeDiagComPrimitive(primitive);}
    	} catch (MCDException e) {
    		lh.logException(Level.WARNING, e);
    	}
    }



    /**
     * paramValue must be the boxed type matching dataType. Any other type throws
     * ClassCastException, which is not converted here. Unlisted types are set from toString().
     */
    final public MCDValue createValue(int dataType, Object paramValue) throws JobException
    {
        try {
            MCDValue mcdValue = jobApi.createValue(dataType);
            switch (dataType) {
            default:
            	mcdValue.setValueAsString(paramValue.toString());
            	break;
            
            case 1:
                mcdValue.setAsciistring((String) paramValue);
                break;

            case 19:
                mcdValue.setBoolean((Boolean) paramValue);
                break;

            case 9:
                mcdValue.setInt8((Byte) paramValue);
                break;

            case 6:
                mcdValue.setInt16((Short) paramValue);
                break; 

            case 7:
                mcdValue.setInt32((Integer) paramValue);
                break;
                
            case 8:
                mcdValue.setInt64((Long) paramValue);
                break;

            case 10:
                mcdValue.setUint16((Integer) paramValue);
                break; 

            case 11:
                mcdValue.setUint32((Long) paramValue);
                break;

            case 12:
                mcdValue.setUint64((BigInteger) paramValue);
                break;
                
            case 4:    
                mcdValue.setFloat32((Float) paramValue);
                break;
                
            case 5:    
                mcdValue.setFloat64((Double) paramValue);
                break;

            case 14:
            	mcdValue.setUnicode2string((String) paramValue);
                break;
                
            case 3:
            	mcdValue.setBytefield((byte[]) paramValue);
                break;

            case 2:
            	mcdValue.setBitfield((byte[]) paramValue);
                break;
            }

            return mcdValue;
        }
        catch (MCDException e) {
        	throw new InternalJobException(e.getError()).addVendorCodeDesc("Error creating value");
        }
    }


    /**
     * Reports the job progress to the JobApi, only when the percentage changes.
	 * @param progressCounter 
     */
    public void setProgress(float progressCounter) {
    	try {
    		// Progress is compared after truncation to whole percent, so 42.1 and 42.9 both count
    		// as 42 and only the first is reported. previousProgess starts at 1 in execute, so a
    		// first value that truncates to 1 is never reported.
    		if (previousProgess == (short) progressCounter) {
    			//no update within 1% steps
    			return;
    		} else {
    			// The clamp comes after the comparison, so any value above 100 is reported as 100.
    			if (progressCounter > 100F) {
    				progressCounter = 100F;
    			}
    			previousProgess = (short) progressCounter;

    			// Every fifth percent is logged at INFO and the others at FINEST. For example 45
    			// goes to INFO and 46 to FINEST.
    			if ((previousProgess % 5) == 0)   {
					log.info("progress " + ((int) progressCounter)); 
    			}
    			else {
    				//log each percentage step to be more verbose when debugging
    				log.finest("progress " + ((int) progressCounter)); 
    			}

    			jobApi.setProgress(mcdLink, apiJobObject, ((short) progressCounter));
    		}
    	} catch (Exception e) {
    		lh.logException(Level.WARNING, e);
    	}  
    }
    
    public String getEcuShortName() {
    	String baseVariant = "";
		try {
			// Variants are reported under their base variant's short name. Any other type is
			// reported under its own short name. The result is an empty string if the lookup
			// fails.
			MCDDbEcu dbEcu = mcdLink.getDbObject().getDbLocation().getDbECU();
			if (dbEcu.getObjectType() == 1156) {
    			baseVariant = ((MCDDbEcuBaseVariant) dbEcu).getShortName();
    		}
    		else if (dbEcu.getObjectType() == 1158) {
    			baseVariant = ((MCDDbEcuVariant) dbEcu).getDbEcuBaseVariant().getShortName();
    		} else {
    			baseVariant = dbEcu.getShortName();
    		}
		} catch (MCDException ex) {
			lh.logException(Level.WARNING, ex);
		}
    	return baseVariant;
    }
    
    
    public String getSdgValue(String sd) {
    	
    	// returns SD (content) contains; null if none
    	String sdValue = null;
        try {
            // Only the first SDG is searched. The match ignores case, and when several elements
            // match, the last one wins. The result is null if none matches.
            MCDDbSpecialDataGroup sdgs = mcdLink.getDbObject().getDbLocation().getDbSDGs().getItemByIndex(0);
            
            long sdgsCount = sdgs.getCount();
            
            for (int i = 0; i < sdgsCount; i++) {
            	
                MCDDbSpecialDataElement dbSdElement = (MCDDbSpecialDataElement)sdgs.getItemByIndex(i);
                String content = dbSdElement.getContent();
                String si = dbSdElement.getSemanticInformation();
                log.finest(si + " = " + content);
                if (sd.equalsIgnoreCase(si)) {
                	sdValue = content;
                }
            }
            
        } catch (MCDException e) {
        	
        	// no SDGs available, go on with defaults
        	
        	lh.logException(Level.WARNING, new InternalJobException(e.getError()).addVendorCodeDesc("ECU does not contain any SDGs or SD with value: " + sd + " was not found"));	
        }
        
        return sdValue;
    }


    // return description and vendor error
    final protected String getMCDError(String s, MCDException e) 
    {   
    	return getMCDError(s, e.getError());
    }
    
    
    // return description and vendor error
    final protected String getMCDError(String s, MCDError e) 
    {   
    	return ((s) + e.getVendorCodeDescription());
    }
    
    
    /**
     * Dump a DTC Element
     *
     * @param dtc DTC Object to dump
     */
    final protected void logDtc(MCDDbDiagTroubleCode dtc) {
    	
    	// Read failures are swallowed, so a DTC that cannot be fully read logs nothing.
    	if (dtc == null) { return; }
    	
        try {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(dtc.getShortName());
            strBuf.append("\t");
            strBuf.append(dtc.getTroubleCode());
            strBuf.append("\t");
            strBuf.append(dtc.getDTCText());
            strBuf.append("\t");
            strBuf.append(dtc.getDisplayTroubleCode());
            log.info(strBuf.toString());
            
        } catch (MCDException ignore) {} //not printed
    }
    
    
    /**
     * Logs the names and values of all input parameters.
     */
    private void logInputParameter() {
        try {
            log.info("Input parameter:");
            long count = inputParams.getCount();

            if (count == 0) {
            	log.info("\tno parameter available");
            }

            for (int i = 0; i < count; i++) {
                MCDRequestParameter inputParam = null;
                String inputParamShortName = "n/a";

                try {
                    // The short name is read after the value, so a failed value read is logged
                    // under "n/a".
                    inputParam = inputParams.getItemByIndex(i);
                    MCDValue inputParamValue = inputParam.getValue();
                    String value = inputParamValue.getValueAsString();
                    String unit =inputParam.getUnit();
                    if (unit != null && !unit.isEmpty()) { 
                    	value += " [" + unit + " ]";
                    }

                    inputParamShortName =inputParam.getShortName();
                    log.info("\t" + inputParamShortName + " = " + value);
                } catch (MCDException e) {
                    log.warning(getMCDError("\t" + inputParamShortName + " = " + "Could not read input parameter: ", e));
                }
            }
        } catch (MCDException e) {
            log.warning("Problem logging input parameter");
            lh.logException(Level.WARNING, e);
        }
    }
}
