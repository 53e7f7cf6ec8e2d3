/*
 * Carries one count over the cluster, set by the constructor; getResponseCount returns the public
 * count field, which callers may also change.
 */
package com.hp.ov.activator.mwfm;

/** A count over the cluster. */
public class CountResponseDescriptor extends ResponseDescriptor {

    private static final long serialVersionUID = 1L;

    public int count;

    public CountResponseDescriptor(int count) {
        this.count = count;
    }

    public int getResponseCount() { return count; }
}
