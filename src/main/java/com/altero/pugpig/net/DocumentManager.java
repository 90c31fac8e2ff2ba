package com.altero.pugpig.net;

import android.content.Context;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;
import java.util.ArrayList;

/**
 * The editions of the OPDS feed named by the setting opds_feed_url, the authorisations that
 * decide what is purchased, and the edition being read.
 */
public class DocumentManager {

    private static DocumentManager sharedManager;

    private final Context context = Application.context();
    private final ArrayList<Document> documents = new ArrayList<>();
    private final ArrayList<Authorisation> authorisations = new ArrayList<>();
    private final ArrayList<Runnable> loadCompletions = new ArrayList<>();
    private boolean loaded;
    private Document currentlyReadingDocument;

    /**
     * One manager for each running app.
     */
    public static synchronized DocumentManager sharedManager() {
        if (sharedManager == null || sharedManager.context != Application.context()) {
            sharedManager = new DocumentManager();
        }
        return sharedManager;
    }

    /**
     * Runs the completion once the feed has loaded: at once when it has, else when the load that
     * this starts, or the one already running, ends. A failed load leaves no editions and is tried
     * again by the next call.
     */
    public void loadDocuments(Runnable completion) {
        if (loaded) {
            completion.run();
            return;
        }
        loadCompletions.add(completion);
        if (loadCompletions.size() > 1) {
            return;
        }
        final URL feedURL = URLUtils.URLWithString(AppDelegate.setting("opds_feed_url"));
        PPLog.Log("DocumentManager: loading %s", feedURL);
        new AsynchronousDownloader().initWithRequest(new URLRequest(feedURL), new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] data, Exception error) {
                if (data != null) {
                    XMLDOMParser feed = (XMLDOMParser) new XMLDOMParser().initWithData(data);
                    documents.clear();
                    for (Node entry : feed.nodesFromQuery("/atom:feed/atom:entry")) {
                        documents.add(new Document(new AtomEntry(entry, feedURL)));
                    }
                    loaded = true;
                } else {
                    PPLog.Log("DocumentManager: %s", error);
                }
                ArrayList<Runnable> completions = new ArrayList<>(loadCompletions);
                loadCompletions.clear();
                for (Runnable loadCompletion : completions) {
                    loadCompletion.run();
                }
            }
        });
    }

    public ArrayList<Document> documents() {
        return documents;
    }

    /**
     * Null when no edition has that uuid.
     */
    public Document documentWithUuid(String uuid) {
        for (Document document : documents) {
            if (document.uuid().equals(uuid)) {
                return document;
            }
        }
        return null;
    }

    public Document currentlyReadingDocument() {
        return currentlyReadingDocument;
    }

    public void setCurrentlyReadingDocument(Document document) {
        currentlyReadingDocument = document;
    }

    public void addAuthorisation(Authorisation authorisation) {
        authorisations.add(authorisation);
    }

    public ArrayList<Authorisation> authorisations() {
        return authorisations;
    }
}
