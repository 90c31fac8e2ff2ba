/*
 * Fetches and parses an edition's Atom feed once, in the constructor, and answers every page query
 * from the entries it kept. An entry whose alternate link is missing or can't be resolved is
 * dropped. Page numbers therefore count only kept entries and can differ from positions in the
 * feed. Every per-page method indexes the list directly, so a number outside 0 to
 * numberOfPages()-1 throws.
 */
package com.altero.pugpig.data_source_filter;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;
import java.util.ArrayList;

/**
 * The pages of an edition's Atom feed: one page per entry that has a page to show.
 */
public class KGFilteredDataSource implements DocumentExtendedDataSource {

    public static final String SectionScheme = "http://schema.pugpig.com/section";
    /**
     * Relative to an entry: the href of its alternate link, which AtomEntry resolves against the
     * feed URL to give the page's address.
     */
    private static final String pageQuery = "atom:link[@rel='alternate']/@href";

    private final ArrayList<AtomEntry> entries = new ArrayList<>();

    /**
     * A feed that can't be read gives no pages.
     */
    public KGFilteredDataSource(URL feedURL) {
        // The bytes are returned directly, so the constructor waits for the fetch on the calling
        // thread.
        byte[] data = DataUtils.dataWithContentsOfURL(feedURL);
        if (data != null) {
            XMLDOMParser feed = (XMLDOMParser) new XMLDOMParser().initWithData(data);
            for (Node node : feed.nodesFromQuery("/atom:feed/atom:entry")) {
                AtomEntry entry = new AtomEntry(node, feedURL);
                // Filtering here means urlForPageNumber never returns null for a kept page.
                if (entry.urlFromQuery(pageQuery) != null) {
                    entries.add(entry);
                }
            }
        }
    }

    public AtomEntry entryForPageNumber(int pageNumber) {
        return entries.get(pageNumber);
    }

    @Override
    public int numberOfPages() {
        return entries.size();
    }

    @Override
    public URL urlForPageNumber(int pageNumber) {
        return entries.get(pageNumber).urlFromQuery(pageQuery);
    }

    @Override
    public String uniqueIdForPageNumber(int pageNumber) {
        return entries.get(pageNumber).stringFromQuery("atom:id");
    }

    @Override
    public String titleForPageNumber(int pageNumber) {
        return entries.get(pageNumber).stringFromQuery("atom:title");
    }

    @Override
    public String summaryForPageNumber(int pageNumber) {
        return entries.get(pageNumber).stringFromQuery("atom:summary");
    }

    @Override
    public String sectionForPageNumber(int pageNumber) {
        ArrayList<String> sections = propertiesForPageNumber(pageNumber, SectionScheme);
        // Only the first section term counts; a page without one gets a null section.
        return sections.isEmpty() ? null : sections.get(0);
    }

    @Override
    public ArrayList<String> propertiesForPageNumber(int pageNumber, String scheme) {
        // The scheme goes into the XPath between single quotes as given, so it must not itself
        // contain a single quote.
        return entries.get(pageNumber).stringsFromQuery("atom:category[@scheme='" + scheme + "']/@term");
    }
}
