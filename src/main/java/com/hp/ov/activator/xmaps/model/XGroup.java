/*
 * Frames a set of nodes. The group holds the linked XNode objects, which XDiagram adds to and
 * removes from directly, and separately the node ids that a template names as text. A group comes
 * from XDiagram.createXGroup, which also uses one as the frame of an embedded diagram.
 */
package com.hp.ov.activator.xmaps.model;

import java.util.ArrayList;
import java.util.List;

/** A frame around nodes that the user may collapse into one box. */
public class XGroup extends XItem {
    private static final long serialVersionUID = 1L;
    private final String text;
    /**
     * Package-private so that XDiagram.remove can take a removed node out of every group.
     */
    final List<XNode> nodes = new ArrayList<XNode>();
    /**
     * Ids given as text; adding one does not add a node to the nodes list.
     */
    private final List<String> nodeReferences = new ArrayList<String>();
    /**
     * Package-private, so outside the package a group comes from XDiagram.createXGroup.
     */
    XGroup(String id, XDiagram diagram, String text) { super(id, diagram); this.text = text; }
    public String getText() { return text; }
    private boolean collapsed = false;
    private String collapsedReference;
    public boolean isCollapsed() { return collapsed; }
    public void setCollapsed(boolean b) { collapsed = b; }
    public String getCollapsedReference() { return collapsedReference; }
    public void setCollapsedReference(String s) { collapsedReference = s; }
    private String textColor;
    public String getTextColor() { return textColor; }
    public void setTextColor(String s) { textColor = s; }
    private String backgroundColor;
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String s) { backgroundColor = s; }
    private String collapsedColor;
    public String getCollapsedColor() { return collapsedColor; }
    public void setCollapsedColor(String s) { collapsedColor = s; }
    private String image;
    public String getImage() { return image; }
    public void setImage(String s) { image = s; }
    private String frontImage;
    public String getFrontImage() { return frontImage; }
    public void setFrontImage(String s) { frontImage = s; }
    private String onCollapseEvent;
    public String getOnCollapseEvent() { return onCollapseEvent; }
    public void setOnCollapseEvent(String s) { onCollapseEvent = s; }
    private String onExpandEvent;
    public String getOnExpandEvent() { return onExpandEvent; }
    public void setOnExpandEvent(String s) { onExpandEvent = s; }
    public void addXNodeReference(String id) { nodeReferences.add(id); }
    /**
     * Returns null, not an empty array, when no reference was added.
     */
    public String[] getXNodeReferences() { return nodeReferences.isEmpty() ? null : nodeReferences.toArray(new String[0]); }
    /**
     * A node already in the group, by equals, is not added a second time.
     */
    public void addXNode(XNode node) { if (!nodes.contains(node)) nodes.add(node); }
    public boolean hasXNodes() { return !nodes.isEmpty(); }
    /**
     * Returns null when the group has no nodes.
     */
    public XNode[] getXNodes() { return hasXNodes() ? nodes.toArray(new XNode[0]) : null; }
}
