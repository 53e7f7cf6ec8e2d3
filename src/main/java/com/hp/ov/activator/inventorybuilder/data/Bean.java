package com.hp.ov.activator.inventorybuilder.data;

/**
 * Base of the inventory beans. Holds the limit on how many beans one search may return, set from
 * the LoginServlet's max_returned_values.
 */
public class Bean {

    /**
     * 2000 until set. Static, so one value serves every bean and every user.
     */
    private static int maxLimitBeansRetrieved = 2000;

    public static int getMaxLimitBeansRetrieved() {
        return maxLimitBeansRetrieved;
    }

    /**
     * No range is checked; the value is used as given.
     */
    public static void setMaxLimitBeansRetrieved(int max) {
        maxLimitBeansRetrieved = max;
    }
}
