/*
 * Shows a publication's table of contents as a fragment: a TableOfContentsControl of sections and,
 * when the layout includes one, a side list of the selected section's articles with its image,
 * title and highlight colour. The content view attaches the fragment through initWithContentView
 * and then supplies a data source. A selection in the control reaches contentsSelectionChanged,
 * which rebuilds the side list through setTocSection; page changes in the reader arrive through
 * updateContentsSelectionForPageWithToken. A page reported before the view exists is held in
 * onOpenDocPageNumber and applied when setDataSource finds the control. Side-list row ids are page
 * numbers, and a row's position is its page minus the adapter's base page.
 */
package com.altero.pugpig.ui.tableofcontents;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.economist.worldin.R;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.ui.EdgeInsets;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.PPAbstractTableOfContentsProvider;
import com.altero.pugpig.ui.PPContentViewTableOfContentsInterface;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PPStringUtils;

import java.net.URL;
import java.util.ArrayList;

public class EconomistTableOfContents extends Fragment implements PPAbstractTableOfContentsProvider {

    /**
     * Static, so every instance shares it and it outlives fragment recreation; it holds the
     * configuration that was seen when a view was last created.
     */
    private static Configuration previousConfig = null;

    private DocumentExtendedDataSource _dataSource;

    private TableOfContentsControl tableOfContents;
    private PPContentViewTableOfContentsInterface _contentView;
    private View rootView;
    private ImageView tocSectionImage;
    private ListView tocSectionDetails;
    private TextView tocSectionTitle;
    private ImageView tocLogo;
    private Typeface titleFont;
    private Typeface summaryFont;
    /**
     * Integer.MIN_VALUE means no page is waiting to be shown once the view and data source are
     * ready.
     */
    private int onOpenDocPageNumber = Integer.MIN_VALUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs on every view creation, including recreation after a configuration change, so a
        // change of display language is caught here.
        doOnConfigurationChangedAction();

        rootView = inflater.inflate(R.layout.economisttableofcontents, container, false);
        titleFont = Typeface.createFromAsset(Application.context().getAssets(), "EconSans-Bold.ttf");
        summaryFont = Typeface.createFromAsset(Application.context().getAssets(), "EconSans-Regular.ttf");
        tocLogo = (ImageView) rootView.findViewById(R.id.tocTitle);
        tableOfContents = (TableOfContentsControl)rootView.findViewById(R.id.tableOfContentsControl);
        tocSectionTitle = (TextView) rootView.findViewById(R.id.tocSectionTitle);
        if (tocSectionTitle != null) {
            tocSectionTitle.setTypeface(Typeface.createFromAsset(Application.context().getAssets(), "EconSans-Bold.ttf"));
        }
        tocSectionImage = (ImageView) rootView.findViewById(R.id.tocSectionImage);
        tocSectionDetails = (ListView) rootView.findViewById(R.id.tocSectionDetails);
        // With no side list in the layout, the control lists articles itself; otherwise articles
        // go only to the side list.
        tableOfContents.setShowsArticleItems(tocSectionDetails == null);

