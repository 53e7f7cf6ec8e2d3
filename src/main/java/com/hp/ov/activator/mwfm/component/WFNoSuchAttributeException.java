package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFNoSuchAttributeException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFNoSuchAttributeException(String message) {
        // Message only; any catch of WFException will also receive it.
        super(message);
    }
}
