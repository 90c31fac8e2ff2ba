/*
 * Maps remote addresses to files under one folder using only each URL's path. Host and query are
 * ignored, so two URLs with the same path share one file.
 */
package com.altero.pugpig.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * An edition's files in app storage: each address keeps its path inside the edition's folder.
 */
public class DocumentCache {

    private final File folder;

    public DocumentCache(File folder) {
        this.folder = folder;
    }

    public File fileForURL(URL url) {
        return new File(folder, url.getPath());
    }

    public URL cacheURLForURL(URL url) {
        try {
            // Gives a file: URL for the cached copy whether or not the file exists yet.
            return fileForURL(url).toURI().toURL();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void storeData(byte[] data, URL url) throws IOException {
        File file = fileForURL(url);
        // Creates any missing parent folders; the write then replaces any earlier file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
