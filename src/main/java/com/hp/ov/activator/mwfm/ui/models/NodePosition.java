package com.hp.ov.activator.mwfm.ui.models;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/** Where a workflow node is drawn, its size, and whether it is the node the job stands at. */
public class NodePosition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Getters return these objects themselves, so changing them moves or resizes the node.
     */
    private final Point position;
    private final Dimension dimension;
    /**
     * False until set.
     */
    private boolean selected;

    public NodePosition(Point position, Dimension dimension) {
        this.position = position;
        this.dimension = dimension;
    }

    public Point getPosition() { return position; }
    public Dimension getDimension() { return dimension; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
