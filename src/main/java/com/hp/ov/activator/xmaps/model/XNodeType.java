/*
 * Keeps a named set of node values as raw text, each null until given, so a node type can supply
 * only the values it names. IE fills it by calling createXNodeType with the name and then the
 * plain setters for the remaining attributes, which here take strings; with no ...Reference
 * setters present, a value such as $posX$ is stored exactly as written. Each has... method tells
 * whether its value was given.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A named template of node values (unresolved texts); a node that refers to it takes the values it has. */
public class XNodeType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    /**
     * The name is fixed at construction; IE passes it to the creating call and skips it when
     * setting the other attributes.
     */
    public XNodeType(String name) { this.name = name; }
    public String getName() { return name; }
    private String backgroundColor;
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String s) { backgroundColor = s; }
    /**
     * Only null counts as absent: an attribute written with an empty value still makes
     * hasBackgroundColor true.
     */
    public boolean hasBackgroundColor() { return backgroundColor != null; }
    private String borderColor;
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String s) { borderColor = s; }
    public boolean hasBorderColor() { return borderColor != null; }
    private String borderWidth;
    public String getBorderWidth() { return borderWidth; }
    public void setBorderWidth(String s) { borderWidth = s; }
    public boolean hasBorderWidth() { return borderWidth != null; }
    /**
     * Kept as text, where XNode holds a boolean, so unparsed text such as a $..$ reference fits
     * here.
     */
    private String centerPorts;
    public String getCenterPorts() { return centerPorts; }
    public void setCenterPorts(String s) { centerPorts = s; }
    public boolean hasCenterPorts() { return centerPorts != null; }
    private String height;
    public String getHeight() { return height; }
    public void setHeight(String s) { height = s; }
    public boolean hasHeight() { return height != null; }
    private String image;
    public String getImage() { return image; }
    public void setImage(String s) { image = s; }
    public boolean hasImage() { return image != null; }
    private String level;
    public String getLevel() { return level; }
    public void setLevel(String s) { level = s; }
    public boolean hasLevel() { return level != null; }
    private String text;
    public String getText() { return text; }
    public void setText(String s) { text = s; }
    public boolean hasText() { return text != null; }
    private String textColor;
    public String getTextColor() { return textColor; }
    public void setTextColor(String s) { textColor = s; }
    public boolean hasTextColor() { return textColor != null; }
    private String tooltip;
    public String getTooltip() { return tooltip; }
    public void setTooltip(String s) { tooltip = s; }
    public boolean hasTooltip() { return tooltip != null; }
    private String width;
    public String getWidth() { return width; }
    public void setWidth(String s) { width = s; }
    public boolean hasWidth() { return width != null; }
    /**
     * Numbers are text too; nothing here checks that x or y parse as integers.
     */
    private String x;
    public String getX() { return x; }
    public void setX(String s) { x = s; }
    public boolean hasX() { return x != null; }
    private String y;
    public String getY() { return y; }
    public void setY(String s) { y = s; }
    public boolean hasY() { return y != null; }
}
