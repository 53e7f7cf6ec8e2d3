package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** One argument of a finder: the value reference and its parameter class. */
public class XFindByKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final Class<?> keyClass;
    /**
     * Both are final. keyClass is the class of the finder parameter this key fills.
     */
    public XFindByKey(String key, Class<?> keyClass) { this.key = key; this.keyClass = keyClass; }
    public String getKey() { return key; }
    public Class<?> getKeyClass() { return keyClass; }
}
