/*
 * Draws rule nodes as diamonds: shape returns the inherited diamond outline for the given box, and
 * paintGraphics passes the definition, node and graphics straight to the inherited paint.
 */
package com.hp.ov.activator.mwfm.ui.renderers;

import com.hp.ov.activator.mwfm.engine.object.RuleNode;
import com.hp.ov.activator.mwfm.ui.models.GUIWorkflowDefinition;

import java.awt.Graphics2D;
import java.awt.Shape;

/** Draws a rule node. */
public class RuleNodeRenderer extends NodeRenderer {

    @Override
    Shape shape(int x, int y, int w, int h) {
        return diamond(x, y, w, h);
    }

    public void paintGraphics(GUIWorkflowDefinition def, RuleNode node, Graphics2D g) {
        paint(def, node, g);
    }
}
