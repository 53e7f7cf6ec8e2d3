/*
 * Base for the xmaps JSP tags. Its setters collect tag attributes and turn blank values into null.
 * getDiagram validates them and loads an XDiagram from the source the scope names: the tag body or
 * a database row (both parsed from a definition string), a file, a session or request attribute,
 * or SessionManager. Parsed diagrams get their embedded diagrams filled in from the database, are
 * passed through XAD.resolveDiagram and get any stored coordinates applied. Request parameters are
 * then copied in, a layer also loads its active referenced diagram, and validation errors abort.
 * Subclasses then call sortDiagram, storeInSession and, if output fails, removeFromSession, in
 * that order.
 */
package com.hp.ov.activator.xmaps.taglib;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.db.DiagramCoordinates;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.utils.CoordinatesManager;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.SessionManager;
import com.hp.ov.activator.xmaps.utils.XAD;
import com.hp.ov.activator.xmaps.utils.sort.RingAlgorithm;
import com.hp.ov.activator.xmaps.utils.sort.SugiyamaAlgorithm;
import com.hp.ov.activator.xmaps.utils.sort.XSortException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Base class for xmaps tags. <p>
 * If the <i>sort</i> algorithm is not provided, will keep the auto-layout algorithm.<br>
 * <i>animate</i> is turned off by default.
 */
public abstract class XTag extends SimpleTagSupport {


	public static final String BODY_SCOPE = "body";
	public static final String DATABASE_SCOPE = "database";
	public static final String FILE_SCOPE = "file";
	public static final String REQUEST_SCOPE = "request";
	public static final String SESSION_SCOPE = "session";
	public static final String SESSION_MANAGER_SCOPE = "session_manager";
	public static final String RING_SORT = "ring";
	public static final String SUGIYAMA_SORT = "sugiyama";
	/**
	 * Sentinel for "no gap given": sortDiagram then calls the algorithm overloads without a gap,
	 * and validate skips the range check.
	 */
	public static final int NULL_GAP = Integer.MIN_VALUE;
	public static final String DIAGRAM_NOT_FOUND = MsgHandler.getString("1842", "Diagram not found");

	/**
	 * Static, so the count is shared by every tag instance and request in the class loader; only
	 * generateValidSessionKey changes it.
	 */
	private static long counter = 0;
	private String scope = SESSION_SCOPE;
	private String file = null;
	private String id = null;
	private String name = null;
	private String solution = null;
	private int gap = NULL_GAP;
	private boolean storeInSession = false;
	private String sessionKey = null;
	private String sort = null;
	private boolean animate = false;
	private boolean debug = false;


	/**
	 * Specifies the source of the diagram.<br>
	 * Valid values are: <i>body</i>, <i>file</i>, <i>database</i>, <i>request</i>, <i>session_manager</i> and <i>session</i> (default).
	 */
	public void setScope(String s) {
		// Unlike the other setters this keeps the value untrimmed, so " file " matches no scope
		// and validate rejects it; blank or null falls back to session.
		scope = (s==null || s.trim().isEmpty()) ? SESSION_SCOPE : s;
	}

	public void setFile(String s) {
		file = (s==null || s.trim().isEmpty()) ? null : s.trim();
	}
	protected boolean isValidFile() {
		return (file != null);
	}

	/**
	 * @ Deprecated Use {@link #setIdentifier(String)} instead
	 */
	@Deprecated
	public void setId(String s) {
		setIdentifier(s);
	}
	public void setIdentifier(String s) {
		id = (s==null || s.trim().isEmpty()) ? null : s.trim();
	}

	public void setName(String s) {
		name = (s==null || s.trim().isEmpty()) ? null : s.trim();
	}
	protected boolean isValidName() {
		return (name != null);
	}

	public void setSolution(String s) {
		solution = (s==null || s.trim().isEmpty()) ? null : s.trim();
	}

	protected String getScope() {
		return scope;
	}
	protected boolean isValidScope() {
		return (isBodyScope() || isDatabaseScope() || isFileScope() || isRequestScope() || isSessionScope() || isSessionManagerScope());
	}
	/**
	 * An id counts as valid only if it is non-null and not blank; setIdentifier already stores
	 * blanks as null.
	 */
	protected boolean isValidId() {
		return (id != null && !id.trim().isEmpty());
	}
	protected boolean isBodyScope() {
		return BODY_SCOPE.equalsIgnoreCase(scope);
	}
	protected boolean isRequestScope() {
		return REQUEST_SCOPE.equalsIgnoreCase(scope);
	}
	protected boolean isSessionScope() {
		return SESSION_SCOPE.equalsIgnoreCase(scope);
	}
	protected boolean isSessionManagerScope() {
		return SESSION_MANAGER_SCOPE.equalsIgnoreCase(scope);
	}
	protected boolean isDatabaseScope() {
		return DATABASE_SCOPE.equalsIgnoreCase(scope);
	}
	protected boolean isFileScope() {
		return FILE_SCOPE.equalsIgnoreCase(scope);
	}

