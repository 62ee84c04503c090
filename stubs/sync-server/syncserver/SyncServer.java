/*
 * Stand-in for the app's sync server (the PHP endpoints under /modules/sync/api/), for the start
 * and the tests: a small HTTP server on this machine's loopback. It keeps pensioners, verification
 * exercises and verifications in memory, answers the app's downloads with what it holds and stores
 * what the app uploads.
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncServer {
	private static final String API = "/modules/sync/api/";

	private final List<JSONObject> pensioners = new ArrayList<>();
	private final List<JSONObject> settings = new ArrayList<>();
	private final List<JSONObject> verifications = new ArrayList<>();
	private final HttpServer server;

	/** Starts the server on a free loopback port. */
	public SyncServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(API + "cloud_to_android_get_verification_settings.php", this::getSettings);
		server.createContext(API + "cloud_to_android_get_verification_history.php", this::getHistory);
		server.createContext(API + "android_to_cloud_post_verification_data.php", this::postVerifications);
		server.start();
	}

	/** The base address that the app's sync_server setting takes. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A pensioner: the columns of the app's tbl_pensioner. */
	public synchronized void addPensioner(JSONObject pensioner) {
		pensioners.add(pensioner);
	}

	/** A verification exercise: the columns of tbl_verif_settings; status 1 is the active one. */
	public synchronized void addSetting(JSONObject setting) {
		settings.add(setting);
	}

	/** A verification: the columns of tbl_verification. */
	public synchronized void addVerification(JSONObject verification) {
		verifications.add(verification);
	}

	public synchronized List<JSONObject> verifications() {
		return new ArrayList<>(verifications);
	}

	private synchronized void getSettings(HttpExchange exchange) throws IOException {
		JSONArray active = new JSONArray();
		for (JSONObject setting : settings) {
			if (setting.optInt("status") == 1) {
				active.put(setting);
			}
		}
		answer(exchange, 200, active.toString());
	}

	private synchronized void getHistory(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String penNo = query != null && query.startsWith("pen_no=") ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8) : "";
		JSONObject data = new JSONObject();
		JSONArray history = new JSONArray();
		try {
			for (JSONObject pensioner : pensioners) {
				if (pensioner.optString("pen_no").equals(penNo)) {
					data.put("pensioner", pensioner);
				}
			}
			for (JSONObject verification : verifications) {
				if (verification.optString("pen_no").equals(penNo)) {
					history.put(verification);
				}
			}
			data.put("history", history);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		answer(exchange, 200, data.toString());
	}

	/**
	 * The app writes the JSON array of its pending verifications URL-encoded, with
	 * DataOutputStream.writeUTF. A verification of the same exercise and pensioner replaces the
	 * one held; what the server holds counts as uploaded.
	 */
	private synchronized void postVerifications(HttpExchange exchange) throws IOException {
		try {
			String body = URLDecoder.decode(new DataInputStream(exchange.getRequestBody()).readUTF(), StandardCharsets.UTF_8);
			JSONArray rows = new JSONArray(body);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				row.put("has_uploaded", "1");
				verifications.removeIf(held -> held.optString("ver_id").equals(row.optString("ver_id"))
						&& held.optString("pen_no").equals(row.optString("pen_no")));
				verifications.add(row);
			}
		} catch (JSONException | IOException | IllegalArgumentException e) {
			answer(exchange, 400, "\"Failed\"");
			return;
		}
		answer(exchange, 200, "\"Successful\"");
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
