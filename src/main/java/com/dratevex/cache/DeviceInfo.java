package com.dratevex.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds the device details and the application context, and checks the network connection.
 *
 */
public class DeviceInfo {
	public static String encryptionKey;
	public static String appToken;
	private static Context context;

	public static String getEncryptionKey() {
		return encryptionKey;
	}

	public static void setEncryptionKey(String encryptionKey) {
		DeviceInfo.encryptionKey = encryptionKey;
	}

	public static String getAppToken() {
		return appToken;
	}

	public static void setAppToken(String appToken) {
		DeviceInfo.appToken = appToken;
	}

	public static Context getContext() {
		return context;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		DeviceInfo.deviceId = deviceId;
	}

	public static String deviceId;
	
	/**
	 * Loads the device Id and stores it as a static value, together with the
	 * application context.
	 * 
	 * @param ctx
	 *            a Context used to obtain the application context and the device Id
	 */
	public static String loadDeviceId(Context ctx) {
		// Keeps the application context, not ctx itself, so this static field does not hold on to
		// a short-lived Activity.
		context = ctx.getApplicationContext();
		TelephonyManager telephonyManager = ((TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Stored statically. getDeviceIdSha1 hashes this value, so loadDeviceId must be called
		// first.
		deviceId = telephonyManager.getDeviceId();
		Log.i("deviceId", "" + deviceId);
		return deviceId;
	}

	public static String getDeviceIdSha1() {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return toHex(md.digest(deviceId.getBytes()));
	}

	/**
	 * Each byte becomes two lowercase hex digits. Adding 0x100 forces three digits and
	 * substring(1) drops the leading 1, e.g. 0x0a gives "10a", then "0a".
	 */
	private static String toHex(byte[] bytes) {
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			result += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return result;
	}

	/**
	 * Determine if there is a connection with the network.
	 * 
	 * @return network connection status
	 */
	public static boolean isNetworkConnected() {
		
		// Uses the context saved by loadDeviceId, so that call must come before this one.
		ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		// Having no active network at all counts as not connected.
		if (i == null)
			return false;
		if (!i.isConnected())
			return false;
		return true;
	}

}
