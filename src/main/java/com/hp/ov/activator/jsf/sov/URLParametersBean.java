package com.hp.ov.activator.jsf.sov;

import com.hp.ov.activator.mwfm.servlet.Constants;

import java.io.Serializable;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

/**
 * This class decides whether the results contents are displayed, based on
 * query values passed in via the URL, the query form or hidden form fields.
 */
@ManagedBean(name = "SOV_URLParametersBean")
@ViewScoped
public class URLParametersBean implements Serializable, Constants {

	private static final long serialVersionUID = -481797620077125940L;

	/** Equals true if the request carries any query value that
    determines the values that get displayed.
    */
	private boolean showResults = false;

	//--------------------------------------------------

	public URLParametersBean() {
		// Evaluated once when the view-scoped bean is built, so showResults reflects the request
		// that created the view.
		FacesContext context = FacesContext.getCurrentInstance();

		// If the user is explicity doing a "Clear" of the form
		// don't try to auto-populate the display again.
		if (this.checkIfReset(context)) {
			// A clear request hides results even if query values are also submitted.
			this.showResults = false;
		} else if (!(this.populateFromURLParameters(context) || this.populateFromRequestParameters(context)
				|| this.populateFromHiddenParameters(context))) {
			this.showResults = false;
		} else {
			this.showResults = true;
		}

	}

	//-------------------------------------------------------------

	/**
	 * Check to see if the user clicked the clear button. 
	 * 
	 * @param context
	 * 
	 * @return true - If a reset was done.
	 *         false - If no reset was done (the normal case)
	 */

	private boolean checkIfReset(FacesContext context) {
		Map<String, String> params = context.getExternalContext().getRequestParameterMap();

		// A present but empty reset parameter counts as no reset.
		if (params.containsKey("servicesQueryForm:reset")) {
			if (!params.get("servicesQueryForm:reset").equals("")) {
				return true;
			}
		} else {
			return false;
		}

		return false;
	}

	//-------------------------------------------------------------

	/**
	 * Check whether the URL parameters contain any query value.
	 * 
	 * @param context
	 * 
	 * @return true - If at least one query value is set.
	 * @return false - If no query value is set.
	 */
	private boolean populateFromURLParameters(FacesContext context) {

		Map<String, String> params = context.getExternalContext().getRequestParameterMap();

		String internalJobId = "";
		String internalServiceId = "";
		String internalOrderId = "";
		String internalState = "";
		String internalType = "";

		// containsKey guards are needed because a missing key would leave a null here and make
		// equals() throw below.
		if (params.containsKey("jobId")) {
			internalJobId = params.get("jobId");
		}

		if (params.containsKey("serviceId")) {
			internalServiceId = params.get("serviceId");
		}

		if (params.containsKey("orderId")) {
			internalOrderId = params.get("orderId");
		}

		if (params.containsKey("type")) {
			internalType = params.get("type");
		}

		if (params.containsKey("state")) {
			internalState = params.get("state");
		}

		// Any one non-empty value, such as only state, is enough to show results.
		if ((internalJobId.equals("")) && (internalServiceId.equals("")) && (internalOrderId.equals(""))
				&& (internalType.equals("")) && internalState.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	//-------------------------------------------------------------

	/**
	 * Check whether the submitted query form parameters contain any query value.
	 * 
	 * @param context
	 * 
	 * @return true - If at least one query value is set.
	 * 
	 * @return false - If no query value is set.
	 */
	private boolean populateFromRequestParameters(FacesContext context) {

		Map<String, String> params = context.getExternalContext().getRequestParameterMap();

		String internalJobId = "";
		String internalServiceId = "";
		String internalOrderId = "";
		String internalState = "";
		String internalType = "";

		// Field names carry the "servicesQueryForm:" prefix of the query form's client ids.
		if (params.containsKey("servicesQueryForm:jobId")) {
			internalJobId = params.get("servicesQueryForm:jobId");
		}

		if (params.containsKey("servicesQueryForm:serviceId")) {
			internalServiceId = params.get("servicesQueryForm:serviceId");
		}

		if (params.containsKey("servicesQueryForm:orderId")) {
			internalOrderId = params.get("servicesQueryForm:orderId");
		}

		if (params.containsKey("servicesQueryForm:type")) {
			internalType = params.get("servicesQueryForm:type");
		}

		if (params.containsKey("servicesQueryForm:state")) {
			internalState = params.get("servicesQueryForm:state");
		}

		if ((internalJobId.equals("")) && (internalServiceId.equals("")) && (internalOrderId.equals(""))
				&& (internalType.equals("")) && internalState.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	//-------------------------------------------------------------

	/**
	* Check whether the hidden fields of the results form contain any query value.
	* 
	* @param context
	* 
	* @return true - If at least one query value is set.
	* 
	* @return false - If no query value is set.
	* 
	*/
	private boolean populateFromHiddenParameters(FacesContext context) {

		Map<String, String> params = context.getExternalContext().getRequestParameterMap();

		String internalJobId = "";
		String internalServiceId = "";
		String internalOrderId = "";
		String internalState = "";
		String internalType = "";

		// Hidden fields on the results form keep the query values across postbacks from the
		// results page.
		if (params.containsKey("resultsTabForm:jobIdHidden")) {
			internalJobId = params.get("resultsTabForm:jobIdHidden");
		}

		if (params.containsKey("resultsTabForm:serviceIdHidden")) {
			internalServiceId = params.get("resultsTabForm:serviceIdHidden");
		}

		if (params.containsKey("resultsTabForm:orderIdHidden")) {
			internalOrderId = params.get("resultsTabForm:orderIdHidden");
		}

		if (params.containsKey("resultsTabForm:typeHidden")) {
			internalType = params.get("resultsTabForm:typeHidden");
		}

		if (params.containsKey("resultsTabForm:stateHidden")) {
			internalState = params.get("resultsTabForm:stateHidden");
		}

		if ((internalJobId.equals("")) && (internalServiceId.equals("")) && (internalOrderId.equals(""))
				&& (internalType.equals("")) && internalState.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	//-------------------------------------------------------------
	// "Standard" getters and setters

	public boolean getShowResults() {
		return this.showResults;
	}

	public void setShowResults(boolean showResults) {
		this.showResults = showResults;
	}

}
