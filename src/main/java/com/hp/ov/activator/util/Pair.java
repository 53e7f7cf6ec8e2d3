/*
 * Holder of two values of independent types, fixed at construction; it serializes only when both
 * values are themselves serializable.
 */
package com.hp.ov.activator.util;

import java.io.Serializable;

/** Two values. */
public class Pair<L, R> implements Serializable {
    private static final long serialVersionUID = 1L;
    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() { return left; }
    public R getRight() { return right; }
}
