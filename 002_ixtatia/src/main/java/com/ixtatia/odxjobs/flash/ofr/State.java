package com.ixtatia.odxjobs.flash.ofr;

import java.util.logging.Logger;

/**
 * state main class
 * stores the current domain and publishes state messages via the "Status" logger
 */
public class State {
	static String Domain = "none";
	static Logger logger = null;

	public static void setDomain(String domain) {
		Domain = domain;
	}

	static void setupLogger() {
		if (logger == null)
			logger = Logger.getLogger("Status");
	}

	public static void setState ( String state, int progress)
	{
		// Domain "PostOfr", state "StartOfrJob" and progress 40 give
		// "@Status=PostOfr;State=StartOfrJob;Progress=40".
		String message = "@Status=" + Domain + ";" + "State=" + state;
		// -1 means no progress part is added.
		if (progress != -1)
			message = message + ";" + "Progress=" + progress;
		
		if (logger == null)
		{
			setupLogger();
		}
		logger.info(message);
	}
	
	public static void setState (String state)
	{
		setState(state, -1);
	}
	
							   

}
