/*
 * The single post method first queues onStart on the main looper, then runs the request on a
 * shared cached thread pool. It ends by queuing one of onSuccess or onFailure, each followed by
 * onFinish. Any exception on the way, including a non-2xx status or a parse failure, lands in the
 * catch, which passes on whatever status and body were read so far.
 */
package com.velvara.sdklibrary.http.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bytedance.common.utility.thread.NamedThreadFactory;
import com.velvara.sdklibrary.GlobalConstance;
import com.velvara.sdklibrary.http.httplibrary.RequestParams;
import com.velvara.sdklibrary.util.CWLog;
import com.velvara.sdklibrary.util.CommonUtil;

import org.apache.http.Header;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form-encoded requests on a background thread and hands the answer, parsed with fastjson
 * into the given class (String.class keeps the text as it is), to the callback on the main thread.
 * A url without a scheme is a path under GlobalConstance.BASE_URL.
 */
public class JHttpClient {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so a request does not wait
     * behind another that is still running.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new NamedThreadFactory("JHttpClient", true));
    private static final Header[] NO_HEADERS = new Header[0];
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void post(Context context, final String url, final RequestParams params, final Class<T> clazz, final DataCallback<T> callback) {
        // Posted before the work is submitted, and the looper runs posts in order, so onStart
        // always runs before the result callbacks queued later.
        MAIN.post(callback::onStart);
        EXECUTOR.execute(() -> {
            // These stay 0 and null when the failure comes before any response, and onFailure
            // receives them as they are.
            int status = 0;
            String body = null;
            try {
                // A url starting with "http" is used as it is. Any other url is appended to
                // BASE_URL, read here at send time, so "user/login" becomes BASE_URL +
                // "user/login".
                HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("http") ? url : GlobalConstance.BASE_URL + url).openConnection();
                // Ten seconds to connect and fifteen to read; a timeout throws into the catch.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encode(params).getBytes("utf-8"));
                }
                // Asking for the code sends the body written above and waits for the answer.
                status = conn.getResponseCode();
                // Statuses of 400 and up deliver their body on the error stream, which may be
                // null, and then the body is taken as empty.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                if (in == null) {
                    body = "";
                } else {
                    try (InputStream input = in) {
                        body = CommonUtil.readText(input);
                    }
                }
                // Checked after the body is read, so a 3xx or error answer still passes its text
                // to onFailure.
                if (status < 200 || status >= 300) {
                    throw new IllegalStateException("HTTP " + status);
                }
                // Any class other than String goes through fastjson. If parsing throws, onFailure
                // gets the 2xx status and the raw body.
                final T data = clazz == String.class ? clazz.cast(body) : JSON.parseObject(body, clazz);
                // Copied into a final because the lambda cannot capture status, which is
                // reassigned.
                final int code = status;
                MAIN.post(() -> {
                    callback.onSuccess(code, NO_HEADERS, data);
                    callback.onFinish();
                });
            } catch (final Exception e) {
                // Logs the url and exception before the failure callback is queued.
                CWLog.e("JHttpClient", url + ": " + e);
                final int code = status;
                final String response = body;
                MAIN.post(() -> {
                    callback.onFailure(code, NO_HEADERS, response, e);
                    callback.onFinish();
                });
            }
        });
    }

    /**
     * Unlike RequestParams.toString, which the sign is made from, this URL-encodes each key and
     * value in UTF-8, keeping insertion order. Key "name" with value "a b" becomes name=a+b.
     */
    private static String encode(RequestParams params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(URLEncoder.encode(entry.getKey(), "utf-8")).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
        }
        return builder.toString();
    }
}
