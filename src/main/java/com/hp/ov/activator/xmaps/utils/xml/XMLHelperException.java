/*
 * An XException subtype carrying a message and its underlying cause, as parseString throws it.
 */
package com.hp.ov.activator.xmaps.utils.xml;

import com.hp.ov.activator.xmaps.XException;

/** XML that cannot be read. */
public class XMLHelperException extends XException {
    private static final long serialVersionUID = 1L;
    public XMLHelperException(String message, Throwable cause) { super(message, cause); }
}
