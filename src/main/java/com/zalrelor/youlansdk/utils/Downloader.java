/*
 * Runs HTTP requests on a new thread for each call and posts the outcome to the main thread.
 * download collects the body in memory, and downloadToFile streams it to a path, deleting the file
 * when the request fails. Both go through fetch, which sends POST only when a body is given and
 * turns any non-2xx status into an IOException. deliver drops results when there is no callback.
 */
package com.zalrelor.youlansdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.zalrelor.youlansdk.listeners.ActionCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP downloads on a background thread. Results reach the callback on the main thread: code 1 on
 * success, -1 with the error on failure.
 */
public class Downloader {
    /**
     * Bound to the main looper, so every callback runs on the main thread, after the caller's
     * current work.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static class DownloadResult {
        private final byte[] data;

        DownloadResult(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * GETs the URL, or POSTs the body as JSON when one is given. The callback may be null.
     */
    public static void download(final String url, final String body, final ActionCallback<DownloadResult> callback) {
        // A new thread for each download; nothing bounds how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    fetch(url, body, out);
                    // Code 1 with the full bytes. An empty 2xx body still counts as success, with
                    // an empty array.
                    deliver(callback, new DownloadResult(out.toByteArray()), 1, null);
                } catch (IOException e) {
                    Logger.logError(Downloader.class, e);
                    deliver(callback, null, -1, e);
                }
            }
        }).start();
    }

    /**
     * Saves the URL's content to the path; the callback hears true or false.
     */
    public static void downloadToFile(final String url, final String path, final ActionCallback<Boolean> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    fetch(url, null, out);
                    // The file is closed before true is reported, so the caller sees it complete.
                    Utils.closeStream(out);
                    deliver(callback, true, 1, null);
                } catch (IOException e) {
                    Utils.closeStream(out);
                    // A partial file is removed, so a failed download leaves nothing at the path.
                    new File(path).delete();
                    Logger.logError(Downloader.class, e);
                    deliver(callback, false, -1, e);
                }
            }
        }).start();
    }

    private static void fetch(String url, String body, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 10 seconds, which surfaces as an IOException and
        // code -1.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (null != body) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream request = connection.getOutputStream();
                request.write(body.getBytes(StandardCharsets.UTF_8));
                request.close();
            }
            // Any status outside 200 to 299 fails. For example, 404 / 100 is 4, so the IOException
            // reads "HTTP 404 for" and the URL.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                // Copies in chunks of up to 8192 bytes until read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                Utils.closeStream(in);
            }
        } finally {
            // Runs even when writing the request or reading the reply throws.
            connection.disconnect();
        }
    }

    private static <T> void deliver(final ActionCallback<T> callback, final T obj, final int code, final Exception error) {
        // Fire-and-forget calls, such as the tracker pings in EventTracker, pass a null callback
        // and hear nothing.
        if (null == callback) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.action(obj, code, error);
            }
        });
    }
}
