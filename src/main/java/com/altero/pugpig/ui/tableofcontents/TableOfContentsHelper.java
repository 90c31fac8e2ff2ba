/*
 * Holds the shared table-of-contents state (data source, content view and root view) and the logic
 * that several contents screens need. It sizes the panel from a dimension and the screen, finds
 * each page's icon URL in the feed entry and maps remote URLs to the current document's cache, and
 * loads those icons into image views from a memory cache. It colours contents items from the
 * page's toc_style property, falling back to theme colours. setContentView also places the given
 * fragment into the activity's contents container.
 */
package com.altero.pugpig.ui.tableofcontents;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPContentViewTableOfContentsInterface;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PPImageViewBitmapLoader;
import com.altero.pugpig.util.PPStringUtils;

import java.net.URL;
import java.util.ArrayList;

public class TableOfContentsHelper {

    /**
     * A single loader per helper, so every image request made through this helper goes through the
     * same loader and its memory cache.
     */
    private final PPImageViewBitmapLoader bitmapLoader = new PPImageViewBitmapLoader();

    private DocumentExtendedDataSource dataSource;
    private PPContentViewTableOfContentsInterface contentView;
    private View rootView;

    /**
     * Example: a 1080×1920 screen has a short edge of 1080; with a ui_increment of 56 and a
     * maximum of 400, the width is min(1024, 400) = 400. On a 360-pixel short edge the result is
     * 304.
     */
    public static float getTableOfContentsWidth(@DimenRes int widthResId) {
        int tableOfContentsWidth;

        int maxWidth = Application.context().getResources().getDimensionPixelSize(widthResId);
        // A resolved size of -1 is passed back unchanged, with no screen-based limit applied.
        if (maxWidth == -1) {
            tableOfContentsWidth = -1;
        } else {
            // Shortest edge of the screen
            int screenWidth = Math.min(Application.context().getResources().getDisplayMetrics().widthPixels,
                                        Application.context().getResources().getDisplayMetrics().heightPixels);
            int uiIncrement = Application.context().getResources().getDimensionPixelSize(R.dimen.ui_increment);

            // Return toc width as screen width minus a bit or predefined width ...whichever smallest.
            tableOfContentsWidth = Math.min(screenWidth - uiIncrement, maxWidth);
        }

        return tableOfContentsWidth;
    }

    public void loadImageViewForPageNumber(ImageView imageView, int pageNumber, Size sizeHint) {
        bitmapLoader.loadImageViewFromMemoryCache(imageView, itemImageUrl(pageNumber), sizeHint);
    }

    @Nullable
    public URL itemImageUrl(int pageNumber) {
        KGFilteredDataSource ds = (KGFilteredDataSource) dataSource();
        URL imageUrl = null;

        if (ds != null && pageNumber > -1 && pageNumber < ds.numberOfPages()) {
            AtomEntry entry = ds.entryForPageNumber(pageNumber);
            if (entry != null) {
                imageUrl = entry.urlFromQuery("atom:link[@rel='icon']/@href");
                // Non-file URLs are swapped for the current document's cached copy; file URLs are
                // returned as they are.
                if (imageUrl != null && !imageUrl.getProtocol().equals("file")) {
                    imageUrl = document().cache().cacheURLForURL(imageUrl);
                }
            }
        }

        return imageUrl;
    }

    public void styleContentsItemFromFeed(ContentsItem contentsItem) {
        int defaultForegroundColor = 65793;
        int defaultBackgroundColor = 65793;

        // Uses the page's first toc_style property; when there is none, the else branch uses theme
        // colours instead.
        ArrayList<String> props = dataSource().propertiesForPageNumber(contentsItem.pageNumber(), "http://schema.pugpig.com/toc_style");
        if (props != null && props.size() > 0) {
            String prop = props.get(0);
            Dictionary dict = PPStringUtils.dictionaryFromPugpigPropertyString(prop);
            String color = null;
            String backgroundColor = null;
            // Sections first try section-specific keys, and anything still null falls back to the
            // general color and backgroundcolor keys. Example: an article with only
            // backgroundcolor set gets that background and the default foreground.
            if (contentsItem instanceof Section) {
                color = (String) dict.objectForKey("sectioncolor");
                backgroundColor = (String) dict.objectForKey("sectionbackgroundcolor");
            }
            if (color == null) {
                color = (String) dict.objectForKey("color");
            }
            if (backgroundColor == null) {
                backgroundColor = (String) dict.objectForKey("backgroundcolor");
            }
            int ci = color == null ? defaultForegroundColor : PPColorUtils.colorFromString(color);
            int bgCi = backgroundColor == null ? defaultBackgroundColor : PPColorUtils.colorFromString(backgroundColor);

            contentsItem.setColor(ci);
            contentsItem.setBackgroundColor(bgCi);
        } else {
            // The theme key is built from the item kind, for example
            // TableOfContents.Section.TextColor or TableOfContents.Article.BackgroundColor.
            String kind = (contentsItem instanceof Section) ? "Section" : "Article";
            contentsItem.setColor(PPTheme.currentTheme().colorForKey("TableOfContents." + kind + ".TextColor"));
            contentsItem.setBackgroundColor(PPTheme.currentTheme().colorForKey("TableOfContents." + kind + ".BackgroundColor"));
        }
    }

    public Document document() {
        return DocumentManager.sharedManager().currentlyReadingDocument();
    }

    public DocumentExtendedDataSource dataSource() {
        return dataSource;
    }

    public void setDataSource(DocumentExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public PPContentViewTableOfContentsInterface contentView() {
        return contentView;
    }

    /**
     * The content view must be an Activity whose layout has tableOfContentsContainer; the add is
     * committed as a fragment transaction.
     */
    public void setContentView(PPContentViewTableOfContentsInterface contentView, Fragment fragment) {
        this.contentView = contentView;
        ((Activity) contentView).getFragmentManager().beginTransaction().add(R.id.tableOfContentsContainer, fragment).commit();
    }

    public View rootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
