/*
 * Fetches a toyx's attributes with a GET to its attributes endpoint and parses the body into the
 * passed toyx with fromAttributeJson. The asynchronous path hands that same toyx to the callback,
 * and the synchronous path returns it.
 */
package com.dratevex.api;

import com.dratevex.DratevexException;
import com.dratevex.callback.GetCallback;
import com.dratevex.callback.ToyxErrorCallback;
import com.dratevex.entity.Toyx;
import com.dratevex.request.HttpRequest;
import com.dratevex.request.RequestTask;

/**
 * The backend API for getting attributes from the cloud.
 * 
 */
public class ToyxAttributes extends ApiBase {

	public static void fetchAttributes(final Toyx toyx, final GetCallback callback) {
		new RequestTask().execute(baseUrl, "", attributesGetType, toyx.getToyxId(), new ToyxErrorCallback() {
			@Override
			public void onError(String result, DratevexException e) {
				// Parsing runs only when the request succeeded, since RequestTask passes a null
				// result with each error.
				if (e == null) {
					e = toyx.fromAttributeJson(result);
				}
				callback.onFetch(toyx, e);
			}
		});
	}
	
	public static Toyx fetchAttributes(Toyx toyx) throws DratevexException {
		HttpRequest req = new HttpRequest();
		String response = req.execute(baseUrl, "", attributesGetType, toyx.getToyxId());
		DratevexException e = toyx.fromAttributeJson(response);
		// A parse error is thrown here rather than returned.
		if (e != null) {
			throw e;
		}
		return toyx;
	}
}
