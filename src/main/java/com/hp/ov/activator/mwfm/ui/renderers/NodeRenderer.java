/*
 * Shared drawing steps for node shapes. paint() looks up the node's position, scales and truncates
 * it, fills and outlines the subclass's shape, and centres the name inside it. Call setScale()
 * before paint(). Fill colour, outline colour and stroke width depend on whether the position is
 * selected.
 */
package com.hp.ov.activator.mwfm.ui.renderers;

import com.hp.ov.activator.mwfm.engine.object.Node;
import com.hp.ov.activator.mwfm.ui.models.GUIWorkflowDefinition;
import com.hp.ov.activator.mwfm.ui.models.NodePosition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;

/** Draws a workflow node at its position, scaled; the selected node is filled and framed in red. */
abstract class NodeRenderer {

    protected double scale = 1.0;
    protected int highestY;

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setHighestY(int highestY) {
        this.highestY = highestY;
    }

    /** The node's outline for the box x, y, w, h. */
    abstract Shape shape(int x, int y, int w, int h);

    /**
     * The definition must hold a position under node.name, or the lookup result is null and the
     * calls on it throw.
     */
    void paint(GUIWorkflowDefinition def, Node node, Graphics2D g) {
        NodePosition p = def.getNodesPosition().get(node.name);
        int x = (int) (p.getPosition().x * scale), y = (int) (p.getPosition().y * scale);
        int w = (int) (p.getDimension().width * scale), h = (int) (p.getDimension().height * scale);
        Shape shape = shape(x, y, w, h);
        g.setColor(p.isSelected() ? new Color(255, 220, 220) : new Color(230, 238, 255));
        g.fill(shape);
        g.setColor(p.isSelected() ? Color.RED : Color.DARK_GRAY);
        g.setStroke(new BasicStroke(p.isSelected() ? 3f : 1f));
        g.draw(shape);
        g.setColor(Color.BLACK);
        // The font size is 11 points times the scale, so the text shrinks with the boxes.
        g.setFont(g.getFont().deriveFont((float) (11 * scale)));
        int tw = g.getFontMetrics().stringWidth(node.name);
        // The name is centred horizontally by its measured width. The baseline sits at the box
        // middle plus half the ascent, which places the letters about the middle.
        g.drawString(node.name, x + (w - tw) / 2, y + h / 2 + g.getFontMetrics().getAscent() / 2 - 1);
    }

    /**
     * The corners are the midpoints of the box's top, right, bottom and left edges, in that order.
     */
    static Shape diamond(int x, int y, int w, int h) {
        return new Polygon(new int[] {x + w / 2, x + w, x + w / 2, x}, new int[] {y, y + h / 2, y + h, y + h / 2}, 4);
    }
}
