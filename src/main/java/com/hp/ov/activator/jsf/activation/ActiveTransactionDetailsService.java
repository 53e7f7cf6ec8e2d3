/*
 * Reads transaction tracking data for the current JSF session. The WFManager under "mwfm_session"
 * is captured once at construction, while the DataSource under "dataSource" and the refresh rate
 * are read from the session on each call. Both lookup methods open a connection, query
 * TransactionsBean, close the connection in finally and return a list, or null when nothing is
 * found.
 */
package com.hp.ov.activator.jsf.activation;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.resmgr.TrackDescriptor;
import com.hp.ov.activator.resmgr.kernel.TransactionsBean;
import com.hp.ov.activator.resmgr.kernel.XID;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class ActiveTransactionDetailsService implements Serializable {
    private static final long serialVersionUID = 3405131895724564953L;

    private WFManager wfm = null;

    protected ActiveTransactionDetailsService() {
        // getSession(false) does not create a session, so this constructor needs an existing one;
        // with none, getAttribute is called on null and throws.
        wfm = (WFManager) ((HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false)).getAttribute("mwfm_session");
    }

    private DataSource getDataSource() {
        // Looked up on every call, so a datasource replaced in the session is used by the next
        // query.
        return (DataSource) ((HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false)).getAttribute("dataSource");
    }

    protected int getRefreshRate() throws NumberFormatException {
        Integer refresh;
        HttpSession sess = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);

        try {
            // The attribute must be a String holding an integer, for example "30" gives 30. A
            // missing, non-String or non-numeric value throws here and falls back to 10.
            refresh = Integer.parseInt((String) sess.getAttribute("track_refresh_rate"));
        } catch (Exception e) {
            refresh = Integer.parseInt("10");
        }

        return refresh.intValue();
    }
    
    protected List<TrackDescriptor> getActiveTransactionById(String id) throws SQLException{
        TrackDescriptor td = null;
        Connection cnx = null;
        DataSource ds = getDataSource();
        try {
            cnx = ds.getConnection();
            // SQLException from getConnection or the query propagates to the caller, while a
            // failure to close the connection is only printed.
            td = TransactionsBean.trackOngoingTransactions(cnx, id);
        } finally {
            if (cnx != null) {
                try {
                    cnx.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // A single descriptor is returned as a one-element mutable list, and null when none is
        // tracked.
        return td == null ? null : new ArrayList<>(Arrays.asList(td));
    }
    
    protected List<TrackDescriptor> getActiveTransactionByJobId(long id) throws SQLException{
        List<TrackDescriptor> td = null;
        Connection cnx = null;
        DataSource ds = getDataSource();
        try {
            cnx = ds.getConnection();
            
            // A null array leaves the result null; otherwise each XID's track() is added in array
            // order.
            XID[] xids = TransactionsBean.retrieveByJobId(cnx, id);
            if(xids != null){
                td = new ArrayList<>(xids.length);
                for(XID xid: xids){
                    td.add(xid.track());
                }
            }
        } finally {
            if (cnx != null) {
                try {
                    cnx.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return td;
    }
}
