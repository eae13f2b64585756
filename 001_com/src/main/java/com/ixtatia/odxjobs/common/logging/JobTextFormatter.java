package com.ixtatia.odxjobs.common.logging;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Queue;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The {@link JobTextFormatter} is a {@link Formatter} for the used logger.
 * It provides a formatting of a logger {@link LogRecord} in the following order:
 * <ul>
 * <li>TimeStamp of the {@link LogRecord}.
 * <li>Delta TimeStamp of the {@link LogRecord}.
 * <li>Next char of the alphabet, cycling from 'A' to 'Z'.
 * <li>Severity of the {@link LogRecord}.
 * <li>Logger name of the {@link LogRecord}.
 * <li>{@link LogRecord} message.
 * </ul>
 */
public class JobTextFormatter extends Formatter 
{
	/**
	 * DecimalFormat for the timestamp
	 */
	private final DecimalFormat df = new DecimalFormat("00000000");
	
	/**
	 * DecimalFormat for timestamp delta
	 */
	private final DecimalFormat deltaDf = new DecimalFormat("000000");
	
	/**
	 * Field separator.
	 */
	private static final char SEP = '\t';

	/**
	 * Newline (end of entry) character.
	 */
	private static final char NEW_LINE = '\n';
	
	/**
	 * Creation time of this formatter.
	 */
	private final long startTime;
	
	/**
	 * For additional ambligous logid in logger head
	 */
	private String logid = null;
	
	/**
	 * Buffer of the format string.
	 */
	private StringBuilder sb = new StringBuilder(3000);
	
	/**
	 * Queue Arraydeque with all timestamp
	 */
	private Queue<Long> timeQueue; 
	
	/**
	 * true, if new line characters should be appended
	 */
	private boolean useNewLine = true;
	
	/**
	 * If this regex matches a logrecord, 
	 * an Error with the log entry will be thrown
	 */
	private Matcher logBreakerRegx = null;
	
	/**
	 * Set the regex for the debugging at runtime
	 * 
	 * @param logBreakerRegx the regex for the debugging
	 */
	public void setLogBreakerRegx(String logBreakerRegx) {
		// An invalid regex makes Pattern.compile throw, and the previous breaker stays in place.
		this.logBreakerRegx = Pattern.compile(logBreakerRegx).matcher("");
	}
	
	/** 
	 * Char in the logfile of the next entry
	 */
	private int counter = 0x41;
	
	/**
	 * Constructor, which initialize all fields that depends on the time
	 */
	public JobTextFormatter() {
		// The queue is seeded with startTime so the first delta is measured from creation.
		startTime = System.currentTimeMillis();
		timeQueue = new ArrayDeque<Long>();
		timeQueue.add(startTime);
	}
	
	public JobTextFormatter(String logid) {
		this();
		this.logid = logid;
	}
	
	/**
	 * Constructor like {@link #JobTextFormatter()}, but you can indicate, 
	 * that it's not necessary to use new line characters 
	 * 
	 * @param useNewLine <code>false</code>, if it should not use new line characters
	 */
	public JobTextFormatter(boolean useNewLine) {
		// Repeats the no-argument setup without chaining to it, so logid stays null.
		startTime = System.currentTimeMillis();
		timeQueue = new ArrayDeque<Long>();
		timeQueue.add(startTime);
		this.useNewLine = useNewLine;
	}

	@Override
	public String format(LogRecord rec) {
		String msg = "";
		try { 
			msg = rec.getMessage();
			if (msg == null)
				msg = "message is null";
			// performance tweaks
			sb.setLength(0);
			sb.ensureCapacity(msg.length()+200);
			sb.append(getTimeStamp(rec.getMillis()));
			sb.append(SEP);
			sb.append(getDeltaTimeStamp(rec.getMillis()));
			sb.append(SEP);
			// Cycles 'A' (0x41) to 'Z' (0x5A); at 0x5B it wraps back to 'A'.
			sb.append((char)counter++);
			if(counter == 0x5B) counter = 0x41;
			sb.append(SEP);
			sb.append(rec.getLevel().getName());
			sb.append(SEP);
			sb.append(rec.getLoggerName());
			sb.append(SEP);
			// The message is cut so the line fits the current capacity. After ensureCapacity there
			// are at least 200 free chars, so only a prefix longer than that cuts it.
			if((sb.length() + msg.length()) > sb.capacity()) {
				msg = msg.substring( 0, (sb.capacity() - sb.length()));
			}
			sb.append(msg);
			
			// analyse the log for breaker entry
			if(logBreakerRegx != null) {
				// matches() needs the whole line, without the newline, to match. The breaker is
				// cleared first so it fires once, and Error is not caught by the Exception handler
				// below.
				if(logBreakerRegx.reset(sb.toString()).matches()) {
					logBreakerRegx = null;
					throw new Error("Logbreaker activated with: " + sb.toString());
				}
					
			}
			
			if(useNewLine)
				sb.append(NEW_LINE);
			return sb.toString();
		} catch (Exception e) {
			return "logerror:" + e.getMessage();
		} 
	}

	/**
	 * Calculates the TimeStamp from the startTime.
	 * @param time
	 * The Time from the LogRecord.
	 * @return
	 * The calculated TimeStamp.
	 */
	private String getTimeStamp(long time) {
		try {
			// Each record's time is queued here and the previous one is polled in
			// getDeltaTimeStamp, so both must run once per record. Example: start 0, records at
			// 1234 and 1284 give "00001234 001234" and then "00001284 000050".
			timeQueue.add(time);
			return df.format(time-this.startTime);
		} catch (Exception e) {
			// pattern is to short
			// add one 0
			df.applyPattern(df.toPattern().concat("0"));
	
		}
		return getTimeStamp(time);

	}
	
	/**
	 * Calculates the TimeStamp relative to the previous entry.
	 * @param time
	 * The Time from the LogRecord.
	 * @return
	 * The calculated delta TimeStamp.
	 */
	private String getDeltaTimeStamp(long time) {
		try {
			return deltaDf.format(time-timeQueue.poll());
		} catch (Exception e) {
			// pattern is to short
			// add one 0
			deltaDf.applyPattern(deltaDf.toPattern().concat("0"));
	
		}
		return getDeltaTimeStamp(time);

	}

	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#getHead(java.util.logging.Handler)
	 */
	@Override 
	public String getHead( Handler h ) {
		String head = "startTime: " + calcDate();
		head += SEP + "user: " + System.getProperty("user.name");
		// A formatter built without a logid prints "null" here.
		head += SEP + " logId: " + logid;
		if(useNewLine)
			head += NEW_LINE;
		return head;
	}

	/* (non-Javadoc)
	 * @see java.util.logging.Formatter#getTail(java.util.logging.Handler)
	 */
	@Override
	public String getTail( Handler h ) {
		String tail = "endTime: " + calcDate();
		if(useNewLine)
			tail += NEW_LINE;
		return tail;
	}
	
	private String calcDate() {
		 // Uses the default locale and time zone, for example "Mar 05,2024 14:07".
		 SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
	     Date resultdate = new Date();
	     return dateFormat.format(resultdate);
	}
}
