/*
 * Protected string constants, visible within the package and to subclasses, whose values are keys
 * for the localised user interface texts. Most values are the constant name in lower case. Keys
 * often come in pairs, where a name ending in _HINT or _DESC gives the second, longer text for the
 * same case. Callers pass these constants rather than literal strings, so renaming a value means
 * the matching text entry must be renamed too.
 */
package com.hp.ov.activator.jsf.businesscalendar;

/**
 * Definitions of localised texts used by the user interface
 */
public class Msg {
    /**
     * Keys for a holiday date entered twice, once for a plain holiday and once for a recurring
     * one, each with its hint.
     */
    protected static final String ALREADY_HOLIDAY =         "already_holiday";
    protected static final String ALREADY_HOLIDAY_HINT =    "already_holiday_hint";
    protected static final String ALREADY_RECURRING_HOLIDAY =       "already_recurring_holiday";
    protected static final String ALREADY_RECURRING_HOLIDAY_HINT =  "already_recurring_holiday_hint";
    /**
     * General error header and message keys, with no paired hint.
     */
    protected static final String ERROR_HEADER =            "error_header";
    protected static final String ERROR_MESSAGE =           "error_message";
    /**
     * Validation keys for a missing calendar name or business hours and for hours that fail the
     * check, each followed by a _HINT key.
     */
    protected static final String EMPTY_CALENDAR_NAME =     "empty_calendar_name";
    protected static final String EMPTY_CALENDAR_NAME_HINT =        "empty_calendar_name_hint";
    protected static final String EMPTY_BUSINESS_HOURS =            "empty_business_hours";
    protected static final String EMPTY_BUSINESS_HOURS_HINT =       "empty_business_hours_hint";
    protected static final String WRONG_BUSINESS_HOURS =            "wrong_business_hours";
    protected static final String WRONG_BUSINESS_HOURS_HINT =       "wrong_business_hours_hint";
    /**
     * Single keys for the mark and remove actions on plain and recurring holidays, and for the
     * edit and view calendar modes.
     */
    protected static final String MARK_HOLIDAY =            "mark_holiday";
    protected static final String MARK_REC_HOLIDAY =        "mark_rec_holiday";
    protected static final String REM_HOLIDAY =             "rem_holiday";
    protected static final String REM_REC_HOLIDAY =         "rem_rec_holiday";
    protected static final String EDIT_CALENDAR =           "edit_calendar";
    protected static final String VIEW_CALENDAR =           "view_calendar";
    /**
     * A date outside the expected year, with its hint.
     */
    protected static final String WRONG_YEAR_DATE =         "wrong_year_date";
    protected static final String WRONG_YEAR_DATE_HINT =    "wrong_year_date_hint";
    /**
     * Single prompt keys.
     */
    protected static final String SPECIFY_HOLIDAY =         "specify_holiday";
    protected static final String SPECIFY_BUSINESS_HOURS_FOR =         "specify_business_hours_for";
    /**
     * The value is "mark_weekly_holiday", which differs from the constant name, so a text entry
     * must use the value.
     */
    protected static final String MARK_AS_WEEKLY_HOLIDAY =         "mark_weekly_holiday";
    /**
     * Paired keys for business hours that are the same.
     */
    protected static final String SAME_BUSINESS_HOURS =         "same_business_hours";
    protected static final String SAME_BUSINESS_HOURS_HINT =         "same_business_hours_hint";
    /**
     * Result keys for save, update and submit outcomes, each with a _DESC detail key.
     */
    protected static final String SAVE_OKAY =         "save_okay";
    protected static final String SAVE_OKAY_DESC =         "save_okay_desc";
    protected static final String UPDATE_OKAY =         "update_okay";
    protected static final String UPDATE_OKAY_DESC =         "update_okay_desc";
    protected static final String SUBMIT_ERROR =         "submit_error";
    protected static final String SUBMIT_ERROR_DESC =         "submit_error_desc";
    /**
     * Paired notification keys for adding holidays.
     */
    protected static final String NEW_RECURRING =         "new_recurring";
    protected static final String NEW_RECURRING_DESC =         "new_recurring_desc";
    protected static final String HOLIDAY_ADDED =         "holiday_added";
    protected static final String HOLIDAY_ADDED_DESC =         "holiday_added_desc";
    /**
     * Paired notification keys for deleting single holidays, recurring holidays and all of either
     * kind.
     */
    protected static final String DEL_HOLIDAY =          "del_holiday";
    protected static final String DEL_HOLIDAY_DESC =          "del_holiday_desc";
    protected static final String DEL_REC_HOLIDAY =         "del_rec_holiday";
    protected static final String DEL_REC_HOLIDAY_DESC =         "del_rec_holiday_desc";
    protected static final String ALL_RECUR_HOLIDAYS_DELETED =         "all_recur_holidays_deleted";
    protected static final String ALL_RECUR_HOLIDAYS_DELETED_DESC =         "all_recur_holidays_deleted_desc";
    protected static final String ALL_HOLIDAYS_DELETED =         "all_holidays_deleted";
    protected static final String ALL_HOLIDAYS_DELETED_DESC =         "all_holidays_deleted_desc";
    
}
