package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.servlet.Constants;

public class Utils implements Constants {

    /**
     * Returns the value from the results form if it is set,
     * else the value from the query form if it is set,
     * else an empty string.
     * 
     * @param resultsTabFromQueryForm - The value to use if resultsTabFromResultsForm is not set.
     * @param resultsTabFromResultsForm - The value to use first if it is set.
     * 
     * @return - The selected value, or an empty string.
     */
    static public String getQueryData(String resultsTabFromQueryForm, String resultsTabFromResultsForm) {
        // The results form wins: given query form "a" and results form "b", "b" is returned. Null
        // and "" are treated alike, and the result is never null.
        if (resultsTabFromResultsForm != null && !resultsTabFromResultsForm.equals("")) {
            return resultsTabFromResultsForm;
        }

        if (resultsTabFromQueryForm != null && !resultsTabFromQueryForm.equals("")) {
            return resultsTabFromQueryForm;
        }

        return "";
    }

}
