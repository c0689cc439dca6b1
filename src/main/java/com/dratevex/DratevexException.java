/*
 * Carries an SDK error code with a detail message, and maps an HTTP status plus a server error
 * string onto those codes. getErrorCodeForStatusResponse yields OK, DRATEVEX_TIMEOUT, codes 2 to
 * 10, or -1; ToyxData throws codes 13 to 16.
 */
package com.dratevex;

import java.io.Serializable;

import org.apache.http.HttpStatus;

public class DratevexException extends Exception implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final int OK = 0;
	//CUSTOM ERRORS
	public static final int SERVER_ERROR = 1;
	
	//TOYX ERROR CODES
	public static final int AUTHENTICATION_FAILURE = 2;
	public static final int TOYX_NOT_FOUND = 3;
	public static final int INVALID_TOYX_ID = 4;
	public static final int INVALID_API_KEY = 5;
	public static final int MODEL_NOT_AVAILABLE = 6;
	public static final int UNMODIFICABLE_ATTR_UPDATE = 7;
	public static final int MAX_REQ_PER_TOYX = 8;
	public static final int NO_DEVICE_SESSION = 9;
	public static final int MAX_DEVICES_PER_TOYX = 10;
	
	//DRATEVEX CUSTOM ERRORS
	public static final int DRATEVEX_TIMEOUT = 11;
	public static final int DRATEVEX_NETWORK_ERROR = 12;
	public static final int DRATEVEX_PARSER_ERROR = 13;
	public static final int DRATEVEX_NO_DATA_AVAILABLE = 14;
	public static final int DRATEVEX_ATTR_NOT_FOUND = 15;
	public static final int DRATEVEX_ATTR_CAST_ERROR = 16;
	
	
	/**
	 * -1 means no code has been assigned; the only constructor always overwrites it.
	 */
	int code = -1;
	String detailMessage = null;
	Throwable throwable = null;
	
	/**
	 * throwable must be non-null because its message is copied into detailMessage at once; that
	 * copy is what getDetailMessage returns until setDetailMessage replaces it.
	 */
	public DratevexException(int code, Throwable throwable){
		this.code = code;
		this.throwable = throwable;
		this.detailMessage = throwable.getMessage();
	}
	
	public String getDetailMessage() {
		return detailMessage;
	}
	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;
	}
	public int getCode() {
		return code;
	}

	/**
	 * Checks the status first, then the server string ignoring case: 403 with "invalid_api_key"
	 * gives 5, 400 gives 7 whatever the string, and an unmatched pair such as 404 with
	 * "TOYX_GONE", or a 500, gives -1. code must be non-null for status -1, 403 and 404, since
	 * those paths call compareToIgnoreCase on it.
	 */
	public static int getErrorCodeForStatusResponse(int status, String code){
		int toyxErrorCode = -1;
		if(status == HttpStatus.SC_OK) return OK;
		// -1 marks a request that got no HTTP status; only a socket timeout is mapped, and any
		// other string falls through the switch to -1.
		if(status == -1 && code.compareToIgnoreCase("SocketTimeoutException")==0) return DRATEVEX_TIMEOUT;
		
		switch (status) {
		case HttpStatus.SC_BAD_REQUEST:
			toyxErrorCode = UNMODIFICABLE_ATTR_UPDATE;
			break;
		case HttpStatus.SC_FORBIDDEN:
			if(code.compareToIgnoreCase("AUTHENTICATION_FAILURE")==0) toyxErrorCode = AUTHENTICATION_FAILURE;
			if(code.compareToIgnoreCase("INVALID_API_KEY")==0) toyxErrorCode = INVALID_API_KEY;
			if(code.compareToIgnoreCase("MODEL_NOT_AVAILABLE")==0) toyxErrorCode = MODEL_NOT_AVAILABLE;
			if(code.compareToIgnoreCase("MAX_REQ_PER_TOYX")==0) toyxErrorCode = MAX_REQ_PER_TOYX;
			if(code.compareToIgnoreCase("NO_DEVICE_SESSION")==0) toyxErrorCode = NO_DEVICE_SESSION;
			if(code.compareToIgnoreCase("MAX_DEVICES_PER_TOYX")==0) toyxErrorCode = MAX_DEVICES_PER_TOYX;
			break;
		case HttpStatus.SC_NOT_FOUND:
			if(code.compareToIgnoreCase("TOYX_NOT_FOUND")==0) toyxErrorCode = TOYX_NOT_FOUND;
			if(code.compareToIgnoreCase("INVALID_TOYX_ID")==0) toyxErrorCode = INVALID_TOYX_ID;
			break;
		}
		return toyxErrorCode;
	}
	
}
