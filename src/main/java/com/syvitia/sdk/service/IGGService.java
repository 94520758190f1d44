/*
 * Posts form-encoded parameters to a URL on an AsyncTask worker thread and hands the outcome to a
 * listener from onPostExecute. request runs post in doInBackground and passes back either the body
 * text or the caught IOException as a plain Object; onPostExecute tells them apart by type to
 * choose a none or a network IGGError. CGIRequest is built on request: it parses the body as a
 * JSON object and turns a nonzero errCode into a BUSINESS error, so its listener sees transport,
 * parse and server-reported failures through the same error argument. Each call builds its own
 * task, and no state is kept between calls.
 */
package com.syvitia.sdk.service;

import android.os.AsyncTask;
import android.util.Log;

import com.syvitia.sdk.error.IGGError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends requests to the game's servers in the background and hands the answer to the main thread.
 */
public class IGGService {
	private static final String TAG = "IGGService";

	/**
	 * Gets the error, the parsed object (null when transport or parsing failed) and the body text,
	 * which is null after a transport failure.
	 */
	public interface CGIRequestListener {
		void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw);
	}

	public interface RequestListener {
		void onRequestFinished(IGGError error, String responseRaw);
	}

	/**
	 * Posts the parameters to the URL and parses the JSON answer; an answer whose errCode is not 0
	 * is a BUSINESS error whose userData is that answer.
	 */
	public void CGIRequest(String url, HashMap<String, String> parameters, final CGIRequestListener listener) {
		request(url, parameters, new RequestListener() {
			@Override
			public void onRequestFinished(IGGError error, String responseRaw) {
				// A transport failure is passed on unchanged, since there is no body to parse.
				if (error.isOccurred()) {
					listener.onCGIRequestFinished(error, null, responseRaw);
					return;
				}
				JSONObject responseJSON;
				try {
					responseJSON = new JSONObject(responseRaw);
				} catch (JSONException e) {
					// A body that is not a JSON object, such as an empty string, is reported as a
					// network error, with the text still passed as responseRaw.
					listener.onCGIRequestFinished(IGGError.networkError(e), null, responseRaw);
					return;
				}
				// A missing errCode counts as 0, so an answer without the field is a success;
				// {"errCode":3,"errMsg":"x"} gives a BUSINESS error with description x, and the
				// parsed object is still passed on.
				if (responseJSON.optInt("errCode", 0) != 0) {
					error = new IGGError(IGGError.Type.BUSINESS, null);
					error.userData = responseJSON;
					error.addtionalDescription = responseJSON.optString("errMsg");
				}
				listener.onCGIRequestFinished(error, responseJSON, responseRaw);
			}
		});
	}

	/**
	 * Posts the parameters to the URL in the background; the listener gets the raw answer on the
	 * main thread, or a NETWORK error holding the exception.
	 */
	public void request(final String url, final Map<String, String> parameters, final RequestListener listener) {
		// The result is typed Object so that one value can carry either the String body or the
		// IOException.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					return post(url, parameters);
				} catch (IOException e) {
					Log.e(TAG, "request " + url + " failed: " + e);
					// The exception is returned rather than thrown so that it reaches
					// onPostExecute, where the listener is called on the main thread.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// doInBackground catches only IOException, so any other result here is the String
				// body.
				if (result instanceof IOException) {
					listener.onRequestFinished(IGGError.networkError((IOException) result), null);
				} else {
					listener.onRequestFinished(IGGError.noneError(), (String) result);
				}
			}
		};
		task.execute(new Object[]{null});
	}

	/**
	 * Builds an x-www-form-urlencoded body in the map's iteration order, so {a=1, b=x y} becomes
	 * a=1&b=x+y, sends it, and returns the answer decoded as UTF-8; a status other than 200, or a
	 * timeout, throws IOException.
	 */
	static String post(String url, Map<String, String> parameters) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty value, as name=, instead of failing.
			body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(parameter.getValue() == null ? "" : parameter.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// setDoOutput(true) makes HttpURLConnection send the body as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A 404 becomes IOException "HTTP 404 from <url>", which request turns into a network
			// error; the error body is not read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			// Disconnecting in finally releases the connection both on success and on any throw
			// after openConnection.
			connection.disconnect();
		}
	}
}
