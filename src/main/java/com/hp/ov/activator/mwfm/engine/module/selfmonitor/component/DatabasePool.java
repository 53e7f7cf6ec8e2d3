package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample of a database pool: the connections in use out of the pool's maximum. */
public class DatabasePool extends Gauge {
    private static final long serialVersionUID = 1L;

    private final String jndiname;

    /**
     * The pool size becomes the Gauge maximum, so getPercentUsed is the share of connections in
     * use.
     */
    public DatabasePool(String jndiname, long used, long maxpoolsize) {
        super(used, maxpoolsize);
        this.jndiname = jndiname;
    }

    public String getJndiname() {
        return jndiname;
    }

    public long getMaxpoolsize() {
        return getMaximum();
    }

    @Override
    public String toString() {
        // For example, a pool with 3 of 20 connections in use prints as "name: 3/20".
        return jndiname + ": " + getUsed() + "/" + getMaximum();
    }
}
