package com.hp.ov.activator.mwfm.engine.module.utils;

/** A token of a condition: a word (type WORD, its text in value) or an operator (its subtype). */
public class Token {
    public static final int OPERATOR = 1, WORD = 2;
    static final String[] SYMBOLS = {"(", ")", "==", "!=", "<=", ">=", "<", ">", "&&", "||", "!", "="};
    public int type;
    public int subtype;
    public String value;

    Token(int type, int subtype, String value) { this.type = type; this.subtype = subtype; this.value = value; }

    /** The text of an operator subtype. */
    public String _toSubtype(int subtype) { return SYMBOLS[subtype]; }
}
