/*
 * Row data for TableOfContentsControl: the page number and title are fixed at construction, while
 * the text and background colours are written by styleRows and read back when it paints the row.
 * Section subclasses it to mark section rows.
 */
package com.altero.pugpig.ui.tableofcontents;

/**
 * An article row of a table of contents.
 */
public class ContentsItem {

    private final int pageNumber;
    private final String title;
    private int color;
    private int backgroundColor;

    public ContentsItem(int pageNumber, String title) {
        this.pageNumber = pageNumber;
        this.title = title;
    }

    public int pageNumber() {
        return pageNumber;
    }

    public String title() {
        return title;
    }

    public int color() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int backgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
