package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFNoSuchJobException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFNoSuchJobException(String message) {
        // Its catch must come before WFException's in one try block.
        super(message);
    }
}
