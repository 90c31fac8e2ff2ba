/*
 * Opens editions through AppHost.openFromPicker and checks how the reader's page control and its
 * table of contents work together. Tapping a section or an article moves the page, and the page
 * picks the section whose title, colour, image and articles are shown. Other tests check the
 * edition logos, that a content link after a change of display language returns to the picker, and
 * TableOfContentsHelper used on its own against the sample 2027 edition.
 */
package com.altero.pugpig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.products.DocumentPickerViewController;
import com.altero.pugpig.products.ReaderViewController;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.altero.pugpig.ui.tableofcontents.ContentsItem;
import com.altero.pugpig.ui.tableofcontents.EconomistTableOfContents;
import com.altero.pugpig.ui.tableofcontents.Section;
import com.altero.pugpig.ui.tableofcontents.TableOfContentsHelper;
import com.economist.worldin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Asks the adapter for each row's view instead of reading the list's children, so every item
     * is read whether or not it is laid out. Each entry is "title / summary".
     */
    private static ArrayList<String> articles(ReaderViewController reader) {
        ListView details = (ListView) reader.findViewById(R.id.tocSectionDetails);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < details.getCount(); i++) {
            View row = details.getAdapter().getView(i, null, details);
            titles.add(((TextView) row.findViewById(R.id.articleTitleText)).getText() + " / " + ((TextView) row.findViewById(R.id.articleSummaryText)).getText());
        }
        return titles;
    }

    private static Drawable sectionImage(ReaderViewController reader) {
        return ((ImageView) reader.findViewById(R.id.tocSectionImage)).getDrawable();
    }

    @Test
    public void readerShowsTheEditionBesideItsContentsAndChoosingSectionsAndArticles() throws Exception {
        AppHost.server();
        ReaderViewController reader = AppHost.openFromPicker(0);
        PagedDocControl pages = (PagedDocControl) reader.findViewById(R.id.pagedDocControl);
        TableOfContentsControl contents = (TableOfContentsControl) reader.findViewById(R.id.tableOfContentsControl);
        TextView sectionTitle = (TextView) reader.findViewById(R.id.tocSectionTitle);
        // The 2027 edition, picker position 0, opens at its welcome page with the Introduction
        // section chosen.
        assertTrue(shadowOf(pages).getLastLoadedUrl().endsWith("/editions/2027/w27-welcome.html"));
        // Three entries in the contents list, the advertisement being the second.
        assertEquals(3, contents.getChildCount());
        assertEquals("Advertisement", ((TextView) contents.getChildAt(1)).getText().toString());
        assertEquals("Introduction", sectionTitle.getText().toString());
        assertEquals("[Welcome to 2027 / What the year ahead holds., The year in brief / Ten things to watch.]", articles(reader).toString());
        // The logo is matched by the drawable resource it was made from.
        assertEquals(R.drawable.twin2017logo, shadowOf(((ImageView) reader.findViewById(R.id.tocTitle)).getDrawable()).getCreatedFromResId());

        // An article beyond a section's first page keeps the whole section listed.
        ListView details = (ListView) reader.findViewById(R.id.tocSectionDetails);
        // Position 1 is the section's second article. The id comes from the adapter, as a real tap
        // would supply it.
        details.performItemClick(null, 1, details.getItemIdAtPosition(1));
        // Page 1 is the Introduction's second page, and its two articles stay listed.
        assertEquals(1, pages.pageNumber());
        assertEquals(2, articles(reader).size());

        contents.getChildAt(2).performClick();
        // Runs queued main-thread work so the section change has reached the views before they are
        // read.
        AppHost.step();
        assertEquals("Business", sectionTitle.getText().toString());
        assertEquals(2, articles(reader).size());
        // The section's colour from the feed is used for the title's background and for the
        // entry's text.
        assertEquals(Color.parseColor("#006BA2"), ((ColorDrawable) sectionTitle.getBackground()).getColor());
        assertEquals(Color.parseColor("#006BA2"), ((TextView) contents.getChildAt(2)).getCurrentTextColor());
        Drawable businessImage = sectionImage(reader);
        // Business has an icon, so its image loads as a bitmap.
        assertNotNull(((BitmapDrawable) businessImage).getBitmap());

        details.performItemClick(null, 1, details.getItemIdAtPosition(1));
        // Business's second article is page 4, which is the trade page.
        assertEquals(4, pages.pageNumber());
        assertTrue(shadowOf(pages).getLastLoadedUrl().endsWith("/editions/2027/w27-trade.html"));

        // A page without a section or icon lists itself alone, and the previous image stays.
        contents.getChildAt(1).performClick();
        assertEquals("", sectionTitle.getText().toString());
        assertEquals("[Advertisement / From our sponsors.]", articles(reader).toString());
        // assertSame checks for the same Drawable object, so the image was left in place rather
        // than reloaded.
        assertSame(businessImage, sectionImage(reader));
    }

    @Test
    public void contentsOfAWorldIfEditionShowItsLogoAndAnInstalledEditionOpensAtTheLinkedPage() throws Exception {
        AppHost.server();
        ReaderViewController reader = AppHost.openFromPicker(1);
        // The second edition, picker position 1, shows a different logo resource.
        assertEquals(R.drawable.twif2014logo, shadowOf(((ImageView) reader.findViewById(R.id.tocTitle)).getDrawable()).getCreatedFromResId());

        // Installed now, so the page is selected before the contents' view exists.
        AppHost.launch("worldin://content?editionID=worldif-2026&pageURL=" + AppHost.server().url("editions/if2026/wif-machines.html"));
        assertTrue(DeepLinkTest.readerPage().endsWith("/wif-machines.html"));
        // Lets the contents catch up with the page already selected, so the title reads
        // Technology.
        AppHost.step();
        assertEquals("Technology", ((TextView) AppHost.front().findViewById(R.id.tocSectionTitle)).getText().toString());
    }

    @Test
    public void changeOfDisplayLanguageReturnsToThePicker() throws Exception {
        AppHost.server();
        AppHost.openFromPicker(0);
        // previousConfig is a static field, since it is set below with a null target. Resetting it
        // in finally keeps this language change from reaching later tests.
        Field previousConfig = EconomistTableOfContents.class.getDeclaredField("previousConfig");
        previousConfig.setAccessible(true);
        try {
            // Switching the qualifiers to French changes the configuration. The next content link
            // then ends on the picker, not the reader.
            RuntimeEnvironment.setQualifiers("fr");
            AppHost.launch("worldin://content?editionID=worldin-2027");
            AppHost.awaitFront(DocumentPickerViewController.class);
        } finally {
            previousConfig.set(null, null);
        }
    }

    @Test
    public void helperSizesStylesAndLoadsImagesForOtherContentsScreens() throws Exception {
        AppHost.server();
        ReaderViewController reader = AppHost.openFromPicker(0);
        TableOfContentsHelper helper = new TableOfContentsHelper();
        // The expected width is written as the smaller of 320 - 56 and 320, which is 264, and it
        // is compared with no tolerance.
        assertEquals(Math.min(320 - 56, 320), TableOfContentsHelper.getTableOfContentsWidth(R.dimen.tableofcontents_width), 0);

        helper.setDataSource(new KGFilteredDataSource(new URL(AppHost.server().url("editions/2027/content.xml"))));
        URL icon = helper.itemImageUrl(0);
        // The first item's image resolves to the current edition's cache address for
        // introduction.png, not to the server address.
        assertEquals(DocumentManager.sharedManager().currentlyReadingDocument().cache().cacheURLForURL(new URL(AppHost.server().url("editions/2027/introduction.png"))), icon);
        // Item 1 has no image. Index 5 also gives null rather than throwing.
        assertNull(helper.itemImageUrl(1));
        assertNull(helper.itemImageUrl(5));
        ImageView image = new ImageView(reader);
        helper.loadImageViewForPageNumber(image, 0, new Size(16, 16));
        // Asked for 16 by 16, the loaded bitmap is 32 wide.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ContentsItem section = new Section(3, "Business");
        ContentsItem article = new ContentsItem(3, "Markets in 2027");
        ContentsItem advert = new Section(2, "Advertisement");
        for (ContentsItem item : new ContentsItem[]{section, article, advert}) {
            helper.styleContentsItemFromFeed(item);
        }
        // A section takes its colour from the feed entry for its page.
        assertEquals(Color.parseColor("#006BA2"), section.color());
        assertEquals(Color.WHITE, article.color());
        // An article on a section's page gets white text and this background value.
        assertEquals(65793, article.backgroundColor());
        // A section whose page has no colour in the feed keeps the colour from the app's
        // resources.
        assertEquals(reader.getResources().getColor(R.color.TableOfContents_Section_TextColor), advert.color());

        Fragment fragment = new Fragment();
        helper.setContentView(reader, fragment);
        // Runs the committed transaction now, so isAdded is true without stepping the main thread.
        reader.getFragmentManager().executePendingTransactions();
        assertTrue(fragment.isAdded());
    }
}
