package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFModuleNotDefinedException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFModuleNotDefinedException(String message) {
        // Only a message is taken, so getCause() stays null for it.
        super(message);
    }
}
