/*
 * Turns tree-definition XML into a TreeDefinition. getConfiguration parses the document with DOM,
 * reads the root's attributes, label, variables and optional filter, then builds one DefNode per
 * branch element through branch, which calls findBy, operations, images and conditions. The first
 * branch becomes the root, and levels then walks down from it to number each branch's depth. The
 * helpers read only direct children and return a default or null for anything absent.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import com.hp.ov.activator.mwfm.servlet.dtree.Parameter;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A tree definition (a view): its branches, filter and variables, read from the XML that the
 * VIEWTREE table holds (the DTD is config/inventory-tree.dtd under ACTIVATOR_ETC). Its name is
 * solution||tree. The first branch is the root.
 */
public class TreeDefinition implements Cloneable, java.io.Serializable {
    /**
     * getConfiguration builds name from solutionName, two bars, then treeName; for example
     * solution net and tree main give net||main.
     */
    public String name, treeName, solutionName, dsname;
    public ShowField solutionLabel;
    public long solutionSequenceNumber, treeSequenceNumber;
    /**
     * getConfiguration replaces this default with the class-view attribute, so an absent attribute
     * gives FALSE, not TRUE.
     */
    public Boolean allowClassView = Boolean.TRUE;
    public boolean defaultTree;
    /**
     * A LinkedHashMap keeps branches in document order; a repeated branch name replaces the
     * earlier definition but keeps its first position.
     */
    public HashMap<String, Branch> branches = new LinkedHashMap<String, Branch>();
    public Filter filter;
    public Map variables = new HashMap();
    private String root;

    public Branch getRoot() { return branches.get(root); }
    public Branch getBranch(String name) { return branches.get(name); }
    public String getTreeName() { return treeName; }

    /** The definitions of the branch's children, null for a child that is not defined. */
    public Branch[] getChildren(DefNode branch) {
        // No child names give an empty array; a name with no definition leaves a null slot, and
        // each stored branch must be a DefNode for the cast.
        String[] names = branch.getChildren();
        DefNode[] children = new DefNode[names == null ? 0 : names.length];
        for (int i = 0; i < children.length; i++) children[i] = (DefNode) branches.get(names[i]);
        return children;
    }

