package com.ixtatia.odxjobs.common.logging;

import asam.d.MCDJob;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The {@link JobInfoHandler} is a {@link Handler} for the used logger.
 * Every loggable message will be published by this Handler; messages
 * with a level other than {@link Level#INFO INFO} are prefixed with the
 * level name. The {@link JobInfoHandler} will create a String out of the
 * {@link LogRecord} and will publish this String via
 * jobApi.setJobInfo(link, job, theMessageString).
 */
public class JobInfoHandler extends Handler {

	private MCDJob apiJobObject;
	private MCDLogicalLink mcdLink;
	private MCDJobApi jobApi;
	/**
	 * Set in the constructor and cleared only by close(), after which publish drops every record.
	 */
	private boolean active = false;

	/**
	 * The Constructor.<br><br>
	 * @param apiJobObject
	 * The Reference to the Actual {@link MCDJob}-Object.
	 * @param mcdLink
         * The Reference to the APIs {@link MCDLogicalLink}-Object.
	 * @param jobApi
         * The Reference to the APIs {@link MCDJobApi}-Object.
	 */
	public JobInfoHandler(MCDJob apiJobObject, MCDLogicalLink mcdLink, MCDJobApi jobApi) {
		this.apiJobObject = apiJobObject;
		this.mcdLink = mcdLink;
		this.jobApi = jobApi;
		this.active = true;
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	 */
	@Override
	public void publish(LogRecord record) {
		// The raw message is sent without this handler's Formatter, so parameters such as {0} are
		// not substituted.
		if (!isLoggable(record))
			return;
		// send it 
		try {
			if (active) {
				String msg = "";
				// A WARNING record is sent as "WARNING text"; an INFO record is sent as the text
				// alone.
				if (!record.getLevel().equals(Level.INFO))
					msg += record.getLevel().getName() + " ";
				msg += record.getMessage();
				jobApi.setJobInfo(mcdLink, apiJobObject, msg);
			}
		} catch (Exception e) {
			// Any failure of setJobInfo is printed here, so logging never throws into the job.
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#close()
	 */
	@Override
	public void close() throws SecurityException {
		active = false;
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Handler#flush()
	 */
	@Override
	public void flush() {
	}

}