        // Format section
        Label sLabel = tableOfContents.sectionTitleLabel();
        sLabel.setBackgroundColor(Color.WHITE);
        sLabel.setTextColor(getResources().getColor(R.color.economist_darkgrey));
        sLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Section titles use the smaller text size when the side list is present.
        sLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(tocSectionDetails == null ? R.dimen.localtheme_mediumtext : R.dimen.localtheme_smalltext));

        tableOfContents.setSectionEdgeInsets(new EdgeInsets(20, 20, 20, 20));
        tableOfContents.setSectionBorderColor(getResources().getColor(R.color.economist_darkgrey));
        tableOfContents.setSectionBorderDimensions(new EdgeInsets(0, 0, 1, 0));

        // Format article
        Label aLabel = tableOfContents.articleTitleLabel();
        aLabel.setBackgroundColor(getResources().getColor(R.color.economist_grey));
        aLabel.setTextColor(getResources().getColor(R.color.economist_darkgrey));
        aLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        aLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.localtheme_smalltext));

        tableOfContents.setArticleEdgeInsets(new EdgeInsets(20, 40, 20, 20));

        // Format shared properties
        tableOfContents.setSelectedTextColor(getResources().getColor(R.color.localtheme_splashcolour));
        tableOfContents.setSelectedBackgroundColor(getResources().getColor(R.color.economist_grey));

        tableOfContents.sectionTitleLabel().setTypeface(titleFont);
        tableOfContents.articleTitleLabel().setTypeface(titleFont);

        // setDataSource may have run before the view existed, when it could only store the field;
        // here it is run again by name with zero delay so the newly found control receives the
        // source.
        if (_dataSource != null)
            Dispatch.performSelectorAfterDelay(this, "setDataSource", _dataSource, 0.0);

        // The handler is registered by its name string, so renaming contentsSelectionChanged means
        // changing this string too.
        tableOfContents.addActionForControlEvents(this, "contentsSelectionChanged", TableOfContentsControl.SelectionChanged);

        if (tocSectionDetails != null) {
            ArticleListAdapter adapter = new ArticleListAdapter(Application.context());
            adapter.setTitleTypeface(titleFont);
            adapter.setSummaryTypeface(summaryFont);
            tocSectionDetails.setAdapter(adapter);
            tocSectionDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter makes each row id its page number (base page plus position). An
                    // id of -1, which comes from an unset base, is not used for navigation.
                    int page = (int) id;
                    if (page > -1 && dataSource() != null) {
                        contentView().selectPageWithToken(PPUniquePageToken.uniquePageTokenForPageNumber(page, dataSource()));
                    }
                    tocSectionDetails.setItemChecked(position, true);
                }
            });
        }

        return rootView;
    }

    /**
     * Picks the logo from isWorldInEdition, which looks at the document currently being read.
     */
    private void setEditionLogo() {
        if(isWorldInEdition()){
            tocLogo.setImageDrawable(getResources().getDrawable(R.drawable.twin2017logo));
        }else{
            tocLogo.setImageDrawable(getResources().getDrawable(R.drawable.twif2014logo));
        }
    }

    private void setTOCHighlightColor(DocumentExtendedDataSource ds, int page) {
        // Starts from the theme splash colour, which is used when the page has no toc_style
        // property or that property has no sectioncolor key.
        int ci = getResources().getColor(R.color.localtheme_splashcolour);
        ArrayList<String> props = ds.propertiesForPageNumber(page, "http://schema.pugpig.com/toc_style");
        String prop;
        // Only the first toc_style property of the page is read.
        if (props != null && props.size() > 0) {
            prop = props.get(0);
            Dictionary dict = PPStringUtils.dictionaryFromPugpigPropertyString(prop);
            String sectionColour = (String) dict.objectForKey("sectioncolor");
            if (sectionColour != null)
                ci = PPColorUtils.colorFromString(sectionColour);
        }

        // The control's selected page is moved here as well as its colour, so every caller of this
        // method also changes the selection.
        tableOfContents.setSelectedTextColor(ci);
        tableOfContents.setSelectedPageNumber(page);
        if (tocSectionDetails != null) {
            tocSectionTitle.setBackgroundColor(ci);
            ArticleListAdapter adapter = (ArticleListAdapter) tocSectionDetails.getAdapter();
            // The adapter only stores the colour; rows show it after the list redraws, which
            // setTocSection triggers with notifyDataSetChanged.
            adapter.setTextColor(ci);
        }
    }

    private void setTocSection(int page) {
        if (page > -1 && dataSource() != null) {
            if (tocSectionDetails != null) {
                ArticleListAdapter adapter = (ArticleListAdapter) tocSectionDetails.getAdapter();
                // The list is rebuilt unless the requested page equals the stored base page, which
                // is the first page of the section already listed.
                if (adapter.basePage() != page) {
                    adapter.clear();
                    String section;
                    KGFilteredDataSource ds = (KGFilteredDataSource) tableOfContents.dataSource();
                    // The icon is read and decoded on this thread before the list is built; if the
                    // entry has no icon link, the previous section's image stays.
                    URL imageUrl = ds.entryForPageNumber(page).urlFromQuery("atom:link[@rel='icon']/@href");
                    if (imageUrl != null) {
                        byte[] bytes = DataUtils.dataWithContentsOfURL(imageUrl);
                        Bitmap bitmap = BitmapUtils.decodeByteArray(bytes);
                        tocSectionImage.setImageBitmap(bitmap);
                    }
                    section = ds.sectionForPageNumber(page);
                    // An empty string keeps the equals checks below from failing; a page with no
                    // section then lists only itself, because a null neighbour never equals "".
                    if (section == null) {
                        section = "";
                    }
                    tocSectionTitle.setText(section);
                    setTOCHighlightColor(ds, page);
                    // Walk back to the first page of this section, then list every page in it
                    while (page > 0 && section.equals(_dataSource.sectionForPageNumber(page - 1)))
                        page--;
                    // The base is the section's first page, found by the walk above.
                    adapter.setBasePage(page);
                    // A do-while, so the first page of the section is always added, even when it
                    // is the last page of the document.
                    do {
                        adapter.add(new ArticleListAdapter.ArticleEntry(_dataSource.titleForPageNumber(page), _dataSource.summaryForPageNumber(page)));
                        page++;
                    } while (page < _dataSource.numberOfPages() && section.equals(_dataSource.sectionForPageNumber(page)));
                    adapter.notifyDataSetChanged();
                    // Scrolls back to the top and passes -1, which leaves the fresh list with no
                    // page checked.
                    tocSectionDetails.setSelectionAfterHeaderView();
                    tocSectionDetails.setItemChecked(-1, true);
                }
            } else {
                // Without a side list, choosing an entry in the control both highlights it and
                // moves the reader straight to that page.
                setTOCHighlightColor(dataSource(), page);
                contentView().selectPageWithToken(PPUniquePageToken.uniquePageTokenForPageNumber(page, dataSource()));
            }
        }
    }

    @Override
    public PPAbstractTableOfContentsProvider initWithContentView(PPContentViewTableOfContentsInterface contentView) {
        _contentView = contentView;
        ((Activity)_contentView).getFragmentManager().beginTransaction().add(R.id.tableOfContentsContainer, this).commit();

        return this;
    }

    @Override
    public float tableOfContentsWidth() {
        return getResources().getDimensionPixelSize(R.dimen.tableofcontents_width);
    }

    @Override
    public View tableOfContentsView() {
        return rootView;
    }

    @Override
    public DocumentExtendedDataSource dataSource() {
        return _dataSource;
    }

    @Override
    public void setDataSource(DocumentExtendedDataSource dataSource) {
        this._dataSource = dataSource;
        // Before the view exists, only the field is set; onCreateView then schedules this method
        // again.
        if (tableOfContents != null && _dataSource != null) {
            tableOfContents.setDataSource(dataSource);
            // A page reported before the view was ready is shown now, together with its section
            // list and checked row.
            if(onOpenDocPageNumber != Integer.MIN_VALUE) {
                setTocSection(onOpenDocPageNumber);
                setAndScrollToSectionDetailsPosition(onOpenDocPageNumber, true);
            }
            // display correct image logo
            setEditionLogo();
        }
    }

    @Override
    public PPContentViewTableOfContentsInterface contentView() {
        return _contentView;
    }

    /**
     * Called when the control's selection changes, and moves the side list and highlight to the
     * newly selected page.
     */
    void contentsSelectionChanged(Object sender) {
        setTocSection(tableOfContents.selectedPageNumber());
    }

    private boolean isWorldInEdition(){
        Document doc = DocumentManager.sharedManager().currentlyReadingDocument();
        // Returns false only when there is a current document whose lower-cased name contains
        // "world if"; with no document, or any other name, it returns true.
        if(doc != null && doc.name().toLowerCase().contains("world if"))
            return false;
        else
            return true;
    }

    @Override
    public int drawerLayoutLockMode() {
        return 0;
    }

    @Override
    public void updateContentsSelectionForPageWithToken(PPUniquePageToken uniquePageToken) {
        // A null token leaves -1, so nothing is selected or stored.
        int pageNumber = -1;
        if (uniquePageToken != null)
            pageNumber = PPUniquePageToken.pageNumberForUniquePageToken(uniquePageToken, dataSource());
        if (tableOfContents != null && pageNumber > -1) {
            // Rebuilds the section list first, then unchecks the row of the control's previous
            // page, then selects and checks the new page and scrolls to it.
            setTocSection(pageNumber);
            setAndScrollToSectionDetailsPosition(tableOfContents.selectedPageNumber(), false);
            tableOfContents.setSelectedPageNumber(pageNumber);
            setAndScrollToSectionDetailsPosition(pageNumber, true);
        }
        // Can be called before the view exists, so track onOpenDocPageNumber
        else if (pageNumber > -1 && onOpenDocPageNumber == Integer.MIN_VALUE) {
            // Only the first page reported before the view exists is kept; later ones are ignored
            // while one is waiting.
            onOpenDocPageNumber = pageNumber;
        }
    }

    // Empty implementations for abstract functions we don't need
    @Override
    public boolean hasEditMode() {
        return false;
    }
    @Override
    public boolean editMode() { return false; }
    @Override
    public void setEditMode(boolean editMode) { }

    // Returns to the document picker when the display language has changed
    private void doOnConfigurationChangedAction() {
        // The first call in the process only records the configuration; later calls compare the
        // display language of the locale.
        if(previousConfig == null) {
            previousConfig = new Configuration( getResources().getConfiguration() );
        }
        else if(!previousConfig.locale.getDisplayLanguage().equals(getResources().getConfiguration().locale.getDisplayLanguage())) {
            // The new configuration is stored before leaving, so the next view creation does not
            // fire this again for the same language.
            previousConfig = new Configuration( getResources().getConfiguration() );
            ((AppDelegate) Application.delegate()).returnToDocumentPicker();
            Application.topViewController().dismissViewController();
        }
    }

    /**
     * Converts a page into a row as page minus base page: with base 12, page 15 is row 3. When
     * setTheChoice is true the row is checked and scrolled into view; otherwise it is only
     * unchecked.
     */
    private void setAndScrollToSectionDetailsPosition(int pageNumber, boolean setTheChoice) {
        if(tocSectionDetails != null) {
            if(setTheChoice) {
                tocSectionDetails.setItemChecked((pageNumber - ((ArticleListAdapter) tocSectionDetails.getAdapter()).basePage()), true);
                tocSectionDetails.smoothScrollToPosition((pageNumber - ((ArticleListAdapter) tocSectionDetails.getAdapter()).basePage()));
            }
            else {
                tocSectionDetails.setItemChecked((pageNumber - ((ArticleListAdapter) tocSectionDetails.getAdapter()).basePage()), false);
            }
        }
    }
}
