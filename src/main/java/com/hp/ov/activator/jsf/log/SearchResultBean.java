/*
 * Runs the log search on each request with the criteria held by the session-scoped search bean and
 * returns the page of matching entries to the view. JSF injects that bean, getLogSearchEntries
 * calls the private search, and the search writes the total and displayed counts back into the
 * injected bean for its truncation warning.
 */
package com.hp.ov.activator.jsf.log;

import com.hp.ov.activator.log.LogSearchEntry;
import com.hp.ov.activator.mwfm.LogSearchPage;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

@ManagedBean(name="LOG_SearchResultBean")
@RequestScoped
public class SearchResultBean implements Serializable {
   
	private static final long serialVersionUID = 4446536080355858960L;
	private LogSearchPage logSearchPage = null;
	
	/**
	 * JSF fills this from the session bean through the setter below.
	 */
	@ManagedProperty(value = "#{LOG_SearchInformationBean}")
    private SearchInformationBean searchInformationBean;

	
	private LogSearchEntry selectedEntry = null;
	private List<LogSearchEntry> logSearchEntries = null;
	
	public SearchResultBean()
	throws Exception {
	}
	
    public List<LogSearchEntry> getLogSearchEntries()
    throws Exception
    {
		// Searches again on every call, so each read of the entries by the view queries the
		// workflow manager.
		logSearchEntries = searchLogs();
		return logSearchEntries;
    }
	
	private List<LogSearchEntry> searchLogs() {
	        
	    pln("Calling searchLogs() !!!");
	    
	    logSearchPage = null;    
	    FacesContext context = FacesContext.getCurrentInstance();
	    WFManager mwfmManager = (WFManager) context.getExternalContext().getSessionMap().get("mwfm_session");
	    
	    pln("SIB1: '" + searchInformationBean + "'");
	    if (searchInformationBean!=null)
	    {
	        pln("SIB2: '" + searchInformationBean.getAdvancedQueryString() + "'");
	    }
	        
	    if (searchInformationBean==null)
	    {
	        pln("SIB6-");

	        pln("SIB6+");
	    }
	    else
	    {
	        pln("SIB3");
	        // In simple mode this call rebuilds the query from the simple fields; an empty query
	        // means there is nothing to search for, so no request is made.
	        if (searchInformationBean.getAdvancedQueryString().equals(""))
	        {
	            pln("SIB4-");

	            pln("SIB4+");
	        }
	        else
	        {
	            pln("SIB5-");
	            try
	            {
	            	// The search uses the limit and sort order of the active tab; any exception is
	            	// printed and handled as no result.
	            	logSearchPage = mwfmManager.searchLog(
	            			searchInformationBean.getAdvancedQueryString(), 
	            			searchInformationBean.getMaxResults(), 
	            			searchInformationBean.isReverse(), 
	            			null);
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
	            pln("SIB5+");
	        }
	    }

	    // With no page, from a skipped or failed search, the total becomes -1, the displayed count
	    // 0, and an empty list is returned.
	    if (logSearchPage == null)
	    {
	        pln("SIB7");
	        searchInformationBean.setTotalResultsCount(-1);
	        searchInformationBean.setDisplayedResultsCount(0);
	        return new ArrayList<LogSearchEntry>();
	    }
	    else
	    {
	        searchInformationBean.setTotalResultsCount(logSearchPage.getTotalResultsCount());
	        searchInformationBean.setDisplayedResultsCount(logSearchPage.getPage().size());
	        pln("SIB8");
	        return logSearchPage.getPage();
	    }
	}

	public SearchInformationBean getSearchInformationBean() {
		return searchInformationBean;
	}

	public void setSearchInformationBean(SearchInformationBean searchInformationBean) {
		this.searchInformationBean = searchInformationBean;
	}

	public LogSearchEntry getSelectedEntry() {
		return selectedEntry;
	}

	public void setSelectedEntry(LogSearchEntry selectedEntry) {
		this.selectedEntry = selectedEntry;
	}
	
    private static void pln(Object s)
    {
    }
    
}
