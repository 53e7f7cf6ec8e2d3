/*
 * Owns every element of one diagram in a single ordered list and tells the kinds apart by runtime
 * type. Create, find and remove go through the private helpers add, find, all and remove. Removal
 * cascades: from a node to its ports, from a port to its connection, and from a node out of the
 * groups that hold it. Operation types must be registered before operations are added, because
 * addDockOperation and XItem.addOperation drop any type that is not registered. Type templates,
 * variables, request parameters and parameter mappings are kept in insertion-ordered maps.
 * embedXDiagram deep-copies another resolved diagram by serialization and merges its items under
 * prefixed ids.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A diagram: its look, its nodes, ports, connections, groups and background items, and what the
 * user may do with it. Read from XML by IE as a template, then resolved by XAD into the diagram
 * that is drawn. Item ids are unique within a resolved diagram.
 */
public class XDiagram extends XItem {
    private static final long serialVersionUID = 1L;
    /**
     * One list holds every kind of item in insertion order. The typed getters filter it with
     * instanceof, and lookup by id returns the first match.
     */
    private final List<XItem> items = new ArrayList<XItem>();
    private final List<XEmbeddedDiagram> embedded = new ArrayList<XEmbeddedDiagram>();
    /**
     * Keyed by type name; a repeated name replaces the value but keeps its first position in the
     * order.
     */
    private final Map<String, XOperationType> operationTypes = new LinkedHashMap<String, XOperationType>();
    private final List<XDockOperation> dockOperations = new ArrayList<XDockOperation>();
    private final List<String> scripts = new ArrayList<String>();
    /**
     * Insertion order is kept, so getRequestParameterNames returns names in the order they were
     * added.
     */
    private final Map<String, String> requestParameters = new LinkedHashMap<String, String>();
    private final Map<String, String> variables = new LinkedHashMap<String, String>();
    /**
     * Maps an attribute name to a request parameter name; getParameterMapping falls back to the
     * attribute name itself.
     */
    private final Map<String, String> parameterMappings = new LinkedHashMap<String, String>();
    /**
     * Starts at 1 rather than 0, so the border is one unit wide until it is set.
     */
    private int borderWidth = 1;

    /**
     * The super constructor cannot be given this, so it gets null and the owner is set to the
     * diagram itself right after. After construction, getXDiagram returns this diagram, and
     * XItem.addOperation on the diagram checks the diagram's own operation types.
     */
    public XDiagram(String id) { super(id, null); diagram = this; }

