/*
 * Holds resource bundle keys for debug UI messages; JobInfoBean passes several of them to
 * writeGrowlMessage, which looks them up in jsf_resources.debugGUIRB.
 */
package com.hp.ov.activator.jsf.debug;

public class Msg
{
  protected static final String SELECT_DROPDOWN_LABEL = "select_dropdown_label";
  protected static final String SELECT_BREAK_POINT = "select_break_point";
  protected static final String ERROR_HEADER = "error_header";
  protected static final String ERROR_MESSAGE = "error_message";
  protected static final String WFM_ERROR = "wfm_error";
  protected static final String WFM_ERROR_DESC = "wfm_error_desc";
}
