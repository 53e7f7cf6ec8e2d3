package com.hp.ov.activator.util.xml;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads an XML file that a DTD describes and answers a set of XPaths.
 * <p>
 * Each XPath is returned under its key as a "String" (the XPath's string value, e.g. of
 * count(...)) or as an "Array" (a List of Strings). With the variable index preserved, an Array
 * path such as /Menu/WorkArea/Item/Url/@popup gives one slot per record: the path is walked step
 * by step, every match of a step is followed, and a step that matches nothing gives "" for that
 * record, so that slot i of every list of the same records describes the same Item.
 * <p>
 * The file is parsed on the first call of validate() or processXPath(). A DTD named like the
 * definition file resolves to it, any other to the file of that name in the default DTD location
 * when there is one, so that attribute defaults apply.
 */
public class XMLHandler {

    private String definitionFile;
    private String defaultDTDLocation;
    private File xmlFile;
    private Map<String, String> xpaths = new HashMap<String, String>();
    private Map<String, String> xpathReturnTypes = new HashMap<String, String>();
    private boolean validate;
    private boolean preserveVariableIndex;
    private boolean ignoreMissingTags;
    private Document document;

    /** @param definitionType the kind of definition, "DTD" */
    public XMLHandler(String definitionType, int version) {
    }

    public void setDefinitionFile(String definitionFile) {
        this.definitionFile = definitionFile;
    }

    public void setDefaultDTDLocation(String defaultDTDLocation) {
        this.defaultDTDLocation = defaultDTDLocation;
    }

    public void setXmlFile(File xmlFile) {
        this.xmlFile = xmlFile;
        // Dropping the parsed document makes the next call read the new file.
        this.document = null;
    }

    public void setXpaths(HashMap<String, String> xpaths) {
        this.xpaths = xpaths;
    }

    public void setXpathReturnTypes(HashMap<String, String> xpathReturnTypes) {
        this.xpathReturnTypes = xpathReturnTypes;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public void setPreserveVariableIndex(boolean preserveVariableIndex) {
        this.preserveVariableIndex = preserveVariableIndex;
    }

    public void setIgnoreMissingTags(boolean ignoreMissingTags) {
        this.ignoreMissingTags = ignoreMissingTags;
    }

    /** Parses the file, checking it against its DTD when validation is on. */
    public void validate() throws XMLHandlerException {
        // Keeps this document, so a later processXPath reuses it instead of parsing again without
        // validation.
        document = parse(validate);
    }

    public HashMap<String, Object> processXPath() throws XMLHandlerException {
        if (document == null) {
            // Without an earlier validate(), the file is read without validation. The DTD is still
            // resolved, so attribute defaults still apply.
            document = parse(false);
        }
        HashMap<String, Object> results = new HashMap<String, Object>();
        for (Map.Entry<String, String> xpath : xpaths.entrySet()) {
            String path = xpath.getValue();
            try {
                // Any other return type, or none at all, gives a list.
                if ("String".equals(xpathReturnTypes.get(xpath.getKey()))) {
                    results.put(xpath.getKey(), XPathFactory.newInstance().newXPath().evaluate(path, document));
                } else if (preserveVariableIndex) {
                    results.put(xpath.getKey(), walk(path));
                } else {
                    // Here records without a match are simply absent, so lists for different paths
                    // may differ in length.
                    NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODESET);
                    List<String> values = new ArrayList<String>();
                    for (int i = 0; i < nodes.getLength(); i++) {
                        // Trimmed text content; for an element this is all of its descendant text
                        // joined.
                        values.add(nodes.item(i).getTextContent().trim());
                    }
                    results.put(xpath.getKey(), values);
                }
            } catch (XPathExpressionException e) {
                throw new XMLHandlerException("Invalid XPath " + path + " for " + xmlFile + ": " + e.getMessage(), e);
            }
        }
        return results;
    }

    private List<String> walk(String path) throws XMLHandlerException {
        // Each step is either a child element name or @attribute; no other XPath syntax is
        // understood. Example: "/Menu/WorkArea/Item" gives the steps Menu, WorkArea and Item.
        String[] steps = path.replaceFirst("^/", "").split("/");
        List<Node> current = new ArrayList<Node>();
        current.add(document);
        for (String step : steps) {
            List<Node> next = new ArrayList<Node>();
            for (Node node : current) {
                // A record that is already missing stays a null slot through the remaining steps,
                // so it keeps its position.
                if (node == null) {
                    next.add(null);
                    continue;
                }
                int before = next.size();
                if (step.startsWith("@")) {
                    if (node instanceof Element && ((Element) node).hasAttribute(step.substring(1))) {
                        next.add(((Element) node).getAttributeNode(step.substring(1)));
                    }
                } else {
                    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                        // All matching children are followed, so from here one record may take
                        // several slots.
                        if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(step)) {
                            next.add(child);
                        }
                    }
                }
                // A node without a match keeps its slot as null, unless missing tags are errors.
                // The document node is exempt, so a missing root gives an empty list. Example:
                // three Items, the second without Url, give ["a", "", "c"].
                if (next.size() == before && node != document) {
                    if (!ignoreMissingTags) {
                        throw new XMLHandlerException("Missing " + step + " in " + path + " of " + xmlFile, null);
                    }
                    next.add(null);
                }
            }
            current = next;
        }
        List<String> values = new ArrayList<String>();
        for (Node node : current) {
            // Null slots become "", so every list keeps one entry per record.
            values.add(node == null ? "" : node.getTextContent().trim());
        }
        return values;
    }

    private Document parse(final boolean validating) throws XMLHandlerException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Matching is by file name only. Example: a system id ending in menu.dtd maps to the
            // definition file when that file is named menu.dtd. Otherwise it maps to menu.dtd in
            // the default DTD location, or in the working directory when that location is null.
            builder.setEntityResolver((publicId, systemId) -> {
                String name = new File(systemId).getName();
                File dtd = definitionFile != null && new File(definitionFile).getName().equals(name)
                        ? new File(definitionFile) : new File(defaultDTDLocation, name);
                // Null makes the parser open the system id as written.
                return dtd.exists() ? new InputSource(dtd.toURI().toString()) : null;
            });
            builder.setErrorHandler(new ErrorHandler() {
                // Warnings are dropped.
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) throws SAXException {
                    // Recoverable errors such as DTD validity errors fail the parse only when
                    // validating; otherwise the file still parses.
                    if (validating) {
                        throw e;
                    }
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    // Malformed XML always fails, whether or not validation is on.
                    throw e;
                }
            });
            return builder.parse(xmlFile);
        } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
            // Parse, validation, I/O and configuration failures all reach the caller as
            // XMLHandlerException naming the file.
            throw new XMLHandlerException("Cannot read " + xmlFile + ": " + e.getMessage(), e);
        }
    }
}
