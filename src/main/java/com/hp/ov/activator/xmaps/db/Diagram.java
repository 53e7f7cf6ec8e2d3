package com.hp.ov.activator.xmaps.db;

import java.io.Serializable;

/** A diagram definition of a solution (table DIAGRAM). */
public class Diagram implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String diagramId, name, solution;

    public Diagram(String diagramId, String name, String solution) {
        this.diagramId = diagramId;
        this.name = name;
        this.solution = solution;
    }

    public String getDiagramId() { return diagramId; }
    public String getName() { return name; }
    public String getSolution() { return solution; }
}
