/*
 * Holds one drawn line between two ports, plus the look of that line. A connection gets its ends
 * in one of two ways. The package-private origin and destination fields are linked by
 * XDiagram.createXConnection when it is given ports or nodes. When it is built from texts alone,
 * only the two reference strings are set. Each look value (width, dash, both arrows, line type)
 * has a paired String reference field stored next to it.
 */
package com.hp.ov.activator.xmaps.model;

/** A line from an origin port to a destination port. */
public class XConnection extends XItem {
    private static final long serialVersionUID = 1L;
    /** How the line runs; each name is also a member of the client's Xline. */
    public enum LineType { STRAIGHT, CURVED, ORTHOGONAL }
    /**
     * Package-private so that XDiagram can link the ends when the connection is created and clear
     * the ports' links when it is removed. Both stay null for a connection made from reference
     * texts, and XDiagram.validate reports such a connection.
     */
    XPort origin, destination;
    /**
     * When the connection is made between ports, these are the two port ids. When it is made from
     * a template, they are the texts that were passed in.
     */
    private final String originReference, destinationReference;
    /**
     * Package-private, so outside the package a connection comes from one of XDiagram's
     * createXConnection overloads.
     */
    XConnection(String id, XDiagram diagram, String originReference, String destinationReference) {
        super(id, diagram); this.originReference = originReference; this.destinationReference = destinationReference;
    }
    /**
     * Stays Integer.MIN_VALUE until setWidth is called.
     */
    private int width = Integer.MIN_VALUE;
    private String widthReference;
    public int getWidth() { return width; }
    public void setWidth(int i) { width = i; }
    public String getWidthReference() { return widthReference; }
    public void setWidthReference(String s) { widthReference = s; }
    /**
     * Starts at Integer.MIN_VALUE, the same as width, until setDash is called.
     */
    private int dash = Integer.MIN_VALUE;
    private String dashReference;
    public int getDash() { return dash; }
    public void setDash(int i) { dash = i; }
    public String getDashReference() { return dashReference; }
    public void setDashReference(String s) { dashReference = s; }
    private boolean originArrow = false;
    private String originArrowReference;
    public boolean isOriginArrow() { return originArrow; }
    public void setOriginArrow(boolean b) { originArrow = b; }
    public String getOriginArrowReference() { return originArrowReference; }
    public void setOriginArrowReference(String s) { originArrowReference = s; }
    private boolean destinationArrow = false;
    private String destinationArrowReference;
    public boolean isDestinationArrow() { return destinationArrow; }
    public void setDestinationArrow(boolean b) { destinationArrow = b; }
    public String getDestinationArrowReference() { return destinationArrowReference; }
    public void setDestinationArrowReference(String s) { destinationArrowReference = s; }
    /**
     * Null until set; there is no default line type.
     */
    private LineType lineType;
    private String lineTypeReference;
    public LineType getLineType() { return lineType; }
    public void setLineType(LineType t) { lineType = t; }
    public String getLineTypeReference() { return lineTypeReference; }
    public void setLineTypeReference(String s) { lineTypeReference = s; }
    private String color;
    public String getColor() { return color; }
    public void setColor(String s) { color = s; }
    private String image;
    public String getImage() { return image; }
    public void setImage(String s) { image = s; }
    private String text;
    public String getText() { return text; }
    public void setText(String s) { text = s; }
    private String tooltip;
    public String getTooltip() { return tooltip; }
    public void setTooltip(String s) { tooltip = s; }
    public XPort getOrigin() { return origin; }
    public XPort getDestination() { return destination; }
    public String getOriginReference() { return originReference; }
    public String getDestinationReference() { return destinationReference; }
}
