package com.dratevex.request;

import com.dratevex.Dratevex;
import com.dratevex.DratevexException;
import com.dratevex.cache.DeviceInfo;
import com.dratevex.cache.DratevexLog;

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
 * Class that executes an HttpRequest synchronously
 * 
 */
public class HttpRequest {

	/**
	 * Holds the last response as a field, so one instance should not be shared across threads.
	 */
	HttpResponse response = null;
	/**
	 * These codes must match those in ApiBase and RequestTask.
	 */
	private static int sessionType = 1;
	private static int toyxGetType = 2;
	private static int attributesGetType = 3;
	private static int attributesPostType = 4;

	/**
	 * The request should be executed with the following parameters:
	 * 
	 * 1. The base url of the request.
	 * 
	 * 2. The Json body of the request.
	 * 
	 * 3. The type of the request. This should be one of the static fields of
	 * this class.
	 * 
	 * 4. The id of the toy that will receive the request
	 * 
	 * @param p
	 *            Parameters to be sent
	 * @return the response body
	 */
	public String execute(Object... p) throws DratevexException {

		DratevexException error = null;
		StringBuilder responseString = new StringBuilder();
		// handling device id
		String deviceId = DeviceInfo.getDeviceIdSha1();
		// Parameters are read by position as baseUrl, body, request type and toyx id; no callback
		// is used.
		String baseUrl = (String) p[0];
		String attributes = (String) p[1];
		int requestType = (Integer) p[2];
		String toyxId = (String) p[3];

		if (DeviceInfo.isNetworkConnected()) {
			try {
				// Create and set HTTP parameters:
				HttpParams httpParameters = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParameters, "utf-8");

				// Disabling expect-continue makes the POST body go out without waiting for a 100
				// response first.
				httpParameters.setBooleanParameter("http.protocol.expect-continue", false);
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				int timeoutConnection = Dratevex.getRequestTimeout();

				HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = Dratevex.getRequestTimeout();
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				// Set up the scheme registry:
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));

				final SSLSocketFactory sslSocketFactory = SSLSocketFactory
						.getSocketFactory();
				sslSocketFactory
						.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schemeRegistry.register(new Scheme("https", sslSocketFactory,
						443));

				ThreadSafeClientConnManager tsManager = new ThreadSafeClientConnManager(
						httpParameters, schemeRegistry);
				DefaultHttpClient httpClient = new DefaultHttpClient(tsManager,
						httpParameters);

				OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
						DeviceInfo.getEncryptionKey(),
						DeviceInfo.getAppToken());

				// For example, an attributes request becomes baseUrl +
				// "toyx/<id>/attributes?deviceid=<sha1>".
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
					// The session body keeps StringEntity's text/plain type, where the attribute
					// POST sets application/json.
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

				} else if (requestType == attributesPostType) {
					sb.append("/attributes");
					sb.append("?deviceid=");
					sb.append(deviceId);
					HttpPost httpPost = new HttpPost(sb.toString());
					httpPost.setEntity(new StringEntity(attributes, "UTF-8"));
					httpPost.setHeader("Content-Type", "application/json");
					consumer.sign(httpPost);
					response = httpClient.execute(httpPost);
				}
				// An unknown request type leaves response unset, so this line lands in the generic
				// catch as a timeout error (11).
				int statusCode = response.getStatusLine()
						.getStatusCode();

				HttpEntity entityResponse = response.getEntity();
				InputStream inputStream = entityResponse.getContent();
				// Line breaks are removed as the body is read, so the returned body has none.
				BufferedReader bufferedreader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = null;
				while ((line = bufferedreader.readLine()) != null) {
					responseString.append(line);
				}

				/* Any status outside 2xx means the request failed. */
				if (statusCode < 200 || statusCode > 299) {
					String message = null;
					String code = null;
					JSONObject json = new JSONObject(responseString.toString());
					code = json.getString("code");
					message = json.getString("message");

					error = new DratevexException(
							DratevexException.getErrorCodeForStatusResponse(
									statusCode, code), new Exception(message));

					// Thrown inside the try so that it is caught by the DratevexException
					// handler below.
					throw error;
				}

			} catch (JSONException exp) {
				DratevexLog.logError("REQUEST: JSONException "
						+ exp.toString());
				error = new DratevexException(
						DratevexException.DRATEVEX_PARSER_ERROR, new Exception(
								"Attribute Parse Error"));
				throw error;

			} catch (DratevexException ex) {
				DratevexLog.logError("REQUEST: request error");
				throw error;
			} catch (Exception e) {
				DratevexLog.logError("REQUEST: request error");
				error = new DratevexException(
						DratevexException.DRATEVEX_TIMEOUT, new Exception(
								"Timeout Error"));
				throw error;
			}
		} else {
			throw new DratevexException(
					DratevexException.DRATEVEX_NETWORK_ERROR, new Exception(
							"Network Error"));
		}
		// This is reached only for 2xx responses.
		return responseString.toString();

	}
}
