package com.hp.ov.activator.mwfm.engine.module;

import java.io.Serializable;

/** One row of VIRTUALIPLIST: the node a virtual IP was configured on and the node holding it now. */
public class VirtualIPListBean implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All three fields are null until set; there is no constructor that fills them.
     */
    private String nodeOriginallyConfigured, nodeCurrentlyConfigured, interfaceName;

    public String getNodeOriginallyConfigured() { return nodeOriginallyConfigured; }
    public void setNodeOriginallyConfigured(String node) { nodeOriginallyConfigured = node; }
    public String getNodeCurrentlyConfigured() { return nodeCurrentlyConfigured; }
    public void setNodeCurrentlyConfigured(String node) { nodeCurrentlyConfigured = node; }
    public String getInterfaceName() { return interfaceName; }
    public void setInterfaceName(String interfaceName) { this.interfaceName = interfaceName; }
}
