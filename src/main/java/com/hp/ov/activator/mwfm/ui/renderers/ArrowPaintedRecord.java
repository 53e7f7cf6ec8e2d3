package com.hp.ov.activator.mwfm.ui.renderers;

import com.hp.ov.activator.mwfm.engine.object.Node;
import com.hp.ov.activator.mwfm.ui.models.NodePosition;

/** An arrow to draw after the nodes: from, to, its tag ("0" plain, "1" true, "2" false, else a case) and whether the tag shows. */
public class ArrowPaintedRecord {

    private final Node o_node1, o_node2;
    private final NodePosition o_nodePosition1, o_nodePosition2;
    /**
     * Besides the tags listed above, ArrowRenderer shows "3" as "default".
     */
    private final String path;
    private final boolean showText;

    /**
     * Either position may be null; ArrowRenderer.paintArrow draws nothing then.
     */
    public ArrowPaintedRecord(Node node1, NodePosition position1, Node node2, NodePosition position2, String path, boolean showText) {
        this.o_node1 = node1;
        this.o_nodePosition1 = position1;
        this.o_node2 = node2;
        this.o_nodePosition2 = position2;
        this.path = path;
        this.showText = showText;
    }

    public Node getO_node1() { return o_node1; }
    public NodePosition getO_nodePosition1() { return o_nodePosition1; }
    public Node getO_node2() { return o_node2; }
    public NodePosition getO_nodePosition2() { return o_nodePosition2; }
    public String getPath() { return path; }
    public boolean isShowText() { return showText; }
}
