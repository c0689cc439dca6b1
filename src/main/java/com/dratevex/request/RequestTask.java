package com.dratevex.request;

import android.os.AsyncTask;

import com.dratevex.Dratevex;
import com.dratevex.DratevexException;
import com.dratevex.cache.DeviceInfo;
import com.dratevex.cache.DratevexLog;
import com.dratevex.callback.ToyxErrorCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that executes an HttpRequest and will inform the creator when the request has finished.
 * 
 */
public class RequestTask extends AsyncTask<Object, Integer, Object> {
	/**
	 * These codes must match those in ApiBase, which the API classes pass as the request type.
	 */
	private static int sessionType = 1;
	private static int toyxGetType = 2;
	private static int attributesGetType = 3;
	private static int attributesPostType = 4;

	/**
	 * The request task should be executed with the following parameters:
	 * 
	 * 1. The base url of the request.
	 *
	 * 2. The Json body of the request.
	 * 
	 * 3. The type of the request. This should be one of the static fields of this class.
	 * 
	 * 4. The id of the toy that will receive the request
	 * 
	 * 5. A callback for when the request has finished.
	 * 
	 * @param p Parameters to be sent
	 */
	protected Object doInBackground(Object... p) {
		
		// The SHA-1 device id is appended as a deviceid query parameter to every request type.
		String deviceId = DeviceInfo.getDeviceIdSha1();
		// Parameters are cast by position, so a wrong order or type raises ClassCastException on
		// the background thread.
		String baseUrl = (String) p[0];
		String attributes = (String) p[1];
		int requestType = (Integer) p[2];
		String toyxId = (String) p[3];
		// The callback is named onError but is always called exactly once, with a null error on
		// success.
		ToyxErrorCallback callback = (ToyxErrorCallback) p[4];
		
		if (DeviceInfo.isNetworkConnected()) {
			try {
				// Create and set HTTP parameters:
				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
				
				// Disabling expect-continue sends the POST body at once instead of waiting for a
				// 100 response first.
				httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
			    // Set the timeout in milliseconds until a connection is established.
			    // The default value is zero, that means the timeout is not used.
			    int timeoutConnection = Dratevex.getRequestTimeout();
			    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			    // Set the default socket timeout (SO_TIMEOUT) 
			    // in milliseconds which is the timeout for waiting for data.
			    int timeoutSocket = Dratevex.getRequestTimeout();
			    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			    
				// Set up the scheme registry:
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// Plain http stays on port 80 and https on 443 in this registry.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				
				final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
				sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

				ThreadSafeClientConnManager tsManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
				DefaultHttpClient httpClient = new DefaultHttpClient(tsManager, httpParameters);
				
				// Every request is signed as OAuth by the consumer, using the encryption key and
				// app token.
				OAuthConsumer consumer = new CommonsHttpOAuthConsumer(DeviceInfo.getEncryptionKey(), DeviceInfo.getAppToken());
				HttpResponse response = null;

				// URL layout is baseUrl + "toyx/" + id; for example
				// "toyx/abc/attributes?deviceid=<sha1>".
				StringBuilder sb = new StringBuilder();
				sb.append(baseUrl);
				sb.append("toyx/");
				sb.append(toyxId);
				
				if (requestType == sessionType) {
					
					/* Session requests start with /session */
					sb.append("/session");
					/* Always attach the device id of the device sending the request */
					sb.append("?deviceid=");
					sb.append(deviceId);
					
					HttpPost httppost = new HttpPost(sb.toString());
					// The session body is sent without setting a Content-Type header, unlike the
					// attribute POST.
					httppost.setEntity(new StringEntity(attributes));
					consumer.sign(httppost);					
					response = httpClient.execute(httppost);
					
				} else if (requestType == toyxGetType) {
					/* GET requests append the device id to end of the url */
					sb.append("?deviceid=");
					sb.append(deviceId);
					HttpGet httpget = new HttpGet(sb.toString());
					consumer.sign(httpget);
					response = httpClient.execute(httpget);
					
				} else if (requestType == attributesGetType) {
					sb.append("/attributes");
					sb.append("?deviceid=");
					sb.append(deviceId);
					HttpGet httpget = new HttpGet(sb.toString());
					consumer.sign(httpget);
					response = httpClient.execute(httpget);
					
				} else if(requestType == attributesPostType){
					sb.append("/attributes");
					sb.append("?deviceid=");
					sb.append(deviceId);
					HttpPost httpPost = new HttpPost(sb.toString());
		            httpPost.setEntity(new StringEntity(attributes, "UTF-8"));
		            httpPost.setHeader("Content-Type", "application/json");
		            consumer.sign(httpPost);
		            response = httpClient.execute(httpPost);
		        }
				// If the type matched no branch, response is still null and the generic catch
				// reports a timeout error.
				int statusCode = response.getStatusLine().getStatusCode();

				// extract response text
				StringBuilder responseString = new StringBuilder();
				HttpEntity entityResponse = response.getEntity();
				InputStream inputStream = entityResponse.getContent();
				// readLine drops line breaks, so a multi-line body reaches the callback joined
				// into a single line.
				BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				while ((line = bufferedreader.readLine()) != null) {
					responseString.append(line);
				}

				DratevexException error = null;
				
				/* Any status outside 2xx means the request failed. */
				if(statusCode<200 || statusCode>299) {
					String message = null;
					String code = null;
					JSONObject json = new JSONObject(responseString.toString());
					code = json.getString("code");
					message = json.getString("message");
					error = new DratevexException(DratevexException.getErrorCodeForStatusResponse(statusCode, code), new Exception(message));
				} 
				
				// Success and HTTP errors both come here, and the raw body is passed in either
				// case.
				callback.onError(responseString.toString(), error);
				
			} catch(JSONException exp) {
				DratevexLog.logError("REQUEST: JSONException " + exp.toString());
				callback.onError(null, new DratevexException(DratevexException.DRATEVEX_PARSER_ERROR, new Exception("Attribute Parse Error")));
			}catch (Exception e) {
				DratevexLog.logError("REQUEST: request error");
				callback.onError(null, new DratevexException(DratevexException.DRATEVEX_TIMEOUT, new Exception("Timeout error")));
			}
		} else {
			callback.onError(null, new DratevexException(DratevexException.DRATEVEX_NETWORK_ERROR, new Exception("network error")));
		}
		// The result is unused, because callbacks are invoked inside doInBackground and not in
		// onPostExecute.
		return null;

	}
}
