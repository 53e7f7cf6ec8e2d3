package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import java.util.Map;

/**
 * A finder of a branch's beans: a static method of the bean class whose parameters are a
 * Connection (slot 0 of key and type) and the keys, each an expression resolved against the node.
 */
public class FindBy implements java.io.Serializable {
    /**
     * 6, the length of "findBy".
     */
    public static int FIND_BY_METHOD_PREFIX_LENGTH = "findBy".length();
    public String method;
    public String[] key;
    public Class[] type;
    public Condition[] conditions;
    /**
     * The index in key of the key marked parent; -1 when no key is marked.
     */
    public int parentKey = -1;

    /** The parameter types of the finder's version that also takes a Map of paging options. */
    public Class[] getParametersMapVersionTypes() {
        Class[] types = new Class[type.length + 1];
        System.arraycopy(type, 0, types, 0, type.length);
        types[type.length] = Map.class;
        return types;
    }
}
