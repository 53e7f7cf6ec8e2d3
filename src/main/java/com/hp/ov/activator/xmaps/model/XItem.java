/*
 * Holds the state every diagram element shares: its id, its owning diagram, the bean name, class
 * and object, the finders, attributes, operations and type references with their conditions.
 * XDiagram reaches the package-private id and diagram fields directly and rewrites them when it
 * embeds a copied diagram. Adding an operation consults the owning diagram's registered operation
 * types.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What every diagram element has: its id, the name and class of the bean it shows, the finders
 * and condition that pick that bean, attributes, operations, type references and select events.
 */
public abstract class XItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private so that XDiagram.embedXDiagram can prefix the id and change the owner of
     * copied items.
     */
    String id;
    XDiagram diagram;
    private String name, className, onSelectEvent, onUnselectEvent, selectReference;
    /**
     * Transient, so it is not written during serialization; every copy made by embedXDiagram has a
     * null bean.
     */
    private transient Object bean;
    /**
     * Defaults to true until setSelect changes it.
     */
    private boolean select = true;
    private XCondition condition;
    private final List<XFindBy> findBys = new ArrayList<XFindBy>();
    private final List<XAttribute> attributes = new ArrayList<XAttribute>();
    private final List<XOperation> operations = new ArrayList<XOperation>();
    /**
     * A repeated type name replaces the earlier condition and keeps its first position.
     */
    private final Map<String, XCondition> typeReferences = new LinkedHashMap<String, XCondition>();

    /**
     * The diagram may be null: XDiagram passes null and then sets itself, and XEmbeddedDiagram
     * keeps null.
     */
    XItem(String id, XDiagram diagram) { this.id = id; this.diagram = diagram; }

    public String getId() { return id; }
    public XDiagram getXDiagram() { return diagram; }
    public String getName() { return name; }
    public void setName(String s) { name = s; }
    public String getClassName() { return className; }
    public void setClassName(String s) { className = s; }
    public Object getBean() { return bean; }
    public void setBean(Object o) { bean = o; }
    public XCondition getCondition() { return condition; }
    public void setCondition(XCondition c) { condition = c; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean b) { select = b; }
    public String getSelectReference() { return selectReference; }
    public void setSelectReference(String s) { selectReference = s; }
    public String getOnSelectEvent() { return onSelectEvent; }
    public void setOnSelectEvent(String s) { onSelectEvent = s; }
    public String getOnUnselectEvent() { return onUnselectEvent; }
    public void setOnUnselectEvent(String s) { onUnselectEvent = s; }

    public void addFindBy(XFindBy f) { findBys.add(f); }
    /**
     * Returns null, not an empty array, when no finder was added.
     */
    public XFindBy[] getFindBys() { return findBys.isEmpty() ? null : findBys.toArray(new XFindBy[0]); }

    public void addAttribute(String name, Object value) { attributes.add(new XAttribute(name, value)); }
    public boolean hasAttributes() { return !attributes.isEmpty(); }
    /**
     * Returns null when there are no attributes.
     */
    public XAttribute[] getAttributes() { return hasAttributes() ? attributes.toArray(new XAttribute[0]) : null; }

    /** Adds the operation unless its type is one the user may not use in this diagram. */
    public void addOperation(String name, String action, String type, XCondition condition) {
        // The type check applies only when both the type and the owner are non-null. For example,
        // a "delete" operation on an item of a diagram that registered only "edit" is dropped.
        if (type == null || diagram == null || diagram.isOperationTypeAllowed(type)) {
            operations.add(new XOperation(name, action, type, condition, this));
        }
    }
    public boolean hasOperations() { return !operations.isEmpty(); }
    public XOperation[] getOperations() { return hasOperations() ? operations.toArray(new XOperation[0]) : null; }

    public void addTypeReference(String typeName, XCondition c) { typeReferences.put(typeName, c); }
    public boolean hasTypeReferences() { return !typeReferences.isEmpty(); }
    /**
     * Returns an empty array, not null, when there are no type references.
     */
    public String[] getTypeReferenceNames() { return typeReferences.keySet().toArray(new String[0]); }
    public XCondition getTypeReferenceCondition(String typeName) { return typeReferences.get(typeName); }
}
