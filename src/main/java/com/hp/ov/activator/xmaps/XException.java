/*
 * Checked exception offering all four standard Exception constructors, so subclasses can carry a
 * message, a cause, both or neither.
 */
package com.hp.ov.activator.xmaps;

/** Base of the diagram exceptions. */
public class XException extends Exception {
    private static final long serialVersionUID = 1L;
    public XException() { }
    public XException(String message) { super(message); }
    public XException(String message, Throwable cause) { super(message, cause); }
    public XException(Throwable cause) { super(cause); }
}
