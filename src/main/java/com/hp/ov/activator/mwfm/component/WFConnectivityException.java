package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFConnectivityException extends WFException {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message constructor; the cause constructor exists on WFException alone.
     */
    public WFConnectivityException(String message) {
        super(message);
    }
}
