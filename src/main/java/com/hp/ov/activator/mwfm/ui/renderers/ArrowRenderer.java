/*
 * Draws one arrow between two node boxes. Coordinates come from the unscaled positions times the
 * current scale, truncated to int. The arrow runs downward from the bottom centre of the source to
 * the top centre of the target, or is flipped when the target is not below. The tag text is mapped
 * to a label and drawn beside the line's midpoint.
 */
package com.hp.ov.activator.mwfm.ui.renderers;

import com.hp.ov.activator.mwfm.engine.object.Node;
import com.hp.ov.activator.mwfm.ui.models.NodePosition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/** Draws an arrow from the bottom of one node to the top of the next, scaled, with its tag. */
public class ArrowRenderer {

    /**
     * Set through setScale() before painting; it applies to coordinates and to the arrowhead size.
     */
    private double scale = 1.0;

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void paintArrow(Graphics2D g, Node from, NodePosition p1, Node to, NodePosition p2, String tag, boolean showText) {
        // Without both positions nothing is drawn.
        if (p1 == null || p2 == null) {
            return;
        }
        // Example: x=20 and width 160 give centre 100, so 100 at scale 1.0 and 50 at scale 0.5.
        // The half width is an integer division done before scaling.
        int x1 = (int) ((p1.getPosition().x + p1.getDimension().width / 2) * scale);
        int y1 = (int) ((p1.getPosition().y + p1.getDimension().height) * scale);
        int x2 = (int) ((p2.getPosition().x + p2.getDimension().width / 2) * scale);
        int y2 = (int) (p2.getPosition().y * scale);
        // When the target is level with or above the source, the line instead runs from the
        // source's top to the target's bottom. Example: both boxes at y=20, height 40: y1=60,
        // y2=20, so y2 becomes 60 and y1 becomes 20.
        if (y2 <= y1) {
            y2 = (int) ((p2.getPosition().y + p2.getDimension().height) * scale);
            y1 = (int) (p1.getPosition().y * scale);
        }
        g.setColor(Color.GRAY);
        g.setStroke(new BasicStroke(1f));
        g.drawLine(x1, y1, x2, y2);
        // The head's two back corners lie size pixels behind the tip, at ±0.4 radians from the
        // line's direction. Size is 8 at scale 1 and never below 4.
        double angle = Math.atan2(y2 - y1, x2 - x1);
        int size = (int) Math.max(4, 8 * scale);
        g.fillPolygon(new int[] {x2, (int) (x2 - size * Math.cos(angle - 0.4)), (int) (x2 - size * Math.cos(angle + 0.4))},
                new int[] {y2, (int) (y2 - size * Math.sin(angle - 0.4)), (int) (y2 - size * Math.sin(angle + 0.4))}, 3);
        // "1", "2" and "3" become true, false and default; "0" and null show no text, and any
        // other tag is shown as given.
        String text = "1".equals(tag) ? "true" : "2".equals(tag) ? "false" : "3".equals(tag) ? "default" : "0".equals(tag) ? null : tag;
        if (showText && text != null) {
            g.setColor(Color.BLUE);
            g.drawString(text, (x1 + x2) / 2 + 4, (y1 + y2) / 2);
        }
    }
}
