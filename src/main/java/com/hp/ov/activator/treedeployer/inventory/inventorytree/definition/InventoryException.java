package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** An error in a tree definition or while resolving a tree instance. */
public class InventoryException extends com.hp.ov.activator.mwfm.servlet.dtree.InventoryException {
    private static final long serialVersionUID = 1L;
    public InventoryException(String msg) { super(msg); }
    /**
     * The cause is attached with initCause because only the message goes to super.
     */
    public InventoryException(String msg, Throwable cause) { super(msg); initCause(cause); }
}
