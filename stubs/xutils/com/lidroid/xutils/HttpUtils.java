// Stand-in for xUtils 2 (not served by the registries): HTTP on a worker thread, with the
// RequestCallBack methods always called on the main thread, whichever thread called send/download.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Sends the params as a form and hands the reply text to callBack. */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        run(callBack, () -> {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write((params == null ? "" : params.encode()).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(conn, body, null);
            return body.toString("UTF-8");
        });
    }

    /** Saves the body of url to target, reporting progress through onLoading. */
    public void download(String url, String target, RequestCallBack<File> callBack) {
        run(callBack, () -> {
            File file = new File(target);
            try (OutputStream out = new FileOutputStream(file)) {
                copy(open(url), out, callBack);
            }
            return file;
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static void copy(HttpURLConnection conn, OutputStream out, RequestCallBack<?> progress) throws IOException {
        int code = conn.getResponseCode();
        // Any status other than 200 is thrown here and so reaches onFailure, even other 2xx codes,
        // unlike xUtils, which counts every code below 300 as success.
        if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " " + conn.getURL());
        long total = conn.getContentLengthLong();
        long current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = conn.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                current += n;
                if (progress != null) {
                    long done = current;
                    MAIN.post(() -> progress.onLoading(total, done, false));
                }
            }
        }
    }

    private static <T> void run(RequestCallBack<T> callBack, Callable<T> job) {
        MAIN.post(callBack::onStart);
        new Thread(() -> {
            try {
                T result = job.call();
                MAIN.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
            } catch (Exception e) {
                MAIN.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
