/*
 * Builds a diagram or layer from XML: the root element picks the class, each child element adds
 * variables, scripts, types, nodes, connections, groups, background items, embedded diagrams or
 * layer references, and elements nested in items are read recursively. Attribute values reach the
 * model through reflection: set finds a public one-argument setter named after the attribute,
 * preferring the text ...Reference setter, and converts the text only when the setter takes int or
 * boolean. Children common to every item, the diagram included, go through readItemChild; any
 * element no branch accepts stops the import with an XException naming it.
 */
package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XFindByKey;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XItem;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads the diagram XML (the format is described in the README) into a diagram template. An XML
 * attribute sets the model property of the same name ("class" sets the bean class name); values
 * are kept as written, with their $..$ references, until XAD resolves them.
 */
public class IE {

    public static XDiagram importXDiagram(File file) throws XException {
        try {
            // The file is read whole and decoded as UTF-8 before parsing; a read failure becomes
            // an XException naming the file.
            return importXDiagram(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new XException("Unable to read diagram file " + file, e);
        }
    }

    /** The diagram of a Diagram element, or the layer of a Layer element. */
    public static XDiagram importXDiagram(String xml) throws XException {
        Element root = XMLHelper.parseString(xml, null).getDocumentElement();
        XDiagram d;
        // Only a Layer or Diagram root is accepted; both constructors take the id, so set skips
        // id.
        if ("Layer".equals(root.getTagName())) {
            d = new XLayer(root.getAttribute("id"));
        } else if ("Diagram".equals(root.getTagName())) {
            d = new XDiagram(root.getAttribute("id"));
        } else {
            throw new XException("Unknown diagram element " + root.getTagName());
        }
        set(d, root, "id");
        // Operation types first: operations of other types are not kept.
        for (Element c : children(root, "OperationType")) d.addOperationType(c.getAttribute("name"), null);
        // Each direct child element is handled once, in document order; OperationType elements
        // were already read above and are skipped here.
        for (Element c : children(root, null)) {
            String tag = c.getTagName();
            // The diagram takes FindBy, Condition, TypeReference, Attribute and Operation children
            // like any item; readItemChild returns false for every other tag so the branches below
            // see it.
            if (tag.equals("OperationType") || readItemChild(d, c)) {
                continue;
            } else if (tag.equals("Variable")) {
                d.addVariable(c.getAttribute("name"), c.getAttribute("value"));
            } else if (tag.equals("ParameterMapping")) {
                d.addParameterMapping(c.getAttribute("attribute"), c.getAttribute("parameter"));
            } else if (tag.equals("Script")) {
                d.addScript(c.getAttribute("src"));
            } else if (tag.equals("DockOperation")) {
                d.addDockOperation(attr(c, "image"), attr(c, "action"), attr(c, "alt"), Boolean.parseBoolean(c.getAttribute("toggle")),
                        Boolean.parseBoolean(c.getAttribute("toggled")), attr(c, "type"), condition(c));
            } else if (tag.endsWith("Type") && Arrays.asList("NodeType", "PortType", "ConnectionType", "GroupType").contains(tag)) {
                set(invoke(d, "createX" + tag, c.getAttribute("name")), c, "name");
            } else if (tag.equals("Node")) {
                // The id goes to createXNode, so it is listed among the skipped attributes;
                // likewise each attribute passed to a creating call below is skipped.
                read(d.createXNode(c.getAttribute("id")), c, "id");
            } else if (tag.equals("Connection")) {
                read(d.createXConnection(c.getAttribute("id"), attr(c, "origin"), attr(c, "destination")), c, "id", "origin", "destination");
            } else if (tag.equals("Group")) {
                read(d.createXGroup(c.getAttribute("id"), attr(c, "text")), c, "id", "text");
            } else if (tag.equals("BackgroundText")) {
                read(d.createXBackgroundText(c.getAttribute("id"), attr(c, "text")), c, "id", "text");
            } else if (tag.equals("BackgroundImage")) {
                read(d.createXBackgroundImage(c.getAttribute("id"), attr(c, "image")), c, "id", "image");
            } else if (tag.equals("EmbeddedDiagram")) {
                // The embedded diagram is filled from its attributes and children before it is
                // added to the diagram.
                XEmbeddedDiagram e = new XEmbeddedDiagram(c.getAttribute("id"), attr(c, "diagramName"), attr(c, "solution"), null);
                read(e, c, "id", "diagramName", "solution");
                d.addEmbeddedDiagram(e);
            } else if (tag.equals("DiagramReference") && d.isLayer()) {
                ((XLayer) d).addDiagramReference(attr(c, "name"), attr(c, "solution"));
            } else {
                // Reached for any unknown tag, and for DiagramReference when d.isLayer() is false.
                throw new XException("Unknown element " + tag + " in diagram " + d.getId());
            }
        }
        return d;
    }

    /** Sets the item's properties from the attributes and reads the children every item may have. */
    private static void read(XItem item, Element e, String... skip) throws XException {
        set(item, e, skip);
        // A node's Port children are read by a recursive call, so ports take the same attributes
        // and item children; a Port inside a Port reaches the error since a port is not an XNode.
        for (Element c : children(e, null)) {
            String tag = c.getTagName();
            if (readItemChild(item, c)) {
                continue;
            } else if (tag.equals("Port") && item instanceof XNode) {
                read(item.getXDiagram().createXPort(c.getAttribute("id"), (XNode) item), c, "id");
            } else if (tag.equals("LayerAttribute") && item instanceof XNode) {
                ((XNode) item).addLayerAttribute(c.getAttribute("name"), c.getAttribute("value"));
            } else if (tag.equals("NodeReference") && item instanceof XGroup) {
                ((XGroup) item).addXNodeReference(c.getAttribute("id"));
            } else {
                throw new XException("Unknown element " + tag + " in " + e.getTagName() + " " + item.getId());
            }
        }
    }

    /**
     * Handles the children every item may have and reports whether the tag was one of them,
     * letting the caller try its own tags on false.
     */
    private static boolean readItemChild(XItem item, Element c) throws XException {
        String tag = c.getTagName();
        if (tag.equals("FindBy")) {
            List<XFindByKey> keys = new ArrayList<XFindByKey>();
            for (Element k : children(c, "Key")) {
                try {
                    // The trimmed text and the class loaded by Class.forName make the key; a class
                    // that cannot be loaded ends the import.
                    keys.add(new XFindByKey(k.getTextContent().trim(), Class.forName(k.getAttribute("class"))));
                } catch (ClassNotFoundException ex) {
                    throw new XException("Unknown key class " + k.getAttribute("class"), ex);
                }
            }
            // No Key children give null keys rather than an empty array; the FindBy's own
            // Condition child, if any, becomes its condition.
            item.addFindBy(new XFindBy(c.getAttribute("method"), keys.isEmpty() ? null : keys.toArray(new XFindByKey[0]), condition(c)));
        } else if (tag.equals("Condition")) {
            // Passing the parent makes condition find the first Condition child of the item, which
            // is this element when it is the only one.
            item.setCondition(condition(c.getParentNode()));
        } else if (tag.equals("TypeReference")) {
            item.addTypeReference(c.getAttribute("name"), condition(c));
        } else if (tag.equals("Attribute")) {
            item.addAttribute(c.getAttribute("name"), c.getAttribute("value"));
        } else if (tag.equals("Operation")) {
            item.addOperation(attr(c, "name"), attr(c, "action"), attr(c, "type"), condition(c));
        } else {
            return false;
        }
        return true;
    }

    /** The Condition child: its role attribute and its text, the expression. */
    private static XCondition condition(Node parent) {
        // Returns on the first matching child, so only the first Condition counts and null means
        // there is none.
        for (Element c : children(parent, "Condition")) {
            String text = c.getTextContent().trim();
            // A missing role stays null and blank text becomes a null expression, e.g. <Condition
            // role="admin"/> gives role admin with no expression.
            return new XCondition(attr(c, "role"), text.isEmpty() ? null : text);
        }
        return null;
    }

    private static List<Element> children(Node parent, String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) list.add((Element) n);
        }
        return list;
    }

    private static String attr(Element e, String name) {
        // Returns null for a missing attribute, which DOM getAttribute reports as an empty string.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * Calls the setter named after each attribute: the text-valued ...Reference one first, except on
     * the diagram itself, whose flags XAD copies as they are (its border width is resolved).
     */
    private static void set(Object target, Element e, String... skip) throws XException {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            // The XML attribute class maps to setClassName; skipped names are those the creating
            // call already consumed.
            String name = a.getName().equals("class") ? "className" : a.getName();
            if (Arrays.asList(skip).contains(name)) continue;
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            Method m = null;
            for (Method candidate : target.getClass().getMethods()) {
                // Accepts the exact setter, or setter+Reference unless the target is an XDiagram;
                // on a diagram only borderWidth may use its Reference setter.
                if (candidate.getParameterTypes().length == 1 && (candidate.getName().equals(setter)
                        || (!(target instanceof XDiagram) || name.equals("borderWidth")) && candidate.getName().equals(setter + "Reference"))) {
                    // The Reference setter wins whatever order getMethods gives: for x="$px$" on a
                    // Node, setXReference takes the text and setX(int) is never called.
                    if (m == null || candidate.getName().endsWith("Reference")) m = candidate;
                }
            }
            if (m == null) throw new XException("Unknown attribute " + a.getName() + " of " + e.getTagName());
            Class<?> type = m.getParameterTypes()[0];
            String v = a.getValue();
            try {
                // int setters get Integer.valueOf of the trimmed text, so " 12 " gives 12 and
                // "abc" the not-a-number error; boolean setters get true only for "true" in any
                // case; other setters get the text untouched.
                m.invoke(target, type == int.class ? (Object) Integer.valueOf(v.trim()) : type == boolean.class ? (Object) Boolean.valueOf(v.trim()) : v);
            } catch (NumberFormatException ex) {
                throw new XException("Attribute " + a.getName() + " of " + e.getTagName() + " is not a number: " + v, ex);
            } catch (ReflectiveOperationException ex) {
                throw new XException("Cannot set " + a.getName() + " of " + e.getTagName(), ex);
            }
        }
    }

    private static Object invoke(Object target, String method, String arg) throws XException {
        try {
            return target.getClass().getMethod(method, String.class).invoke(target, arg);
        } catch (InvocationTargetException ex) {
            // The cause thrown by the create method is wrapped directly, without the reflection
            // wrapper.
            throw new XException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new XException(ex);
        }
    }
}
