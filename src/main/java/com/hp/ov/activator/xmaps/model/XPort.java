/*
 * Describes one port of a node with its flags, texts and colours, and links back to its node and
 * its single connection through package-visible fields. The port counts as enabled only while its
 * node is non-null and the diagram's getXNode lookup for that node's id returns this very node
 * object; on an XLayer that lookup goes to the active diagram.
 */
package com.hp.ov.activator.xmaps.model;

/** A connection point of a node; it takes at most one connection. */
public class XPort extends XItem {
    private static final long serialVersionUID = 1L;
    XNode node;
    /**
     * At most one connection; the field is package-visible, so only code of this package sets it.
     */
    XConnection connection;
    XPort(String id, XDiagram diagram, XNode node) { super(id, diagram); this.node = node; }
    private boolean hidden = false;
    private String hiddenReference;
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean b) { hidden = b; }
    public String getHiddenReference() { return hiddenReference; }
    public void setHiddenReference(String s) { hiddenReference = s; }
    private String text;
    public String getText() { return text; }
    public void setText(String s) { text = s; }
    private String tooltip;
    public String getTooltip() { return tooltip; }
    public void setTooltip(String s) { tooltip = s; }
    private String textColor;
    public String getTextColor() { return textColor; }
    public void setTextColor(String s) { textColor = s; }
    private String backgroundColor;
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String s) { backgroundColor = s; }
    private String borderColor;
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String s) { borderColor = s; }
    public XNode getXNode() { return node; }
    public XConnection getXConnection() { return connection; }
    /** A port is drawn while it belongs to a node of the diagram. */
    public boolean isEnabled() { return node != null && diagram.getXNode(node.getId()) == node; }
}