    /**
     * A diagram answers false.
     */
    public boolean isLayer() { return false; }
    private String sessionKey;
    public String getSessionKey() { return sessionKey; }
    public void setSessionKey(String s) { sessionKey = s; }
    private String databaseKey;
    public String getDatabaseKey() { return databaseKey; }
    public void setDatabaseKey(String s) { databaseKey = s; }
    private String diagramName;
    public String getDiagramName() { return diagramName; }
    public void setDiagramName(String s) { diagramName = s; }
    private String solution;
    public String getSolution() { return solution; }
    public void setSolution(String s) { solution = s; }
    private String title;
    public String getTitle() { return title; }
    public void setTitle(String s) { title = s; }
    private String backgroundColor;
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String s) { backgroundColor = s; }
    private String borderColor;
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String s) { borderColor = s; }
    private String borderStyle;
    public String getBorderStyle() { return borderStyle; }
    public void setBorderStyle(String s) { borderStyle = s; }
    private String boxBackgroundColor;
    public String getBoxBackgroundColor() { return boxBackgroundColor; }
    public void setBoxBackgroundColor(String s) { boxBackgroundColor = s; }
    private String boxBackgroundColorTitle;
    public String getBoxBackgroundColorTitle() { return boxBackgroundColorTitle; }
    public void setBoxBackgroundColorTitle(String s) { boxBackgroundColorTitle = s; }
    private String boxBackgroundColorOdd;
    public String getBoxBackgroundColorOdd() { return boxBackgroundColorOdd; }
    public void setBoxBackgroundColorOdd(String s) { boxBackgroundColorOdd = s; }
    private String boxBackgroundColorEven;
    public String getBoxBackgroundColorEven() { return boxBackgroundColorEven; }
    public void setBoxBackgroundColorEven(String s) { boxBackgroundColorEven = s; }
    private String boxBorderColor;
    public String getBoxBorderColor() { return boxBorderColor; }
    public void setBoxBorderColor(String s) { boxBorderColor = s; }
    private String datasourceName;
    public String getDatasourceName() { return datasourceName; }
    public void setDatasourceName(String s) { datasourceName = s; }
    private String onSelectMultipleStartEvent;
    public String getOnSelectMultipleStartEvent() { return onSelectMultipleStartEvent; }
    public void setOnSelectMultipleStartEvent(String s) { onSelectMultipleStartEvent = s; }
    private String onSelectMultipleEndEvent;
    public String getOnSelectMultipleEndEvent() { return onSelectMultipleEndEvent; }
    public void setOnSelectMultipleEndEvent(String s) { onSelectMultipleEndEvent = s; }
    private String onCollapseEvent;
    public String getOnCollapseEvent() { return onCollapseEvent; }
    public void setOnCollapseEvent(String s) { onCollapseEvent = s; }
    private String onExpandEvent;
    public String getOnExpandEvent() { return onExpandEvent; }
    public void setOnExpandEvent(String s) { onExpandEvent = s; }
    private String onDragStartEvent;
    public String getOnDragStartEvent() { return onDragStartEvent; }
    public void setOnDragStartEvent(String s) { onDragStartEvent = s; }
    private String onDragEndEvent;
    public String getOnDragEndEvent() { return onDragEndEvent; }
    public void setOnDragEndEvent(String s) { onDragEndEvent = s; }
    private String borderWidthReference;
    public String getBorderWidthReference() { return borderWidthReference; }
    public void setBorderWidthReference(String s) { borderWidthReference = s; }
    private boolean drag = true;
    public boolean isDrag() { return drag; }
    public void setDrag(boolean b) { drag = b; }
    /**
     * Only when this is true does add refuse a second item with the same id; by default duplicates
     * are accepted.
     */
    private boolean strict = false;
    public boolean isStrict() { return strict; }
    public void setStrict(boolean b) { strict = b; }
    private boolean hiddenDock = false;
    public boolean isHiddenDock() { return hiddenDock; }
    public void setHiddenDock(boolean b) { hiddenDock = b; }
    public int getBorderWidth() { return borderWidth; }
    public void setBorderWidth(int i) { borderWidth = i; }

    /**
     * Registering is what makes a type allowed. Operations and dock buttons of that type that are
     * added before this call are dropped.
     */
    public void addOperationType(String name, String description) { operationTypes.put(name, new XOperationType(name)); }
    /**
     * Returns null, not an empty array, when no type is registered; several other getters here do
     * the same.
     */
    public XOperationType[] getOperationTypes() { return operationTypes.isEmpty() ? null : operationTypes.values().toArray(new XOperationType[0]); }
    /**
     * Allowed means registered. For example, with only "edit" registered, "edit" passes and
     * "delete" fails.
     */
    public boolean isOperationTypeAllowed(String type) { return operationTypes.containsKey(type); }

    /** Adds the dock button unless its operation type is not allowed in this diagram. */
    public void addDockOperation(String image, String action, String alt, boolean toggle, boolean toggled, String type, XCondition condition) {
        // A null type is always accepted. A typed button is kept only if its type was registered
        // earlier.
        if (type == null || isOperationTypeAllowed(type)) {
            // The diagram itself is passed as the item the operation belongs to.
            dockOperations.add(new XDockOperation(image, action, alt, toggle, toggled, type, condition, this));
        }
    }
    public boolean hasDockOperations() { return !dockOperations.isEmpty(); }
    public XDockOperation[] getDockOperations() { return hasDockOperations() ? dockOperations.toArray(new XDockOperation[0]) : null; }

    public void addScript(String src) { scripts.add(src); }
    public String[] getScripts() { return scripts.isEmpty() ? null : scripts.toArray(new String[0]); }

    /**
     * A null value is accepted; a repeated name replaces the earlier value.
     */
    public void addRequestParameter(String name, String value) throws XModelException {
        if (name == null) throw new XModelException("A request parameter needs a name");
        requestParameters.put(name, value);
    }
    public String[] getRequestParameterNames() { return requestParameters.isEmpty() ? null : requestParameters.keySet().toArray(new String[0]); }
    public String getRequestParameter(String name) { return requestParameters.get(name); }

    public void addVariable(String name, String value) { variables.put(name, value); }
    public boolean containsVariable(String name) { return variables.containsKey(name); }
    public String getVariable(String name) { return variables.get(name); }
    /**
     * Returns the live map, so changes made by the caller change this diagram's variables.
     */
    public Map<String, String> getVariables() { return variables; }

    /** The request parameter under which a node's layer attribute goes to the next layer. */
    public void addParameterMapping(String attribute, String parameter) { parameterMappings.put(attribute, parameter); }
    /**
     * With the mapping "ne" to "neId", "ne" gives "neId" and the unmapped "x" gives "x".
     */
    public String getParameterMapping(String attribute) {
        String p = parameterMappings.get(attribute);
        return p == null ? attribute : p;
    }

    // ---- items ----
    private <T extends XItem> T add(T item) throws XModelException {
        if (isStrict() && hasXItemWithIdentifier(item.getId())) {
            throw new XModelException("Diagram " + getId() + " already has an item with id " + item.getId());
        }
        items.add(item);
        return item;
    }
    /**
     * Matches subclasses too, so all(XItem.class) returns every item.
     */
    private <T extends XItem> List<T> all(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (XItem i : items) if (type.isInstance(i)) list.add(type.cast(i));
        return list;
    }
    /**
     * Returns the first item in insertion order whose type and id match. Items with a null id
     * never match, so a lookup for null returns null.
     */
    private <T extends XItem> T find(Class<T> type, String id) {
        for (XItem i : items) if (type.isInstance(i) && i.getId() != null && i.getId().equals(id)) return type.cast(i);
        return null;
    }
    /**
     * A null item does nothing, so removing an unknown id is a no-op.
     */
    private void remove(XItem item) {
        if (item == null) return;
        items.remove(item);
        if (item instanceof XNode) {
            // Removing each port also removes that port's connection through the port branch
            // below.
            for (XPort p : ((XNode) item).getXports()) remove(p);
            for (XGroup g : getAllXGroups()) g.nodes.remove(item);
        } else if (item instanceof XPort) {
            ((XPort) item).node.ports.remove(item);
            // For ports A and B joined by connection C, removing A removes C and clears the
            // connection links of both A and B. B stays in the diagram without a connection.
            remove(((XPort) item).connection);
        } else if (item instanceof XConnection) {
            XConnection c = (XConnection) item;
            if (c.origin != null) c.origin.connection = null;
            if (c.destination != null) c.destination.connection = null;
        }
    }
    /**
     * Checks items of every kind, not just nodes or ports.
     */
    public boolean hasXItemWithIdentifier(String id) { return find(XItem.class, id) != null; }
    public XNode getXNode(String id) { return find(XNode.class, id); }
    public XPort getXPort(String id) { return find(XPort.class, id); }

    public XNode createXNode(String id) throws XModelException { return add(new XNode(id, this)); }
    /**
     * The port joins its node's port list only after add succeeds. A strict-mode duplicate
     * therefore throws before the node is changed.
     */
    public XPort createXPort(String id, XNode node) throws XModelException {
        XPort port = add(new XPort(id, this, node));
        node.ports.add(port);
        return port;
    }
    /** A connection of a template, between the ports (or nodes) its references will name. */
    public XConnection createXConnection(String id, String originReference, String destinationReference) throws XModelException {
        // Both ends stay null here, so validate reports this connection until its ports are
        // linked.
        return add(new XConnection(id, this, originReference, destinationReference));
    }
    /**
     * The references become the port ids. Each port holds a single connection link, so a port used
     * again points at the latest connection.
     */
    public XConnection createXConnection(String id, XPort origin, XPort destination) throws XModelException {
        XConnection c = add(new XConnection(id, this, origin.getId(), destination.getId()));
        c.origin = origin;
        c.destination = destination;
        origin.connection = c;
        destination.connection = c;
        return c;
    }
    /** Lines join ports, so a connection between nodes gets a hidden port on each of them. */
    public XConnection createXConnection(String id, XNode origin, XNode destination) throws XModelException {
        // The hidden ports get ids derived from the connection id: "c1" gives "c1.origin" and
        // "c1.destination". In strict mode these must not already exist.
        XPort o = createXPort(id + ".origin", origin), d = createXPort(id + ".destination", destination);
        o.setHidden(true);
        d.setHidden(true);
        return createXConnection(id, o, d);
    }
    public XGroup createXGroup(String id, String text) throws XModelException { return add(new XGroup(id, this, text)); }
    public XBackgroundImage createXBackgroundImage(String id, String image) throws XModelException { return add(new XBackgroundImage(id, this, image)); }
    public XBackgroundText createXBackgroundText(String id, String text) throws XModelException { return add(new XBackgroundText(id, this, text)); }
    public XNode[] getAllXNodes() { return all(XNode.class).toArray(new XNode[0]); }
    public void removeXNode(String id) { remove(find(XNode.class, id)); }
    public XPort[] getAllXPorts() { return all(XPort.class).toArray(new XPort[0]); }
    public void removeXPort(String id) { remove(find(XPort.class, id)); }
    public XConnection[] getAllXConnections() { return all(XConnection.class).toArray(new XConnection[0]); }
    public void removeXConnection(String id) { remove(find(XConnection.class, id)); }
    public XGroup[] getAllXGroups() { return all(XGroup.class).toArray(new XGroup[0]); }
    public void removeXGroup(String id) { remove(find(XGroup.class, id)); }
    public XBackgroundImage[] getAllXBackgroundImages() { return all(XBackgroundImage.class).toArray(new XBackgroundImage[0]); }
    public void removeXBackgroundImage(String id) { remove(find(XBackgroundImage.class, id)); }
    public XBackgroundText[] getAllXBackgroundTexts() { return all(XBackgroundText.class).toArray(new XBackgroundText[0]); }
    public void removeXBackgroundText(String id) { remove(find(XBackgroundText.class, id)); }
    /**
     * A type is not an item, so strict mode does not check it; a repeated name replaces the
     * earlier type.
     */
    public XNodeType createXNodeType(String name) { XNodeType t = new XNodeType(name); nodeTypes.put(name, t); return t; }
    public XNodeType getXNodeType(String name) { return nodeTypes.get(name); }
    public XNodeType[] getAllXNodeTypes() { return nodeTypes.values().toArray(new XNodeType[0]); }
    private final Map<String, XNodeType> nodeTypes = new LinkedHashMap<String, XNodeType>();
    public XPortType createXPortType(String name) { XPortType t = new XPortType(name); portTypes.put(name, t); return t; }
    public XPortType getXPortType(String name) { return portTypes.get(name); }
    public XPortType[] getAllXPortTypes() { return portTypes.values().toArray(new XPortType[0]); }
    private final Map<String, XPortType> portTypes = new LinkedHashMap<String, XPortType>();
    public XConnectionType createXConnectionType(String name) { XConnectionType t = new XConnectionType(name); connectionTypes.put(name, t); return t; }
    public XConnectionType getXConnectionType(String name) { return connectionTypes.get(name); }
    public XConnectionType[] getAllXConnectionTypes() { return connectionTypes.values().toArray(new XConnectionType[0]); }
    private final Map<String, XConnectionType> connectionTypes = new LinkedHashMap<String, XConnectionType>();
    public XGroupType createXGroupType(String name) { XGroupType t = new XGroupType(name); groupTypes.put(name, t); return t; }
    public XGroupType getXGroupType(String name) { return groupTypes.get(name); }
    public XGroupType[] getAllXGroupTypes() { return groupTypes.values().toArray(new XGroupType[0]); }
    private final Map<String, XGroupType> groupTypes = new LinkedHashMap<String, XGroupType>();

    // ---- embedded diagrams ----
    public void addEmbeddedDiagram(XEmbeddedDiagram e) { embedded.add(e); }
    public boolean hasEmbeddedDiagrams() { return !embedded.isEmpty(); }
    /**
     * Returns null when the diagram has no embedded diagrams.
     */
    public XEmbeddedDiagram[] getEmbeddedDiagrams() { return hasEmbeddedDiagrams() ? embedded.toArray(new XEmbeddedDiagram[0]) : null; }

    /**
     * Copies the items of the resolved diagram into this one, their ids prefixed with the
     * reference's id and "/", moved by the reference's x and y, and framed by a group that has
     * the reference's id, the diagram's title and the reference's colours and images.
     */
    public void embedXDiagram(XEmbeddedDiagram reference, XDiagram resolved) throws XModelException {
        // Serializing and reading back makes a deep copy. The resolved diagram is left unchanged
        // while the copied items are moved into this one. XItem's transient bean field is not
        // carried over, so it is null on every copy.
        XDiagram copy;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(resolved);
            out.close();
            copy = (XDiagram) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException e) {
            // Any failure to write or read the copy becomes an XModelException that names the
            // diagram.
            throw new XModelException("Cannot copy embedded diagram " + resolved.getId() + ": " + e);
        } catch (ClassNotFoundException e) {
            throw new XModelException("Cannot copy embedded diagram " + resolved.getId() + ": " + e);
        }
        // Negative offsets are clamped to zero: x -20 and y 50 give dx 0 and dy 50.
        int dx = Math.max(reference.getX(), 0), dy = Math.max(reference.getY(), 0);
        // The frame is created before the items and takes the reference's id. Its text is the
        // copy's title, or the reference's diagram name when the title is null. In strict mode the
        // id must be free.
        XGroup frame = createXGroup(reference.getId(), copy.getTitle() != null ? copy.getTitle() : reference.getDiagramName());
        frame.setBackgroundColor(reference.getBackgroundColor());
        frame.setCollapsedColor(reference.getCollapsedColor());
        frame.setImage(reference.getImage());
        frame.setFrontImage(reference.getFrontImage());
        for (XItem item : copy.items) {
            // Reference "emb1" and item "n3" give "emb1/n3"; a hidden port "c1.origin" becomes
            // "emb1/c1.origin".
            item.id = reference.getId() + "/" + item.id;
            // Sets the owner to this diagram, so that operation checks and removal work against
            // it.
            item.diagram = this;
            add(item);
            if (item instanceof XNode) {
                XNode n = (XNode) item;
                // Node coordinates are clamped at zero before the shift. A node at (-5, 30) with
                // dx 100 and dy 40 ends at (100, 70). Background items below are shifted without
                // clamping.
                n.setX(Math.max(n.getX(), 0) + dx);
                n.setY(Math.max(n.getY(), 0) + dy);
                // Only nodes join the frame. Ports and connections keep the links they had in the
                // copy, and copied groups are added as they are.
                frame.addXNode(n);
            } else if (item instanceof XBackgroundText) {
                ((XBackgroundText) item).setX(((XBackgroundText) item).getX() + dx);
                ((XBackgroundText) item).setY(((XBackgroundText) item).getY() + dy);
            } else if (item instanceof XBackgroundImage) {
                ((XBackgroundImage) item).setX(((XBackgroundImage) item).getX() + dx);
                ((XBackgroundImage) item).setY(((XBackgroundImage) item).getY() + dy);
            }
        }
    }

    /** The faults that keep the diagram from being drawn; empty when there are none. */
    public String[] validate() {
        // Only checks that every connection has both ends. Returns an empty array rather than null
        // when nothing is wrong.
        List<String> errors = new ArrayList<String>();
        for (XConnection c : getAllXConnections()) {
            if (c.origin == null || c.destination == null) {
                errors.add("Connection " + c.getId() + " does not join two ports");
            }
        }
        return errors.toArray(new String[0]);
    }
}
