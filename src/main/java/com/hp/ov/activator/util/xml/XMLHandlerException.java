package com.hp.ov.activator.util.xml;

/** An XML file could not be read, failed validation, or an XPath could not be evaluated. */
public class XMLHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause may be null, as for a missing tag in a path walked with the variable index
     * preserved.
     */
    public XMLHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
