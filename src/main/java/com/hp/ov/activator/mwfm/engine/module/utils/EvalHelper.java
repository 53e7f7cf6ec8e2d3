/*
 * Parses a condition by recursive descent over tokens read once in the constructor, then evaluates
 * it. The cursor pos is shared by every step and only moves forward. or() calls and(), which calls
 * unary(), so && binds tighter than ||, and ! applies to one unary term only. eval() must use up
 * every token, or it throws. Comparisons try numbers first and fall back to text.
 */
package com.hp.ov.activator.mwfm.engine.module.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates a condition: operands (double-quoted text, or constant:text) compared with == != <
 * > <= >= (as numbers when both are numbers, else as text), joined with && || ! and parentheses.
 * An operand alone is true when it reads "true".
 */
public class EvalHelper {
    /**
     * Filled once in the constructor; for blank or null text this stays empty, and eval() then
     * throws "Operand expected".
     */
    private final List<Token> tokens = new ArrayList<Token>();
    private int pos;

    public EvalHelper(String expression, EvalContext context) {
        Tokenizer t = new Tokenizer(expression);
        while (t.hasMoreTokens()) {
            tokens.add(t.nextToken());
        }
    }

    /**
     * Example: for a == b || c, or() returns after the comparison and the || term, leaving pos at
     * the end; any token left over, such as a stray ")", is reported here.
     */
    public boolean eval() {
        boolean result = or();
        if (pos < tokens.size()) {
            throw new IllegalArgumentException("Unexpected " + tokens.get(pos).value);
        }
        return result;
    }

    private boolean or() {
        boolean v = and();
        while (is("||")) {
            pos++;
            // The non-short-circuit | always parses and evaluates the right term, so pos moves
            // past it and a malformed right side throws even when the left is already true; &&
            // below works the same way.
            v = and() | v;
        }
        return v;
    }

    private boolean and() {
        boolean v = unary();
        while (is("&&")) {
            pos++;
            v = unary() & v;
        }
        return v;
    }

    private boolean unary() {
        if (is("!")) {
            pos++;
            return !unary();
        }
        if (is("(")) {
            pos++;
            boolean v = or();
            expect(")");
            return v;
        }
        String left = operand();
        // Operator subtypes below 4 are == != <= >=; < and > have higher subtypes and are checked
        // by their text. Any other token after an operand, such as && or ), leaves the operand to
        // stand alone.
        if (pos < tokens.size() && tokens.get(pos).type == Token.OPERATOR && tokens.get(pos).subtype < 4 || is("<") || is(">")) {
            String op = tokens.get(pos++).value;
            int c = compare(left, operand());
            switch (op) {
                case "==": return c == 0;
                case "!=": return c != 0;
                case "<": return c < 0;
                case ">": return c > 0;
                case "<=": return c <= 0;
                default: return c >= 0;
            }
        }
        // Example: the operand "TRUE" is true; "yes", "1" and empty text are false.
        return "true".equalsIgnoreCase(left);
    }

    private String operand() {
        if (pos >= tokens.size() || tokens.get(pos).type != Token.OPERAND) {
            throw new IllegalArgumentException("Operand expected");
        }
        String v = tokens.get(pos++).value;
        // A quoted operand loses its quotes but keeps any constant: prefix inside them.
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            return v.substring(1, v.length() - 1);
        }
        return v.startsWith("constant:") ? v.substring("constant:".length()) : v;
    }

    private static int compare(String a, String b) {
        try {
            // Example: "10" > "9" is true here because both parse as numbers; compared as text,
            // "10" would sort before "9". If either side is not a number, both are compared as
            // text, case-sensitively.
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private boolean is(String op) {
        return pos < tokens.size() && tokens.get(pos).type == Token.OPERATOR && tokens.get(pos).value.equals(op);
    }

    private void expect(String op) {
        if (!is(op)) {
            throw new IllegalArgumentException(op + " expected");
        }
        pos++;
    }
}
