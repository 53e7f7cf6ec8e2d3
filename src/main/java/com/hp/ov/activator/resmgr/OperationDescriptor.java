package com.hp.ov.activator.resmgr;

import java.io.Serializable;

/** One operation of an activation transaction (a row of ACTIVATION_OPERATION). */
public class OperationDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    public int number, status, majorCode, minorCode;
    public String name;

    /**
     * For example, number 2 with name "x" gives "2: x"; a null name prints as "null".
     */
    public String getPrintableFormat() {
        return number + ": " + name;
    }
}
