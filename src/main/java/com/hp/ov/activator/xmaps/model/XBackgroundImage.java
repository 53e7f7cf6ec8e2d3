/*
 * Background image item: the image string is fixed at construction, while the x and y positions
 * each pair an integer with an optional reference string.
 */
package com.hp.ov.activator.xmaps.model;

/** An image drawn behind the diagram at a fixed place. */
public class XBackgroundImage extends XItem {
    private static final long serialVersionUID = 1L;
    private final String image;
    /**
     * Package-private, so only code in the model package creates these; id and diagram are passed
     * to the superclass.
     */
    XBackgroundImage(String id, XDiagram diagram, String image) { super(id, diagram); this.image = image; }
    public String getImage() { return image; }
    /**
     * Both coordinates start at 0 until set.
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
}
