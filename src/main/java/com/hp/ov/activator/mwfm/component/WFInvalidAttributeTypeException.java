package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFInvalidAttributeTypeException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFInvalidAttributeTypeException(String message) {
        // A catch for it must precede any WFException catch in the same try.
        super(message);
    }
}
