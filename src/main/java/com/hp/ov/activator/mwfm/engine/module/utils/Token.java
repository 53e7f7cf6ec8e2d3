package com.hp.ov.activator.mwfm.engine.module.utils;

/** A token of a condition: an operand (type OPERAND) or an operator (type OPERATOR, with its subtype). */
public class Token {
    public static final int OPERATOR = 1, OPERAND = 2;
    /**
     * Two-character operators come before their one-character prefixes, since Tokenizer takes the
     * first match. The index is the subtype, and EvalHelper reads 0 to 3 as comparisons.
     */
    static final String[] OPERATORS = { "==", "!=", "<=", ">=", "&&", "||", "<", ">", "!", "(", ")" };

    public int type;
    public int subtype;
    public String value;

    Token(int type, int subtype, String value) {
        this.type = type;
        this.subtype = subtype;
        this.value = value;
    }

    /** The text of an operator subtype. */
    public String _toSubtype(int subtype) {
        return OPERATORS[subtype];
    }
}
