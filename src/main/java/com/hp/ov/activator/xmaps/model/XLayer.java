package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stack of database diagrams the user drills down through. The request parameter _xlevel
 * (0 when absent) picks the reference shown; drilling into a node sends the node's layer
 * attributes, sel_node_text, the next level and the title shown so far (_xprev_title).
 */
public class XLayer extends XDiagram {
    private static final long serialVersionUID = 1L;
    public static final String LEVEL_PARAMETER = "_xlevel", PREVIOUS_TITLE_PARAMETER = "_xprev_title";

    /** A diagram of the database, by name and solution. */
    public static class XDiagramReference implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String name, solution;
        public XDiagramReference(String name, String solution) { this.name = name; this.solution = solution; }
        public String getName() { return name; }
        public String getSolution() { return solution; }
    }

    private final List<XDiagramReference> references = new ArrayList<XDiagramReference>();
    private XDiagram activeDiagram;

    public XLayer(String id) { super(id); }

    @Override
    public boolean isLayer() { return true; }

    public void addDiagramReference(String name, String solution) { references.add(new XDiagramReference(name, solution)); }

    private int level() {
        try {
            String level = getRequestParameter(LEVEL_PARAMETER);
            // A level past the last reference shows the last one and a negative level shows the
            // first. With no references the upper bound is -1, so the result is 0.
            return level == null ? 0 : Math.max(0, Math.min(Integer.parseInt(level.trim()), references.size() - 1));
        } catch (NumberFormatException e) {
            // A level that is not a number shows the first reference.
            return 0;
        }
    }
    /**
     * This is null for a layer that names no diagram, even though level() still gives 0.
     */
    public XDiagramReference getActiveReference() { return references.isEmpty() ? null : references.get(level()); }
    public boolean hasPreviousReference() { return level() > 0; }
    /**
     * This is false when there are no references, because 0 is not below -1.
     */
    public boolean hasNextReference() { return level() < references.size() - 1; }
    public XDiagram getActiveDiagram() { return activeDiagram; }
    public void setActiveDiagram(XDiagram d) { activeDiagram = d; }

    /** The title shown on the level the user came from. */
    public String getPreviousTitle() {
        String title = getRequestParameter(PREVIOUS_TITLE_PARAMETER);
        // On the first level no title was sent, so this layer's own title stands in.
        return title != null ? title : getTitle();
    }

    /** The parameters of this request for the level above (the node's own values are not kept). */
    public Map<String, String> getPreviousRequestParameters() {
        Map<String, String> previous = new LinkedHashMap<String, String>();
        String[] names = getRequestParameterNames();
        if (names != null) for (String n : names) previous.put(n, getRequestParameter(n));
        // These are the drilled-into node's values, so they must not be sent back up.
        previous.remove("sel_node_text");
        previous.remove(PREVIOUS_TITLE_PARAMETER);
        // On level 0 this puts -1, which level() clamps back to 0.
        previous.put(LEVEL_PARAMETER, String.valueOf(level() - 1));
        return previous;
    }

    /** Positions are those of the diagram shown. */
    @Override
    public XNode getXNode(String id) { return activeDiagram == null ? super.getXNode(id) : activeDiagram.getXNode(id); }

    @Override
    public String[] validate() {
        if (references.isEmpty()) return new String[] {"Layer " + getId() + " names no diagram"};
        // Once a diagram is shown, its own checks replace the layer's.
        return activeDiagram == null ? new String[] {"Layer " + getId() + " has no diagram to show"} : activeDiagram.validate();
    }
}
