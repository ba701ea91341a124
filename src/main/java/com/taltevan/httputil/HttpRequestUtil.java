/*
 * Runs GET and form POST requests over HttpURLConnection. sendGetRequest and sendPostRequest
 * encode the parameters with buildForm. send opens the connection and writes any body. readReturn
 * collects the status code and the decoded text into an HttpReturn. An exception in any step is
 * logged and turned into a null result.
 */
package com.taltevan.httputil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls, so callers run them off the main thread. The result carries the status code
 * and the body for every status (the error body for 4xx and 5xx). null means no answer came at all,
 * e.g. the connection was refused or broke.
 */
public class HttpRequestUtil {

	/**
	 * In milliseconds: 10 s to connect and 15 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * params, when given, are appended to the URL's query. enc is the charset of the parameters and
	 * of the answer; null means UTF-8.
	 */
	public static HttpReturn sendGetRequest(String path,
			Map<String, String> params, String enc) {
		String charset = (enc == null) ? "UTF-8" : enc;
		try {
			String query = buildForm(params, charset);
			if (query.length() > 0)
				path += (path.contains("?") ? "&" : "?") + query;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Only an unknown charset name gets here.
			return null;
		}
		return send(path, null, charset);
	}

	/**
	 * Sends params as an application/x-www-form-urlencoded form. enc is the charset of the form and
	 * of the answer; null means UTF-8.
	 */
	public static HttpReturn sendPostRequest(String path,
			Map<String, String> params, String enc) {
		String charset = (enc == null) ? "UTF-8" : enc;
		try {
			// The body is encoded in the charset named in Content-Type. Null or empty params still
			// send a POST with a zero-length body, because the byte array is never null.
			return send(path, buildForm(params, charset).getBytes(charset), charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A GET when form is null, else a POST of the form.
	 */
	private static HttpReturn send(String path, byte[] form, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + charset);
				// Sets Content-Length from the array and streams the body without buffering it in
				// the connection.
				conn.setFixedLengthStreamingMode(form.length);
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			return readReturn(conn, charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// readReturn has read the whole body by now, so disconnecting loses nothing.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String buildForm(Map<String, String> params, String charset)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Pairs follow the map's own iteration order, which a HashMap does not fix.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// URLEncoder turns a space into "+" and escapes "&" and "=", so values cannot
				// split the form.
				sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the status and the body; for 4xx and 5xx the body comes from the error stream.
	 */
	static HttpReturn readReturn(HttpURLConnection conn, String charset)
			throws IOException {
		HttpReturn ret = new HttpReturn();
		// For a GET this sends the request and waits for the status.
		ret.responseCode = conn.getResponseCode();
		// getInputStream throws for codes of 400 and up, so those bodies are read from the error
		// stream.
		InputStream in = (ret.responseCode >= 400) ? conn.getErrorStream()
				: conn.getInputStream();
		// The error stream can be null when there is no body; strReturns is then left unset.
		if (in != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			in.close();
			// Decoding once after all bytes are in keeps multi-byte characters whole, even when
			// they span two reads.
			ret.strReturns = bos.toString(charset);
		}
		return ret;
	}
}
