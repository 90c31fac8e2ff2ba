package com.altero.pugpig.net;

/**
 * Called on the main thread with the data, or with the error and no data.
 */
public interface AsynchronousDownloadCompletionHandler {
    void run(URLResponse response, byte[] data, Exception error);
}
