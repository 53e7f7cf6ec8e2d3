/*
 * References another diagram by name and solution, places it at x, y and carries the colours and
 * images of the group that will frame it. Its items are not merged here; XDiagram.embedXDiagram
 * reads these values when it copies the resolved diagram in.
 */
package com.hp.ov.activator.xmaps.model;

/**
 * A diagram of the database shown inside another one, as a group of its nodes placed at x, y.
 * Its attributes reach the embedded diagram as request parameters (request attribute _emb_params).
 */
public class XEmbeddedDiagram extends XItem {
    private static final long serialVersionUID = 1L;
    private final String diagramName, solution;
    /**
     * Settable after construction, so the reference can be created before its target diagram is
     * known.
     */
    private XDiagram xDiagram;
    /**
     * The owning diagram is passed as null. As a result, XItem.addOperation accepts every
     * operation type on this item.
     */
    public XEmbeddedDiagram(String id, String diagramName, String solution, XDiagram xDiagram) {
        super(id, null); this.diagramName = diagramName; this.solution = solution; this.xDiagram = xDiagram;
    }
    public String getDiagramName() { return diagramName; }
    public String getSolution() { return solution; }
    public XDiagram getXDiagram() { return xDiagram; }
    public void setXDiagram(XDiagram d) { xDiagram = d; }
    /**
     * Defaults to 0. XDiagram.embedXDiagram treats a negative value as 0.
     */
    private int x = 0;
    /**
     * The unresolved text kept alongside x; y and yReference are paired the same way.
     */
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
}
