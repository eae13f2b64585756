/*
 * Turns a semicolon-separated debug string such as "enableResume=false;enableUpdateCleanup=false"
 * into Properties entries, so callers read each flag with getProperty and a default.
 */
package com.ixtatia.odxjobs.debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class DebugString extends Properties {
	private static final long serialVersionUID = 1L;
	public String debugString;
	Logger logger = Logger.getLogger(getClass().getSimpleName());

	public DebugString(String dbgstring) throws IOException {
		this.debugString = dbgstring;
		// Each semicolon becomes a line break, so load treats every key=value pair as its own
		// line.
		this.debugString = debugString.replaceAll(";", "\r\n");
		// Blanks are removed everywhere, also inside values, so "a = b c" loads as key a with
		// value bc.
		this.debugString = debugString.replaceAll(" ", "");
		this.debugString = debugString.replaceAll("\t", "");
		logger.info("setting debugstring:" + this.debugString);
		ByteArrayInputStream bais = new ByteArrayInputStream(this.debugString.getBytes());
		super.load( bais);
		bais.close();
	}

	public static void main(String[] args) throws IOException {
		DebugString o = new DebugString("enableResume=false;enableUpdateCleanup=false");
		System.out.println(o.getProperty("enableUpdateCleanup", "true"));
	}

}
