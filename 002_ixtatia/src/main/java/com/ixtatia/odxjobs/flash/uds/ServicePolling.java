/*
 * Reads the ECU's active diagnostic session with the ActiveDiagnosticInformation_Read service and
 * repeats this until the session equals the requested id or the time budget runs out. A fixed 3100
 * ms wait comes before polling and does not count against the timeout. getSession returns negative
 * codes on failure, so a failure never equals a session byte in the range 0–255. delay sleeps in
 * one-second steps with logging and ignores interrupts.
 */
package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDException;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.ComObject;
import com.ixtatia.odxjobs.common.SymbolicService;
import com.ixtatia.odxjobs.exception.JobException;

import java.util.logging.Logger;

/**
 * polls the active diagnostic session of the ECU until it matches the expected session or the timeout expires.
 *
 */
public class ServicePolling
{
	public ComObject c;
	public int sessionId,timeoutg;
	Logger logger;
	final int pollInterval=400;
	final int pollWaitStart=3100;
	public String serviceQualifier;
	public boolean noWorkaround=true;
	SymbolicService symbolicService;
	public ServicePolling (Logger logger,ComObject c)
	{
		this.c=c;
		this.logger=logger;
	}
	
	/**
	 * Returns -4 for a null result, -1 for a JobException, -5 for any other execution error, -2 if
	 * reading the response fails, -3 if the response is shorter than 7 bytes, and otherwise byte
	 * index 6 as 0–255.
	 */
	private int getSession()
	{
		MCDResult result=null;
		try
		{
			result=c.executeService("ActiveDiagnosticInformation_Read");
			if (result==null) return -4;
		} catch (JobException e)
		{
			return -1;
		} catch (Exception e)
		{
			return -5;
		}
		byte[] resultPdu;
		try
		{
			resultPdu=result.getResponses().getItemByIndex(0).getResponseMessage().getBytefield();
			if (resultPdu==null || resultPdu.length<7) return -3;
		} catch (MCDException e)
		{
			return -2;
		}
		return resultPdu[6]&0xff;
	}
	
	public boolean waitAvailability(int timeoutSeconds,int sessionId)
	{
		this.sessionId=sessionId;
		// Stores the target session for the polling loop and converts seconds to milliseconds.
		return waitAvailability(timeoutSeconds*1000);
	}
	
	/** 
	 * delay for fixed time instead of polling
	 */
	void delay(long milli)
	{
		// Example: 2500 ms gives two logged one-second sleeps followed by a 500 ms sleep.
		if (milli>=1000)
		{
			int seconds=(int)(milli/1000);
			int remainderMs=(int)(milli%1000);
			for (int i=0;i<seconds;i++)
			{
				logger.info("Waiting "+i+" of "+seconds+" s");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			try {
				Thread.sleep(remainderMs);
				logger.info("Waiting2 for "+milli+"ms");
			} catch (InterruptedException e) {
			}
			return;
		} else
		{
			try {
				Thread.sleep(milli);
				logger.info("Waiting1 for "+milli+"ms");
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * do polling instead of fixed delay
	 * @param timeoutMilli
	 * @return true if the expected session was detected before the timeout
	 */
	public boolean waitAvailability(int timeoutMilli)
	{
		logger.info("wait for "+pollWaitStart+" ms for PDU api to get internal state ready");
		delay(pollWaitStart); // wait for PduAPI ready
		logger.info("Start waiting for ECU availabilty in session "+this.sessionId+" for max. of "+timeoutMilli+"ms");
		while (timeoutMilli>0)
		{
			long looptime=System.currentTimeMillis();
			int activeSession=getSession();
			logger.finest("detected Session:"+activeSession);
			if (activeSession==sessionId)
			{
				logger.info("Session change successful");
				return true;
			}
			looptime=System.currentTimeMillis()-looptime;
			// Each poll charges at least pollInterval against the budget; a 100 ms query sleeps
			// 300 ms and costs 400, while a 600 ms query costs 600.
			if (looptime<pollInterval)
			{
				delay(pollInterval-looptime);
				looptime=pollInterval;
			}
			timeoutMilli-=looptime;
			logger.info("no connection... waiting and retry "+timeoutMilli);
		}
		return false;
	}
}
