package com.altero.pugpig.ui.tableofcontents;

/**
 * A section row of a table of contents: its page number is the section's first page.
 */
public class Section extends ContentsItem {

    public Section(int pageNumber, String title) {
        super(pageNumber, title);
    }
}
