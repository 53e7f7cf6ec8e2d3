package com.hp.ov.activator.mwfm.component;

/**
 * The engine's checked exception. Every more specific WF*Exception extends it directly; the
 * engine always gives a message.
 */
public class WFException extends Exception {

    private static final long serialVersionUID = 1L;

    public WFException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying throwable as the cause. The subclasses shown take only a message.
     */
    public WFException(String message, Throwable cause) {
        super(message, cause);
    }
}
