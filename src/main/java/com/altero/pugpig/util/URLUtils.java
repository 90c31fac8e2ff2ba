package com.altero.pugpig.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

    /**
     * Returns null for a null or malformed string.
     */
    public static URL URLWithString(String string) {
        try {
            return string == null ? null : new URL(string);
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
