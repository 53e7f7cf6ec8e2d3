package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** An image of a branch or operation, shown when its conditions hold. */
public class Image implements java.io.Serializable {
    /**
     * Null when the image has no condition elements. The image is the element's src attribute.
     */
    private final Condition[] conditions;
    private final String image;
    public Image(Condition[] conditions, String image) { this.conditions = conditions; this.image = image; }
    public Condition[] getConditions() { return conditions; }
    public String getImage() { return image; }
}
