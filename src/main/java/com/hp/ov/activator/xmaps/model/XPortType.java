/*
 * Keeps a named set of port values as raw text, each null until given, with a has... test per
 * value. IE creates it through createXPortType with the name, then sets each remaining attribute
 * through these string setters, so references stay unresolved.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A named template of port values (unresolved texts); a port that refers to it takes the values it has. */
public class XPortType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    public XPortType(String name) { this.name = name; }
    public String getName() { return name; }
    private String backgroundColor;
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String s) { backgroundColor = s; }
    public boolean hasBackgroundColor() { return backgroundColor != null; }
    private String borderColor;
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String s) { borderColor = s; }
    public boolean hasBorderColor() { return borderColor != null; }
    /**
     * hidden is text here, where XPort keeps a boolean plus a hiddenReference, so any written
     * value, a reference included, is stored unchanged.
     */
    private String hidden;
    public String getHidden() { return hidden; }
    public void setHidden(String s) { hidden = s; }
    /**
     * True for any non-null text, even "false"; the has... methods say whether a value was given,
     * not what it is.
     */
    public boolean hasHidden() { return hidden != null; }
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
}
