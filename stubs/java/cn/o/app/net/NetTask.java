// Stand-in for the cn.o.app framework's HTTP task (not served by any registry).
package cn.o.app.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonUtil;

/**
 * One HTTP call: the subclass's setContext sets mUrl and mRequestMethod (called when the task runs),
 * the request's public fields become the GET query or the POST body, and the reply is converted by
 * JsonUtil into RESPONSE. The call runs on a worker thread; listeners are called on the main thread.
 */
public class NetTask<REQUEST, RESPONSE> implements INetTask<REQUEST, RESPONSE> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NetTask");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
	private static final String CHARSET = "UTF-8";

	protected String mUrl;
	protected String mRequestMethod;
	protected Context mContext;
	protected REQUEST mRequest;
	private final List<NetTaskListener<REQUEST, RESPONSE>> mListeners = new CopyOnWriteArrayList<NetTaskListener<REQUEST, RESPONSE>>();
	private volatile boolean mCancelled;
	private volatile HttpURLConnection mConnection;
	private NetQueue mQueue;

	public void setContext(Context context) {
		mContext = context;
	}

	public void setRequest(REQUEST request) {
		mRequest = request;
	}

	@Override
	public REQUEST getRequest() {
		return mRequest;
	}

	public void addListener(NetTaskListener<REQUEST, RESPONSE> listener) {
		mListeners.add(listener);
	}

	/** Makes the listener the task's only one. */
	public void setListener(NetTaskListener<REQUEST, RESPONSE> listener) {
		mListeners.clear();
		mListeners.add(listener);
	}

	/** Whether the call shows no progress UI; this stand-in shows none either way. */
	public void setRunInBackground(boolean runInBackground) {
	}

	/** Runs the task outside any queue, with the context given to setContext before. */
	public void start() {
		start(null, mContext);
	}

	void start(NetQueue queue, final Context context) {
		mQueue = queue;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				RESPONSE response = null;
				Exception error = null;
				try {
					setContext(context);
					response = execute();
				} catch (Exception e) {
					error = e;
				}
				deliver(response, error);
			}
		});
	}

	/** Stops the call and drops its callbacks. */
	public void cancel() {
		mCancelled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void deliver(final RESPONSE response, final Exception error) {
		if (mCancelled) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mQueue != null) {
					mQueue.remove(NetTask.this);
				}
				if (mCancelled) {
					return;
				}
				for (NetTaskListener<REQUEST, RESPONSE> listener : mListeners) {
					if (error != null) {
						listener.onException(NetTask.this, error);
					} else {
						listener.onComplete(NetTask.this, response);
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private RESPONSE execute() throws Exception {
		String method = mRequestMethod == null ? "GET" : mRequestMethod.toUpperCase();
		Map<String, Object> params = params(mRequest);
		String url = mUrl;
		Matcher matcher = PLACEHOLDER.matcher(url);
		StringBuffer filled = new StringBuffer();
		while (matcher.find()) {
			Object value = params.remove(matcher.group(1));
			matcher.appendReplacement(filled,
					Matcher.quoteReplacement(value == null ? "" : encode(text(value, null))));
		}
		matcher.appendTail(filled);
		url = filled.toString();

		boolean multipart = false;
		for (Object value : params.values()) {
			multipart |= isFile(value);
		}
		HttpURLConnection connection;
		if (method.equals("GET")) {
			String query = query(params);
			if (!query.isEmpty()) {
				url += (url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&") + query;
			}
			connection = open(url, method);
		} else {
			connection = open(url, method);
			connection.setDoOutput(true);
			byte[] body;
			if (multipart) {
				String boundary = "----NetTask" + System.nanoTime();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(params, boundary);
			} else {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				body = query(params).getBytes(CHARSET);
			}
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		try {
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			String text = new String(read(connection.getInputStream()), CHARSET);
			return (RESPONSE) JsonUtil.parse(text, responseType());
		} finally {
			connection.disconnect();
		}
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		mConnection = connection;
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		connection.setRequestMethod(method);
		if (mCancelled) {
			throw new IOException("cancelled");
		}
		return connection;
	}

	/** RESPONSE as declared by the subclass's generic superclass. */
	private Type responseType() {
		for (Class<?> cls = getClass(); cls != null && cls != NetTask.class; cls = cls.getSuperclass()) {
			Type type = cls.getGenericSuperclass();
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == NetTask.class) {
				return ((ParameterizedType) type).getActualTypeArguments()[1];
			}
		}
		return Object.class;
	}

	/** The request's public instance fields that are not null, by name. */
	private static Map<String, Object> params(Object request) throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		if (request == null) {
			return params;
		}
		for (Field field : request.getClass().getFields()) {
			Object value = Modifier.isStatic(field.getModifiers()) ? null : field.get(request);
			if (value != null) {
				String format = field.isAnnotationPresent(JSONField.class) ? field.getAnnotation(JSONField.class).format()
						: null;
				params.put(field.getName(), value instanceof Date ? text(value, format) : value);
			}
		}
		return params;
	}

	private static String text(Object value, String dateFormat) throws Exception {
		if (value instanceof File) {
			return ((File) value).getPath();
		}
		Object json = JsonUtil.toJson(value, dateFormat);
		return String.valueOf(json);
	}

	private static boolean isFile(Object value) {
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				if (item instanceof File) {
					return true;
				}
			}
		}
		return value instanceof File;
	}

	private static String encode(String text) throws IOException {
		return URLEncoder.encode(text, CHARSET).replace("+", "%20");
	}

	private static String query(Map<String, Object> params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode(param.getKey())).append('=').append(encode(text(param.getValue(), null)));
		}
		return query.toString();
	}

	private static byte[] multipart(Map<String, Object> params, String boundary) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			Object value = param.getValue();
			if (isFile(value)) {
				Collection<?> files = value instanceof Collection ? (Collection<?>) value
						: java.util.Collections.singletonList(value);
				for (Object file : files) {
					File f = (File) file;
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
							.getBytes(CHARSET));
					InputStream in = new FileInputStream(f);
					out.write(read(in));
					out.write("\r\n".getBytes(CHARSET));
				}
			} else {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
						+ "\"\r\n\r\n" + text(value, null) + "\r\n").getBytes(CHARSET));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
