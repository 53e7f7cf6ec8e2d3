/*
 * Holds one finder: the method name, its ordered argument keys and an optional condition. An item
 * can hold several of them through XItem.addFindBy.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A static finder of the item's bean class, called as method(Connection, keys...). */
public class XFindBy implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String method;
    private final XFindByKey[] keys;
    private final XCondition condition;
    /**
     * The keys array is stored as given, without a copy.
     */
    public XFindBy(String method, XFindByKey[] keys, XCondition condition) { this.method = method; this.keys = keys; this.condition = condition; }
    public String getMethod() { return method; }
    public XFindByKey[] getKeys() { return keys; }
    public XCondition getCondition() { return condition; }
}
