package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmaps.XException;

/** A diagram model that breaks a rule of the model, e.g. a duplicate id in a strict diagram. */
public class XModelException extends XException {
    private static final long serialVersionUID = 1L;
    /**
     * This carries only a message and never a cause.
     */
    public XModelException(String message) { super(message); }
}
