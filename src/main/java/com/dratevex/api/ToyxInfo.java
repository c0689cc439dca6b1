package com.dratevex.api;

import com.dratevex.DratevexException;
import com.dratevex.cache.ToyxCacheManager;
import com.dratevex.cache.DratevexLog;
import com.dratevex.callback.GetCallback;
import com.dratevex.callback.ToyxErrorCallback;
import com.dratevex.entity.Toyx;
import com.dratevex.request.HttpRequest;
import com.dratevex.request.RequestTask;

/**
 * The backend API for fetching toyx info from the server and caching it.
 * 
 */
public class ToyxInfo extends ApiBase {

	public static void fetch(final Toyx toyx, final GetCallback callback) {
		new RequestTask().execute(baseUrl, "", toyxGetType, toyx.getToyxId(), new ToyxErrorCallback() {
			@Override
			public void onError(String result, DratevexException e) {
				// The cache is only written after both the request and the info parsing succeed,
				// so a failed fetch never replaces cached data.
				if (e == null) {
					e = toyx.fromInfoJson(result);
					// if no exception updating the toyx
					if (e == null) {
						// A cache failure is only logged, so the callback still reports success
						// with the parsed toyx.
						try {
							ToyxCacheManager.getInstance().cacheToyx(toyx);
							// The toyx has just been filled from the server, so it is marked as
							// not needing upload.
							ToyxCacheManager.getInstance().setDirty(
									toyx.getToyxId(), false);
						} catch (DratevexException exception) {
							DratevexLog
									.logError("CacheManager couldn´t save toyx or set to dirty");
							exception.printStackTrace();
						}
						DratevexLog.logInfo("Fetch success");
					}
				}
				
				if(e != null){
					DratevexLog.logError("Fetch error");
				} 
				callback.onFetch(toyx, e);
			}
		});
	}

	public static Toyx fetch(Toyx toyx) throws DratevexException {
		try {
			HttpRequest req = new HttpRequest();
			String response = req.execute(baseUrl, "", toyxGetType,
					toyx.getToyxId());
			// A parse error is only logged here and the partly updated toyx is still returned
			// without throwing.
			DratevexException e = toyx.fromInfoJson(response);
			// if no exception updating the toyx
			if (e == null) {
				try {
					ToyxCacheManager.getInstance().cacheToyx(toyx);
					ToyxCacheManager.getInstance().setDirty(toyx.getToyxId(),
							false);
					DratevexLog.logInfo("Fetch success");
				} catch (DratevexException exception) {
					DratevexLog.logError("Fetch error");
				}
			}else{
				DratevexLog.logError("Fetch error");
			}
			return toyx;
		}catch (DratevexException e) {
			DratevexLog.logError("Fetch error");
			throw e;
		}
	}

	/**
	 * Returns the cached toyx, or fetches it when it is not cached.
	 */
	public static Toyx getOrFetch(Toyx toyx) throws DratevexException {
		// A cache miss is signalled by an exception, which triggers the network fetch.
		try {
			toyx = ToyxCacheManager.getInstance().getCachedToyx(toyx.getToyxId());
		} catch (DratevexException exp) {
			toyx = fetch(toyx);
		}
		return toyx;
	}

	/**
	 * Returns the cached toyx through the callback, or fetches it
	 * asynchronously when it is not cached.
	 */
	public static void getOrFetch(Toyx toyx, GetCallback callback) {
		try {
			toyx = ToyxCacheManager.getInstance().getCachedToyx(toyx.getToyxId());
			// The callback runs synchronously on the caller's thread when the toyx is cached.
			callback.onFetch(toyx, null);
		} catch (DratevexException exception) {
			// When the toyx is not cached the callback runs later, after the asynchronous fetch.
			fetch(toyx, callback);
		}
	}
}
