/*
 * Formats java.util.logging records as tab-separated lines. Each line holds the milliseconds since
 * the formatter was created, the milliseconds since the previous record, a marker letter from A to
 * Z, the level, the logger name and the message. getHead and getTail frame the output with start
 * and end lines that show the date. An optional regular expression makes format throw an Error
 * when a formatted line matches it.
 */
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

public class JobTextFormatter extends Formatter {

	private final DecimalFormat df = new DecimalFormat("00000000");

	private final DecimalFormat deltaDf = new DecimalFormat("000000");

	private static final char SEP = '\t';
	private static final char NEW_LINE = '\n';

	private final long startTime = System.currentTimeMillis();

	private String logid = null;

	private StringBuilder sb = new StringBuilder(3000);

	/**
	 * Seeded with startTime by every constructor, so it always holds the previous record's time
	 * when a delta is computed.
	 */
	private Queue<Long> timeQueue = new ArrayDeque<Long>();

	private boolean useNewLine = true;

	private Matcher logBreakerRegx = null;

	public void setLogBreakerRegx(String regx) {
		// Patterns of two characters or fewer turn the check off; a null argument throws
		// NullPointerException.
		if (regx.length() > 2) {
			logBreakerRegx = Pattern.compile(regx).matcher("");
		} else {
			logBreakerRegx = null;
		}
	}

	public JobTextFormatter() {
		timeQueue.add(startTime);
	}

	public JobTextFormatter(String logid) {
		this();
		this.logid = logid;
	}

	public JobTextFormatter(boolean useNewLine) {
		this.useNewLine = useNewLine;
		timeQueue.add(startTime);
	}

	private int counter = 'A';

	public String format(LogRecord rec) {
		try {
			String msg = rec.getMessage();
			if (msg == null) {
				msg = "message is null";
			}
			sb.setLength(0);
			sb.ensureCapacity(msg.length() + 200);
			// getTimeStamp must run before getDeltaTimeStamp, because it enqueues the current time
			// and the delta then polls the previous time. With a start of 1000 and records at 1250
			// and 1300, the lines show 00000250/000250 and then 00000300/000050.
			sb.append(getTimeStamp(rec.getMillis()));// 8
			sb.append(SEP);
			sb.append(getDeltaTimeStamp(rec.getMillis()));// 6
			sb.append(SEP);
			// marker letter cycling from 'A' to 'Z'
			sb.append((char) counter++);
			if (counter == 'Z' + 1) {
				counter = 'A';
			}
			sb.append(SEP);
			sb.append(rec.getLevel().getName());
			sb.append(SEP);
			sb.append(rec.getLoggerName());
			sb.append(SEP);

			// The buffer's capacity is at least msg.length() + 200 here, so only a prefix that
			// still fits in that capacity is appended.
			if (sb.length() + msg.length() > sb.capacity()) {
				msg = msg.substring(0, sb.capacity() - sb.length());
			}
			sb.append(msg);

			if (logBreakerRegx != null
					&& logBreakerRegx.reset(sb.toString()).find()) {
				// The matcher is cleared first so the Error fires only once, and Error is not
				// caught by the catch (Exception) below, so it reaches the caller.
				logBreakerRegx = null;
				throw new Error("Logbreaker activated with: " + sb.toString());
			}
			if (useNewLine) {
				sb.append(NEW_LINE);
			}
			return sb.toString();
		} catch (Exception e) {
			return "logerror:" + e.getMessage();
		}

	}

	private String getTimeStamp(long time) {
		try {
			timeQueue.add(time);
			return df.format(time - startTime);
		} catch (Exception e) {
			// On failure, the pattern is widened by one more digit and the formatting is retried.
			df.applyPattern(df.toPattern().concat("0"));
			return getTimeStamp(time);
		}
	}

	private String getDeltaTimeStamp(long time) {
		try {
			return deltaDf.format(time - timeQueue.poll());
		} catch (Exception e) {
			deltaDf.applyPattern(deltaDf.toPattern().concat("0"));
			return getDeltaTimeStamp(time);
		}
	}

	public String getHead(Handler h) {
		String head = "startTime: " + calcDate();
		head += "\tuser: " + System.getProperty("user.name");
		// logid stays null unless the String constructor was used, so "null" is printed in that
		// case.
		head += "\t logId: " + logid;
		if (useNewLine) {
			head += NEW_LINE;
		}
		return head;
	}

	public String getTail(Handler h) {
		String tail = "endTime: " + calcDate();
		if (useNewLine) {
			tail += NEW_LINE;
		}
		return tail;
	}
	
	private String calcDate() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm");
		Date resultdate = new Date();
		
		return dateFormat.format(resultdate);
	}

}
