/*
 * Draws a process node as a rounded rectangle through NodeRenderer's shared paint steps.
 */
package com.hp.ov.activator.mwfm.ui.renderers;

import com.hp.ov.activator.mwfm.engine.object.ProcessNode;
import com.hp.ov.activator.mwfm.ui.models.GUIWorkflowDefinition;

import java.awt.Graphics2D;
import java.awt.Shape;

/** Draws a process node. */
public class ProcessNodeRenderer extends NodeRenderer {

    @Override
    Shape shape(int x, int y, int w, int h) {
        // The corner arcs stay 10 pixels whatever the scale.
        return new java.awt.geom.RoundRectangle2D.Double(x, y, w, h, 10, 10);
    }

    public void paintGraphics(GUIWorkflowDefinition def, ProcessNode node, Graphics2D g) {
        paint(def, node, g);
    }
}
