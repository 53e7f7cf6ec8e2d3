package com.hp.ov.activator.mwfm.engine.module.utils;

/** Names an expression may look up while EvalHelper evaluates it; callers pass none (null). */
public interface EvalContext {
    Object getValue(String name);
}