	public void setSort(String s) {
		sort = (s==null || s.trim().isEmpty()) ? null : s.trim();
	}
	protected boolean isValidSort() {
		return isSugiyama() || isRing();
	}
	protected boolean isSugiyama() {
		return SUGIYAMA_SORT.equalsIgnoreCase(sort);
	}
	protected boolean isRing() {
		return RING_SORT.equalsIgnoreCase(sort);
	}

	public void setGap(int i) {
		gap = i;
	}
	/**
	 * Blank or null leaves the current gap unchanged. The text is parsed as a long and cut to int
	 * with intValue, which keeps the low 32 bits, so "4294967306" becomes 10.
	 */
	public void setGap(String v) {
		if(v!=null && !v.trim().isEmpty())
			try {
				gap = (new Long(v.trim())).intValue();
			} catch(NumberFormatException e) {
				throw new NumberFormatException(MessageFormat.format(MsgHandler.getString("1833", "Gap {0} is not a valid number"), v));
			}
	}

	protected boolean isAnimate() {
		return animate;
	}
	public void setAnimate(boolean b) {
		animate = b;
	}
	public void setAnimate(String v) {
		// parseBoolean gives true only for "true" in any case; any other non-blank text sets
		// false, and blank leaves the flag unchanged.
		if(v!=null && !v.trim().isEmpty()) animate = Boolean.parseBoolean(v.trim());
	}

	protected boolean isStoreInSession() {
		return storeInSession;
	}
	public void setStore_in_session(boolean b) {
		storeInSession = b;
	}
	public void setStore_in_session(String v) {
		if(v!=null && !v.trim().isEmpty()) storeInSession = Boolean.parseBoolean(v.trim());
	}

	protected String getSessionKey() {
		return sessionKey;
	}
	public void setSession_key(String s) {
		sessionKey = (s==null || s.trim().isEmpty()) ? null : s.trim();
	}
	protected boolean isValidSessionKey() {
		return (sessionKey != null);
	}
	public static String generateValidSessionKey() {
		// Keys run diagram1, diagram2, ...; when counter is Long.MAX_VALUE - 1 the next step gives
		// Long.MAX_VALUE % Long.MAX_VALUE = 0, so the key becomes "diagram0".
		counter = (counter + 1) % Long.MAX_VALUE;
		return "diagram" + counter;
	}

