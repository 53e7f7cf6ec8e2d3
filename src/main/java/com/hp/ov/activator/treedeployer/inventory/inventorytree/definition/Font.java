/*
 * Holds bold, italic and color settings for a node label with the conditions under which they
 * apply, all fixed at construction.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** The font of a node label, used when its conditions hold. */
public class Font implements java.io.Serializable {
    private final Condition[] conditions;
    /**
     * Null bold or italic means the definition gave no such attribute, as opposed to false.
     */
    private final Boolean bold, italic;
    private final String color;
    public Font(Condition[] conditions, Boolean bold, Boolean italic, String color) {
        this.conditions = conditions; this.bold = bold; this.italic = italic; this.color = color;
    }
    public Condition[] getConditions() { return conditions; }
    public Boolean getBold() { return bold; }
    public Boolean getItalic() { return italic; }
    public String getTextColor() { return color; }
}