    public Object clone() {
        try {
            // A shallow copy: the clone shares the branches map, variables, filter and label with
            // the original, so changes to them show in both.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses a tree definition, validated against the DTD file when validate is true. */
    public static TreeDefinition getConfiguration(boolean validate, InputStream in, final String dtdFile) throws InventoryException {
        Element e;
        // Any parse or validation failure comes out as an InventoryException carrying the cause.
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setValidating(validate);
            DocumentBuilder b = f.newDocumentBuilder();
            // Every external entity resolves to the dtdFile path, whatever the DOCTYPE names, so
            // the document is checked against that file.
            b.setEntityResolver((publicId, systemId) -> new InputSource(new File(dtdFile).toURI().toString()));
            // Rethrowing recoverable errors makes any validation error abort the parse instead of
            // being ignored; warnings still pass silently.
            b.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException x) throws SAXParseException { throw x; }
            });
            e = b.parse(in).getDocumentElement();
        } catch (Exception x) {
            throw new InventoryException("Tree definition cannot be read: " + x.getMessage(), x);
        }
        TreeDefinition td = new TreeDefinition();
        td.solutionName = e.getAttribute("solution");
        td.treeName = e.getAttribute("name");
        td.name = td.solutionName + "||" + td.treeName;
        td.dsname = e.getAttribute("datasource");
        td.allowClassView = Boolean.valueOf(e.getAttribute("class-view"));
        td.defaultTree = Boolean.parseBoolean(e.getAttribute("default"));
        td.treeSequenceNumber = Long.parseLong(attr(e, "sequence", "0"));
        String label = text(child(e, "label"));
        // Only the first label element is read, trimmed; with no bundles, its localized text is
        // the label itself.
        if (label != null) td.solutionLabel = new ShowField(null, null, new String[] { label }, null, null, null, null, null);
        for (Element v : children(e, "variable")) td.variables.put(v.getAttribute("name"), v.getAttribute("value"));
        Element fe = child(e, "filter");
        if (fe != null) {
            td.filter = new Filter();
            td.filter.expandTreeOnFilter = Boolean.valueOf(fe.getAttribute("expand"));
            List<Field> fields = new ArrayList<Field>();
            for (Element x : children(fe, "field")) {
                Field fd = new Field();
                fd.variable = x.getAttribute("variable");
                // Field type defaults to text; bean, method and attribute stay null when absent.
                fd.type = attr(x, "type", "text");
                fd.beanName = attr(x, "bean", null);
                fd.method = attr(x, "method", null);
                fd.attribute = attr(x, "attribute", null);
                List<String> ps = new ArrayList<String>();
                for (Element p : children(x, "param")) ps.add(text(p));
                fd.parameterValues = ps.toArray(new String[0]);
                fields.add(fd);
            }
            td.filter.fields = fields.toArray(new Field[0]);
        }
        for (Element b : children(e, "branch")) {
            DefNode n = branch(b);
            // Only the first branch sets the root, so its order in the document matters.
            if (td.root == null) td.root = n.getBranchName();
            td.branches.put(n.getBranchName(), n);
        }
        // With no branch at all, root is null and levels fails with No definition for branch null.
        levels(td, td.root, 0);
        return td;
    }

    /**
     * Numbers depth first from the root: each branch gets the depth of the first path that reaches
     * it, and a branch already above 0, or the root met again, is not revisited, which stops
     * cycles. For root A with children B and C, and B with child C, C gets 2 through B and keeps
     * it. Unreached branches keep 0; an undefined child name throws.
     */
    private static void levels(TreeDefinition td, String name, int level) throws InventoryException {
        Branch b = td.branches.get(name);
        if (b == null) throw new InventoryException("No definition for branch " + name + " of tree " + td.name);
        if (b.level > 0 || name.equals(td.root) && level > 0) return;
        b.level = level;
        for (String c : b.children) levels(td, c, level + 1);
    }

    private static DefNode branch(Element b) throws InventoryException {
        String name = b.getAttribute("name");
        List<ShowField> shows = new ArrayList<ShowField>();
        for (Element s : children(b, "show-field")) {
            List<Element> ts = children(s, "text");
            // The arrays run parallel, one slot per text element; texts are not trimmed, so spaces
            // between segments survive.
            String[] texts = new String[ts.size()], colors = new String[ts.size()], bundles = new String[ts.size()];
            Boolean[] bold = new Boolean[ts.size()], italic = new Boolean[ts.size()];
            for (int i = 0; i < texts.length; i++) {
                Element t = ts.get(i);
                texts[i] = t.getTextContent();
                bold[i] = bool(t, "bold");
                italic[i] = bool(t, "italic");
                colors[i] = attr(t, "color", null);
                bundles[i] = attr(t, "bundle", null);
            }
            shows.add(new ShowField(conditions(s), attr(s, "bundle", null), texts, bold, italic, colors, bundles, null));
        }
        List<Font> fonts = new ArrayList<Font>();
        for (Element f : children(b, "font")) fonts.add(new Font(conditions(f), bool(f, "bold"), bool(f, "italic"), attr(f, "color", null)));
        List<FindBy> finders = new ArrayList<FindBy>();
        for (Element f : children(b, "find-by")) finders.add(findBy(f));
        ParentFindBy pfb = null;
        // Only the first parent-find-by is used; it goes through findBy, so slot 0 is the
        // Connection, and its conditions and parent key are dropped.
        Element p = child(b, "parent-find-by");
        if (p != null) {
            FindBy f = findBy(p);
            pfb = new ParentFindBy();
            pfb.method = f.method;
            pfb.key = f.key;
            pfb.type = f.type;
        }
        List<String> kids = new ArrayList<String>();
        for (Element c : children(b, "child")) kids.add(text(c));
        Element ri = child(b, "reserved-image");
        String type = attr(b, "type", name);
        // Empty show fields, finders and fonts are passed as null while child names are always an
        // array; level starts at 0 for levels to set.
        return new DefNode(null, attr(b, "bundle", null), name, attr(b, "bundle-name", null), attr(b, "defined-search", null),
                bool(b, "advanced-search"), bool(b, "expand-on-load"), attr(b, "label", name), null, attr(b, "branch-type", name),
                text(child(b, "description")), kids.toArray(new String[0]), operations(b, "operation"),
                operations(b, "def-operation"), images(b), ri == null ? null : new Image(null, text(ri)), attr(b, "class", null),
                shows.isEmpty() ? null : shows.toArray(new ShowField[0]), 0, Integer.parseInt(attr(b, "scroll", "0")),
                finders.isEmpty() ? null : finders.toArray(new FindBy[0]), type, Boolean.parseBoolean(b.getAttribute("pooleable")),
                conditions(b), fonts.isEmpty() ? null : fonts.toArray(new Font[0]), pfb);
    }

    /**
     * Slot 0 of key stays null and slot 0 of type is Connection, so key i sits at i + 1: an
     * untyped id key and an int count key give type [Connection, String, int].
     */
    private static FindBy findBy(Element f) throws InventoryException {
        FindBy fb = new FindBy();
        fb.method = f.getAttribute("method");
        List<Element> keys = children(f, "key");
        fb.key = new String[keys.size() + 1];
        fb.type = new Class[keys.size() + 1];
        fb.type[0] = Connection.class;
        for (int i = 0; i < keys.size(); i++) {
            fb.key[i + 1] = text(keys.get(i));
            fb.type[i + 1] = type(attr(keys.get(i), "type", "java.lang.String"));
            // If several keys are marked parent, the last one wins; with none, parentKey stays -1.
            if (Boolean.parseBoolean(keys.get(i).getAttribute("parent"))) fb.parentKey = i + 1;
        }
        fb.conditions = conditions(f);
        return fb;
    }

    /**
     * Returns null when there are no operations of the tag.
     */
    private static Operation[] operations(Element b, String tag) throws InventoryException {
        List<Operation> ops = new ArrayList<Operation>();
        for (Element o : children(b, tag)) {
            List<Parameter> params = new ArrayList<Parameter>();
            for (Element p : children(o, "param")) params.add(new Parameter(p.getAttribute("name"), text(p)));
            Workflow wf = null;
            Element w = child(o, "workflow");
            if (w != null) {
                wf = new Workflow();
                wf.name = w.getAttribute("name");
                wf.label = attr(w, "label", wf.name);
                wf.method = attr(w, "method", null);
                wf.result = attr(w, "result", null);
                List<ParameterExt> pes = new ArrayList<ParameterExt>();
                for (Element x : children(w, "param-ext")) {
                    List<ParamExtValue> vs = new ArrayList<ParamExtValue>();
                    for (Element v : children(x, "value")) vs.add(new ParamExtValue(Boolean.parseBoolean(v.getAttribute("default")), text(v)));
                    // Parameter type defaults to String and label to the name; editable unless the
                    // attribute is exactly false, dropdown only when it is true, ignoring case.
                    pes.add(new ParameterExt(attr(x, "bean-type", null), attr(x, "type", "String"), attr(x, "date-format", null),
                            !"false".equals(x.getAttribute("editable")), Boolean.parseBoolean(x.getAttribute("dropdown")),
                            x.getAttribute("name"), attr(x, "label", x.getAttribute("name")), attr(x, "description", null),
                            attr(x, "db-operation", null), vs.isEmpty() ? null : vs.toArray(new ParamExtValue[0])));
                }
                wf.paramext = pes.isEmpty() ? null : pes.toArray(new ParameterExt[0]);
                List<Dboperation> dbs = new ArrayList<Dboperation>();
                for (Element x : children(w, "db-operation")) {
                    Dboperation d = new Dboperation();
                    d.name = x.getAttribute("name");
                    d.className = x.getAttribute("class");
                    // Each db-operation needs a find-by child; only the first is read.
                    d.findBy = findBy(child(x, "find-by"));
                    dbs.add(d);
                }
                wf.dboperation = dbs.isEmpty() ? null : dbs.toArray(new Dboperation[0]);
            }
            Action a = new Action(o.getAttribute("page"), params.isEmpty() ? null : params.toArray(new Parameter[0]), wf);
            ops.add(new Operation(o.getAttribute("name"), attr(o, "object", null), images(o), a, bool(o, "default"),
                    conditions(o), bool(o, "warning"), attr(o, "flag", null), attr(o, "type", "Default")));
        }
        return ops.isEmpty() ? null : ops.toArray(new Operation[0]);
    }

    private static Image[] images(Element e) {
        List<Image> images = new ArrayList<Image>();
        for (Element i : children(e, "image")) images.add(new Image(conditions(i), i.getAttribute("src")));
        // With no images, a branch element gets null but any other element, such as an operation,
        // gets an empty array.
        return images.isEmpty() ? (e.getTagName().equals("branch") ? null : new Image[0]) : images.toArray(new Image[0]);
    }

    private static Condition[] conditions(Element e) {
        List<Condition> cs = new ArrayList<Condition>();
        for (Element c : children(e, "condition")) cs.add(new Condition(text(c), attr(c, "role", null)));
        return cs.isEmpty() ? null : cs.toArray(new Condition[0]);
    }

    /**
     * Primitive names map to their class literals, which Class.forName cannot load; anything else
     * must be fully qualified, so String alone fails while java.lang.String works.
     */
    private static Class type(String name) throws InventoryException {
        switch (name) {
            case "int": return int.class;
            case "long": return long.class;
            case "float": return float.class;
            case "double": return double.class;
            case "boolean": return boolean.class;
            default:
                try {
                    return Class.forName(name);
                } catch (ClassNotFoundException x) {
                    throw new InventoryException("Unknown key type " + name, x);
                }
        }
    }

    /**
     * Absent gives null so callers can tell unset from false; any value but true, ignoring case,
     * gives FALSE.
     */
    private static Boolean bool(Element e, String name) {
        return e.hasAttribute(name) ? Boolean.valueOf(e.getAttribute(name)) : null;
    }

    /**
     * An attribute present but empty returns the empty string, not dflt.
     */
    private static String attr(Element e, String name, String dflt) {
        return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
    }

    /**
     * Trims the text and passes null through, so an absent child reads as null.
     */
    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    private static Element child(Element e, String tag) {
        List<Element> l = children(e, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Looks only at direct children in document order, so matching elements nested deeper are
     * skipped; names are compared as written, prefix included.
     */
    private static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<Element>();
        NodeList nl = e.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) l.add((Element) n);
        }
        return l;
    }
}