	protected boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean b) {
		debug = b;
	}
	public void setDebug(String v) {
		if(v!=null && !v.trim().isEmpty()) debug = Boolean.parseBoolean(v.trim());
	}
	

	/**
	 * Checks in order: scope, then the attribute that scope needs (id, name, or an existing file),
	 * then sort and gap. It finally assigns a generated session key when none was given, so every
	 * validated tag has a key even if store_in_session is false.
	 */
	protected void validate() throws JspException {
		if(!isValidScope())
			throw new JspException(MessageFormat.format(MsgHandler.getString("1844", "Invalid scope {0} - allowed values are {1}, {2}, {3}, {4}, {5} and {6}"), scope, REQUEST_SCOPE, SESSION_SCOPE, SESSION_MANAGER_SCOPE, DATABASE_SCOPE, BODY_SCOPE, FILE_SCOPE));
		/* the reference id of the XDiagram must be filed out when the scope is session, request or session manager */
		if((isSessionScope() || isRequestScope() || isSessionManagerScope()) && !isValidId())
			throw new JspException(MessageFormat.format(MsgHandler.getString("1836", "Id is required when the scope is {0}"), scope));
		/* the reference name of the XDiagram must be filed out when the scope is database */
		if(isDatabaseScope() && !isValidName())
			throw new JspException(MessageFormat.format(MsgHandler.getString("1837", "Diagram name is required when the scope is {0}"), scope));
		/* the file path of the XDiagram must be filed out when the scope is file */
		if(isFileScope()) {
			if(!isValidFile())
				throw new JspException(MessageFormat.format(MsgHandler.getString("1838", "File name is required when the scope is {0}"), scope));
			else if(!(new File(file)).exists())
				throw new JspException(MessageFormat.format(MsgHandler.getString("1839", "File {0} does not exist"), file));
		}

		if(sort != null) {
			if(!isValidSort())
				throw new JspException(MessageFormat.format(MsgHandler.getString("1840", "Invalid sort algorithm {0} - allowed values are {1} and {2}"), sort, RING_SORT, SUGIYAMA_SORT));
			// The gap is checked only when a sort is named; zero is accepted, and any negative
			// value other than NULL_GAP is rejected.
			if(gap != NULL_GAP && gap < 0)
				throw new JspException(MessageFormat.format(MsgHandler.getString("1841", "Invalid gap {0} - it must be grater than 0"), gap));
		}

		if(!isValidSessionKey())
			setSession_key(generateValidSessionKey());
	}

	/**
	 * Runs validate first, so attribute errors surface before any loading. On return the diagram
	 * is never null, because a null result throws just below.
	 */
	protected XDiagram getDiagram() throws JspException {
		XDiagram diagram = null;
		String definition = null;
		Diagram diagramdb = null;
		DiagramCoordinates coordinatesdb = null;
		Connection conn=null;

		validate();
		PageContext pc = (PageContext)getJspContext();

		// Body and database sources share one parse path. For the body, diagramdb stays null, so
		// the database key is null and no coordinates are applied.
		if(isBodyScope() || isDatabaseScope()) {
			try {
				if(isBodyScope()) {
					StringWriter body = new StringWriter();
					this.getJspBody().invoke(body);
					definition = body.toString();
				} else {
					try{
						// The connection serves both lookups and is closed in finally; a failure
						// while closing is only printed in debug mode and does not hide the
						// result.
						conn=DBUtils.getSystemDBConnection(false);
						diagramdb = Diagram.findByNameSolution(conn, name, solution);
						if(diagramdb != null){
							definition = diagramdb.getDefinition();
							coordinatesdb = DiagramCoordinates.findByDiagramId(conn,diagramdb.getDiagramId());
						}
					}finally{
						if(conn!=null){
							try{
								conn.close();
							}catch(SQLException ex){
								if(debug)
									ex.printStackTrace();
							}
						}
					}
				}
				// Reached with null when the database has no row for name and solution; the
				// message then names both.
				if(definition == null)
					throw new JspException(MessageFormat.format(MsgHandler.getString("1843", "Diagram reference with name {0} and solution {1} not found"), name, solution));

				diagram = IE.importXDiagram(definition);
				diagram.setDatabaseKey((diagramdb==null) ? null : diagramdb.getDiagramId());

				/* EMBEDDED DIAGRAMS */
				parseEmbeddedDiagrams(diagram,pc);

				// resolveDiagram returns the diagram to use, so the result replaces the local
				// reference. Embedded diagrams are already attached at this point, and coordinates
				// are applied only afterwards.
				diagram = XAD.resolveDiagram(diagram, pc.getRequest(), pc.getSession());
				if(coordinatesdb!=null)
					CoordinatesManager.assign(diagram, coordinatesdb.getCoordinates());
			} catch(XException e) {
				throw new JspException(e);
			} catch(IOException e) {
				throw new JspException(e);
			} catch (WFConnectivityException e) {
				throw new JspException(e);
			} catch (SQLException e) {
				throw new JspException(e);
			}
		} else if(isFileScope()) {
			try {
				diagram = IE.importXDiagram(new File(file));
				/* EMBEDDED DIAGRAMS */
				parseEmbeddedDiagrams(diagram,pc);

				diagram = XAD.resolveDiagram(diagram, pc.getRequest(), pc.getSession());
			} catch (XException e) {
				throw new JspException(e);
			}
		} else if(isSessionScope()) {
			// Session and request scopes take the stored object as is, with no parsing,
			// embedded-diagram loading or resolving.
			diagram = (XDiagram)getJspContext().getAttribute(id, PageContext.SESSION_SCOPE);
		} else if(isRequestScope()) {
			diagram = (XDiagram)getJspContext().getAttribute(id, PageContext.REQUEST_SCOPE);
		} else if(isSessionManagerScope()) {
			try {
				diagram = SessionManager.getDiagram(pc.getSession(), id);
			} catch (XException e) {
				throw new JspException(e);
			}
		}

		if(diagram == null)
			throw new JspException(MsgHandler.getString("1842", "Diagram not found"));

		try {
			// Runs for every scope; for a layer it runs again after the active diagram is set.
			addRequestParameters(diagram, pc.getRequest());
		} catch(XModelException e) {
			throw new JspException(e);
		}

		/* Layer - BEGIN */
		if(diagram.isLayer()) {
			try {
				// The active reference is loaded by name and solution with the same steps as the
				// database scope.
				XLayer.XDiagramReference activeReference = ((XLayer)diagram).getActiveReference();
				// Reset because definition and coordinatesdb may still hold values from the first
				// load.
				definition = null;
				coordinatesdb = null;

				try{
					conn=DBUtils.getSystemDBConnection(false);
					diagramdb = Diagram.findByNameSolution(conn, activeReference.getName(), activeReference.getSolution());
					if(diagramdb != null){
						definition = diagramdb.getDefinition();
						coordinatesdb = DiagramCoordinates.findByDiagramId(conn,diagramdb.getDiagramId());
					}
				}finally{
					if(conn!=null){
						try{
							conn.close();
						}catch(SQLException ex){
							if(debug)
								ex.printStackTrace();
						}
					}
				}
				if(definition == null)
					throw new JspException(MessageFormat.format(MsgHandler.getString("1843", "Diagram reference with name {0} and solution {1} not found"), activeReference.getName(), activeReference.getSolution()));

				XDiagram activeDiagram = IE.importXDiagram(definition);
				activeDiagram.setDatabaseKey((diagramdb==null) ? null : diagramdb.getDiagramId());

				/* EMBEDDED DIAGRAMS */
				parseEmbeddedDiagrams(activeDiagram, pc);

				activeDiagram = XAD.resolveDiagram(activeDiagram, pc.getRequest(), pc.getSession());

				if(coordinatesdb!=null)
					CoordinatesManager.assign(activeDiagram, coordinatesdb.getCoordinates());

				if(((XLayer)diagram).hasPreviousReference()) {
					String newTitle = null;
					String prevTitle = ((XLayer)diagram).getPreviousTitle();
					String nodeTitle = pc.getRequest().getParameter("sel_node_text");
					// Escaped because the request value goes into a title that already holds HTML
					// markup.
					if(nodeTitle != null) nodeTitle = escapeHtml(nodeTitle);
					String activeTitle = activeDiagram.getTitle();
					// Builds "prev: node &raquo; active". For example, "Net", "R1", "Ports" gives
					// "Net: R1 &raquo; Ports".
					if(prevTitle != null || nodeTitle != null || activeTitle != null) {
						// With no previous title the prefix is empty: null, "R1", "Ports" gives
						// "R1 &raquo; Ports". If all three are null, newTitle stays null and the
						// title is cleared.
						prevTitle = (prevTitle == null) ? "" : (prevTitle + ": ");
						newTitle = prevTitle + (nodeTitle == null ? "" : nodeTitle) + " &raquo; ";
						if(activeTitle != null) newTitle += activeTitle;
					}
					activeDiagram.setTitle(newTitle);
				}

				((XLayer)diagram).setActiveDiagram(activeDiagram);
				addRequestParameters((XLayer)diagram, pc.getRequest());

				// Layer diagrams are always stored in the session: the flag is forced on so the
				// subclass's storeInSession call saves the layer. The key is normally already set
				// by validate.
				if(!isStoreInSession()) {
					setStore_in_session(true);
					if(!isValidSessionKey())
						setSession_key(generateValidSessionKey());
				}
			} catch (SQLException ex) {
				throw new JspException(ex);
			} catch (WFConnectivityException ex) {
				throw new JspException(ex);
			} catch (XException e) {
				throw new JspException(e);
			}
		}

		/* Layer - END */

		String[] errors = diagram.validate();
		// Only the first validation error is reported.
		if((errors != null) && (errors.length > 0))
			throw new JspException(errors[0]);

		return diagram;
	}

	/**
	 * Loads and resolves the embedded diagrams of the given diagram, recursively.
	 */
	private void parseEmbeddedDiagrams(XDiagram diagram, PageContext pc) throws JspException {
		// Opens and closes a separate connection for each embedded diagram. A lookup failure
		// aborts the whole load.
		Connection conn		= null;
		Diagram diagramdb	= null;
		DiagramCoordinates coordinatesdb=null;
		String definition = null;


		if(diagram != null) {
			if(diagram.hasEmbeddedDiagrams()) {
				for(XEmbeddedDiagram ed : diagram.getEmbeddedDiagrams())
				{
					definition = null;
					coordinatesdb = null;
					try{
						conn=DBUtils.getSystemDBConnection(false);
						diagramdb = Diagram.findByNameSolution(conn, ed.getDiagramName(), ed.getSolution());
						if(diagramdb != null){
							definition = diagramdb.getDefinition();
							coordinatesdb = DiagramCoordinates.findByDiagramId(conn,diagramdb.getDiagramId());
						}
					}
					catch(SQLException ex){
						throw new JspException(ex);
					} catch (WFConnectivityException ex) {
						throw new JspException(ex);
					}
					finally{
						if(conn!=null){
							try{
								conn.close();
							}catch(SQLException ex){
								if(debug)
									ex.printStackTrace();
							}
						}
					}

					try {
						// An embedded reference with no database row is skipped and keeps no
						// diagram; for the top-level or layer lookup, a missing row throws
						// instead.
						if (definition != null) {
							XDiagram embeddedDiagram = IE.importXDiagram(definition);
							embeddedDiagram.setDatabaseKey((diagramdb == null) ? null : diagramdb.getDiagramId());
							Map<String, String> embeddedParams = null;
							if(ed.hasAttributes()) {
								XAttribute[] attributes = ed.getAttributes();
								embeddedParams = new HashMap<String, String>(attributes.length);
								for(XAttribute a : attributes) {
									// Attribute values are passed on as strings; a null value
									// stays null in the map.
									embeddedParams.put(a.getName(), a.getValue() == null ? null : a.getValue().toString());
								}
							}
							// Nested diagrams are resolved first, so their own _emb_params set and
							// remove finish before this level sets its map. The attribute is then
							// visible only during this diagram's resolveDiagram call. With no
							// attributes the map is null, and the servlet API treats setAttribute
							// with null like removeAttribute.
							parseEmbeddedDiagrams(embeddedDiagram, pc);
							pc.getRequest().setAttribute("_emb_params", embeddedParams);
							embeddedDiagram = XAD.resolveDiagram(embeddedDiagram, pc.getRequest(), pc.getSession());
							pc.getRequest().removeAttribute("_emb_params");

							if(coordinatesdb != null)
							CoordinatesManager.assign(embeddedDiagram, coordinatesdb.getCoordinates());
							ed.setXDiagram(embeddedDiagram);
						}
					} catch(XException e) {
						throw new JspException(e);
					}
				}
			}
		}
	}

	/**
	 * With no sort attribute, or an unknown one (which validate already rejects), the diagram is
	 * left as loaded.
	 */
	protected void sortDiagram(XDiagram diagram) throws XSortException {
		/* sort diagram */
		if(isSugiyama()) {
			if(gap != NULL_GAP)
				SugiyamaAlgorithm.sort(diagram, false, gap);
			else
				SugiyamaAlgorithm.sort(diagram, false);
		} else if(isRing()) {
			if(gap != NULL_GAP)
				RingAlgorithm.sort(diagram, gap);
			else
				RingAlgorithm.sort(diagram);
		}
	}

	/**
	 * Stores in the HTTP Session the specified diagram if {@link #isStoreInSession()} returns true.
	 *
	 * @param diagram The diagram to store
	 * @throws javax.servlet.jsp.JspException If any problem occurs
	 */
	protected void storeInSession(XDiagram diagram) throws JspException {
		// Uses the key set by the session_key attribute or generated by validate, and also writes
		// it into the diagram so removeFromSession can find it.
		if(isStoreInSession()) {
			diagram.setSessionKey(getSessionKey());
			try {
				SessionManager.storeDiagram(((PageContext)(getJspContext())).getSession(), diagram);
			} catch (XException e) {
				throw new JspException(e);
			}
		}
	}
	/**
	 * Removes from the HTTP Session the specified diagram if {@link #isStoreInSession()} returns true.
	 *
	 * @param diagram The diagram to remove
	 * @throws javax.servlet.jsp.JspException If any problem occurs
	 */
	protected void removeFromSession(XDiagram diagram) throws JspException {
		if(isStoreInSession()) {
			try {
				// Looks up the entry by the key that storeInSession put on the diagram.
				SessionManager.removeDiagram(((PageContext)(getJspContext())).getSession(), diagram.getSessionKey());
			} catch (XException e) {
				throw new JspException(e);
			}
		}
	}


	/**
	 * Encodes the HTML special characters of the given plain text.
	 */
	private static String escapeHtml(String s) {
		// Sizes the builder to the input length; escaped entities make it grow. Example: a<b & "c"
		// becomes a&lt;b &amp; &quot;c&quot;.
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Copies the request parameters into the diagram.
	 */
	private void addRequestParameters(XDiagram diagram, ServletRequest request) throws XModelException {
		if(request != null) {
			// For a parameter with several values, getParameter returns only the first, so the
			// diagram gets a single value per name.
			Enumeration parNamesEnum = request.getParameterNames();
			if(parNamesEnum != null)
				while(parNamesEnum.hasMoreElements()) {
					String parName = (String)parNamesEnum.nextElement();
					diagram.addRequestParameter(parName, request.getParameter(parName));
				}
		}
	}

}
