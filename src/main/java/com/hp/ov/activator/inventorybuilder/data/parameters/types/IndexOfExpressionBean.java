package com.hp.ov.activator.inventorybuilder.data.parameters.types;

/** Asks a bean finder for the position of a row among what it finds, by a label expression (SQL). */
public class IndexOfExpressionBean implements java.io.Serializable {
    private final String expression;

    /**
     * The SQL text is kept as given; the finder evaluates it.
     */
    public IndexOfExpressionBean(String expression) {
        this.expression = expression;
    }

    public String getExpression() { return expression; }
}
