/*
 * Sends diagnostic job activity to java.util.logging, with MCD-specific formatting for errors,
 * requests, responses and PDUs. The constructors find or create a named logger. They then attach a
 * file handler configured from a properties file in the directory named by the LOG_CONFIG_PATH
 * environment variable, and optionally a JobInfoHandler bound to a logical link. Logging methods
 * check isLoggable first, and many walk MCD parameter trees recursively, indenting nested
 * parameters with tabs. Instance state shared across calls covers the attached handlers, a reused
 * StringBuilder for Tx lines and a block depth counter used by the open/close block markers.
 * removeHandlers detaches and closes the handlers this instance attached.
 */
package com.ixtatia.odxjobs.common.logging;

import asam.d.MCDDbSpecialDataElement;
import asam.d.MCDDbSpecialDataGroup;
import asam.d.MCDError;
import asam.d.MCDException;
import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponse;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResponses;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.common.NegResponseResolver;
import com.ixtatia.odxjobs.common.utils.Converter;
import com.ixtatia.odxjobs.common.utils.DumpService;
import com.ixtatia.odxjobs.exception.JobException;
import com.softing.dts.DtsSystem;
import com.softing.dts.DtsSystemImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LoggingHelper
{
    public static final String LOG_CONFIG_PATH = "LOG_CONFIG_PATH";
    public static final String LOG_CONFIG_NAME = "joblogging.properties";
    /**
     * Reused by logTx across calls on this instance: cleared and resized rather than reallocated
     * for each PDU.
     */
    private StringBuilder loggingBuilder = null;
    public Logger log;
    /**
     * Nesting depth of open log blocks; openLogBlock increments it and closeLogBlock decrements
     * it, so calls must be paired to keep it balanced.
     */
    private int blockCounter = 0;
    /**
     * When true, the block markers include the current depth; nothing in this class sets it.
     */
    private boolean useBlockCounter = false;
    /**
     * Attached only by the link-aware constructor when a link is given; removeHandlers closes it
     * and resets it to null.
     */
    private JobInfoHandler jobInfoHandler = null;
    /**
     * Created only when the properties file sets a level other than OFF.
     */
    private Handler fileHandler = null;
    public JobTextFormatter jtf;

    /**
     * Each handler is silenced, detached, closed and nulled, so a second call finds both fields
     * null and does nothing; any failure is printed to standard error rather than thrown.
     */
    public void removeHandlers() {
        try
        {
            log.finest("removing loggers");
            if (this.jobInfoHandler != null)
            {
                this.jobInfoHandler.setLevel(Level.OFF);
                log.removeHandler(this.jobInfoHandler);
                this.jobInfoHandler.close();
                this.jobInfoHandler = null;
            }
            if (this.fileHandler != null)
            {
                this.fileHandler.setLevel(Level.OFF);
                log.removeHandler(this.fileHandler);
                this.fileHandler.close();
                this.fileHandler = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	public LoggingHelper(JobClass jobclass, String ecuName, String className, MCDLogicalLink link, MCDJob apiJobObject, MCDJobApi jobApi, String logId)
	{
	    // Delegating first means log and the file handler already exist before the JobInfoHandler
	    // is added; for example, a job class named X with ECU "Ecu1" and class "Read" gives logger
	    // name "X.Ecu1.Read".
	    this(jobclass.name() + "." + ecuName + "." + className, logId);
        try
        {
	        // create inbetween task-logger for logging proxy details
	       DumpService.init();
	       // Without a link no JobInfoHandler is attached, so removeHandlers later skips it.
	       if (link != null)
	       {
	           this.jobInfoHandler = new JobInfoHandler(apiJobObject, link, jobApi);
	           // The INFO level restricts this handler to INFO and above, whatever finer level the
	           // logger itself accepts.
	           this.jobInfoHandler.setLevel(Level.INFO);
	           log.addHandler(this.jobInfoHandler);
	       }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

	}
	
	
	public LoggingHelper(String loggerName, String logId)
	{

        // LogManager returns an existing logger of this name, so handlers from an earlier helper
        // with the same name may still be attached.
        LogManager manager = LogManager.getLogManager();

        // check if currently active loggers have any logging handlers and remove them
        this.log = manager.getLogger(loggerName);
        if (this.log != null)
        {
            Handler[] handlers = this.log.getHandlers();
            for (int i=0; i < handlers.length; i++)
            {

                // Stale JobInfoHandlers are silenced and detached but not closed here.
                if (JobInfoHandler.class.isInstance(handlers[i] ))
                {
                    handlers[i].setLevel(Level.OFF);
                    this.log.removeHandler(handlers[i]);
                }
            }
        }
        else // if logger does not exist - create new one
            this.log = Logger.getLogger(loggerName);

                try
                {
                    	String logCfgPath = System.getenv(LOG_CONFIG_PATH);

                		if (logCfgPath != null)
                		{
                	           // check if currently active loggers have any logging handlers and remove them
                            Handler[] handlers = this.log.getHandlers();
                            // Existing FileHandlers are closed before a new one is opened, so
                            // repeated construction with the same name does not stack file
                            // outputs.
                            for (int i=0; i < handlers.length; i++)
                            {
                                if (FileHandler.class.isInstance(handlers[i] ))
                                {
                                    handlers[i].setLevel(Level.OFF);
                                    this.log.removeHandler(handlers[i]);
                                    handlers[i].close();
                                }
                            }


                			// The separator is appended twice before the file name; the properties
                			// file is always read from that directory.
                			File config = new File(logCfgPath + File.separator + File.separator + LOG_CONFIG_NAME);
                			Properties p = new Properties();
                			try (FileInputStream in = new FileInputStream(config))
                			{
                			    p.load(in);
                			}
                		    this.log.fine("using config from properties file: " + config.getAbsolutePath());
                		    // A missing ".level" property gives null, and trim then throws, which
                		    // lands in the catch block below.
                		    Level level = Level.parse(p.getProperty(".level").trim());
                		    // At level OFF neither the logger level nor a file handler is set, so
                		    // fileHandler and jtf stay null.
                		    if (level != Level.OFF)
                		    {
                                this.log.setLevel(level);

                		    	String pattern = p.getProperty("java.util.logging.FileHandler.pattern");
                			    // Defaults apply when the keys are absent: a limit of 1000000
                			    // bytes, one file and append mode.
                			    int limit = Integer.parseInt(p.getProperty("java.util.logging.FileHandler.limit", "1000000").trim());
                			    int count = Integer.parseInt(p.getProperty("java.util.logging.FileHandler.count", "1").trim());
                			    boolean append = Boolean.parseBoolean(p.getProperty("java.util.logging.FileHandler.append", "true").trim());
                			    // The logger name is appended to the configured pattern; for
                			    // example, pattern "logs/job_" with logger "X.Ecu1.Read" yields
                			    // "logs/job_X.Ecu1.Read.log".
                			    this.fileHandler = new FileHandler(pattern + loggerName + ".log", limit, count, append);
                			    this.jtf = new JobTextFormatter(logId);
                			    this.fileHandler.setFormatter(this.jtf);
                			    this.fileHandler.setLevel(level);
                				this.log.addHandler(this.fileHandler);

                		    }
                		}
                }
                catch (Exception e)
                {
                    // Configuration failures are reported through the logger itself and never
                    // propagate out of the constructor.
                    this.log.severe("Could not read job logging properties.");
                    LoggingHelper.printStackTraceToLogfile(e, this.log, Level.SEVERE);
                }
	}

	public void logException(Level level, JobException e, JobClass jobClass, JobPosition jobPos)
	{
	    String step = e.getClass().getSimpleName();
        // The loggable check comes before openLogBlock, so a filtered call leaves blockCounter
        // unchanged.
        if (!this.log.isLoggable(level))
            return;
	    openLogBlock(step, level);
        this.log.log(level, e.getErrorAsString(jobClass, jobPos));
        // print stacktrace to output and log
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(buffer);
        // The trace goes to standard error as well as to the log; in the log it is one multi-line
        // record followed by a blank line.
        e.printStackTrace();
        e.printStackTrace(printStream);
        this.log.log(level, buffer.toString());
        this.log.log(level, " ");
        closeLogBlock(step, level);
	}



	public void logException(Level level, Exception e)
	{
        String step = "";
        if (!this.log.isLoggable(level))
            return;
        this.log.log(level, " ");
        // MCD exceptions are expanded into their severity, code and vendor fields; other
        // exceptions log only their message, which may be null.
        if (e instanceof MCDException)
        {
            step = "MCDException";
            openLogBlock(step, level);
            MCDException mcd = (MCDException)e;
            MCDError error = mcd.getError();
            logMCDError(level, error);
        }
        else
        {
            step = e.getClass().getName();
            openLogBlock(step, level);
            this.log.log(level, e.getMessage());
        }
            // The block name passed to closeLogBlock matches the one opened in either branch.
            printStackTraceToLogfile(e, this.log, level);
        closeLogBlock(step, level);
	}


	/**
	 * Static so it can run in the constructor's catch block with any logger.
	 */
	public static void printStackTraceToLogfile(Throwable e, Logger log, Level level)
	{
	    try
	    {
            // print stacktrace to log, line by line
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            PrintStream printStream = new PrintStream(buffer);
            e.printStackTrace(printStream);

            // Splitting on an optional carriage return handles both Windows and Unix line endings,
            // so each stack frame becomes its own log record.
            String[] lines = buffer.toString().split("\\r?\\n");
            for (String line : lines)
                log.log(level, line);
	    }
	    catch (Exception ex)
	    {
	        // Only the failure of rendering is logged; the original throwable is lost in that
	        // case.
	        log.severe("Can not log stack trace " + ex.toString());
	    }
	}

	/**
	 * Get an MCD error as string
	 *
	 * @param severity
	 * @param code
	 * @param codeDesc
	 * @param vendorCode
	 * @param vendorCodeDesc
	 * @return
	 */
	public static String getMCDErrorAsString(int severity, int code, String codeDesc, int vendorCode, String vendorCodeDesc)
	{
		StringBuffer errStr = new StringBuffer();

		// convert severity
            errStr.append(" Severity: ");
            // Known severity codes map to their names and any other value prints "?".
            switch (severity)
            {
                case 2052: errStr.append("eFATAL_ERROR"); break;
                case 2049: errStr.append("eMESSAGE"); break;
                case 2053: errStr.append("eTERMINATE"); break;
                case 2050: errStr.append("eWARNING"); break;
                case 2051: errStr.append("eERROR"); break;
                default : errStr.append("?"); break;
            }

		// Fields are separated by newline and tab, so callers that split on newlines get one field
		// per record with a leading tab.
		errStr.append("\n\tCode: ").
		       append(code).
		       append("\n\tCodeDescription: ").
		       append(codeDesc).
		       append("\n\tVendorCode: ").
		       append(vendorCode).
		       append("\n\tVendorCodeDescription: ").
		       append(vendorCodeDesc);

		return errStr.toString();
	}

	/***
	 * Log an MCDError.
	 */
	public void logMCDError(Level level, MCDError error, String msg)
	{
        // Skipped entirely when the level is filtered, so the MCDError accessors are not called.
        if (!this.log.isLoggable(level))
            return;

        String mcdError = LoggingHelper.getMCDErrorAsString(
                error.getSeverity(),
                error.getCode(),
                error.getCodeDescription(),
                error.getVendorCode(),
                error.getVendorCodeDescription());

        // A null message is treated like an empty one; a non-null message is directly followed by
        // the error text.
        if (msg != null)
            msg = msg.concat(mcdError);
        else
            msg = mcdError;

        // StringTokenizer drops empty tokens, so consecutive newlines produce no blank records.
        StringTokenizer st = new StringTokenizer(msg, "\n");
        while(st.hasMoreTokens())
            this.log.log(level, st.nextToken());
	}

	/***
	 * Log an MCDError.
	 */
	public void logMCDError(Level level, MCDError error)
	{
		// An empty prefix makes the concatenation yield just the formatted error.
		logMCDError(level, error, "");
	}

	public void logServiceResponse(Level level, MCDResult result)
	{
        if (this.log.isLoggable(level))
        {
            try
            {
                this.log.log(level, "Response of service " + result.getServiceShortName());
                // Only the first response in the result is logged; further responses are ignored.
                MCDResponse resp = result.getResponses().getItemByIndex(0);
                String respParam = getResponseParameterAsString(resp, level);
                this.log.log(level, respParam);
            }
            catch (MCDException e)
            {
                // MCD failures are downgraded to a WARNING record instead of propagating.
                this.log.log(Level.WARNING, "unable to extract response content: " + e.getMessage());
            }
        }
	}

	public void logServiceResponse(MCDResponse response)
	{
        if (this.log.isLoggable(Level.FINE))
        {
            // Always uses FINE, and the parameter walk itself writes the individual lines through
            // logParameters.
            String respParam = getResponseParameterAsString(response, Level.FINE);
            this.log.log(Level.FINE, respParam);
        }
	}

	public void logServiceRequest(Level level, MCDRequest mcdRequest)
	{
        if (this.log.isLoggable(level))
        {
            try
            {
                // The service short name is written as its own record before the parameter lines.
                this.log.log(level, mcdRequest.getDbObject().getShortName());
                String requestParams = getRequestParameterAsString(mcdRequest, level);
                this.log.log(level, requestParams);
            }
            catch (MCDException e)
            {
                this.log.log(Level.WARNING, "unable to log request content: " + e.getMessage());
            }
        }
	}

	/**
	 * Get all response parameters of a service as String
	 * @param result
	 * @return
	 */
	public String getResponseParameterAsString(MCDResult result)
	{
        try
        {
			// get response elements
			MCDResponseParameters rp = result.getResponses().getItemByIndex(0).getResponseParameters();
			long count = rp.getCount();
			String s = "";

			for (long x = 0; x < count; x++)
			{
			    // A newline is added before each later parameter once s is non-empty, so
			    // parameters are joined without a trailing separator.
			    if (s.length() != 0)
			        s += "\n";
				MCDResponseParameter p = rp.getItemByIndex(x);
				String paramText = getParametersAsString(p);
                if (paramText != null)
                    s += paramText;
			}
            return s;
        }
        catch (Exception e)
        {
            return "unable to extract response content: " + e.getMessage();
        }
	}


	/**
	 * Log all response parameters of a response at the given level
	 * @param response
	 * @param level
	 * @return
	 */
	public String getResponseParameterAsString(MCDResponse response, Level level)
	{
        // Returns an empty string without touching the response when the level is filtered.
        if (!this.log.isLoggable(level))
            return "";
        try
        {
			// get response elements
			MCDResponseParameters rp = response.getResponseParameters();
			long count = rp.getCount();
			String s = "";

			for (long x = 0; x < count; x++)
			{
                if (s.length() != 0)
                    s += "\n";
                MCDResponseParameter p = rp.getItemByIndex(x);
                // The parameter lines go straight to the log with a single tab indent; s itself
                // only receives separator newlines.
                logParameters(p, "\t", level);
			}
            return s;
        }
        catch (Exception e)
        {
            return "unable to extract response content: " + e.getMessage();
        }
	}

    public String getRequestParameterAsString(MCDRequest mcdRequest, Level level)
    {
        if (!this.log.isLoggable(level))
            return "";
        try
        {
            MCDRequestParameters rp = mcdRequest.getRequestParameters();
            long count = rp.getCount();
            String s = "";

            for (long x = 0; x < count; x++)
            {
                if (s.length() != 0)
                    s += "\n";
                MCDRequestParameter p = rp.getItemByIndex(x);
                // Top-level request parameters start without indentation; nested ones gain one tab
                // per level.
                logRequestParameters(p, "", level);
            }
            return s;
        }
        catch (Exception e)
        {
            return "unable to extract request content: " + e.getMessage();
        }
    }

	/**
	 * Get a mcd parameter as String
	 * @param param
	 * @return
	 */
	public String getParametersAsString(MCDResponseParameter param)
	{
	    String s = "";
	    try
        {
            // A parameter without children yields null here, and count stays 0 so it is treated as
            // a leaf.
            MCDResponseParameters rp = param.getParameters();
            long count = 0;
            if (rp != null)
                count = rp.getCount();
    	    String sn = param.getShortName();
    	    int paramtyp = param.getDbObject().getMCDParameterType();

            // Constants and two parameter type codes contribute nothing, so the method returns an
            // empty string for them.
            if(!param.getDbObject().isConstant() && paramtyp != 28674 && paramtyp != 28678)
    		{
                    if (count > 0)
                    {
                        for (long x = 0; x < count; x++)
                        {
                            // Children are flattened into one string without separators between
                            // them, recursing to any depth.
                            s += getParametersAsString(rp.getItemByIndex(x));
                        }
                        return s;
                    }
                    else
                    {
                        // A leaf renders as "name: value;", for example "Speed: 42;".
                        s += sn + ": " + param.getValue().getValueAsString() + ";";
                    }
    		}
        }
        catch (Exception e)
        {
            // Any text built before the failure is kept and the error text is appended after it.
            s += "unable to extract response content: " + e.getMessage();
        }
        return s;
	}

	/***
	 * Log a request parameter at the given level.
	 */
	private void logRequestParameters(MCDRequestParameter param, String pre, Level level)
	{
	    try
	    {
	        MCDRequestParameters rp = param.getParameters();
            String s = pre;
	        long count = 0;
	        if (rp != null)
	            count = rp.getCount();
	        String sn = param.getShortName();
            int paramtyp = param.getDbObject().getMCDParameterType();

            // Only one parameter type code is excluded here, whereas the response walk excludes
            // two.
            if(!param.getDbObject().isConstant() && paramtyp != 28674)
            {
				if (count > 0)
				{

					// A structured parameter logs its name on its own line, then its children at
					// one more tab of indent.
					this.log.log(level, s + sn);

					for (long x = 0; x < count; x++)
					{
						logRequestParameters(rp.getItemByIndex(x), pre + "\t", level);
					}
				}
				else
				{
					this.log.log(level, s + sn + ": " + param.getValue().getValueAsString());
				}
            }
	    }
        catch (Exception e)
        {
            // A failure stops only this subtree; sibling parameters are still processed by the
            // caller's loop.
            this.log.warning("unable to extract request content: " + e.getMessage());
        }
	}

    /***
     * Log a response parameter at the given level.
     */
    private void logParameters(MCDResponseParameter param, String pre, Level level)
    {
        try
        {
            MCDResponseParameters rp = param.getParameters();

            long count = 0;
            if (rp != null)
                count = rp.getCount();
            String sn = param.getShortName();
            int paramtyp = param.getDbObject().getMCDParameterType();

            if(!param.getDbObject().isConstant() && 
               paramtyp != 28674 && 
               paramtyp != 28678)
            {
                // Parameters with children log a header line and recurse; leaves log "name: value"
                // at the current indent.
                if (count > 0)
                {
                    this.log.log(level, pre + sn);

                    for (long x = 0; x < count; x++)
                    {
                        logParameters(rp.getItemByIndex(x), pre + "\t", level);
                    }
                }
                else
                {
                    String value = "";
                    try 
                    {
                        // For a parameter flagged with an error, the vendor description and the
                        // short label of the first scale constraint replace the value.
                        if (!param.hasError())
                        {
                            value = param.getValue().getValueAsString();
                        }
                        else
                        {
                            value = param.getError().getVendorCodeDescription()
                                    + " RangeInfo: "
                                    +  param.getDbObject().getInternalConstraint().getScaleConstraints().getItemByIndex(0).getShortLabel();
                        }
                    }
                    catch (Exception e) 
                    {
                        // Any failure while reading the value or the range info still yields one
                        // line for the parameter.
                        value = "no value available";
                    }
                    this.log.log(level, pre + sn + ": " + value);
                }

                    
                
            }
        }
        catch (Exception e)
        {
            this.log.warning("unable to extract response content: " + e.getMessage());
        }
    }

	/**
	 * Get positive response as string
	 * 
	 * @param mcdResult the result
	 * @return
	 */
    public static final String getResponsePdu(MCDResult mcdResult)
	{
        try
        {
            // The response count is checked first, so an empty result never reaches
            // getItemByIndex.
            if (mcdResult.getResponses().getCount() == 0)
        	{
        		return "[Response empty!]";
        	}
        	else
        	{
                // The raw response message is wrapped in brackets, for example "[62 F1 90]".
                return "[" + mcdResult.getResponses().getItemByIndex(0).getResponseMessage().getValueAsString() + "]";
        	}
        }
        catch (MCDException e)
        {
            return "[Error retrieving response - " + e.getMessage() + "]";
        }
	}

    /***
     * Log the response contained in an MCDResult as positive or negative response.
     * 
     * @param link the current link
     * @param result the result
     * @param level the level for logging Rx
     * @param duration the rx time
     */
	public final void logRx(MCDLogicalLink link, MCDResult result, Level level, long duration)
	{
		try
		{
		    String serviceShortName = result.getServiceShortName();
		    MCDResponses mcdResponses = result.getResponses();

			// A result without responses is always logged at INFO, regardless of the level
			// argument.
			if(mcdResponses.getCount() == 0)
			{
				
			    this.log.info("\tNo response for service " + serviceShortName + " available!");
			}
			else
			{
				MCDResponse resp = result.getResponses().getItemByIndex(0);
                final byte[] responseMsg = resp.getResponseMessage().getBytefield();
                // A first byte of 0x7F is treated as a negative response, and the byte at index 2
                // is passed to NegResponseResolver as the code to describe; an empty byte field
                // throws and is logged by logException.
                if (responseMsg[0] == 0x7F)
				{
					final String st = "\tNegative Response from ECU [" + resp.getResponseMessage().getValueAsString() +
                            "] (" + NegResponseResolver.getNrcDescription(link, responseMsg[2]) + ")";
                    this.log.log(level, st);
				}
				else
				{
	                // Only positive responses include the duration value in milliseconds.
	                this.log.log(level, "\tPositive Response from ECU " + getResponsePdu(result) + " (" + duration + " ms)");
				}
			}
		}
        catch (Exception e)
        {
            // Any failure, including a short negative response, is logged at the same level as the
            // message.
            logException(level, e);
        }
	}

	public final void logTx(MCDRequest req, Level level)
	{
	    // The loggable check avoids reading the PDU when the record would be discarded.
	    if (!log.isLoggable(level))
	    {
	        return;
	    }
		try
		{
			byte[] pdu = req.getPDU().getBytefield();

			if (loggingBuilder == null)
			{
				// The capacity is pdu.length * 3 + 100; for example, an 8-byte PDU reserves 124
				// characters.
				loggingBuilder = new StringBuilder(pdu.length * 3 + 100);
			}
			else
			{
				// Clearing and reserving capacity lets the same builder serve successive calls
				// without reallocation.
				loggingBuilder.setLength(0);
				loggingBuilder.ensureCapacity(pdu.length * 3 + 100);
			}
			loggingBuilder.append(req.getDbObject().getShortName());
			loggingBuilder.append(" ");
			// Converter appends the hex text of the PDU to the builder, after the service short
			// name and a space.
			Converter.getByteArrayAsStringBuilder(pdu, loggingBuilder);
			log.log(level, loggingBuilder.toString());
		}
		catch (Exception e)
		{
			// A failure is logged at the requested level rather than as a warning.
			log.log(level, "Could not log Tx message --> " + e.toString());
		}
	}

    public void openLogBlock(String name, Level level)
    {
        // With the counter enabled, the depth before incrementing is printed; for example, the
        // first block prints ">>>>> X { 0".
        if (this.useBlockCounter)
            log.log(level, ">>>>> " + name + " { " + this.blockCounter);
        else
            log.log(level, ">>>>> " + name + " {");
        this.blockCounter++;
    }

    public void closeLogBlock(String name, Level level)
    {
        // Decrementing first makes the closing marker show the same depth as its opening one, for
        // example "} 0 X".
        this.blockCounter--;
        if (this.useBlockCounter)
            log.log(level, "} " + this.blockCounter + " " + name);
        else
            log.log(level, "}");
    }

    public void closeLogBlock(Level level)
    {
        // Closes with an empty name, which only matters when useBlockCounter is set.
        closeLogBlock("", level);
    }

    public static File getLogPath()
    {
        // Returns null when the environment variable is unset, matching the constructor's
        // condition for loading the configuration.
        String logCfgPath = System.getenv(LOG_CONFIG_PATH);
        if (logCfgPath == null)
            return null;

        File f = null;
        try
        {
            File config = new File(logCfgPath + File.separator + File.separator + LOG_CONFIG_NAME);
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(config))
            {
                p.load(in);
            }
            String pattern = p.getProperty("java.util.logging.FileHandler.pattern");
            // This is the raw pattern without the logger name suffix the constructor appends.
            f = new File(pattern);
        }
        catch (Exception e)
        {
        }
        return f;
    }

	/**
	 *
	 * @param mcdLink
	 * @return
	 */
    public String logSdgValues(MCDLogicalLink mcdLink)
	{

        MCDDbSpecialDataElement dbSdElement = null;

	    String sdValue = null;

	    try
	    {
	        // Only the first special data group of the link's location is read.
	        MCDDbSpecialDataGroup sdgs = mcdLink.getDbObject().getDbLocation().getDbSDGs().getItemByIndex(0);
			long sdgsCount = sdgs.getCount();

			String si, content;
			for (int i = 0; i < sdgsCount;i++)
			{
				dbSdElement = (MCDDbSpecialDataElement)sdgs.getItemByIndex(i);
			    content = dbSdElement.getContent();
			    si = dbSdElement.getSemanticInformation();

			    // Each element is logged at FINEST as "semantic = content".
			    this.log.finest( si + " = " + content);
			}
	    }
        catch (MCDException e)
        {
            // An MCD failure part-way through keeps the lines already logged and adds a WARNING
            // block.
            logException(Level.WARNING, e);
        }

		return sdValue;
	}

	/**
	 * Resolves an enum value to its name via the DTS system, falling back
	 * to the number itself.
	 *
	 * @param enumValue
	 * @return
	 */
	public static String getStringFromEnum(int enumValue)
	{
	    String strValue;

	    try
	    {
	        // A new DtsSystemImpl is created on each call.
	        DtsSystem system = new DtsSystemImpl();
			strValue = system.getStringFromEnum(enumValue);
		}
		catch (MCDException e)
		{
			// If the lookup throws, the decimal number is returned instead, for example "2051".
			strValue = Integer.toString(enumValue);
		}
		return strValue;
	}
}
