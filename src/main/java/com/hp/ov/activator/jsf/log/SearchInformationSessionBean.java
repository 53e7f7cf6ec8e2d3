/*
 * Publishes CommonSearchInformationBean's state as a session-scoped bean under its own name,
 * adding no members of its own.
 */
package com.hp.ov.activator.jsf.log;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean(name = "LOG_SearchInformationSessionBean")
@SessionScoped
public class SearchInformationSessionBean extends CommonSearchInformationBean implements Serializable
{
    private static final long serialVersionUID = 5169323551723953599L;
}
