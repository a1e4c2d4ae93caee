/*
 * Runs one HTTP request on a shared pool of background threads and reports the outcome as a
 * numeric status plus text. Setters fill in the URL, body, method, headers, timeouts and retry
 * count before execute. onPreExecute may show a progress dialog. doInBackground signs the request
 * into a sign header, connects, writes the body and reads the reply, retrying on failure.
 * onPostExecute dismisses the dialog and passes status and text to the AsyncHttpResponse.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

import com.belrevex.open.fastaccess.channel.MyProgressDialog;
import com.belrevex.sdk.common.RStrings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpTask extends AsyncTask<Void, Void, HttpTaskResult> {
	private int readTimeout = 10000;
	private int connectTimeout = 15000;
	private int retiesTimes = 0;

	private String url;
	private String params;
	private AsyncHttpResponse iResponse;
	private Activity activity;

	private MyProgressDialog dialog;

	/**
	 * Starts as a copy of the shared headers from AccessHttpService, so per-task additions and the
	 * sign header leave that shared map unchanged.
	 */
	private Map<String, String> headers = new HashMap<String, String>(AccessHttpService.getHeaders());
	private String methed = "GET";
	private boolean isHttps = false;

	private boolean isShowProgressDialog = true;

	private static AtomicInteger taskIdGenerator = new AtomicInteger(1);

	/**
	 * Shared by every HttpTask, so at most five requests run at once and the rest wait in the
	 * pool's queue.
	 */
	private static final Executor executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setName("belrevex_http_task_" + taskIdGenerator.getAndIncrement());
			return t;
		}
	});

	public HttpTask(Activity activity, AsyncHttpResponse response) {
		this.activity = activity;
		iResponse = response;
	}

	private HttpURLConnection createHttpConn(String httpUrl) throws Exception {
		URL url = new URL(httpUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(readTimeout);
		conn.setConnectTimeout(connectTimeout);
		conn.setRequestMethod(methed);
		conn.setDoInput(true);
		conn.setDoOutput(isNotEmpty(params));
		fillProperties(conn, headers);
		conn.connect();
		return conn;
	}

	private String doHttp(String url) throws Exception {
		HttpURLConnection conn = createHttpConn(url);
		writeMsg(conn, params);
		return readMsg(conn);
	}

	private void fillProperties(HttpURLConnection conn, Map<String, String> headers) {
		if (headers != null && !headers.isEmpty()) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.addRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	private boolean isNotEmpty(String txt) {
		return null != txt && txt.trim().length() > 0;
	}

	/**
	 * Joins entries as key=value pairs separated by &, in the map's own iteration order and
	 * without URL encoding. An empty map gives an empty string.
	 */
	private String mapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() != 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	private String readMsg(HttpURLConnection conn) throws Exception {
		BufferedReader reader = null;
		try {
			int responseCode = conn.getResponseCode();
			// Codes 200 to 399 are read from the normal stream and anything else from the error
			// stream, so an HTTP error body still comes back as text with status 1. Lines are
			// joined without separators.
			if (responseCode >= 200 && responseCode < 400) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			} else {
				reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
			}
			StringBuilder builder = new StringBuilder();
			String temp;
			while ((temp = reader.readLine()) != null) {
				builder.append(temp);
			}
			return builder.toString();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * URL和参数，只能有一个带有参数，都带时以URL中的参数为准
	 */
	private void sign() {
		// The TreeMap keeps keys sorted, so the signed string lists header and parameter entries
		// in ascending key order whatever order they were inserted in.
		Map<String, String> paramsMap = new TreeMap<String, String>(headers);
		// 重试时headers里已有上次的sign，不参与签名
		paramsMap.remove("sign");

		int markAt = url.indexOf("?");
		// URL不带参数
		if (markAt == -1 || markAt == url.length() - 1) {
			// Example: for url .../p?b=2&a=1, the signed pairs are a=1&b=2 merged with the
			// headers, and params is ignored. A URL query entry replaces a header entry with the
			// same key.
			paramsMap.putAll(stringToMap(params));
		} else {
			paramsMap.putAll(stringToMap(url.substring(markAt + 1)));
			if (!(TextUtils.isEmpty(params))) {
				LogUtil.w("URL和Map都带参数了");
			}
		}

		StringBuilder stringBuilder = new StringBuilder();
		// The sorted pairs are followed by a | separator and a fixed constant, then hashed to 32
		// hex digits. The result is stored as the sign header that is sent with the request.
		stringBuilder.append(mapToString(paramsMap)).append("|").append("12345");
		String sign = MD5Util.toMD5(stringBuilder.toString());
		headers.put("sign", sign);
	}

	private Map<String, String> stringToMap(String str) {
		Map<String, String> map = new TreeMap<String, String>();
		if (TextUtils.isEmpty(str)) {
			return map;
		}

		// A pair without = maps to an empty value, and so does k=, because split drops trailing
		// empty strings.
		String[] keyValuePairs = str.split("&");
		for (String pair : keyValuePairs) {
			String[] kv = pair.split("=");
			if (kv.length == 1) {
				map.put(kv[0].trim(), "");
			} else {
				// 值末尾的"="在split时会丢失，先取下再补回
				StringBuilder builder = new StringBuilder("");
				// Example: a=b== becomes key a with value b==. Splitting with limit 2 keeps a=b=c
				// as key a with value b=c.
				while (pair.endsWith("=")) {
					pair = pair.substring(0, pair.length() - 1);
					builder.append("=");
				}
				String[] array = pair.split("=", 2);
				map.put(array[0].trim(), new StringBuilder(array[1].trim()).append(builder.toString()).toString());
			}
		}

		return map;
	}

	private void writeMsg(HttpURLConnection conn, String sMsg) throws IOException {
		if (isNotEmpty(sMsg)) {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(sMsg.getBytes());
			out.flush();
			out.close();
		}
	}

	@Override
	protected HttpTaskResult doInBackground(Void... params) {
		HttpTaskResult result = new HttpTaskResult();
		// At most nine attempts are made. Each failure decrements retiesTimes, and the loop stops
		// once it goes below zero, so retiesTimes 2 gives three attempts (2→1, 1→0, 0→-1). Status
		// 1 is success, 2 a connect failure, 3 a read timeout and 4 any other error. sign runs on
		// every attempt to replace the previous sign header.
		for (int i = 0; i < 9; i++) {
			try {
				sign();
				String msg = doHttp(url);
				result.setMsg(msg);
				result.setStatus(1);
				break;
			} catch (SocketTimeoutException e) {
				if (--retiesTimes < 0) {
					result.setMsg("read timeout,url:" + url + ",msg:" + e.getMessage());
					result.setStatus(3);
					break;
				}
			} catch (ConnectException e) {
				if (--retiesTimes < 0) {
					result.setMsg("connect timeot,url:" + url + ",msg:" + e.getMessage());
					result.setStatus(2);
					break;
				}
			} catch (Exception e) {
				if (--retiesTimes < 0) {
					result.setMsg("other errors,url:" + url + ",msg:" + e.getMessage());
					result.setStatus(4);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Calling execute() with no arguments picks this overload rather than the AsyncTask varargs
	 * one, so the task runs on the shared pool and not on the default executor.
	 */
	public void execute() {
		this.executeOnExecutor(executor);
	}

	public void executeOnHttpTaskExecutor() {
		this.executeOnExecutor(executor);
	}

	@Override
	protected void onPostExecute(HttpTaskResult result) {
		// Runs on the UI thread. A failing dismiss is only logged, so the callback still fires.
		super.onPostExecute(result);
		if (isShowProgressDialog && dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.e("fastaccess", "onPostExecute", e);
			}
		}

		iResponse.getMsg(result.getStatus(), result.getMsg());
	}

	@Override
	protected void onPreExecute() {
		// If the dialog cannot be created or shown, the failure is logged and the request goes
		// ahead without it.
		if (isShowProgressDialog) {
			try {
				dialog = new MyProgressDialog(activity, RStrings.get("Key_Request_Network"));
				dialog.show();
			} catch (Exception e) {
				Log.e("fastaccess", "onPreExecute", e);
			}
		}
	}

	public HttpTask setDELETE() {
		methed = "DELETE";
		return this;
	}

	/**
	 * Adds entries on top of the current headers, and an entry with the same key is replaced.
	 */
	public HttpTask setHeaders(Map<String, String> headers) {
		if (this.headers == null) {
			this.headers = headers;
		} else {
			this.headers.putAll(headers);
		}
		return this;
	}

	public HttpTask setHttps(boolean https) {
		isHttps = https;
		return this;
	}

	public HttpTask setParams(Map<String, String> params) {
		setParams(mapToString(params));
		return this;
	}

	public HttpTask setParams(String params) {
		this.params = params;
		return this;
	}

	public HttpTask setPost(boolean post) {
		// Only true switches to POST; false leaves the current method unchanged.
		if (post) {
			methed = "POST";
		}
		return this;
	}

	public HttpTask setPut() {
		methed = "PUT";
		return this;
	}

	public HttpTask setRetiesTimes(int retiesTimes) {
		this.retiesTimes = retiesTimes;
		return this;
	}

	public HttpTask setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
		return this;
	}

	public HttpTask setTimeout(int readTimeout, int connectTimeout) {
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		return this;
	}

	public HttpTask setUrl(String url) {
		this.url = url;
		return this;
	}

}
