/*
 * Sends blocking GET and POST requests with HttpURLConnection, encoding parameters as UTF-8 form
 * text. get adds the encoded parameters to the URL, and post sends them as the body. Both go
 * through request, where a null form means GET. Any status other than 200, an IO error or bad JSON
 * becomes a SystemException.
 */
package com.synetro.driver.internet;

import com.zenvedex.driver.SystemException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Blocking HTTP calls, made from the screens' AsyncTasks. */
public class HttpClient {
	private static final int TIMEOUT = 15000;

	public Response get(String url) throws SystemException {
		return get(url, new PostParameter[0]);
	}

	public Response get(String url, PostParameter[] params) throws SystemException {
		String query = encode(params);
		// Example: url "a/b" with x=1 gives "a/b?x=1"; url "a?k=v" gives "a?k=v&x=1"; with no
		// parameters the URL is used unchanged.
		return request(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null);
	}

	public Response post(String url, PostParameter[] params) throws SystemException {
		return request(url, encode(params));
	}

	/**
	 * Each name and value is URL-encoded as UTF-8 and the pairs are joined by '&'. For example,
	 * name "q" with value "a b" gives "q=a+b". No parameters gives "".
	 */
	private static String encode(PostParameter[] params) throws SystemException {
		StringBuilder form = new StringBuilder();
		try {
			for (PostParameter p : params) {
				// A separator is added only once form already holds a pair, so the first pair has
				// no leading '&'.
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(p.name, "UTF-8")).append('=')
						.append(URLEncoder.encode(p.value, "UTF-8"));
			}
		} catch (IOException e) {
			throw new SystemException(e.toString());
		}
		return form.toString();
	}

	private static Response request(String url, String form) throws SystemException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Only a null form gives GET. post always passes a string, even "", so it always sends
			// a POST.
			if (form != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			int code = connection.getResponseCode();
			// Only 200 counts as success, so 201 or 204 is thrown as a failure too.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new SystemException("HTTP " + code + " " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Reads 4096-byte chunks until read stops returning a positive count, which
				// happens at the end of the stream (-1).
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			}
			return new Response(body.toString("UTF-8"));
		} catch (IOException e) {
			throw new SystemException(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The answer's body. */
	public static class Response {
		private final String body;

		Response(String body) {
			this.body = body;
		}

		/**
		 * Parsing happens here, not in request, so a non-JSON body reaches the caller only as a
		 * SystemException carrying that body.
		 */
		public JSONObject asJSONObject() throws SystemException {
			try {
				return new JSONObject(body);
			} catch (JSONException e) {
				throw new SystemException(e.toString() + ": " + body);
			}
		}
	}
}
