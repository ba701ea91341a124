/*
 * Builds a multipart/form-data POST by hand and streams one file to a URL, reporting progress and
 * the outcome through one shared listener. uploadFile writes the text fields and the file part
 * header first, then the file in 4 KB chunks, then the closing boundary, and passes the answer to
 * HttpRequestUtil.readReturn. A missing file and any IOException are reported through onUploadDone
 * rather than thrown, so the caller learns every outcome only from the listener.
 */
package com.taltevan.httputil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads one file as multipart/form-data. uploadFile blocks, so callers run it on their own
 * thread; the listener hears about it on that thread.
 */
public class UploadUtil {

	/**
	 * onUploadDone codes: 1 success (message is the answer body), 2 the file does not exist,
	 * 3 the server did not answer 200 (message is its body) or no answer came (message is the
	 * error).
	 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * Created lazily by getInstance; because there is one instance, its listener is shared by
	 * every caller, and replacing it redirects the callbacks of an upload already running.
	 */
	private static UploadUtil uploadUtil;

	/**
	 * Set from the UI thread and read on the upload thread; null stops all callbacks.
	 */
	private volatile OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null)
			uploadUtil = new UploadUtil();
		return uploadUtil;
	}

	/**
	 * The file goes in the form field "file", after one text field for each of params (may be
	 * null).
	 */
	public void uploadFile(File file, String RequestURL, Map<String, String> params) {
		if (file == null || !file.exists()) {
			sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		// A random UUID as the boundary makes it unlikely that the field values or file bytes
		// contain the delimiter line.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(RequestURL).openConnection();
			// Waits up to 10 s to connect and 30 s for each read of the answer; a timeout surfaces
			// as an IOException and so as code 3.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field part is a delimiter line, its disposition header, a blank line,
					// then the value; a null value is appended as the text null.
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"").append(LINE_END).append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
				}
			}
			sb.append(PREFIX).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
			byte[] head = sb.toString().getBytes(CHARSET);
			// The leading CRLF ends the file part, and the delimiter with the trailing "--" closes
			// the whole body.
			byte[] tail = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET);
			int fileSize = (int) file.length();
			// The body length must be declared before anything is sent. For example a 200-byte
			// head, a 5000-byte file and the 44-byte tail (36 UUID characters plus eight marker
			// and line-end bytes) give 5244; writing more or fewer bytes than declared makes the
			// stream fail, and that error lands in the catch.
			conn.setFixedLengthStreamingMode(head.length + fileSize + tail.length);

			OutputStream out = conn.getOutputStream();
			out.write(head);
			// The volatile field is copied to a local before the null check, so a concurrent
			// setOnUploadProcessListener(null) cannot lead to a call on null; initUpload runs
			// after the head is written and before any file bytes.
			OnUploadProcessListener listener = onUploadProcessListener;
			if (listener != null)
				listener.initUpload(fileSize);
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[4096];
			int len;
			int curLen = 0;
			while ((len = is.read(bytes)) != -1) {
				out.write(bytes, 0, len);
				// curLen is the running total of file bytes sent, not the chunk size, so the last
				// progress call equals fileSize if the file did not change.
				curLen += len;
				listener = onUploadProcessListener;
				if (listener != null)
					listener.onUploadProcess(curLen);
			}
			is.close();
			out.write(tail);
			// Closing the output finishes the request body; the answer can only be read after
			// that.
			out.close();

			HttpReturn ret = HttpRequestUtil.readReturn(conn, CHARSET);
			// Any status but 200, including other 2xx codes, is reported as code 3 with the answer
			// body.
			if (ret.responseCode == 200)
				sendMessage(UPLOAD_SUCCESS_CODE, ret.strReturns);
			else
				sendMessage(UPLOAD_SERVER_ERROR_CODE, ret.strReturns);
		} catch (IOException e) {
			e.printStackTrace();
			sendMessage(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		} finally {
			// Runs on every path once the connection was opened, including failures.
			if (conn != null)
				conn.disconnect();
		}
	}

	private void sendMessage(int responseCode, String message) {
		OnUploadProcessListener listener = onUploadProcessListener;
		if (listener != null)
			listener.onUploadDone(responseCode, message);
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public static interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
