package com.hp.ov.activator.mwfm.engine.object;

import java.util.LinkedHashMap;
import java.util.Map;

/** A node that goes on by the value of a variable: keys "n:value" name the next node of case n. */
public class SwitchNode extends Node {
    private static final long serialVersionUID = 1L;
    public String defaultNode;
    /**
     * A LinkedHashMap, so cases keep the order they were put in.
     */
    public Map<String, String> caseMapping = new LinkedHashMap<String, String>();
}
