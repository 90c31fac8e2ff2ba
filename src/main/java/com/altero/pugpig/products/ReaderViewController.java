/*
 * Shows the document being read. onCreate takes it from DocumentManager, starts observing its
 * state changes and calls documentStateChanged, which builds the data source only once the
 * document is installed; until then the reader stays empty and waits for the notification. The
 * paged view and the table of contents share that data source, and showPage keeps them and
 * analytics in step.
 */
package com.altero.pugpig.products;

import android.os.Bundle;

import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.PPContentViewTableOfContentsInterface;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.tableofcontents.EconomistTableOfContents;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.RunnableWith;
import com.economist.worldin.R;

/**
 * Reads the document being read, from its cache, beside its table of contents. An edition still
 * downloading opens once it is installed.
 */
public class ReaderViewController extends ViewController implements PPContentViewTableOfContentsInterface {

    /**
     * The cached address of the page to open at; without it the first page opens.
     */
    public static final String PageURLExtra = "pageURL";

    /**
     * Fixed for the life of the activity; taken from DocumentManager at creation.
     */
    private Document document;
    private PagedDocControl pagedDocControl;
    private EconomistTableOfContents tableOfContents;
    /**
     * Null until the document is installed; it also guards documentStateChanged so that the data
     * source is built only once.
     */
    private KGFilteredDataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader);
        pagedDocControl = (PagedDocControl) findViewById(R.id.pagedDocControl);
        document = DocumentManager.sharedManager().currentlyReadingDocument();
        tableOfContents = new EconomistTableOfContents();
        tableOfContents.initWithContentView(this);
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.trackDocumentOpen(document);
                analytics.setScreen("/Edition/PageView", document);
            }
        });
        // Observes notifications for this document only; the observer is removed in onDestroy.
        NotificationCenter.addObserver(this, "documentStateChanged", PPDocumentUtils.DocumentStateChangedNotification, document);
        // Also called directly, so an edition that is already installed opens without waiting for
        // a notification.
        documentStateChanged();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.removeObserver(this);
        super.onDestroy();
    }

    private void documentStateChanged() {
        // Once a data source exists, later state changes do nothing here.
        if (dataSource == null && document.state() == Document.Installed) {
            // Built from the cached copy of the feed, so pages are read from the local cache.
            dataSource = new KGFilteredDataSource(document.cache().cacheURLForURL(document.feedURL()));
            pagedDocControl.setDataSource(dataSource);
            tableOfContents.setDataSource(dataSource);
            int page = 0;
            String pageURL = getIntent().getStringExtra(PageURLExtra);
            // Each page's address is compared with the extra; the last match wins. With no extra,
            // equals is always false and page 0 stays.
            for (int i = 0; i < dataSource.numberOfPages(); i++) {
                if (dataSource.urlForPageNumber(i).toString().equals(pageURL)) {
                    page = i;
                }
            }
            showPage(page);
        }
    }

    @Override
    public void selectPageWithToken(PPUniquePageToken token) {
        // -1 when the token's page is not in this data source, including before the data source
        // exists; such selections are ignored.
        int page = PPUniquePageToken.pageNumberForUniquePageToken(token, dataSource);
        if (page > -1) {
            showPage(page);
        }
    }

    private void showPage(int page) {
        pagedDocControl.setPageNumber(page);
        // The table of contents is moved to the shown page, so both views agree whichever side
        // changed the page.
        tableOfContents.updateContentsSelectionForPageWithToken(PPUniquePageToken.uniquePageTokenForPageNumber(page, dataSource));
        AppDelegate.track(new RunnableWith<KGAnalyticsContext>() {
            @Override
            public void run(KGAnalyticsContext analytics) {
                analytics.setPageViewInPageControl(pagedDocControl, document);
            }
        });
    }
}
