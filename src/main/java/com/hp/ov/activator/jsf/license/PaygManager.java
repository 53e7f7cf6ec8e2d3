/*
 * Backs a page showing pay-as-you-go usage statistics and offering a usage-report download. On
 * construction it fetches a data map through PaygService and builds six report periods, selecting
 * the first. The statistic getters read consolidated usage data, interval and threshold from that
 * map and format them with ReportFormatter. Each getter shows a localized "no data" text when no
 * consolidated data is present or formatting yields null. The reset actions call the service and
 * then re-fetch the map so later getters reflect the change.
 */
package com.hp.ov.activator.jsf.license;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.usage.ReportFormatter;
import com.hp.ov.activator.mwfm.engine.module.usage.collection.ConsolidatedUsageData;
import com.hp.ov.activator.util.Zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

@ManagedBean
@ViewScoped
public class PaygManager implements Serializable{
    
    private static final long serialVersionUID = 9204933507482115259L;

    private final PaygService service;
    private final List<Period> periods;
    private Period period;
    private Map<String, Object> paygData;
    /**
     * Formats every displayed figure from the raw values in paygData.
     */
    private ReportFormatter reportFormatter = new ReportFormatter();
    
    public PaygManager(){
        this.service = new PaygService();
        refreshPAYGData();
        this.periods = initializePeriods();
        // The default selection is the 1-month period, since initializePeriods adds it first.
        this.period = periods.get(0);
    }
    
    private ConsolidatedUsageData getLocalConsData(){
        // The map keys "consolidated_data", "interval" and "threshold" are read by these three
        // helpers. Each helper yields null when the map itself is null.
        return paygData == null ? null : (ConsolidatedUsageData)paygData.get("consolidated_data");
    }
    
    private Long getLocalInterval(){
        return paygData == null ? null : (Long)paygData.get("interval");
    }
    
    private Long getLocalThreshold(){
        return paygData == null ? null : (Long)paygData.get("threshold");
    }

  	public String getAverageRate(){
  		String rate = null;
        // The average rate is formatted from total requests, total accounted milliseconds and the
        // configured interval.
        if(getLocalConsData() != null)
            rate = reportFormatter.getRate(getLocalConsData().getTotalNumberOfReqs(), getLocalConsData().getTotalAccountedMs(), getLocalInterval(), false);
          
  	    return rate == null ? MsgHandler.getString("1637", "no data") : rate;
  	}
  	
  	public String getMaximumRate() {
        String rate = null;
        // The maximum rate is formatted from the peak request count, and that peak's interval is
        // passed in both time positions.
        if(getLocalConsData() != null)
            rate = reportFormatter.getRate(getLocalConsData().getMaxNumberOfReqs(), getLocalConsData().getMaxNumberOfReqsInterval(), getLocalConsData().getMaxNumberOfReqsInterval(), false);
        
        return rate == null ? MsgHandler.getString("1637", "no data") : rate;
	}
  	
  	public String getTotal() {
        String total = null;
        if(getLocalConsData() != null)
            total = reportFormatter.getTotal(getLocalConsData().getTotalNumberOfReqs());
	    
	    return total == null ? MsgHandler.getString("1637", "no data") : total;
	}
  	
  	public String getThresholdExceeded() {
        String thresholdExceeded = null;
        if(getLocalConsData() != null)
            thresholdExceeded = reportFormatter.getThresholdViolations(getLocalConsData().getThresholdViolationsCount());
        return thresholdExceeded == null ? MsgHandler.getString("1637", "no data") : thresholdExceeded;
	}
  	
  	public String getThreshold() {
        String threshold = null;
        if(getLocalConsData() != null)
            threshold = reportFormatter.getThreshold(getLocalThreshold().longValue());
        return threshold == null ? MsgHandler.getString("1637", "no data") : threshold;
	}
  	
  	public String getInterval() {
        String interval = null;
        if(getLocalConsData() != null)
            interval = reportFormatter.getInterval(getLocalInterval());
        return interval == null ? MsgHandler.getString("1637", "no data") : interval;
	}
  	
  	public StreamedContent getFile() {
        DefaultStreamedContent content = null;
        StreamedContent file = null;
  		
		try {
			// The report is fetched again on every call, for the currently selected period.
			String report = service.getUsageReport(period.getValue());
	        report = (report == null) ? MsgHandler.getString("1638", "Unable to retrieve usage report") : report;
		    // For period 6 this gives an entry "usage_report_6_months.txt" inside a download named
		    // "usage_report_6_months.zip".
		    String filename = "usage_report_" + period.getValue() + "_months";
            Map<String,String> map = new HashMap<String,String>(1);
		    map.put(filename + ".txt", report);
		    
			ByteArrayInputStream stream = new ByteArrayInputStream(Zip.compressStrings(map));
		    content = new DefaultStreamedContent(stream, "application/zip", filename + ".zip");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WFException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	  	
		// The result is null when any of the caught exceptions occurred.
		return content;
	}
  	
    /**
     * Labels come from message keys "1639" to "1644", each with an English default. The values are
     * months.
     */
    public List<Period> initializePeriods() {
        List<Period> periodsList = new ArrayList<Period>(6);
        periodsList.add(new Period(1, MsgHandler.getString("1639", "1 month")));
        periodsList.add(new Period(2, MsgHandler.getString("1640", "2 months")));
        periodsList.add(new Period(3, MsgHandler.getString("1641", "3 months")));
        periodsList.add(new Period(6, MsgHandler.getString("1642", "6 months")));
        periodsList.add(new Period(12, MsgHandler.getString("1643", "12 months")));
        periodsList.add(new Period(24, MsgHandler.getString("1644", "24 months")));
        return periodsList;
    }
    
    public List<Period> getPeriods(){
        return periods;
    }
    
    public String getPeriod(){
        // The period is exposed as a string so a select component can bind to it.
        return period.getValue() + "";
    }
    
    /**
     * Selects the period whose value matches the string. An unmatched string leaves the current
     * selection unchanged.
     */
    public void setPeriod(String sPeriod){
        for(Period p : periods) {
            if((p.getValue()+"").equals(sPeriod)) {
                period = p;
                break;
            }
        }
    }
  	
    /**
     * An inner class, so each Period holds a reference to its PaygManager, and both are
     * Serializable.
     */
    public class Period implements Serializable{
        
        private static final long serialVersionUID = 24345985107297898L;
        private int value;
        private String label;
        
        protected Period(int value, String label){
            this.value=value;
            this.label=label;
        }
        
        public int getValue(){
            return value;
        }
        
        public String getLabel(){
            return label;
        }
    }
    
    private void refreshPAYGData(){
        try {
            paygData = service.getPaygData();
        } catch (Exception e) {
            // A null map makes every statistic getter fall back to "no data".
            paygData = null;
            e.printStackTrace();
        }
    }
    
    public void resetThreshold() throws RemoteException, WFException {
        service.resetThreshold();
        refreshPAYGData();
    }
    
    public void resetConsolidatedCounters() throws RemoteException, WFException {
        service.resetConsolidatedCounters();
        refreshPAYGData();
    }
}
