/*
 * Holds one entry of an item's operation menu as final values set once by the constructor: name,
 * action, type, an optional condition and the owning item. Nothing here checks for null, so any of
 * them may be absent.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** An entry of an item's operation menu: a name and the script it runs. */
public class XOperation implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name, action, type;
    private final XCondition condition;
    private final XItem item;
    public XOperation(String name, String action, String type, XCondition condition, XItem item) {
        this.name = name; this.action = action; this.type = type; this.condition = condition; this.item = item;
    }
    public String getName() { return name; }
    public String getAction() { return action; }
    public String getType() { return type; }
    public XCondition getCondition() { return condition; }
    public XItem getItem() { return item; }
}
