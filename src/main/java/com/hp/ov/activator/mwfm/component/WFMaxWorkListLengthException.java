package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFMaxWorkListLengthException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFMaxWorkListLengthException(String message) {
        // Caught by WFException handlers too; catch this first to tell it apart.
        super(message);
    }
}
