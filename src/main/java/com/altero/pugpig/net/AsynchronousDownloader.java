/*
 * Runs one request on a new thread and hands the response, data and error to the handler through a
 * Handler on the main looper. A failure at any step leaves data null and sets error. The response
 * is set once the status has been read, so a handler still sees the status of an HTTP error.
 */
package com.altero.pugpig.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Fetches a request off the main thread. An HTTP status of 400 or more is an error.
 */
public class AsynchronousDownloader {

    public AsynchronousDownloader initWithRequest(final URLRequest request, final AsynchronousDownloadCompletionHandler handler) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLResponse response = null;
                byte[] data = null;
                Exception error = null;
                try {
                    URLConnection connection = request.url().openConnection();
                    // Converts seconds to milliseconds for both the connect and read timeouts; the
                    // default 60.0 gives 60000.
                    int timeout = (int) (request.timeoutSeconds() * 1000);
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setUseCaches(request.useCaches());
                    // Connections that are not HTTP, such as file URLs, have no status code and
                    // count as 200.
                    int status = connection instanceof HttpURLConnection ? ((HttpURLConnection) connection).getResponseCode() : 200;
                    response = new URLResponse(request.url(), status);
                    // For example, a 404 throws after response is set, so the handler gets that
                    // response with the error and null data.
                    if (status >= 400) {
                        throw new IOException("HTTP " + status + " for " + request.url());
                    }
                    try (InputStream in = connection.getInputStream()) {
                        data = in.readAllBytes();
                    }
                } catch (Exception e) {
                    error = e;
                }
                // Copied into final locals so the main-thread runnable can capture them.
                final URLResponse finalResponse = response;
                final byte[] finalData = data;
                final Exception finalError = error;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.run(finalResponse, finalData, finalError);
                    }
                });
            }
        }).start();
        // Returns at once; the handler runs later, on the main thread.
        return this;
    }
}
