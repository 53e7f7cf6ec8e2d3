package com.hp.ov.activator.mwfm.engine.module.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates a condition whose operands are already values: comparisons (numbers compare as
 * numbers, other values as text), ! && || and parentheses. A value alone is true when it is
 * "true"; the bare word "constant:" stands for a value that could not be resolved (empty).
 */
public class EvalHelper {
    private final List<Token> tokens = new ArrayList<Token>();
    private final EvalContext context;
    private int at;

    public EvalHelper(String expression, EvalContext context) {
        Tokenizer t = new Tokenizer(expression);
        while (t.hasMoreTokens()) tokens.add(t.nextToken());
        this.context = context;
    }

    public boolean eval() {
        at = 0;
        boolean result = or();
        if (at < tokens.size()) throw new IllegalArgumentException("Unexpected " + tokens.get(at).value);
        return result;
    }

    private boolean is(String symbol) {
        if (at < tokens.size() && tokens.get(at).type == Token.OPERATOR && tokens.get(at).value.equals(symbol)) {
            at++;
            return true;
        }
        return false;
    }

    private boolean or() {
        boolean r = and();
        while (is("||")) r = and() | r;
        return r;
    }

    private boolean and() {
        boolean r = not();
        while (is("&&")) r = not() & r;
        return r;
    }

    private boolean not() {
        if (is("!")) return !not();
        Object left = operand();
        for (String op : new String[] {"==", "=", "!=", "<=", ">=", "<", ">"}) {
            if (is(op)) {
                Object right = operand();
                int c = compare(left, right);
                return op.startsWith("=") ? c == 0 : op.equals("!=") ? c != 0 : op.equals("<=") ? c <= 0
                        : op.equals(">=") ? c >= 0 : op.equals("<") ? c < 0 : c > 0;
            }
        }
        return left instanceof Boolean ? (Boolean) left : "true".equalsIgnoreCase(left.toString());
    }

    private Object operand() {
        if (is("(")) {
            boolean r = or();
            if (!is(")")) throw new IllegalArgumentException("Missing )");
            return r;
        }
        if (at >= tokens.size() || tokens.get(at).type != Token.WORD) throw new IllegalArgumentException("Missing value");
        String word = tokens.get(at++).value;
        Object value = context == null ? null : context.getValue(word);
        return value != null ? value : word.equals("constant:") ? "" : word;
    }

    private static int compare(Object a, Object b) {
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        } catch (NumberFormatException e) {
            return a.toString().compareTo(b.toString());
        }
    }
}
