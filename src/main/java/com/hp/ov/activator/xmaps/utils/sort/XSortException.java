package com.hp.ov.activator.xmaps.utils.sort;

import com.hp.ov.activator.xmaps.XException;

/** A layout that cannot be computed. */
public class XSortException extends XException {
    private static final long serialVersionUID = 1L;
    /**
     * Carries only a message, with no cause.
     */
    public XSortException(String message) { super(message); }
}
