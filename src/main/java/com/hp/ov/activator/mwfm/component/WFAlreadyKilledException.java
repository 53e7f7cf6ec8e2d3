package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFAlreadyKilledException extends WFException {

    private static final long serialVersionUID = 1L;

    /**
     * Message only; a handler for WFException also catches this one.
     */
    public WFAlreadyKilledException(String message) {
        super(message);
    }
}
