/*
 * Background text item: the text is fixed at construction, while position, color and font can
 * change, and each coordinate pairs an integer with an optional reference string.
 */
package com.hp.ov.activator.xmaps.model;

/** A text drawn behind the diagram at a fixed place. */
public class XBackgroundText extends XItem {
    private static final long serialVersionUID = 1L;
    private final String text;
    /**
     * Package-private constructor, so only code in the model package creates these; id and diagram
     * are passed to the superclass.
     */
    XBackgroundText(String id, XDiagram diagram, String text) { super(id, diagram); this.text = text; }
    public String getText() { return text; }
    /**
     * Coordinates default to 0; references, color and font stay null until set.
     */
    private int x = 0;
    private String xReference;
    public int getX() { return x; }
    public void setX(int i) { x = i; }
    public String getXReference() { return xReference; }
    public void setXReference(String s) { xReference = s; }
    private int y = 0;
    private String yReference;
    public int getY() { return y; }
    public void setY(int i) { y = i; }
    public String getYReference() { return yReference; }
    public void setYReference(String s) { yReference = s; }
    private String color;
    public String getColor() { return color; }
    public void setColor(String s) { color = s; }
    private String font;
    public String getFont() { return font; }
    public void setFont(String s) { font = s; }
}
