package com.zalladex.grammarlib.net;

import android.content.Context;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.StreakManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the app's web server. A call runs on its own thread; its answer comes to the listener
 * on the main thread: success (HTTP 200), the endpoint called, and the answer's body (null when
 * the server could not be reached).
 */
public class UtilsRestClient {

	public static final String ENDPOINT_ACTIVATION_KEY = "/activation-key";
	public static final String ENDPOINT_HEALTH = "/health";

	public interface OnResponseRetrievedListener {
		void onResponseRetrieved(boolean success, String endpoint, String result);
	}

	/**
	 * The server's address; runs and tests point it at this machine.
	 */
	private static String baseAddress = AppLib.WWW_EDUCTIFY;

	private final Handler mainHandler;
	private OnResponseRetrievedListener listener;

	public UtilsRestClient(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public static void setBaseAddress(String address) {
		baseAddress = address;
	}

	public void setOnResponseRetrievedListener(OnResponseRetrievedListener listener) {
		this.listener = listener;
	}

	/**
	 * Asks the server whether the key activates this app.
	 */
	public void checkActivationKey(String key) {
		JsonObject body = new JsonObject();
		body.addProperty("key", key);
		body.addProperty("app", String.valueOf(AppLib.APP_ID));
		request(ENDPOINT_ACTIVATION_KEY, body.toString());
	}

	/**
	 * Asks the server whether it is up; its answer carries the server's time (ms, "time"), which
	 * goes to StreakManager.updateServerSync before the listener hears of it.
	 */
	public void healthCheck() {
		request(ENDPOINT_HEALTH, null);
	}

	/**
	 * Sends the JSON body by POST, or GETs the endpoint when there is none, and hands the answer
	 * to the listener on the main thread.
	 */
	private void request(String endpoint, String json) {
		new Thread(() -> {
			boolean success = false;
			String result = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(baseAddress + endpoint).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				if (json != null) {
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(json.getBytes(StandardCharsets.UTF_8));
					}
				}
				int code = connection.getResponseCode();
				success = code == HttpURLConnection.HTTP_OK;
				InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
				result = in == null ? "" : read(in);
				connection.disconnect();
			} catch (IOException e) {
				AppLib.writeLog(AppLib.TAG, "server not reached: " + e);
			}
			final boolean ok = success;
			final String answer = result;
			mainHandler.post(() -> {
				if (ok && ENDPOINT_HEALTH.equals(endpoint)) StreakManager.getInstance().updateServerSync(JsonParser.parseString(answer).getAsJsonObject().get("time").getAsLong());
				if (listener != null) listener.onResponseRetrieved(ok, endpoint, answer);
			});
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(StandardCharsets.UTF_8.name());
		}
	}
}
