/*
 * Stand-in for the Toyx cloud back end, which can't be had here: a small HTTP server on the
 * loopback address, at the port and path of the dratevex.baseUrl setting. It serves the requests
 * that the SDK's RequestTask and HttpRequest send, from the Toyxs of toyxs.json beside it.
 */
package toycloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToyxCloud {
	private static final Pattern CONSUMER_KEY = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"");

	private final String publicKey;
	private final HttpServer server;
	/** Toyx id to {"modelsnapshot": ..., "toyxattributes": [{"name": ..., "value": ...}, ...]} */
	private final JSONObject toyxs;
	/** "toyx id deviceid" for each session created */
	private final Set<String> sessions = new HashSet<String>();

	public ToyxCloud(String publicKey) throws IOException, JSONException {
		this.publicKey = publicKey;
		toyxs = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/toycloud/toyxs.json")), StandardCharsets.UTF_8));
		URI base = URI.create(System.getProperty("dratevex.baseUrl"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), base.getPort()), 0);
		server.createContext(base.getPath() + "toyx/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length()).split("/", 2);
		String route = exchange.getRequestMethod() + " " + (path.length > 1 ? path[1] : "");
		String query = exchange.getRequestURI().getQuery();
		String session = path[0] + " " + (query != null && query.startsWith("deviceid=") ? query.substring(9) : "");
		JSONObject toyx = toyxs.optJSONObject(path[0]);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int status = 200;
		String answer = "{}";
		try {
			if (!publicKey.equals(consumerKey(exchange))) {
				status = 403;
				answer = error("INVALID_API_KEY", "Unknown public key");
			} else if (toyx == null) {
				status = 404;
				answer = error("TOYX_NOT_FOUND", "No Toyx with id " + path[0]);
			} else if (route.equals("POST session")) {
				sessions.add(session);
			} else if (!sessions.contains(session)) {
				status = 403;
				answer = error("NO_DEVICE_SESSION", "No session for this device on Toyx " + path[0]);
			} else if (route.equals("GET ")) {
				answer = toyx.toString();
			} else if (route.equals("GET attributes")) {
				answer = toyx.getJSONArray("toyxattributes").toString();
			} else if (route.equals("POST attributes")) {
				String unknown = saveAttributes(toyx.getJSONArray("toyxattributes"), new JSONArray(body));
				if (unknown != null) {
					status = 400;
					answer = error("UNMODIFICABLE_ATTR_UPDATE", "Toyx " + path[0] + " has no attribute " + unknown);
				}
			} else {
				status = 404;
				answer = error("NOT_FOUND", "No such request: " + route);
			}
		} catch (JSONException e) {
			status = 400;
			answer = "{\"code\": \"BAD_REQUEST\", \"message\": \"Malformed body\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Stores every sent value, or none and returns the first name that the Toyx doesn't have. */
	private static String saveAttributes(JSONArray attributes, JSONArray sent) throws JSONException {
		Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
		for (int i = 0; i < attributes.length(); i++) {
			byName.put(attributes.getJSONObject(i).getString("name"), attributes.getJSONObject(i));
		}
		for (int i = 0; i < sent.length(); i++) {
			if (!byName.containsKey(sent.getJSONObject(i).getString("name"))) {
				return sent.getJSONObject(i).getString("name");
			}
		}
		for (int i = 0; i < sent.length(); i++) {
			byName.get(sent.getJSONObject(i).getString("name")).put("value", sent.getJSONObject(i).getString("value"));
		}
		return null;
	}

	private static String consumerKey(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher matcher = CONSUMER_KEY.matcher(authorization == null ? "" : authorization);
		return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8) : null;
	}

	private static String error(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message).toString();
	}
}
