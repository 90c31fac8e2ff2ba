/*
 * Supplies the rows of a table-of-contents side list, one row per article, each showing a title
 * and a summary. The owner fills it with entries, records the first page of the listed run with
 * setBasePage, and optionally sets typefaces and a selected-state title colour. Because getItemId
 * adds the row position to that base, each row's id is its page number.
 */
package com.altero.pugpig.ui.tableofcontents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.economist.worldin.R;

public class ArticleListAdapter extends ArrayAdapter<ArticleListAdapter.ArticleEntry> {
    static class ArticleEntry {
        ArticleEntry(String title, String summary) {
            this.title = title;
            this.summary = summary;
        }
        String title, summary;
    }
    
    /**
     * Kept in each inflated row's tag so that recycled rows reuse their two TextViews without
     * another findViewById.
     */
    private static class ViewHolder {
        TextView title;
        TextView summary;
    }

    /**
     * Stays -1 until setBasePage is called, so with no base set, row 0 gets the id -1.
     */
    private int basePage = -1;
    private Typeface titleTypeface, summaryTypeface;

    private LayoutInflater inflater;
    private ColorStateList textColour;

    public ArticleListAdapter(Context ctx) {
        super(ctx, 0);
        inflater = LayoutInflater.from(ctx);
    }

    public void setBasePage(int basePage) {
        this.basePage = basePage;
    }

    /**
     * ColorStateList checks these state sets in order, so a selected, activated or pressed row
     * takes the given colour before the last entry is reached.
     */
    public void setTextColor(int color) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_pressed},
                new int[]{0}  // default color
        };
        int[] colors = new int[]{
                color,
                color,
                color,
                getContext().getResources().getColor(R.color.localtheme_darktext)
        };
        textColour = new ColorStateList(states, colors);
    }

    public int basePage() {
        return basePage;
    }

    public void setTitleTypeface(Typeface titleTypeface) {
        this.titleTypeface = titleTypeface;
    }

    public void setSummaryTypeface(Typeface summaryTypeface) {
        this.summaryTypeface = summaryTypeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Typefaces are applied only when a row is first inflated, so a typeface set after rows
        // exist only affects rows inflated later.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.articlelistentry, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.articleTitleText);
            if (titleTypeface != null) {
                holder.title.setTypeface(titleTypeface);
            }
            holder.summary = (TextView) convertView.findViewById(R.id.articleSummaryText);
            if (summaryTypeface != null) {
                holder.summary.setTypeface(summaryTypeface);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ArticleEntry entry = getItem(position);
        holder.title.setText(entry.title);
        // Only the title gets the state-dependent colour; the summary keeps the colour from the
        // layout.
        if (textColour != null) {
            holder.title.setTextColor(textColour);
        }
        holder.summary.setText(entry.summary);

        return convertView;
    }

    /**
     * Turns a row position into a page number: with base page 12, row 3 gets the id 15, which the
     * click handler uses as a page.
     */
    @Override
    public long getItemId(int position) {
        return basePage + position;
    }
}
