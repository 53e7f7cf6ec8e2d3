/*
 * Name and value attached to a diagram item, fixed at construction; the value is an untyped Object
 * that readers must cast.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A named value of a diagram item. */
public class XAttribute implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final Object value;
    public XAttribute(String name, Object value) { this.name = name; this.value = value; }
    public String getName() { return name; }
    public Object getValue() { return value; }
}
