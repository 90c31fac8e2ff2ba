/*
 * Downloads an edition as a chain of asynchronous requests. The feed comes first, then the
 * alternate and icon links of its entries. Each request starts from the previous one's completion
 * handler on the main thread, and the list of remaining URLs shrinks by one each step. Any failure
 * stops the chain and posts the state notification without changing the document's state; files
 * already stored stay in the cache.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads editions into their caches.
 */
public class PPDocumentUtils {

    /**
     * Posted with the document as sender when its download ends or fails.
     */
    public static final String DocumentStateChangedNotification = "PPDocumentStateChangedNotification";

    /**
     * Downloads the edition's feed, then each page and icon that it links, one at a time. The
     * feed is stored last, so an edition counts as installed only once all its files are there.
     */
    public static void previewDocument(final Document doc) {
        // The preview and download-start events reach analytics before any request starts.
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackPreviewAction(doc);
                analytics.trackPreviewOpen(doc);
                analytics.trackDownloadStart(doc);
            }
        });
        new AsynchronousDownloader().initWithRequest(new URLRequest(doc.feedURL()), new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] data, Exception error) {
                ArrayList<URL> urls = new ArrayList<>();
                try {
                    if (error != null) {
                        // Rethrown so that network errors and parse errors end in the same catch.
                        throw error;
                    }
                    XMLDOMParser feed = (XMLDOMParser) new XMLDOMParser().initWithData(data);
                    for (Node href : feed.nodesFromQuery("/atom:feed/atom:entry/atom:link[@rel='alternate' or @rel='icon']/@href")) {
                        // Resolved against the edition's feed address, so a relative href such as
                        // pages/1.html resolves beside the feed file.
                        urls.add(new URL(doc.feedURL(), href.getTextContent().trim()));
                    }
                } catch (Exception e) {
                    downloadFailed(doc, e);
                    return;
                }
                // The feed bytes travel along the chain and are stored only at the end.
                downloadNext(doc, data, urls);
            }
        });
    }

    private static void downloadNext(final Document doc, final byte[] feedData, final ArrayList<URL> urls) {
        // An empty list, including a feed with no such links, means every linked file is stored.
        if (urls.isEmpty()) {
            try {
                doc.cache().storeData(feedData, doc.feedURL());
            } catch (Exception e) {
                downloadFailed(doc, e);
                return;
            }
            // Set only after the feed is written, matching the feed-file check Document makes at
            // startup.
            doc.setState(Document.Installed);
            PPLog.Log("PPDocumentUtils: installed %s", doc.name());
            AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
                @Override
                public void run(KGAnalyticsContext analytics) {
                    analytics.trackDownloadEnd(doc);
                }
            });
            NotificationCenter.postNotification(DocumentStateChangedNotification, doc, null);
            return;
        }
        // Removing the head fetches each URL once, in the order the feed lists them.
        final URL url = urls.remove(0);
        new AsynchronousDownloader().initWithRequest(new URLRequest(url), new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] data, Exception error) {
                try {
                    if (error != null) {
                        throw error;
                    }
                    doc.cache().storeData(data, url);
                } catch (Exception e) {
                    downloadFailed(doc, e);
                    return;
                }
                // Each step is called from a posted handler rather than from inside the previous
                // call, so the stack does not grow with the number of files.
                downloadNext(doc, feedData, urls);
            }
        });
    }

    private static void downloadFailed(final Document doc, Exception error) {
        PPLog.Log("PPDocumentUtils: download of %s failed: %s", doc.name(), error);
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackDownloadFailed(doc);
            }
        });
        // Same notification as success; listeners tell the two apart by the document's state,
        // which a failure leaves unchanged.
        NotificationCenter.postNotification(DocumentStateChangedNotification, doc, null);
    }
}
