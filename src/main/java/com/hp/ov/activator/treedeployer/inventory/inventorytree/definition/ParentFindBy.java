package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/**
 * The finder that gives a node's parent bean: a static method of the parent's bean class whose
 * parameters are a Connection (slot 0 of key and type) and the keys, each an expression resolved
 * against the node.
 */
public class ParentFindBy implements java.io.Serializable {
    /**
     * Parsed like a find-by. Its conditions and parent key are not kept; key[0] is null.
     */
    public String method;
    public String[] key;
    public Class[] type;
}
