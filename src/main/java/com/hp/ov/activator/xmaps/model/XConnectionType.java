/*
 * Holds a named set of connection values, all kept as Strings, which the diagram stores by name
 * through createXConnectionType. Each has-method is true exactly when its value is non-null, so a
 * caller can tell which values the type sets.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A named template of connection values (unresolved texts); a connection that refers to it takes the values it has. */
public class XConnectionType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    public XConnectionType(String name) { this.name = name; }
    public String getName() { return name; }
    private String color;
    public String getColor() { return color; }
    public void setColor(String s) { color = s; }
    public boolean hasColor() { return color != null; }
    private String dash;
    public String getDash() { return dash; }
    public void setDash(String s) { dash = s; }
    public boolean hasDash() { return dash != null; }
    private String image;
    public String getImage() { return image; }
    public void setImage(String s) { image = s; }
    public boolean hasImage() { return image != null; }
    private String text;
    public String getText() { return text; }
    public void setText(String s) { text = s; }
    public boolean hasText() { return text != null; }
    private String tooltip;
    public String getTooltip() { return tooltip; }
    public void setTooltip(String s) { tooltip = s; }
    public boolean hasTooltip() { return tooltip != null; }
    /**
     * A String here, where XConnection keeps width as an int.
     */
    private String width;
    public String getWidth() { return width; }
    public void setWidth(String s) { width = s; }
    public boolean hasWidth() { return width != null; }
    /**
     * Kept as text, where XConnection uses the LineType enum.
     */
    private String lineType;
    public String getLineType() { return lineType; }
    public void setLineType(String s) { lineType = s; }
    public boolean hasLineType() { return lineType != null; }
}
