package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.HashMap;

/** An answer gathered over the cluster nodes, with the failure of each node that failed. */
public class ResponseDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    public HashMap<String, Exception> exceptionMap = new HashMap<String, Exception>();

    public HashMap<String, Exception> getExceptionMap() { return exceptionMap; }
}
