package com.hp.ov.activator.resmgr;

/** The states of an activation transaction, as kept in ACTIVATION_TRANSACTION.STATE. */
public final class XIDStates {

    public static final int ACTIVE = 1, ROLLED_BACK = 2;

    private XIDStates() {
    }

    public static String stateToString(int state) {
        switch (state) {
            case ACTIVE: return "Active";
            case ROLLED_BACK: return "Rolled back";
            // For example, 5 gives "Unknown (5)".
            default: return "Unknown (" + state + ")";
        }
    }
}
