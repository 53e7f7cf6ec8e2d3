/*
 * Immutable description of one view tree and its solution: names, a label, two sequence numbers
 * and an enabled flag, all final and set by the constructor.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** An inventory view tree of a solution, to which roles get access. */
public class ViewTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String solution, solutionlabel, name, description;
    private final long solutionsequencenumber, treesequencenumber;
    private final boolean enable;

    /**
     * Parameters interleave types as solution, solutionlabel, solutionsequencenumber, name,
     * treesequencenumber, description, enable; passing name where solution belongs, or the two
     * longs reversed, compiles but stores wrong values.
     */
    public ViewTree(String solution, String solutionlabel, long solutionsequencenumber, String name,
            long treesequencenumber, String description, boolean enable) {
        this.solution = solution;
        this.solutionlabel = solutionlabel;
        this.solutionsequencenumber = solutionsequencenumber;
        this.name = name;
        this.treesequencenumber = treesequencenumber;
        this.description = description;
        this.enable = enable;
    }

    public String getSolution() { return solution; }
    public String getSolutionlabel() { return solutionlabel; }
    public long getSolutionsequencenumber() { return solutionsequencenumber; }
    public String getName() { return name; }
    public long getTreesequencenumber() { return treesequencenumber; }
    public String getDescription() { return description; }
    public boolean getEnable() { return enable; }
}
