/*
 * Wraps one DOM node and answers XPath queries against it: initWithData parses bytes into a
 * namespace-aware document, initWithNode wraps an existing node, and both return the parser for
 * chaining. Every query goes through nodesFromQuery, which builds a fresh XPath with the fixed
 * prefix table and turns any failure into a logged empty list. dictionaryFromQuery wraps each
 * match in a new parser so that its key query runs relative to that match.
 */
package com.altero.pugpig.util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * XPath queries over a DOM, with the prefixes atom, opds and dcterms.
 */
public class XMLDOMParser {

    /**
     * Prefix and namespace pairs, read two entries at a time.
     */
    private static final String[] namespaces = {
            "atom", "http://www.w3.org/2005/Atom",
            "opds", "http://opds-spec.org/2010/catalog",
            "dcterms", "http://purl.org/dc/terms/"};

    /**
     * Null until an init succeeds; queries on a null node return empty.
     */
    protected Node node;

    /**
     * Data that is not XML leaves the parser empty, so every query answers nothing.
     */
    public Object initWithData(byte[] data) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness elements carry no namespace, and prefixed queries such
            // as atom:entry match nothing.
            factory.setNamespaceAware(true);
            node = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (Exception e) {
            PPLog.Log("XMLDOMParser: %s", e);
        }
        // Returned even when parsing failed, leaving node as it was.
        return this;
    }

    public XMLDOMParser initWithNode(Node node) {
        this.node = node;
        return this;
    }

    /**
     * The text of the first match, or null when nothing matches.
     */
    public String stringFromQuery(String xpath) {
        ArrayList<Node> nodes = nodesFromQuery(xpath);
        // getTextContent joins all descendant text, or gives an attribute's value.
        return nodes.isEmpty() ? null : nodes.get(0).getTextContent();
    }

    public ArrayList<String> stringsFromQuery(String xpath) {
        ArrayList<String> strings = new ArrayList<>();
        for (Node match : nodesFromQuery(xpath)) {
            strings.add(match.getTextContent());
        }
        return strings;
    }

    /**
     * Each match's text, under the key that keyXpath gives relative to that match.
     */
    public Dictionary dictionaryFromQuery(String xpath, String keyXpath) {
        Dictionary dictionary = new Dictionary();
        for (Node match : nodesFromQuery(xpath)) {
            String key = new XMLDOMParser().initWithNode(match).stringFromQuery(keyXpath);
            // Matches without a key are skipped; a repeated key keeps the last match's text.
            if (key != null) {
                dictionary.setObject(match.getTextContent(), key);
            }
        }
        return dictionary;
    }

    public ArrayList<Node> nodesFromQuery(String xpath) {
        ArrayList<Node> nodes = new ArrayList<>();
        if (node != null) {
            try {
                XPath query = XPathFactory.newInstance().newXPath();
                query.setNamespaceContext(new NamespaceContext() {
                    @Override
                    public String getNamespaceURI(String prefix) {
                        for (int i = 0; i < namespaces.length; i += 2) {
                            if (namespaces[i].equals(prefix)) {
                                return namespaces[i + 1];
                            }
                        }
                        // An unknown prefix maps to no namespace rather than failing the lookup.
                        return XMLConstants.NULL_NS_URI;
                    }

                    @Override
                    public String getPrefix(String namespaceURI) {
                        return null;
                    }

                    @Override
                    public Iterator<String> getPrefixes(String namespaceURI) {
                        return Collections.emptyIterator();
                    }
                });
                // An expression that yields no nodes, such as count(//atom:entry), fails the
                // NODESET conversion and so gives an empty list.
                NodeList list = (NodeList) query.evaluate(xpath, node, XPathConstants.NODESET);
                for (int i = 0; i < list.getLength(); i++) {
                    nodes.add(list.item(i));
                }
            } catch (Exception e) {
                PPLog.Log("XMLDOMParser: %s: %s", xpath, e);
            }
        }
        return nodes;
    }
}
