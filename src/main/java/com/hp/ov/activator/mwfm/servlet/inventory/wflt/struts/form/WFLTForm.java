/*
 * Holds the values of one workflow job form for a Struts action: a __wfname string, a __wfCP map
 * from string keys to objects, and seven more strings for job id, data source, service name,
 * service key, job status, job queue and error. Each field has a plain getter and setter, and
 * reset sets all nine back to null.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.form;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class WFLTForm extends ActionForm {
	private static final long serialVersionUID = -4640857496268610353L;
	private String __wfname = null;
    /**
     * The setter stores the given map itself and the getter returns that same map, so a change a
     * caller makes to it later also shows up in this form.
     */
    private HashMap<String, Object> __wfCP = null;
    private String __wfJobId = null;
    private String __wfDatasource = null;
    private String __wfServiceName = null;
    private String __wfServicePk = null;
    private String __wfJobStatus = null;
    private String __wfJobQueue = null;
    private String __wfError = null;

    public String get__wfname() {
		return __wfname;
	}

	public void set__wfname(String __wfname) {
		this.__wfname = __wfname;
	}

	public HashMap<String, Object> get__wfCP() {
		return __wfCP;
	}

	public void set__wfCP(HashMap<String, Object> __wfcp) {
		__wfCP = __wfcp;
	}

	public String get__wfDatasource() {
		return __wfDatasource;
	}

	public void set__wfDatasource(String __wfDatasource) {
		this.__wfDatasource = __wfDatasource;
	}

	public String get__wfError() {
		return __wfError;
	}

	public void set__wfError(String __wfError) {
		this.__wfError = __wfError;
	}

	public String get__wfJobId() {
		return __wfJobId;
	}

	public void set__wfJobId(String __wfJobId) {
		this.__wfJobId = __wfJobId;
	}

	public String get__wfJobQueue() {
		return __wfJobQueue;
	}

	public void set__wfJobQueue(String __wfJobQueue) {
		this.__wfJobQueue = __wfJobQueue;
	}

	public String get__wfJobStatus() {
		return __wfJobStatus;
	}

	public void set__wfJobStatus(String __wfJobStatus) {
		this.__wfJobStatus = __wfJobStatus;
	}

	public String get__wfServiceName() {
		return __wfServiceName;
	}

	public void set__wfServiceName(String __wfServiceName) {
		this.__wfServiceName = __wfServiceName;
	}

	public String get__wfServicePk() {
		return __wfServicePk;
	}

	public void set__wfServicePk(String __wfServicePk) {
		this.__wfServicePk = __wfServicePk;
	}

    /**
     * Struts calls reset before filling the form from request parameters, so clearing every field
     * here stops a value from an earlier request from surviving when that parameter is absent. A
     * new field added to this class needs its own line here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        __wfname = null;
        __wfCP = null;
        __wfJobId = null;
        __wfDatasource = null;
        __wfServiceName = null;
        __wfServicePk = null;
        __wfJobStatus = null;
        __wfJobQueue = null;
        __wfError = null;

    }
}
