/*
 * View-scoped JSF bean that loads the configured monitor tabs once, in its constructor, from
 * MonitorConfiguration and exposes that list to pages through getTabs.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.mwfm.servlet.menus.MonitorConfiguration;
import com.hp.ov.activator.mwfm.servlet.menus.MonitorMenuBean;
import com.hp.ov.activator.util.xml.XMLHandlerException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * Provides the configured monitor tabs
 */
@ManagedBean
@ViewScoped
public class TabManager implements Serializable {
    private static final long serialVersionUID = -8516691528584282226L;

    private List<MonitorMenuBean> tabs = new ArrayList<MonitorMenuBean>();

    public TabManager() {
        try {
            // On XMLHandlerException the trace is printed and tabs keeps its initial empty list,
            // so pages get no tabs instead of null.
            tabs = MonitorConfiguration.getTabs();
        } catch (XMLHandlerException e) {
            e.printStackTrace();
        }
    }

    public List<MonitorMenuBean> getTabs() {
        return tabs;
    }

}
