package com.dratevex.api;

import com.dratevex.DratevexException;
import com.dratevex.callback.CreateSessionCallback;
import com.dratevex.callback.ToyxErrorCallback;
import com.dratevex.request.HttpRequest;
import com.dratevex.request.RequestTask;

/**
 * The backend API for creating a session with the cloud.
 * 
 */
public class Session extends ApiBase {

	/**
	 * Posts an empty session body for the toyx with the given id; the callback gets only the
	 * exception, null on success, and never the response text.
	 */
	public static void createSession(String toyxId, final CreateSessionCallback callback) {
		// RequestTask takes baseUrl, body, request type, toyx id and callback, in that exact
		// order.
		new RequestTask().execute(baseUrl, "", sessionType, toyxId, new ToyxErrorCallback() {
			@Override
			public void onError(String result, DratevexException e) {
				callback.onCreateSession(e);
			}
		});
	}
	
	/**
	 * Throws on network, timeout, parse or non-2xx errors and discards the response body.
	 */
	public static void createSession(String toyxId) throws DratevexException {
		new HttpRequest().execute(baseUrl, "", sessionType, toyxId);
	}

}
