/*
 * Holds an immutable address, cache flag and timeout, which AsynchronousDownloader reads.
 */
package com.altero.pugpig.net;

import java.net.URL;

public class URLRequest {

    private final URL url;
    private final boolean useCaches;
    private final float timeoutSeconds;

    public URLRequest(URL url) {
        // Defaults: caches allowed and 60 seconds, applied separately to connecting and to
        // reading.
        this(url, true, 60.0f);
    }

    public URLRequest(URL url, boolean useCaches, float timeoutSeconds) {
        this.url = url;
        this.useCaches = useCaches;
        this.timeoutSeconds = timeoutSeconds;
    }

    public URL url() {
        return url;
    }

    public boolean useCaches() {
        return useCaches;
    }

    public float timeoutSeconds() {
        return timeoutSeconds;
    }
}
