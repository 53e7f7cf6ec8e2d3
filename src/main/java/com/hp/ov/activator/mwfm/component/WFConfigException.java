package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFConfigException extends WFException {

    private static final long serialVersionUID = 1L;

    /**
     * Extends WFException directly, so catching WFException covers it too.
     */
    public WFConfigException(String message) {
        super(message);
    }
}
