package com.dratevex.api;

/**
 * Base class for API classes. 
 * 
 */
abstract class ApiBase {
	
	/** The base url is used to build up the Backend API endpoint; the dratevex.baseUrl system property replaces it */
	protected static String baseUrl = System.getProperty("dratevex.baseUrl", "https://api.toycloud.example/v0_9/");
	
	/**
	 * These codes must match the sessionType, toyxGetType, attributesGetType and
	 * attributesPostType values in RequestTask and HttpRequest.
	 */
	protected static int sessionType = 1;
	protected static int toyxGetType = 2;
	protected static int attributesGetType = 3;
	protected static int attributesPostType = 4;
}
