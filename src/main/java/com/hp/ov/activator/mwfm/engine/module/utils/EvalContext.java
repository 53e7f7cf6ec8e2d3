package com.hp.ov.activator.mwfm.engine.module.utils;

/** Values an expression may name beyond its own text; the callers pass none. */
public class EvalContext {
}
