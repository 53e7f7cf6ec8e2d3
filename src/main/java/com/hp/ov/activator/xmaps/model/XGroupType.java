/*
 * Holds a named set of group values, all kept as unresolved Strings, which the diagram stores by
 * name through createXGroupType. Each has-method is true exactly when its value is non-null, so a
 * caller can tell which values the type sets.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A named template of group values (unresolved texts); a group that refers to it takes the values it has. */
public class XGroupType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    public XGroupType(String name) { this.name = name; }
    public String getName() { return name; }
    private String backgroundColor;
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String s) { backgroundColor = s; }
    public boolean hasBackgroundColor() { return backgroundColor != null; }
    /**
     * Text, where XGroup keeps collapsed as a boolean.
     */
    private String collapsed;
    public String getCollapsed() { return collapsed; }
    public void setCollapsed(String s) { collapsed = s; }
    public boolean hasCollapsed() { return collapsed != null; }
    /**
     * Named collapsedBackgroundColor here, while the matching XGroup value is collapsedColor.
     */
    private String collapsedBackgroundColor;
    public String getCollapsedBackgroundColor() { return collapsedBackgroundColor; }
    public void setCollapsedBackgroundColor(String s) { collapsedBackgroundColor = s; }
    /**
     * True only when a value was set to something other than null.
     */
    public boolean hasCollapsedBackgroundColor() { return collapsedBackgroundColor != null; }
    private String frontImage;
    public String getFrontImage() { return frontImage; }
    public void setFrontImage(String s) { frontImage = s; }
    public boolean hasFrontImage() { return frontImage != null; }
    private String image;
    public String getImage() { return image; }
    public void setImage(String s) { image = s; }
    public boolean hasImage() { return image != null; }
    private String text;
    public String getText() { return text; }
    public void setText(String s) { text = s; }
    public boolean hasText() { return text != null; }
    private String textColor;
    public String getTextColor() { return textColor; }
    public void setTextColor(String s) { textColor = s; }
    public boolean hasTextColor() { return textColor != null; }
}
