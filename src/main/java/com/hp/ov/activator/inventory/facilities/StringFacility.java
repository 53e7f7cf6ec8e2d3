package com.hp.ov.activator.inventory.facilities;

/** String helpers for generated HTML. */
public class StringFacility {

    /** The text with each double quote written as the HTML entity, for an attribute value. */
    public static String replaceQuotesByHTMLquote(String s) {
        // Null gives null; only double quotes are changed.
        return s == null ? null : s.replace("\"", "&quot;");
    }
}
