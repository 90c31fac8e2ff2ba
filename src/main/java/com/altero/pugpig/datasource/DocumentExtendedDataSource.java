package com.altero.pugpig.datasource;

import java.util.ArrayList;

/**
 * Pages with the titles, summaries, sections and properties that a table of contents shows.
 */
public interface DocumentExtendedDataSource extends DocumentDataSource {
    String titleForPageNumber(int pageNumber);

    String summaryForPageNumber(int pageNumber);

    String sectionForPageNumber(int pageNumber);

    /**
     * The property strings of a scheme, such as "sectioncolor: #c00000" for
     * http://schema.pugpig.com/toc_style; empty when the page has none.
     */
    ArrayList<String> propertiesForPageNumber(int pageNumber, String scheme);
}
