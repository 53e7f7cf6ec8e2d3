/*
 * Turns an XML string into a DOM Document with the JDK's builder factory. Any parser or
 * configuration failure, including a feature the factory does not support, is wrapped in
 * XMLHelperException.
 */
package com.hp.ov.activator.xmaps.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** Parses diagram and coordinates XML. */
public class XMLHelper {
    /** Parses the text; the resolver, when given, supplies external entities. */
    public static Document parseString(String xml, EntityResolver resolver) throws XMLHelperException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With no resolver, external general and parameter entities and external DTD loading
            // are switched off, so only the given text is read. With a resolver, these features
            // keep the factory's defaults and the resolver answers entity lookups.
            if (resolver == null) {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (resolver != null) builder.setEntityResolver(resolver);
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new XMLHelperException("Unable to parse XML: " + e.getMessage(), e);
        }
    }
}
