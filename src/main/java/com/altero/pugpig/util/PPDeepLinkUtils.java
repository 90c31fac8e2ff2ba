/*
 * Rewrites deep-link URIs for received and tapped notifications, and resolves a link to a page
 * inside an edition. Resolution fetches the linked page on a background task and pulls the edition
 * id from its DCTERMS.isPartOf meta tag. On the main thread it then opens the matching document at
 * the page's cached URL, or falls back to the document picker and a browser when no edition
 * matches. Each loadDeepLink call builds an instance whose constructor starts that task, so both
 * task steps share the instance's url field.
 */
package com.altero.pugpig.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.products.AppDelegate;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPDeepLinkUtils {

    // Deep link parameters
    public static final String PAGE_URL_PARAM       = "pageURL";
    public static final String TITLE_URL_PARAM      = "title";
    public static final String PROVIDER_URL_PARAM   = "provider";
    public static final String INDEX_URL_PARAM      = "index";
    public static final String EDITION_ID_PARAM     = "editionID";


    public static final String PUSH_TRIGGER_FLAG    = "triggered_by_push";  // Flag to show this was received, not tapped

    public static final String DOWNLOAD             = "download";
    public static final String CONTENT              = "content";
    public static final String SCRAPBOOK            = "scrapbook";
    public static final String SETTINGS             = "settings";
    public static final String LOGIN                = "login";
    public static final String SUBSCRIBE            = "subscribe";
    public static final String STORE_FRONT          = "storefront";
    public static final String ACCOUNT              = "account";

    public static Uri deepLinkReceivedUri(String uriStr) {

        Uri uri = null;
        if (uriStr != null) {

            // first add a query separator
            boolean containsParams = uriStr.contains("?");
            String newUriStr = uriStr + (containsParams ? "&" : "?");
            // only download links get the push trigger flag
            if (newUriStr.contains("://" + DOWNLOAD + "?")) {
                uri = Uri.parse(newUriStr + PUSH_TRIGGER_FLAG);
            }
        }

        return uri;
    }

    public static Uri deepLinkClickedUri(String uriStr) {

        Uri uri = null;
        if (uriStr != null) {

            // append ? if needed
            boolean containsParams = uriStr.contains("?");
            String newUriStr = uriStr + (containsParams ? "" : "?");

            // replace download with content if clicked
            newUriStr = newUriStr.replace("://" + DOWNLOAD + "?", "://" + CONTENT + "?");

            uri = Uri.parse(newUriStr);
        }

        return uri;
    }

    // ---------------
    // **** Downloader

    URL url;
    /**
     * Compiled on the first construction and reused afterwards; it captures, case-insensitively,
     * the content attribute of the first DCTERMS.isPartOf meta tag.
     */
    static Pattern dctermsIsPartOfPattern;
    private PPDeepLinkUtils(URL url) {
        this.url = url;
        if (dctermsIsPartOfPattern == null) {
            dctermsIsPartOfPattern = Pattern.compile("<meta\\s+name=\\\"DCTERMS.isPartOf\\\"\\s+content=\\\"([^\"]+)\\\"\\s*/?>", Pattern.CASE_INSENSITIVE);
        }
        new DownloadTask().execute();
    }

    /**
     * Returns false only when the link can't be turned into a java.net.URL. The fetch and the
     * navigation then happen asynchronously, so true does not mean the link opened.
     */
    public static boolean loadDeepLink(Uri url) {

        boolean success = true;

        try {

            PPLog.Log("DeepLinkDownloader: Link = %s", url);

            URL realUrl = new URL(url.toString());
            new PPDeepLinkUtils(realUrl);

        } catch (Exception e) {

            success = false;
        }
        return success;
    }

    private class DownloadTask extends AsyncTask<Void, Void, String> {

        public DownloadTask() {}

        protected String doInBackground(Void[] params) {

            String editionId = null;

            try {

                String htmlPage = StringUtils.stringWithContentsOfURL(url);
                if (htmlPage != null) {

                    Matcher matcher = dctermsIsPartOfPattern.matcher(htmlPage);
                    if (matcher.find()) {
                        editionId = matcher.group(1);
                        PPLog.Log("DeepLinkDownloader: editionID=%s", editionId);
                    }
                }

            } catch (Exception e) {

                PPLog.Log("DeepLinkDownloader: Exception %s", e);
            }

            return editionId;
        }

        /**
         * Runs on the main thread with the id found in the background, which is null when the
         * fetch or the match failed.
         */
        protected void onPostExecute(String editionId) {

            AppDelegate appDelegate = (AppDelegate)Application.delegate();

            try {
                Document doc = DocumentManager.sharedManager().documentWithUuid(editionId);
                if (doc == null) {

                    // Unknown edition - return to the picker and open the link itself
                    appDelegate.returnToDocumentPicker(new RunnableWith<ViewController>(){
                        @Override
                        public void run(ViewController vc) {
                            PPBrowserHelper.openURL(url);
                        }
                    });

                } else {

                    // An edition that is not yet downloaded is previewed first; the page is then
                    // opened through the document cache's mapping of the link URL.
                    if (doc.state() == Document.NotDownloaded) {
                        PPDocumentUtils.previewDocument(doc);
                    }

                    // Open the page
                    appDelegate.openDocument(doc, doc.cache().cacheURLForURL(url));
                }
            } catch (Exception e) {
                // Any failure while resolving or opening falls back to the splash screen.
                appDelegate.showSplashScreen();
            }
        }
    }
}
