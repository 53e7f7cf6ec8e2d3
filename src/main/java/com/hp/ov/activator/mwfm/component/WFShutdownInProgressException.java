package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFShutdownInProgressException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFShutdownInProgressException(String message) {
        // Direct WFException subclass; a WFException catch also covers it.
        super(message);
    }
}
