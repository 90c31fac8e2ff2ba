/*
 * Builds one tappable Label row per ContentsItem of a DocumentExtendedDataSource, keeping the
 * items list and the child views in the same order so that row i shows items.get(i). setDataSource
 * rebuilds both, then styleRows paints every row from the template labels, insets and selected
 * colours. A click selects the row's page and notifies matching actions through
 * Dispatch.performSelector. Style setters and setShowsArticleItems take effect only at the next
 * setDataSource or setSelectedPageNumber.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.tableofcontents.ContentsItem;
import com.altero.pugpig.ui.tableofcontents.Section;
import com.altero.pugpig.util.Dispatch;

import java.util.ArrayList;

/**
 * Lists a data source's sections, and its articles when it shows article items, one row each.
 * Rows take the style of sectionTitleLabel or articleTitleLabel; the row of the selected page
 * takes the selected colours. Choosing a row selects its page and sends control event 2 (the
 * selection changed) to the actions added for it.
 */
public class TableOfContentsControl extends LinearLayout {

    /**
     * Events are tested with bitwise AND, so an action added with mask 2 or 3 receives this.
     */
    public static final int SelectionChanged = 2;
    /**
     * Shared zero insets, also used as the border of every article row.
     */
    private static final EdgeInsets noInsets = new EdgeInsets(0, 0, 0, 0);

    /**
     * The two template labels are never added as children; styleRows copies their typeface, pixel
     * text size, gravity, text colour and remembered background colour onto the rows.
     */
    private final Label sectionTitleLabel;
    private final Label articleTitleLabel;
    private boolean showsArticleItems = true;
    private EdgeInsets sectionEdgeInsets = noInsets;
    private EdgeInsets articleEdgeInsets = noInsets;
    private EdgeInsets sectionBorderDimensions = noInsets;
    private int sectionBorderColor;
    private int selectedTextColor;
    private int selectedBackgroundColor;
    private DocumentExtendedDataSource dataSource;
    /**
     * -1 selects no row, since every item's page number is 0 or more.
     */
    private int selectedPageNumber = -1;
    private final ArrayList<ContentsItem> items = new ArrayList<>();
    /**
     * Each entry is {target, method name, Integer event mask}.
     */
    private final ArrayList<Object[]> actions = new ArrayList<>();

    public TableOfContentsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        sectionTitleLabel = new Label(context);
        articleTitleLabel = new Label(context);
    }

    public void setShowsArticleItems(boolean showsArticleItems) {
        this.showsArticleItems = showsArticleItems;
    }

    public Label sectionTitleLabel() {
        return sectionTitleLabel;
    }

    public Label articleTitleLabel() {
        return articleTitleLabel;
    }

    public void setSectionEdgeInsets(EdgeInsets insets) {
        sectionEdgeInsets = insets;
    }

    public void setSectionBorderColor(int color) {
        sectionBorderColor = color;
    }

    public void setSectionBorderDimensions(EdgeInsets dimensions) {
        sectionBorderDimensions = dimensions;
    }

    public void setArticleEdgeInsets(EdgeInsets insets) {
        articleEdgeInsets = insets;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setSelectedBackgroundColor(int color) {
        selectedBackgroundColor = color;
    }

    public DocumentExtendedDataSource dataSource() {
        return dataSource;
    }

    /**
     * A section row starts at each page whose section differs from the page before; a page
     * without a section gives a row titled with the page's own title.
     */
    public void setDataSource(DocumentExtendedDataSource dataSource) {
        this.dataSource = dataSource;
        // Both are cleared together so item indexes keep matching child indexes.
        items.clear();
        removeAllViews();
        String previousSection = null;
        for (int page = 0; page < dataSource.numberOfPages(); page++) {
            String section = dataSource.sectionForPageNumber(page);
            // Page 0 always opens a section, even with a null section, and a null section equals a
            // null previous one: sections A, A, null, null, B give section rows at pages 0, 2 and
            // 4, the one at page 2 titled with page 2's title.
            if (page == 0 || !TextUtils.equals(section, previousSection)) {
                items.add(new Section(page, section != null ? section : dataSource.titleForPageNumber(page)));
            }
            // With article items on, sections A, A, B give Section(0), Item(0), Item(1),
            // Section(2), Item(2).
            if (showsArticleItems) {
                items.add(new ContentsItem(page, dataSource.titleForPageNumber(page)));
            }
            previousSection = section;
        }
        for (final ContentsItem item : items) {
            Label row = new Label(getContext());
            row.setText(item.title());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting before notifying lets actions read the new selectedPageNumber and
                    // see the rows already restyled.
                    setSelectedPageNumber(item.pageNumber());
                    sendActionsForControlEvents(SelectionChanged);
                }
            });
            // Added in item order, which the getChildAt(i) cast in styleRows depends on.
            addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        styleRows();
    }

    public int selectedPageNumber() {
        return selectedPageNumber;
    }

    public void setSelectedPageNumber(int pageNumber) {
        // Restyles rows without sending actions; only a row click notifies.
        selectedPageNumber = pageNumber;
        styleRows();
    }

    public void addActionForControlEvents(Object target, String methodName, int events) {
        actions.add(new Object[]{target, methodName, events});
    }

    public void sendActionsForControlEvents(int events) {
        // Iterates a copy, so an action that adds another does not break the loop.
        for (Object[] action : new ArrayList<>(actions)) {
            if (((Integer) action[2] & events) != 0) {
                Dispatch.performSelector(action[0], (String) action[1], this);
            }
        }
    }

    /**
     * The selected row is the last one at or before the selected page.
     */
    private void styleRows() {
        // With article rows, selected page 0 picks Item(0) over Section(0), since both have page
        // 0; without article rows, page 1 picks Section(0).
        int selected = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).pageNumber() <= selectedPageNumber) {
                selected = i;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            ContentsItem item = items.get(i);
            boolean isSection = item instanceof Section;
            Label style = isSection ? sectionTitleLabel : articleTitleLabel;
            EdgeInsets insets = isSection ? sectionEdgeInsets : articleEdgeInsets;
            EdgeInsets border = isSection ? sectionBorderDimensions : noInsets;
            // The colours are stored on the item first and read back for the text and background
            // below.
            item.setColor(i == selected ? selectedTextColor : style.getCurrentTextColor());
            item.setBackgroundColor(i == selected ? selectedBackgroundColor : style.backgroundColor());

            Label row = (Label) getChildAt(i);
            row.setTypeface(style.getTypeface());
            // Pixel unit, because getTextSize returns pixels and the default scaled unit would
            // enlarge the size again.
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
            row.setGravity(style.getGravity());
            // setPadding takes left, top, right, bottom, unlike the EdgeInsets constructor's
            // order.
            row.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            row.setTextColor(item.color());
            // The border colour fills the whole row and the item's background is drawn inset over
            // it, so a section with bottom dimension 2 shows a 2-pixel border strip.
            row.setBackground(new LayerDrawable(new Drawable[]{new ColorDrawable(sectionBorderColor),
                    new InsetDrawable(new ColorDrawable(item.backgroundColor()), border.left, border.top, border.right, border.bottom)}));
            row.setSelected(i == selected);
        }
    }
}
