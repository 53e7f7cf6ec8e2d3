/*
 * Wraps the JAXP DOM parser and transformer in static calls that share no state: newDocument and
 * parse each take a fresh DocumentBuilder from builder(), with validation off for new documents
 * and chosen by the caller when parsing. write serializes a DOM tree through a transformer made
 * without a stylesheet, which copies the tree unchanged.
 */
package com.hp.ov.activator.util;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/** DOM helpers: a new document, writing one out, parsing a file. */
public class XMLHelper {

    /**
     * A new factory on each call, so the validating flag set here never reaches another caller's
     * builder.
     */
    private static DocumentBuilder builder(boolean validate) throws ParserConfigurationException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setValidating(validate);
        return f.newDocumentBuilder();
    }

    public static Document newDocument() {
        try {
            return builder(false).newDocument();
        } catch (ParserConfigurationException e) {
            // Rethrown unchecked so that callers of newDocument need not handle a configuration
            // failure.
            throw new IllegalStateException(e);
        }
    }

    /** Writes the document, indented when asked. */
    public static void write(Document doc, Writer out, boolean indent) throws TransformerException {
        // With no stylesheet given, the transformer copies the tree as it is; only the indent
        // property is set, so encoding and XML declaration follow the transformer's defaults.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
        t.transform(new DOMSource(doc), new StreamResult(out));
    }

    /** Parses the file, validating it against its DTD when asked; resolver and handler may be null. */
    public static Document parse(File file, boolean validate, EntityResolver resolver, ErrorHandler handler)
            throws SAXException, IOException {
        try {
            DocumentBuilder b = builder(validate);
            if (resolver != null) b.setEntityResolver(resolver);
            if (handler != null) b.setErrorHandler(handler);
            return b.parse(file);
        } catch (ParserConfigurationException e) {
            // Wrapped as SAXException so that the method's checked exceptions stay those of
            // parsing and reading.
            throw new SAXException(e);
        }
    }
}
