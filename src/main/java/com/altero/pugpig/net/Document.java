/*
 * Builds an edition from its OPDS entry and decides whether it is installed by checking for its
 * feed file in its own cache folder. That folder is editions/ plus the MD5 digest string of the
 * uuid, under the app's files directory. The state starts as Installed or NotDownloaded. setState
 * is package-private, so only code in this package, such as the download chain, changes it.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.PPStringUtils;

import java.io.File;
import java.net.URL;

/**
 * An edition of the OPDS feed. Its product identifier is its uuid.
 */
public class Document {

    public static final int NotDownloaded = 0;
    public static final int Installed = 5;

    private final String uuid;
    private final String name;
    private final URL feedURL;
    private final boolean requiresAuthorisation;
    private final DocumentCache cache;
    private int state;

    /**
     * An edition that must be bought has an acquisition/buy link; an installed one has its feed
     * in its cache.
     */
    public Document(AtomEntry entry) {
        uuid = entry.stringFromQuery("atom:id");
        name = entry.stringFromQuery("atom:title");
        // The first link whose rel begins with the acquisition relation is taken as the edition's
        // feed; a buy link qualifies as well.
        feedURL = entry.urlFromQuery("atom:link[starts-with(@rel, 'http://opds-spec.org/acquisition')]/@href");
        requiresAuthorisation = entry.stringFromQuery("atom:link[@rel='http://opds-spec.org/acquisition/buy']/@href") != null;
        cache = new DocumentCache(new File(Application.context().getFilesDir(), "editions/" + PPStringUtils.MD5DigestStringFromString(uuid)));
        // The download stores the feed after every page, so finding the feed file means the
        // install finished.
        state = cache.fileForURL(feedURL).exists() ? Installed : NotDownloaded;
    }

    public String uuid() {
        return uuid;
    }

    public String name() {
        return name;
    }

    public URL feedURL() {
        return feedURL;
    }

    public int state() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public boolean requiresAuthorisation() {
        return requiresAuthorisation;
    }

    public boolean isPurchased() {
        // True when any registered authorisation has bought this uuid; with none registered, the
        // answer is false.
        for (Authorisation authorisation : DocumentManager.sharedManager().authorisations()) {
            if (authorisation.hasPurchasedProductIdentifier(uuid)) {
                return true;
            }
        }
        return false;
    }

    public DocumentCache cache() {
        return cache;
    }
}
