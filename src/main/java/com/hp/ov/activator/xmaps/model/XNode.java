/*
 * Holds one diagram box: its position, size, stacking level, border, drag and port-centering
 * values, each kept both as a typed value and as a text ...Reference, together with its texts,
 * colours, ports and the attributes it hands to a drilled-down layer. IE writes each XML attribute
 * of a Node into the text setter (setXReference rather than setX), so the typed values keep their
 * defaults until other code sets them; RingAlgorithm.sort, for one, sets x and y. The constructor
 * is package-visible, so nodes are made only from within this package, as by the diagram's
 * createXNode.
 */
package com.hp.ov.activator.xmaps.model;

import java.util.ArrayList;
import java.util.List;

/** A box of the diagram, with its ports. */
public class XNode extends XItem {
    private static final long serialVersionUID = 1L;
    /**
     * Package-visible, so only classes of this package change the list directly; callers elsewhere
     * read it through getXports.
     */
    final List<XPort> ports = new ArrayList<XPort>();
    private final List<XAttribute> layerAttributes = new ArrayList<XAttribute>();
    XNode(String id, XDiagram diagram) { super(id, diagram); }
    /**
     * Integer.MIN_VALUE marks an unset number for each int property here; RingAlgorithm treats any
     * width or height not above zero as unset and uses 80 by 50 instead.
     */
    private int x = Integer.MIN_VALUE;
    private String xReference;
    public int getX() { return x; }
    public void setX(int i) { x = i; }
    public String getXReference() { return xReference; }
    public void setXReference(String s) { xReference = s; }
    private int y = Integer.MIN_VALUE;
    private String yReference;
    public int getY() { return y; }
    public void setY(int i) { y = i; }
    public String getYReference() { return yReference; }
    public void setYReference(String s) { yReference = s; }
    private int width = Integer.MIN_VALUE;
    private String widthReference;
    public int getWidth() { return width; }
    public void setWidth(int i) { width = i; }
    public String getWidthReference() { return widthReference; }
    public void setWidthReference(String s) { widthReference = s; }
    private int height = Integer.MIN_VALUE;
    private String heightReference;
    public int getHeight() { return height; }
    public void setHeight(int i) { height = i; }
    public String getHeightReference() { return heightReference; }
    public void setHeightReference(String s) { heightReference = s; }
    private int level = Integer.MIN_VALUE;
    private String levelReference;
    public int getLevel() { return level; }
    public void setLevel(int i) { level = i; }
    public String getLevelReference() { return levelReference; }
    public void setLevelReference(String s) { levelReference = s; }
    private int borderWidth = Integer.MIN_VALUE;
    private String borderWidthReference;
    public int getBorderWidth() { return borderWidth; }
    public void setBorderWidth(int i) { borderWidth = i; }
    public String getBorderWidthReference() { return borderWidthReference; }
    public void setBorderWidthReference(String s) { borderWidthReference = s; }
    /**
     * Nodes can be dragged unless told otherwise, while their ports are not centred by default.
     */
    private boolean drag = true;
    private String dragReference;
    public boolean isDrag() { return drag; }
    public void setDrag(boolean b) { drag = b; }
    public String getDragReference() { return dragReference; }
    public void setDragReference(String s) { dragReference = s; }
    private boolean centerPorts = false;
    private String centerPortsReference;
    public boolean isCenterPorts() { return centerPorts; }
    public void setCenterPorts(boolean b) { centerPorts = b; }
    public String getCenterPortsReference() { return centerPortsReference; }
    public void setCenterPortsReference(String s) { centerPortsReference = s; }
    private String text;
    public String getText() { return text; }
    public void setText(String s) { text = s; }
    private String image;
    public String getImage() { return image; }
    public void setImage(String s) { image = s; }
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
    /**
     * toArray fills a new array on each call, so changing the result leaves the node's own port
     * list alone.
     */
    public XPort[] getXports() { return ports.toArray(new XPort[0]); }
    /** A value the node hands to the next layer when the user drills down into it. */
    public void addLayerAttribute(String name, Object value) { layerAttributes.add(new XAttribute(name, value)); }
    public boolean hasLayerAttributes() { return !layerAttributes.isEmpty(); }
    /**
     * Returns null, not an empty array, when no layer attribute was added, so callers test
     * hasLayerAttributes or null first.
     */
    public XAttribute[] getLayerAttributes() { return hasLayerAttributes() ? layerAttributes.toArray(new XAttribute[0]) : null; }
}
