/*
 * Checks how getErrorCodeForStatusResponse turns an HTTP status and a response's code text into
 * the SDK's error constants. Status 200 gives OK whatever the text. Status -1 carries an exception
 * name for a request that got no response. Status 400 gives the attribute update error for any
 * text, while 403 and 404 are told apart by their text.
 */
package com.dratevex;

import static com.dratevex.DratevexException.getErrorCodeForStatusResponse;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DratevexExceptionTest {

	@Test
	public void statusAndCodeMapToTheSdksErrorCodes() {
		assertEquals(DratevexException.OK, getErrorCodeForStatusResponse(200, null));
		assertEquals(DratevexException.DRATEVEX_TIMEOUT, getErrorCodeForStatusResponse(-1, "SocketTimeoutException"));
		// Of the exception names, only a timeout has its own constant; a failed connection gives
		// -1.
		assertEquals(-1, getErrorCodeForStatusResponse(-1, "ConnectException"));
		assertEquals(DratevexException.UNMODIFICABLE_ATTR_UPDATE, getErrorCodeForStatusResponse(400, "ANY"));
		assertEquals(DratevexException.AUTHENTICATION_FAILURE, getErrorCodeForStatusResponse(403, "AUTHENTICATION_FAILURE"));
		assertEquals(DratevexException.INVALID_API_KEY, getErrorCodeForStatusResponse(403, "invalid_api_key"));
		assertEquals(DratevexException.MODEL_NOT_AVAILABLE, getErrorCodeForStatusResponse(403, "MODEL_NOT_AVAILABLE"));
		assertEquals(DratevexException.MAX_REQ_PER_TOYX, getErrorCodeForStatusResponse(403, "MAX_REQ_PER_TOYX"));
		assertEquals(DratevexException.NO_DEVICE_SESSION, getErrorCodeForStatusResponse(403, "NO_DEVICE_SESSION"));
		assertEquals(DratevexException.MAX_DEVICES_PER_TOYX, getErrorCodeForStatusResponse(403, "MAX_DEVICES_PER_TOYX"));
		assertEquals(DratevexException.TOYX_NOT_FOUND, getErrorCodeForStatusResponse(404, "TOYX_NOT_FOUND"));
		assertEquals(DratevexException.INVALID_TOYX_ID, getErrorCodeForStatusResponse(404, "INVALID_TOYX_ID"));
		// UNKNOWN under 403, 404 and 500 gives -1 each time, so an unlisted code text or status
		// falls to no SDK constant rather than to a default error.
		assertEquals(-1, getErrorCodeForStatusResponse(403, "UNKNOWN"));
		assertEquals(-1, getErrorCodeForStatusResponse(404, "UNKNOWN"));
		assertEquals(-1, getErrorCodeForStatusResponse(500, "UNKNOWN"));
	}
}
