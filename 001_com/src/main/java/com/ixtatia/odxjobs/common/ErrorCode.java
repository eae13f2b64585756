/*
 * Pairs an integer error code with its message. JobNrc(ErrorCode) copies both into a job NRC.
 */
package com.ixtatia.odxjobs.common;

/**
 * Detailed Error Code
 * 
 * 
 */
public final class ErrorCode {

	public int internalErrorCode;
	private String message;

	public ErrorCode(int code, String message) {
		this.internalErrorCode = code;
		this.message = message;
	}

	public int getCode() {
		return internalErrorCode;
	}

	public String getMessage() {
		return message;
	}
}
