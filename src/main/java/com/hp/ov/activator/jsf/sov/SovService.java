package com.hp.ov.activator.jsf.sov;

import java.io.Serializable;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class SovService implements Serializable {

    private static final long serialVersionUID = 7700021457820181938L;

    @SuppressWarnings("unchecked")
    protected List<String> getQueryFields() {
        return (List<String>) FacesContext.getCurrentInstance().getExternalContext().getSessionMap()
                .get("sov_query_fields");
    }

    protected boolean isSchedulerModuleConfigured() {
        HttpSession httpSession = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
        // getSession(false) returns null when no session exists, which is treated as not configured. A
        // missing attribute means the scheduler module is not configured.
        Boolean modConfigured = httpSession == null ? null : (Boolean) httpSession.getAttribute("modConfigured");
        return modConfigured == null ? false : modConfigured;
    }
}
