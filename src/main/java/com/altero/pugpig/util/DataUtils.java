package com.altero.pugpig.util;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;

public class DataUtils {

    public static byte[] MD5Digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a file or network address whole. Returns null when it can't be read.
     */
    public static byte[] dataWithContentsOfURL(URL url) {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            PPLog.Log("DataUtils: can't read %s: %s", url, e);
            return null;
        }
    }
}
