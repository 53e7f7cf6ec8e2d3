package com.hp.ov.activator.mwfm.engine.module.utils;

/**
 * Splits a condition into operators ( ) == = != < <= > >= && || ! and words: a "quoted text"
 * (the word is the text inside the quotes) or a run of other non-blank characters.
 */
public class Tokenizer {
    private final String text;
    private int at;

    public Tokenizer(String text) { this.text = text == null ? "" : text; }

    public boolean hasMoreTokens() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        return at < text.length();
    }

    public Token nextToken() {
        if (!hasMoreTokens()) throw new IllegalStateException("No more tokens in " + text);
        for (int i = 0; i < Token.SYMBOLS.length; i++) {
            if (text.startsWith(Token.SYMBOLS[i], at)) {
                at += Token.SYMBOLS[i].length();
                return new Token(Token.OPERATOR, i, Token.SYMBOLS[i]);
            }
        }
        int start = at;
        if (text.charAt(at) == '"') {
            int end = text.indexOf('"', at + 1);
            if (end < 0) throw new IllegalArgumentException("Unclosed quote in " + text);
            at = end + 1;
            return new Token(Token.WORD, 0, text.substring(start + 1, end));
        }
        while (at < text.length() && !Character.isWhitespace(text.charAt(at)) && "()=!<>&|\"".indexOf(text.charAt(at)) < 0) at++;
        return new Token(Token.WORD, 0, text.substring(start, at));
    }
}
