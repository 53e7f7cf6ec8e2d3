package com.hp.ov.activator.inventory.facilities;

/** String helpers of the generated pages. */
public class StringFacility {

    /** The value with its double quotes written as HTML, to sit inside a quoted attribute. */
    public static String replaceQuotesByHTMLquote(String value) {
        return value == null ? null : value.replace("\"", "&quot;");
    }
}
