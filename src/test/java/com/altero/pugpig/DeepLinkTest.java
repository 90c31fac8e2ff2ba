package com.altero.pugpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.products.DocumentPickerViewController;
import com.altero.pugpig.products.ReaderViewController;
import com.altero.pugpig.products.SplashViewController;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.util.PPDeepLinkUtils;
import com.altero.pugpig.util.XMLDOMParser;
import com.economist.worldin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    /**
     * The reader once it shows a page, and the address that it shows.
     */
    static String readerPage() throws Exception {
        // awaitFront waits until the reader is the front activity before its page control is
        // looked up.
        final PagedDocControl pages = (PagedDocControl) AppHost.awaitFront(ReaderViewController.class).findViewById(R.id.pagedDocControl);
        return AppHost.await(new Callable<String>() {
            @Override
            public String call() {
                // Null until the page control loads an address, so await keeps stepping.
                return shadowOf(pages).getLastLoadedUrl();
            }
        });
    }

    static Document edition(final String uuid) throws Exception {
        return AppHost.await(new Callable<Document>() {
            @Override
            public Document call() {
                // Null until the feed that lists this edition has been loaded.
                return DocumentManager.sharedManager().documentWithUuid(uuid);
            }
        });
    }

    @Test
    public void webLinkDownloadsItsEditionAndOpensItAtThatPage() throws Exception {
        AppHost.launch(server.url("editions/2027/w27-markets.html"));
        String page = readerPage();
        // The page is shown from the downloaded copy, so its address is a file: URL that ends with
        // the same path as the link.
        assertTrue(page, page.startsWith("file:") && page.endsWith("/editions/2027/w27-markets.html"));
        assertEquals(Document.Installed, edition("worldin-2027").state());
        assertEquals("The World In 2027", DocumentManager.sharedManager().currentlyReadingDocument().name());
        // This page's meta tag closes right after its content value.
        AppHost.launch(server.url("editions/2027/w27-trade.html"));
        // await repeats readerPage until the page last loaded is the trade page, not the one shown
        // before.
        AppHost.await(() -> readerPage().endsWith("/editions/2027/w27-trade.html"));
    }

    @Test
    public void linkToAPageOutsideTheEditionsReturnsToThePickerThenOpensTheBrowser() throws Exception {
        for (String link : new String[]{server.url("opds.xml"), server.url("missing.html")}) {
            // Called again for each link so that otherApps is empty and get(0) is this link's
            // intent.
            AppHost.server();
            AppHost.launch(link);
            AppHost.awaitFront(DocumentPickerViewController.class);
            // The browser intent names no component, so AppHost.step records it in otherApps
            // instead of starting it.
            Intent browser = AppHost.await(new Callable<Intent>() {
                @Override
                public Intent call() {
                    return AppHost.otherApps.isEmpty() ? null : AppHost.otherApps.get(0);
                }
            });
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link, browser.getDataString());
        }
        // A null link is not loaded, and the call returns false.
        assertFalse(PPDeepLinkUtils.loadDeepLink(null));
    }

    @Test
    public void contentLinkOpensThePageOfItsEdition() throws Exception {
        // A content link names the edition and the page address. The edition is fetched, and the
        // reader opens at that page.
        AppHost.launch("worldin://content?editionID=worldin-2027&pageURL=" + server.url("editions/2027/w27-trade.html"));
        assertTrue(readerPage().endsWith("/editions/2027/w27-trade.html"));
    }

    @Test
    public void downloadLinkDownloadsItsEditionAndShowsThePicker() throws Exception {
        AppHost.launch("worldin://download?editionID=worldif-2026");
        AppHost.awaitFront(DocumentPickerViewController.class);
        final Document doc = edition("worldif-2026");
        // The picker shows before the download ends, so the test waits for the Installed state.
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return doc.state() == Document.Installed;
            }
        });
        // The edition's image now exists as a file in its cache, so the download included the page
        // images.
        assertTrue(doc.cache().fileForURL(new URL(server.url("editions/if2026/technology.png"))).isFile());
    }

    @Test
    public void storefrontLinkShowsThePickerAndAnyOtherLinkTheSplashScreen() throws Exception {
        AppHost.launch("worldin://storefront");
        AppHost.awaitFront(DocumentPickerViewController.class);
        // Only screens started after this point count, so a splash screen from the storefront
        // launch cannot satisfy the check below.
        final int before = AppHost.started.size();
        AppHost.launch("worldin://settings");
        AppHost.await(() -> AppHost.started.subList(before, AppHost.started.size()).stream().anyMatch(screen -> screen instanceof SplashViewController));
    }

    @Test
    public void pushLinksTakeTheirReceivedAndTappedForms() {
        // The received form adds triggered_by_push to a download link.
        assertEquals("worldin://download?editionID=x&triggered_by_push", PPDeepLinkUtils.deepLinkReceivedUri("worldin://download?editionID=x").toString());
        // A content link has no received form.
        assertNull(PPDeepLinkUtils.deepLinkReceivedUri("worldin://content?editionID=x"));
        assertEquals("worldin://content?editionID=x", PPDeepLinkUtils.deepLinkClickedUri("worldin://download?editionID=x").toString());
        // The clicked form turns download into content and keeps the query. With no query, it ends
        // in "?".
        assertEquals("worldin://content?", PPDeepLinkUtils.deepLinkClickedUri("worldin://download").toString());
    }

    @Test
    public void failedDownloadLeavesTheEditionNotDownloaded() throws Exception {
        // Clears the log so that the failure message found below can only come from this download.
        ShadowLog.clear();
        XMLDOMParser entry = (XMLDOMParser) new XMLDOMParser().initWithData(("<entry xmlns='http://www.w3.org/2005/Atom'><id>gone</id>"
                + "<title>Gone</title><link rel='http://opds-spec.org/acquisition' href='gone/content.xml'/></entry>").getBytes());
        // The entry's acquisition link is relative and resolves against the feed address, to a
        // path on the sample server.
        Document doc = new Document(new AtomEntry(entry.nodesFromQuery("/atom:entry").get(0), new URL(server.url("opds.xml"))));
        PPDocumentUtils.previewDocument(doc);
        AppHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure is logged under the ADBMobile tag, with its message URL-encoded.
                return ShadowLog.getLogsForTag("ADBMobile").toString().contains("download%20issue%20failed");
            }
        });
        // A failed download leaves the state unchanged instead of marking the edition as partly
        // downloaded.
        assertEquals(Document.NotDownloaded, doc.state());
    }
}
