package com.dratevex;

import android.content.Context;

import com.dratevex.cache.DeviceInfo;
import com.dratevex.cache.SaveScheduler;
import com.dratevex.cache.ToyxCacheManager;

public class Dratevex {
	//Time between Scheduler Cache Sync
	private static long CACHE_SYNC_INTERVAL = 2 * 60 * 1000; // 2 MIN
	//Cache Lifetime ( how old in Seconds could be the cache)
	private static long CACHE_TOYX_LIFETIME = 1 * 60 * 60; //1 HOUR
	//Cache Max Size in Bytes
	private static long CACHE_MAX_SIZE =  10500000L;
	
	//Log Level
	public static int LOG_LEVEL_INFO = 1;
	public static int LOG_LEVEL_ERROR = 2;
	public static int LOG_LEVEL_NONE = 3;
	
	//Default Request timeout set to (5 sec)
	private static int DEFAULT_REQUEST_TIMEOUT = 5*1000;

	//SET DEFAULT TIMEOUT FOR HTTP REQUEST
	private static int requestTimeout = DEFAULT_REQUEST_TIMEOUT;
	
	/**
	 * Only compared against the LOG_LEVEL constants; setLogLevel stores any int without checking
	 * its range.
	 */
	private static int logLevel = LOG_LEVEL_ERROR;
	
	/**
	 * Initializer of the SDK.
	 * 
	 * @param context of the application
	 * @param publicKey for the game
	 * @param privateKey for the game
	 * 
	 */
	public static final void initialize(Context context, String publicKey, String privateKey){
		// Each call reloads the device id, replaces both keys and schedules saves again, so
		// repeated initialize calls rerun every step.
		DeviceInfo.loadDeviceId(context);
		DeviceInfo.setEncryptionKey(publicKey);
		DeviceInfo.setAppToken(privateKey);
		SaveScheduler.getInstance().scheduleSaves(CACHE_SYNC_INTERVAL);
		ToyxCacheManager.getInstance().setLimits(CACHE_TOYX_LIFETIME, CACHE_MAX_SIZE);
	}
	
	/**
	 * Initializer of the SDK.
	 * 
	 * @param context of the application
	 * @param publicKey for the game
	 * @param privateKey for the game
	 * @param timeOut of each request
	 * 
	 */
	public static final void initialize(Context context, String publicKey, String privateKey, int timeOut){
		DeviceInfo.loadDeviceId(context);
		DeviceInfo.setEncryptionKey(publicKey);
		DeviceInfo.setAppToken(privateKey);
		SaveScheduler.getInstance().scheduleSaves(CACHE_SYNC_INTERVAL);
		ToyxCacheManager.getInstance().setLimits(CACHE_TOYX_LIFETIME, CACHE_MAX_SIZE);
		// The timeout is stored after the other steps, so it applies only to requests that read
		// getRequestTimeout afterwards.
		Dratevex.requestTimeout = timeOut;
	}
	
	/**
	 * Change the Log level of status and console messages sent by the SDK. 
	 * Defaults to LOG_LEVEL_ERROR.
	 * 
	 * @param level of the logs (LOG_LEVEL_INFO, LOG_LEVEL_ERROR, LOG_LEVEL_NONE)
	 * 
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * Get the Log level that's currently applied to the SDK. 
	 * 
	 * @return logLevel
	 * 
	 */
	public static int getLogLevel() {
		return logLevel;
	}

	/**
	 * Get the default timeOut of the requests
	 * 
	 * @return request timeout
	 * 
	 */
	public static int getRequestTimeout(){
		// Returns 5000 ms unless the four-argument initialize has stored another value; no lower
		// or upper bound is enforced.
		return Dratevex.requestTimeout;
	}

	
}
