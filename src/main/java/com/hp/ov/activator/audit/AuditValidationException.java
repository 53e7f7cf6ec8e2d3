package com.hp.ov.activator.audit;

/** An audit filter whose content cannot be stored, e.g. a date/time range that ends before it begins. */
public class AuditValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is shown as given; format() passes the range error.
     */
    public AuditValidationException(String message) {
        super(message);
    }
}
