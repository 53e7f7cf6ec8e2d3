package com.hp.ov.activator.mwfm.ui.models;

import com.hp.ov.activator.mwfm.engine.object.Node;
import com.hp.ov.activator.mwfm.engine.object.ProcessNode;
import com.hp.ov.activator.mwfm.engine.object.RuleNode;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A workflow laid out for drawing. The workflow data is the engine's definition text (the
 * "node NAME KIND key=value..." lines of config/workflows.txt): rule nodes branch to their "true"
 * and "false" nodes, every other node goes to its "next" node. Nodes are laid out top to bottom in
 * their order, a rule's false branch one column to the right.
 */
public class GUIWorkflowDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Node at column c and row r sits at x = 20 + c * 190, y = 20 + r * 70; e.g. row 2, column 1
     * is at (210, 160).
     */
    public static final int WIDTH = 160, HEIGHT = 40, GAP = 30, MARGIN = 20;

    public Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private final Map<String, NodePosition> positions = new LinkedHashMap<String, NodePosition>();
    private final VisualConfiguration visual = new VisualConfiguration();

    /** Whether arrows carry their true/false (case) tags. */
    public static class VisualConfiguration implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean isBTrueFalseTags() {
            return true;
        }
    }

    /** Reads the workflow data; the ETC directory holds nothing the layout needs. */
    public static GUIWorkflowDefinition getUIConfiguration(byte[] wfData, String etcDir) {
        GUIWorkflowDefinition def = new GUIWorkflowDefinition();
        Map<String, String> falseTargets = new LinkedHashMap<String, String>();
        // Lines split on "\n"; trim drops a trailing "\r". Lines not starting with "node" and at
        // least a name and kind are ignored.
        for (String line : new String(wfData, StandardCharsets.UTF_8).split("\n")) {
            String[] w = line.trim().split("\\s+");
            if (w.length < 3 || !w[0].equals("node")) {
                continue;
            }
            Map<String, String> args = new LinkedHashMap<String, String>();
            for (int i = 3; i < w.length; i++) {
                int eq = w[i].indexOf('=');
                // Words without "=" or starting with it are ignored. The value keeps any further
                // "=", and a repeated key keeps its last value.
                if (eq > 0) {
                    args.put(w[i].substring(0, eq), w[i].substring(eq + 1));
                }
            }
            Node node;
            // Every kind other than "rule" is drawn as a process node and follows "next".
            if (w[2].equals("rule")) {
                RuleNode rule = new RuleNode();
                rule.trueNextNode = args.get("true");
                rule.falseNextNode = args.get("false");
                // Only the keys are read later: names reached by some rule's false branch.
                falseTargets.put(rule.falseNextNode, w[1]);
                node = rule;
            } else {
                ProcessNode process = new ProcessNode();
                process.nextNode = args.get("next");
                node = process;
            }
            node.name = w[1];
            // A repeated name replaces the node but keeps the first one's place in the order, as
            // LinkedHashMap keeps insertion order on replace.
            def.nodes.put(node.name, node);
        }
        // One row per node in definition order, so a node in column 1 still takes its own row.
        int row = 0;
        for (Node node : def.nodes.values()) {
            // A node goes right only if it is reached by some false branch and never by a next or
            // true link.
            int column = falseTargets.containsKey(node.name) && !isTrueTarget(def, node.name) ? 1 : 0;
            def.positions.put(node.name, new NodePosition(new Point(MARGIN + column * (WIDTH + GAP), MARGIN + row * (HEIGHT + GAP)),
                    new Dimension(WIDTH, HEIGHT)));
            row++;
        }
        return def;
    }

    private static boolean isTrueTarget(GUIWorkflowDefinition def, String name) {
        for (Node n : def.nodes.values()) {
            if ((n instanceof ProcessNode && name.equals(((ProcessNode) n).nextNode))
                    || (n instanceof RuleNode && name.equals(((RuleNode) n).trueNextNode))) {
                return true;
            }
        }
        return false;
    }

    public Map<String, NodePosition> getNodesPosition() {
        return positions;
    }

    /** The lowest point of the drawing (the largest y). */
    public int getHighestY() {
        // Zero for an empty workflow; e.g. three nodes end at 20 + 2 * 70 + 40 = 200.
        int y = 0;
        for (NodePosition p : positions.values()) {
            y = Math.max(y, p.getPosition().y + p.getDimension().height);
        }
        return y;
    }

    public VisualConfiguration getVisualConfiguration() {
        return visual;
    }
}
