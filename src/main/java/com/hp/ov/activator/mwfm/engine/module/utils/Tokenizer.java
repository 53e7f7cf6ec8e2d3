/*
 * Splits condition text into operator and operand tokens, moving a cursor over the text. The
 * constructor and each nextToken() call skip white space after a token, so hasMoreTokens() is true
 * only while a non-blank character remains. Call nextToken() only while hasMoreTokens() is true.
 */
package com.hp.ov.activator.mwfm.engine.module.utils;

/**
 * Splits a condition into operands and operators (== != <= >= < > && || ! and parentheses).
 * Operands end at white space or an operator; a double-quoted operand may hold both, and its
 * value keeps the quotes.
 */
public class Tokenizer {
    private final String text;
    private int pos;

    public Tokenizer(String text) {
        this.text = text == null ? "" : text;
        skip();
    }

    public boolean hasMoreTokens() {
        return pos < text.length();
    }

    public Token nextToken() {
        Token t = null;
        for (int i = 0; i < Token.OPERATORS.length && t == null; i++) {
            // Operators are tried in their table order, so the two-character ones come first and
            // "<=" is not split into "<" and "=".
            if (text.startsWith(Token.OPERATORS[i], pos)) {
                t = new Token(Token.OPERATOR, i, Token.OPERATORS[i]);
                pos += Token.OPERATORS[i].length();
            }
        }
        if (t == null) {
            int start = pos;
            if (text.charAt(pos) == '"') {
                // Without a closing quote, the operand runs to the end of the text.
                int end = text.indexOf('"', pos + 1);
                pos = end < 0 ? text.length() : end + 1;
            } else {
                while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && "=!<>&|()".indexOf(text.charAt(pos)) < 0) {
                    pos++;
                }
                // A lone character that is neither an operator nor allowed in an operand, such as
                // a single "=" or "&", becomes a one-character operand, so the cursor always moves
                // forward.
                if (pos == start) {
                    pos++;
                }
            }
            t = new Token(Token.OPERAND, 0, text.substring(start, pos));
        }
        skip();
        return t;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
