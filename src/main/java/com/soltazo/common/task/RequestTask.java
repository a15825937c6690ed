/*
 * Sends one HTTP request on a shared pool of background threads and hands the outcome back on the
 * main thread. A call to execute optionally shows LoadingView, then on a worker thread request
 * resolves the URL, picks GET with a query string or a POST body, and reads the reply as UTF-8
 * text. For the default type that text is then parsed as JSON. Whatever happened, deliver posts to
 * the main looper, hides the loading view and passes the result, or null, to the handler. The
 * static helpers query, multipart, text and read build the bodies and drain streams.
 */
package com.soltazo.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltazo.common.connection.ConnectionCommon;
import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.widget.LoadingView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request to the server, made off the main thread. Its result goes to the RequestHandler on
 * the main thread: for the default type the reply parsed as a JSONObject, for TYPE_TEXT the reply
 * text; null when the request or the parsing failed.
 * <p>
 * A relative URL (such as "mf_test/handler.aspx") is resolved against
 * ConnectionCommon.getInstance().REQUEST_PATH. The default type posts the params as a form (as
 * multipart/form-data when a value is a File); TYPE_TEXT fetches the URL with GET.
 */
public class RequestTask {

	/** Posts the params and hands on the reply as a JSONObject. */
	public static final int TYPE_JSON = 1;
	/** Fetches the URL with GET and hands on the reply text (such as the config .txt files). */
	public static final int TYPE_TEXT = 2;

	private static final String CHARSET = "UTF-8";
	/**
	 * One cached pool is shared by every task, so threads are made on demand and reused, and
	 * requests run in parallel with no order between them. The threads are daemons, so they never
	 * keep the process alive on their own.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "RequestTask");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Context context;
	private String url;
	private RequestHandler handler;
	private boolean showDialog;
	/**
	 * Only the constructor that takes an int changes the type; showDialog stays false unless the
	 * boolean constructor is used.
	 */
	private int type = TYPE_JSON;

	/**
	 * @param handler receives the result; may be null when nobody waits for it
	 */
	public RequestTask(Context context, String url, RequestHandler handler) {
		this.context = context;
		this.url = url;
		this.handler = handler;
	}

	/**
	 * @param showDialog shows LoadingView over the context (an Activity) until the reply is there
	 */
	public RequestTask(Context context, String url, RequestHandler handler, boolean showDialog) {
		this(context, url, handler);
		this.showDialog = showDialog;
	}

	/**
	 * @param type TYPE_JSON or TYPE_TEXT
	 */
	public RequestTask(Context context, String url, RequestHandler handler, int type) {
		this(context, url, handler);
		this.type = type;
	}

	public void execute() {
		execute(null);
	}

	/**
	 * The map is read later on the worker thread, so the caller must not change it after this
	 * returns.
	 */
	public void execute(final Map<String, Object> params) {
		if (showDialog) {
			LoadingView.show(context);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					String text = request(params);
					// A network error, a status outside 2xx or a reply that is not a JSON object
					// all throw here and leave result null. The trim drops whitespace and line
					// breaks around the reply before parsing.
					result = type == TYPE_TEXT ? text : new JSONObject(text.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on success and failure alike, so the loading view is always hidden and the
				// handler always hears back.
				deliver(result);
			}
		});
	}

	private void deliver(final Object result) {
		// The handler is called through dispatchMessage with what 0 and the result as obj,
		// synchronously inside this main-thread runnable rather than queued again.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (showDialog) {
					LoadingView.hide(context);
				}
				if (handler != null) {
					handler.dispatchMessage(handler.obtainMessage(0, result));
				}
			}
		});
	}

	/** The absolute URL: a relative one is appended to the request path. */
	static String resolve(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String base = ConnectionCommon.getInstance().REQUEST_PATH;
		if (base == null) {
			return url;
		}
		if (base.endsWith("/") && url.startsWith("/")) {
			url = url.substring(1);
		} else if (!base.endsWith("/") && !url.startsWith("/")) {
			base = base + "/";
		}
		return base + url;
	}

	private String request(Map<String, Object> params) throws IOException {
		String address = resolve(url);
		boolean multipart = false;
		if (params != null) {
			// A single File value anywhere in the map makes the whole POST body multipart.
			for (Object value : params.values()) {
				multipart |= value instanceof File;
			}
		}
		HttpURLConnection connection;
		if (type == TYPE_TEXT) {
			String query = params == null ? "" : query(params);
			if (query.length() > 0) {
				// Uses "&" when the address already carries a query, so "a?x=1" plus "y=2" gives
				// "a?x=1&y=2".
				address += (address.indexOf('?') < 0 ? "?" : "&") + query;
			}
			connection = open(address, "GET");
		} else {
			connection = open(address, "POST");
			connection.setDoOutput(true);
			byte[] body;
			if (multipart) {
				// The boundary comes from nanoTime, so it differs from one request to the next.
				String boundary = "----RequestTask" + System.nanoTime();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(params, boundary);
			} else {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// No params means an empty form body is still posted.
				body = (params == null ? "" : query(params)).getBytes(CHARSET);
			}
			// The body is built completely in memory before anything is written to the connection.
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		try {
			int code = connection.getResponseCode();
			// Any status outside 200 to 299 becomes an IOException, which execute catches and
			// turns into a null result.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + address);
			}
			return new String(read(connection.getInputStream()), CHARSET);
		} finally {
			// Disconnects even when the status check or the read throws.
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String address, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Waits up to 15 s to connect and 30 s for data; a timeout throws and so ends in a null
		// result.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod(method);
		return connection;
	}

	/** A value as the server reads it: collections as JSON array text, the rest as their text. */
	private static String text(Object value) {
		// A list such as [1, 2] is sent as "[1,2]"; null becomes "null", though query and
		// multipart skip null values before they get here.
		if (value instanceof Collection) {
			return new JSONArray((Collection<?>) value).toString();
		}
		return String.valueOf(value);
	}

	private static String query(Map<String, Object> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// Null values are left out entirely, key included.
			if (param.getValue() == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			// Key and value are both form-encoded, so {"a b": "x&y"} becomes "a+b=x%26y".
			query.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(text(param.getValue()), CHARSET));
		}
		return query.toString();
	}

	private static byte[] multipart(Map<String, Object> params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			Object value = param.getValue();
			if (value == null) {
				continue;
			}
			// Each part opens with the boundary and a Content-Disposition line; a file part adds
			// its name and a binary content type, and a text part follows a blank line directly.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"")
					.getBytes(CHARSET));
			if (value instanceof File) {
				File file = (File) value;
				out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(CHARSET));
				// The whole file is read into memory and its stream is closed by read.
				out.write(read(new FileInputStream(file)));
			} else {
				out.write(("\r\n\r\n" + text(value)).getBytes(CHARSET));
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		// The closing boundary ends with "--", which marks the last part.
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until end of stream; the finally block closes the stream even
			// when a read fails.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
