package com.altero.pugpig.container;

import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;

/**
 * An entry of an Atom feed; its links resolve against the feed's address.
 */
public class AtomEntry extends XMLDOMParser {

    private final URL feedURL;

    public AtomEntry(Node entry, URL feedURL) {
        initWithNode(entry);
        this.feedURL = feedURL;
    }

    /**
     * Null when nothing matches or the link can't be resolved.
     */
    public URL urlFromQuery(String xpath) {
        String href = stringFromQuery(xpath);
        try {
            return href == null ? null : new URL(feedURL, href.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
