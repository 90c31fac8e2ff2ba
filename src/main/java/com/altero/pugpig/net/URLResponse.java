/*
 * Holds the requested address and its status, 200 for connections that are not HTTP.
 */
package com.altero.pugpig.net;

import java.net.URL;

public class URLResponse {

    private final URL url;
    private final int statusCode;

    public URLResponse(URL url, int statusCode) {
        this.url = url;
        this.statusCode = statusCode;
    }

    public URL url() {
        return url;
    }

    public int statusCode() {
        return statusCode;
    }
}
