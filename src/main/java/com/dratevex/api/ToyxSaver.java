package com.dratevex.api;

import com.dratevex.DratevexException;
import com.dratevex.cache.ToyxCacheManager;
import com.dratevex.cache.DratevexLog;
import com.dratevex.callback.SaveCallback;
import com.dratevex.callback.ToyxErrorCallback;
import com.dratevex.entity.Toyx;
import com.dratevex.request.HttpRequest;
import com.dratevex.request.RequestTask;

/**
 * The backend API for saving toyx attributes to the server.
 * 
 */
public class ToyxSaver extends ApiBase {
	
	/**
	 * Method to save the data in a Toyx asynchronously to the cloud. The Toyx data is cached locally
	 * first and marked dirty if the upload fails.
	 * 
	 * @param toyx The toyx to be saved to the cloud
	 */
	public static void save(final Toyx toyx, final SaveCallback callback) {

		// Without data nothing is cached or sent and the callback gets DRATEVEX_NO_DATA_AVAILABLE.
		if (toyx.isDataAvailable()) {

			/* Save locally first to minimize loss of data if connection fails */
			try {
				ToyxCacheManager.getInstance().cacheToyx(toyx);
				// The entry is marked clean before the upload and only set dirty if the upload
				// fails.
				ToyxCacheManager.getInstance().setDirty(toyx.getToyxId(), false);
			} catch (DratevexException exp) {
				DratevexLog.logError("UPDATE_TOYX_DAO: Save error");
				exp.printStackTrace();
			}

			try {
				// getJSONAttributes may throw before the task starts, and that case is handled by
				// the outer catch below.
				new RequestTask().execute(baseUrl, toyx.getJSONAttributes(),
						attributesPostType, toyx.getToyxId(),
						new ToyxErrorCallback() {
							@Override
							public void onError(String result,
									DratevexException e) {
								if (e == null) {
									DratevexLog.logInfo("UPDATE_TOYX_DAO: Save success");
								} else {
									try {
										// A dirty flag marks the cached toyx as still needing an
										// upload.
										ToyxCacheManager.getInstance().setDirty(toyx.getToyxId(), true);
									} catch (DratevexException exp) {
										DratevexLog.logError("UPDATE_TOYX_DAO: CacheManager couldn´t save toyx or set to dirty");
									}
									DratevexLog.logError("UPDATE_TOYX_DAO: Save error");
								}
								// The callback is optional here, unlike in the other API classes.
								if(callback != null){
									callback.onSave(e);
								}
							}
						});
			} catch (DratevexException e) {
				if (callback != null) {
					callback.onSave(e);
				}
			}
		} else {
			if (callback != null) {
				callback.onSave(new DratevexException(
						DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception(
								"No Data Available")));
			}
		}
	}

	/**
	 * Method to save the data in a Toyx synchronously to the cloud. The Toyx data is cached locally
	 * first and marked dirty if the upload fails.
	 *
	 * @param toyx The toyx to be saved to the cloud
	 * @throws DratevexException
	 */
	public static void save(Toyx toyx) throws DratevexException {
		// Unlike the asynchronous variant, a cache failure here aborts the save before any upload.
		if (toyx.isDataAvailable()) {
			
			/* Save locally first to minimize loss of data if connection fails */
			try {
				ToyxCacheManager.getInstance().cacheToyx(toyx);
				ToyxCacheManager.getInstance().setDirty(toyx.getToyxId(), false);
			} catch (DratevexException e) {
				DratevexLog.logError("UPDATE_TOYX_DAO: CacheManager couldn´t save toyx or set to dirty");
				throw e;
			}
			
			try {
				HttpRequest req = new HttpRequest();
				req.execute(baseUrl, toyx.getJSONAttributes(), attributesPostType, toyx.getToyxId());
				DratevexLog.logInfo("UPDATE_TOYX_DAO: save successs");

			} catch (DratevexException e) {
				try {
					// If marking dirty fails, that cache exception is thrown in place of the
					// upload error.
					ToyxCacheManager.getInstance().setDirty(toyx.getToyxId(), true);
				} catch (DratevexException exp) {
					DratevexLog.logError("UPDATE_TOYX_DAO: CacheManager couldn´t save toyx or set to dirty");
					throw exp;
				}
				DratevexLog.logError("UPDATE_TOYX_DAO: save fail");
				throw e;
			}
		} else {
			throw new DratevexException(DratevexException.DRATEVEX_NO_DATA_AVAILABLE, new Exception("No Data Available"));
		}

	}

	/**
	 * Caches and marks dirty with no network call; without data it returns silently.
	 */
	public static void saveLocal(Toyx toyx) throws DratevexException {
		if (toyx.isDataAvailable()) {
			
			/* Cache locally and mark dirty so it is uploaded later */
			try {
				ToyxCacheManager.getInstance().cacheToyx(toyx);
				ToyxCacheManager.getInstance().setDirty(toyx.getToyxId(), true);
			} catch (DratevexException e) {
				DratevexLog.logError("UPDATE_TOYX_DAO: CacheManager couldn´t save toyx or set to dirty");
				throw e;
			}
		}
	}
}
