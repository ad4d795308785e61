package com.telnetra.akposjokes.data;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Makes an HTTP request and parses the reply into a JSONObject
 */
public class JSONParser {

	// Returns null on any failure: no connection, an error status or a reply that isn't JSON
	public JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder(url);
			for (NameValuePair pair : params) {
				// Params always go into the query string, whatever the method: the first after
				// '?', the rest after '&', each URL-encoded as UTF-8.
				query.append(query.indexOf("?") < 0 ? '?' : '&')
						.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// getInputStream throws on an HTTP error status, so such a reply also ends in null.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				// Read as UTF-8 whatever charset the reply declares. A reply that is not one JSON
				// object throws here.
				return new JSONObject(body.toString("UTF-8"));
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e("JSON Parser", "Error requesting " + url + ": " + e);
			return null;
		}
	}
}
