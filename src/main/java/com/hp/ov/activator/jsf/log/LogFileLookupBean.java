/*
 * Request-scoped JSF bean that finds the host and log file holding a log entry, using the workflow
 * manager stored in the session under "mwfm_session". One path takes the entry selected in the
 * injected search information bean. The other searches the log for the "key" request parameter
 * and, on a single match, also writes session attributes naming the tab, node, file and message
 * number to show. When the manager has no file info for that match, a host and file pair is built
 * from the entry's module and hostname. Both paths return null when there is nothing to look up.
 */
package com.hp.ov.activator.jsf.log;

import com.hp.ov.activator.log.LogSearchEntry;
import com.hp.ov.activator.mwfm.LogFileHostInfo;
import com.hp.ov.activator.mwfm.LogSearchPage;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.Serializable;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

@ManagedBean(name = "LOG_LogFileLookupBean")
@RequestScoped
public class LogFileLookupBean implements Serializable {
    private static final long serialVersionUID = -1143371127505306179L;

    /**
     * Injected by JSF from the bean named LOG_SearchInformationBean and may be null, which
     * getLogFileHostInfo treats as nothing selected.
     */
    @ManagedProperty("#{LOG_SearchInformationBean}")
    private SearchInformationBean searchInformationBean;
    
    public LogFileLookupBean() throws Exception {
    }
    
    /*
     * Looks up the log file of the entry currently selected in the search information bean.
     */
    public LogFileHostInfo getLogFileHostInfo() throws Exception {
        LogFileHostInfo logFileHostInfo = null;
        FacesContext facesContext =  FacesContext.getCurrentInstance();
        Map<String,Object> sessionMap = facesContext.getExternalContext().getSessionMap();
        WFManager wfManager = (WFManager)sessionMap.get("mwfm_session");
        
        // With no bean or no selected entry no lookup is made and null is returned.
        if ((searchInformationBean != null) && (searchInformationBean.getSelectedEntry() != null)) {
            logFileHostInfo = wfManager.getLogFileHostInfo(searchInformationBean.getSelectedEntry().getUniqueIdentifier());
        }
        return logFileHostInfo;
    }
    
    /*
     * Looks up the log file of the entry given by the "key" request parameter.
     */
    public LogFileHostInfo getLogFileHostInfoFromURL() throws Exception {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        HttpServletRequest httpServletRequest = ((HttpServletRequest)facesContext.getExternalContext().getRequest());
        String cakNumber = httpServletRequest.getParameter("key");
        // An absent parameter returns null before the session is read or changed.
        if (cakNumber == null) {
            return null;
        }
        Map<String,Object> sessionMap = facesContext.getExternalContext().getSessionMap();
        WFManager wfManager = (WFManager)sessionMap.get("mwfm_session");
        // Queries "Key:" plus the parameter value and asks for the first page only.
        LogSearchPage page = wfManager.searchLog("Key:" + cakNumber, 1, false, null);
        // Only an unambiguous match is used: an empty page or two or more entries return null and
        // leave the session untouched.
        if ((page == null) || (page.getPage().size() != 1)) {
            return null;
        } else {
            pln("LSP - msgNo: " + ((LogSearchEntry) page.getPage().get(0)).getMessageNo());
            pln("LSP - uniId: " + ((LogSearchEntry) page.getPage().get(0)).getUniqueIdentifier());
            LogFileHostInfo logFileHostInfo = wfManager.getLogFileHostInfo(((LogSearchEntry) page.getPage().get(0)).getUniqueIdentifier());
            String logFileName = null;
            // Module and hostname are uppercased before they go into the session keys and the
            // fallback file name.
            String module = ((LogSearchEntry) page.getPage().get(0)).getModule().toUpperCase();
            String hostname = ((LogSearchEntry) page.getPage().get(0)).getHostname().toUpperCase();
            int msgNo = ((LogSearchEntry) page.getPage().get(0)).getMessageNo();
            if (logFileHostInfo != null) {
                logFileName = logFileHostInfo.getLogFileName();
            } else {
                // Used when the manager knows no file for the entry, so module "abc" gives
                // "ABC_active.log.xml".
                logFileName = module + "_" + "active" + ".log" + ".xml";                
            }
            
            /* Setting session info for correct logFileName and correct selection at tab & node combination */

            sessionMap.put("tab_in_saLogFiles.jsp_" + hostname + "_" +  module, logFileName);
            // Together with the file name just stored under the host and module key, these
            // attributes select the tab, node and message number the log pages show, and the menu
            // is set to LOGS.
            sessionMap.put("tab_in_saLogTabs.jsp", module);
            sessionMap.put("NODE_NAME", hostname);
            sessionMap.put("LOG_FILE_MSG_NO", msgNo);
            pln("Cross-launch: " + module + " / " +  logFileName + " / " + hostname + " / " + msgNo);
            sessionMap.put("_Select_Menu_", "LOGS");

            if (logFileHostInfo != null) {
                return logFileHostInfo;
            } else {
                // The built object carries the uppercased hostname and the derived file name, so
                // callers get a non-null result whenever a single entry matched.
                return new LogFileHostInfo(hostname, logFileName);                
            }
        }
    }
    
    public SearchInformationBean getSearchInformationBean() {
        return searchInformationBean;
    }

    public void setSearchInformationBean(SearchInformationBean searchInformationBean) {
        this.searchInformationBean = searchInformationBean;
    }
    
    private static void pln(Object o) {
    }
}
