package com.hp.ov.activator.inventorybuilder.data.parameters.types;

/** The first row at or after startIndex whose label expression is LIKE the value. */
public class IndexOfExpressionBean_Like extends IndexOfExpressionBean {
    private final String value;
    private final int startIndex;

    /**
     * value is the LIKE pattern; rows before startIndex are not considered.
     */
    public IndexOfExpressionBean_Like(String expression, String value, int startIndex) {
        super(expression);
        this.value = value;
        this.startIndex = startIndex;
    }

    public String getValue() { return value; }
    public int getStartIndex() { return startIndex; }
}
