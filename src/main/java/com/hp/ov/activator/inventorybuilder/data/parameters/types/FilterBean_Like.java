package com.hp.ov.activator.inventorybuilder.data.parameters.types;

/**
 * A filter handed to a bean finder: keep the rows whose label expression (SQL) is LIKE the
 * value, a quoted SQL literal with % wildcards.
 */
public class FilterBean_Like implements java.io.Serializable {
    private String showfieldexp;
    private final String value;

    /**
     * The value is expected already quoted with its wildcards, e.g. '%abc%'. Only showfieldexp can
     * be replaced later.
     */
    public FilterBean_Like(String showfieldexp, String value) {
        this.showfieldexp = showfieldexp;
        this.value = value;
    }

    public String getShowfieldexp() { return showfieldexp; }
    public void setShowfieldexp(String showfieldexp) { this.showfieldexp = showfieldexp; }
    public String getValue() { return value; }
}
