/*
 * Lays a diagram's nodes out evenly on a circle, starting at the top and going clockwise in array
 * order, with a radius large enough for the boxes plus gaps; layers are left as they are.
 */
package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;

/** Places the nodes on a circle, in their order, with the gap between neighbours. */
public class RingAlgorithm {
    public static final int DEFAULT_GAP = 40;
    /** The size the client gives a node that has none. */
    static final int NODE_WIDTH = 80, NODE_HEIGHT = 50;

    public static void sort(XDiagram diagram) throws XSortException {
        sort(diagram, DEFAULT_GAP);
    }

    public static void sort(XDiagram diagram, int gap) throws XSortException {
        if (diagram == null) throw new XSortException("No diagram to sort");
        XNode[] nodes = diagram.isLayer() ? new XNode[0] : diagram.getAllXNodes();
        if (nodes.length == 0) return;
        double circumference = 0;
        int largest = 0;
        for (XNode n : nodes) {
            circumference += Math.max(width(n), height(n)) + gap;
            largest = Math.max(largest, Math.max(width(n), height(n)));
        }
        // E.g. four default 80x50 nodes with gap 40: circumference 4*(80+40)=480, 480/2π≈76.4, so
        // radius is the largest box, 80; a single node gets radius 0.
        double radius = nodes.length == 1 ? 0 : Math.max(circumference / (2 * Math.PI), largest);
        // Here centre is 80+40+40=160, which keeps every box at least gap from the top and left;
        // the first node lands at x=120, y=55.
        double centre = radius + largest / 2.0 + gap;
        for (int i = 0; i < nodes.length; i++) {
            double angle = 2 * Math.PI * i / nodes.length - Math.PI / 2;
            nodes[i].setX((int) Math.round(centre + radius * Math.cos(angle) - width(nodes[i]) / 2.0));
            nodes[i].setY((int) Math.round(centre + radius * Math.sin(angle) - height(nodes[i]) / 2.0));
        }
    }

    static int width(XNode n) {
        return n.getWidth() > 0 ? n.getWidth() : NODE_WIDTH;
    }

    static int height(XNode n) {
        return n.getHeight() > 0 ? n.getHeight() : NODE_HEIGHT;
    }
}
