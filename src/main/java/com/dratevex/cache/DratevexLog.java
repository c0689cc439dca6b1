/*
 * Sends messages to the Android log under one tag, each only when Dratevex's log level is at or
 * below that message's level.
 */
package com.dratevex.cache;

import android.util.Log;

import com.dratevex.Dratevex;

/**
 * Logs Dratevex messages.
 * 
 * 
 */
public class DratevexLog {

	public static void logInfo(String message) {
		if (Dratevex.getLogLevel() <= Dratevex.LOG_LEVEL_INFO)
			Log.i("DRATEVEX_LOG", message);
	}

	public static void logError(String message) {
		if (Dratevex.getLogLevel() <= Dratevex.LOG_LEVEL_ERROR)
			Log.e("DRATEVEX_LOG", message);
	}

}
