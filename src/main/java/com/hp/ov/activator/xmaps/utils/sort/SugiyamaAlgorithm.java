package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Layered layout: connections point from one layer to a later one (a node's level, when set, is
 * its layer; otherwise its longest path from a source, cycles broken), nodes are ordered within
 * their layer by the mean position of their neighbours in the layer before, and layers are
 * centred on each other. Layers run top-down, or left to right when horizontal is true.
 */
public class SugiyamaAlgorithm {
    public static final int DEFAULT_GAP = 40;

    public static void sort(XDiagram diagram, boolean horizontal) throws XSortException {
        sort(diagram, horizontal, DEFAULT_GAP);
    }

    public static void sort(XDiagram diagram, boolean horizontal, int gap) throws XSortException {
        if (diagram == null) throw new XSortException("No diagram to sort");
        // A layer diagram gets no nodes, so none of its connections match and nothing is moved.
        XNode[] nodes = diagram.isLayer() ? new XNode[0] : diagram.getAllXNodes();
        Map<XNode, List<XNode>> next = new LinkedHashMap<XNode, List<XNode>>(), previous = new HashMap<XNode, List<XNode>>();
        for (XNode n : nodes) {
            next.put(n, new ArrayList<XNode>());
            previous.put(n, new ArrayList<XNode>());
        }
        for (XConnection c : diagram.getAllXConnections()) {
            // Connections missing either end are skipped.
            if (c.getOrigin() == null || c.getDestination() == null) continue;
            XNode from = c.getOrigin().getXNode(), to = c.getDestination().getXNode();
            // Self-loops and connections to nodes outside this diagram are dropped. Duplicate
            // connections are kept, so a neighbour reached twice weighs twice in the barycentre.
            if (from != to && next.containsKey(from) && next.containsKey(to)) next.get(from).add(to);
        }
        // Layers: longest path, following only the edges a depth-first search does not find going back.
        Map<XNode, Integer> layer = new HashMap<XNode, Integer>();
        Map<XNode, Integer> state = new HashMap<XNode, Integer>();
        List<XNode> order = new ArrayList<XNode>();
        for (XNode n : nodes) visit(n, next, state, order);
        // Reversed post-order puts every node before the nodes it reaches, except along edges that
        // close a cycle.
        Collections.reverse(order);
        for (XNode n : order) {
            // A set level (anything but Integer.MIN_VALUE) always wins. Otherwise the node takes
            // the layer its predecessors pushed it to, or 0 if it has none.
            int l = n.getLevel() != Integer.MIN_VALUE ? n.getLevel() : layer.containsKey(n) ? layer.get(n) : 0;
            layer.put(n, l);
            for (XNode m : next.get(n)) {
                // An edge to a node earlier in the order closes a cycle. It is ignored for both
                // layering and ordering.
                if (order.indexOf(m) > order.indexOf(n)) {
                    previous.get(m).add(n);
                    // Nodes with a set level are never pushed, so they may sit in the same layer
                    // as a predecessor, or above it.
                    if (m.getLevel() == Integer.MIN_VALUE && (!layer.containsKey(m) || layer.get(m) < l + 1)) layer.put(m, l + 1);
                }
            }
        }
        int layers = 0;
        for (int l : layer.values()) layers = Math.max(layers, l + 1);
        List<List<XNode>> rows = new ArrayList<List<XNode>>();
        for (int i = 0; i < layers; i++) rows.add(new ArrayList<XNode>());
        // Negative levels fall into layer 0.
        for (XNode n : nodes) rows.get(Math.max(layer.get(n), 0)).add(n);
        // Order each layer by the barycentre of the neighbours already placed above it.
        final Map<XNode, Double> position = new HashMap<XNode, Double>();
        for (List<XNode> row : rows) {
            for (XNode n : row) {
                double sum = 0;
                int count = 0;
                for (XNode p : previous.get(n)) {
                    if (position.containsKey(p)) {
                        sum += position.get(p);
                        count++;
                    }
                }
                // A node with no placed predecessor keeps its index in the row. The barycentre
                // averages the final ranks of the previous row, so predecessors at ranks 0 and 3
                // give 1.5.
                position.put(n, count == 0 ? row.indexOf(n) : sum / count);
            }
            // The sort is stable, so ties keep their input order.
            Collections.sort(row, (a, b) -> Double.compare(position.get(a), position.get(b)));
            // Positions become ranks so the next row averages whole slots.
            for (int i = 0; i < row.size(); i++) position.put(row.get(i), (double) i);
        }
        int cellWidth = 0, cellHeight = 0, widest = 0;
        for (XNode n : nodes) {
            // Every cell is sized by the largest node plus the gap, so all rows share one grid.
            cellWidth = Math.max(cellWidth, RingAlgorithm.width(n) + gap);
            cellHeight = Math.max(cellHeight, RingAlgorithm.height(n) + gap);
        }
        for (List<XNode> row : rows) widest = Math.max(widest, row.size());
        for (int l = 0; l < rows.size(); l++) {
            List<XNode> row = rows.get(l);
            for (int i = 0; i < row.size(); i++) {
                // Shorter rows are centred. A row of 2 in a widest row of 4 starts (4 - 2) / 2 = 1
                // cell in.
                double along = gap + (i + (widest - row.size()) / 2.0) * (horizontal ? cellHeight : cellWidth);
                int across = gap + l * (horizontal ? cellWidth : cellHeight);
                row.get(i).setX(horizontal ? across : (int) Math.round(along));
                row.get(i).setY(horizontal ? (int) Math.round(along) : across);
            }
        }
    }

    /** Depth-first post-order; 1 = on the current path, 2 = done. */
    private static void visit(XNode n, Map<XNode, List<XNode>> next, Map<XNode, Integer> state, List<XNode> order) {
        // A node already on the current path or already finished is not entered again. This is
        // what stops recursion round a cycle.
        if (state.containsKey(n)) return;
        state.put(n, 1);
        for (XNode m : next.get(n)) visit(m, next, state, order);
        state.put(n, 2);
        order.add(n);
    }
}
