package com.hp.ov.activator.util;

/** Text formatting for HTML pages. */
public class TextFormater {

    /** The text with the HTML special characters as entities; null gives "". */
    public static String HTMlize(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder(text.length());
        // Both quote kinds are escaped so the result also fits inside attribute values. Every
        // other character is copied unchanged.
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
