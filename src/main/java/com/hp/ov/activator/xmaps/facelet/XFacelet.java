/*
 * Base JSF component for the xmaps tags. Its setters hold the tag attributes, turning blank
 * strings into null or a default. getDiagram first runs validate, which checks the attributes each
 * scope requires and makes sure a session key exists. It then obtains the diagram from the
 * database, a file, the session, the request or the session manager. Database and file diagrams
 * have their embedded diagrams resolved recursively and stored coordinates applied. Subclasses
 * then call sortDiagram and storeInSession, and call removeFromSession when output fails.
 */
package com.hp.ov.activator.xmaps.facelet;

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
import com.hp.ov.activator.xmaps.taglib.XTag;
import com.hp.ov.activator.xmaps.utils.CoordinatesManager;
import com.hp.ov.activator.xmaps.utils.IE;
import com.hp.ov.activator.xmaps.utils.SessionManager;
import com.hp.ov.activator.xmaps.utils.XAD;
import com.hp.ov.activator.xmaps.utils.sort.RingAlgorithm;
import com.hp.ov.activator.xmaps.utils.sort.SugiyamaAlgorithm;
import com.hp.ov.activator.xmaps.utils.sort.XSortException;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Abstract facet
 *
 */
public abstract class XFacelet extends UIComponentBase {

    public static final String SCOPE_ATT = "scope";
    public static final String FILE_ATT = "file";
    public static final String ID_ATT = "id";
    public static final String NAME_ATT = "name";
    public static final String SOLUTION_ATT = "solution";
    public static final String SORT_ATT = "sort";
    public static final String GAP_ATT = "gap";
    public static final String ANIMATE_ATT = "animate";
    public static final String STORE_IN_SESSION_ATT = "store_in_session";
    public static final String SESSION_KEY_ATT = "session_key";
    public static final String DEBUG_ATT = "debug";
    /**
     * Defaults to "session". setScope restores this default for null or blank input. Other values
     * are kept untrimmed and matched case-insensitively by the is...Scope checks.
     */
    private String scope = "session";
    private String file = null;
    private String id = null;
    private String name = null;
    private String solution = null;
    /**
     * Integer.MIN_VALUE means no gap was given. sortDiagram then calls the algorithm overload
     * without a gap, and validate skips the gap check.
     */
    private int gap = Integer.MIN_VALUE;
    /**
     * getDiagram sets this to true for layer diagrams, whatever the tag said.
     */
    private boolean storeInSession = false;
    /**
     * Stays null until validate or getDiagram generates a key through XTag.
     */
    private String sessionKey = null;
    /**
     * Null means sortDiagram does nothing. Otherwise it must name "ring" or "sugiyama", in any
     * letter case.
     */
    private String sort = null;
    private boolean animate = false;
    private boolean debug = false;

    /************************** Setters ***************************/

    public void setScope(String scope) {
        this.scope = scope == null || scope.trim().isEmpty() ? "session" : scope;
    }

    public void setFile(String file) {
        // Like the other string setters, a blank value becomes null and anything else is stored
        // trimmed, so the isValid... checks only need a null test.
        this.file = file == null || file.trim().isEmpty() ? null : file.trim();
    }

    protected boolean isValidFile() {
        return file != null;
    }

    public void setIdentifier(String id) {
        this.id = id == null || id.trim().isEmpty() ? null : id.trim();
    }

    public void setName(String name) {
        this.name = name == null || name.trim().isEmpty() ? null : name.trim();
    }

    protected boolean isValidName() {
        return name != null;
    }

    public void setSolution(String solution) {
        this.solution = solution == null || solution.trim().isEmpty() ? null : solution.trim();
    }

    protected String getScope() {
        return scope;
    }

    protected boolean isValidScope() {
        return isDatabaseScope() || isFileScope() || isRequestScope() || isSessionScope()
                || isSessionManagerScope();
    }

    protected boolean isValidId() {
        return id != null && !id.trim().isEmpty();
    }

    /**
     * "body" is recognised only so validate can reject it with its own message.
     */
    protected boolean isBodyScope() {
        return "body".equalsIgnoreCase(scope);
    }

    protected boolean isRequestScope() {
        return "request".equalsIgnoreCase(scope);
    }

    protected boolean isSessionScope() {
        return "session".equalsIgnoreCase(scope);
    }

    protected boolean isSessionManagerScope() {
        return "session_manager".equalsIgnoreCase(scope);
    }

    protected boolean isDatabaseScope() {
        return "database".equalsIgnoreCase(scope);
    }

    protected boolean isFileScope() {
        return "file".equalsIgnoreCase(scope);
    }

    public void setSort(String sort) {
        this.sort = sort == null || sort.trim().isEmpty() ? null : sort.trim();
    }

    protected boolean isValidSort() {
        return isSugiyama() || isRing();
    }

    protected boolean isSugiyama() {
        return "sugiyama".equalsIgnoreCase(sort);
    }

    protected boolean isRing() {
        return "ring".equalsIgnoreCase(sort);
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setGap(String gap) {
        if(gap != null && !gap.trim().isEmpty()) {
            try {
                // The value is parsed as a long and then cast, so numbers outside the int range
                // wrap. For example, "4294967297" becomes 1. A null or blank string leaves the
                // current gap unchanged.
                this.gap = (int) new Long(gap.trim()).longValue();
            }
            catch(NumberFormatException e) {
                // The parse error is replaced by one whose localized message includes the rejected
                // text.
                throw new NumberFormatException(MessageFormat.format(MsgHandler.getString("1833", "Gap {0} is not a valid number"), gap));
            }
        }
    }

    protected boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setAnimate(String animate) {
        // Blank input keeps the previous value. Any text other than "true" (ignoring case) sets
        // false.
        if(animate != null && !animate.trim().isEmpty()) this.animate = Boolean.parseBoolean(animate.trim());
    }

    protected boolean isStoreInSession() {
        return storeInSession;
    }

    public void setStore_in_session(boolean store_in_session) {
        this.storeInSession = store_in_session;
    }

    public void setStore_in_session(String store_in_session) {
        if(store_in_session != null && !store_in_session.trim().isEmpty()) {
            this.storeInSession = Boolean.parseBoolean(store_in_session.trim());
        }
    }

    protected String getSessionKey() {
        return sessionKey;
    }

    public void setSession_key(String sessionKey) {
        this.sessionKey = sessionKey == null || sessionKey.trim().isEmpty() ? null : sessionKey.trim();
    }

    protected boolean isValidSessionKey() {
        return sessionKey != null;
    }

    protected String generateValidSessionKey() {
        return XTag.generateValidSessionKey();
    }

    protected boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebug(String debug) {
        if(debug != null && !debug.trim().isEmpty()) this.debug = Boolean.parseBoolean(debug.trim());
    }

    /**
     * Validates the properties
     *
     * @throws FaceletException
     */
    protected void validate() throws FaceletException {
        // The checks stop at the first failure, so body scope is reported before the general
        // invalid-scope message.
        if(isBodyScope()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1834",
                    "Invalid scope {0} - this scope is not allowed in xmaps facelet"), scope));
        }
        else if(!isValidScope()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1835",
                    "Invalid scope {0} - allowed values are {1}, {2}, {3}, {4} and {5}"), scope, "request",
                    "session", "session_manager", "database", "file"));
        }
        else if((isSessionScope() || isRequestScope() || isSessionManagerScope()) && !isValidId()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1836", "Id is required when the scope is {0}"), scope));
        }
        else if(isDatabaseScope() && !isValidName()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1837", "Diagram name is required when the scope is {0}"), scope));
        }
        else if(isFileScope() && !isValidFile()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1838", "File name is required when the scope is {0}"), scope));
        }
        else if(isFileScope() && !new File(file).exists()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1839", "File {0} does not exist"), file));
        }
        else if(sort != null && !isValidSort()) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1840",
                    "Invalid sort algorithm {0} - allowed values are {1} and {2}"), sort, "ring",
                    "sugiyama"));
        }
        else if(sort != null && gap != Integer.MIN_VALUE && gap < 0) {
            throw new FaceletException(MessageFormat.format(MsgHandler.getString("1841",
                    "Invalid gap {0} - it must be grater than 0"), gap));
        }
        // This runs after all the checks pass, so every validated facelet ends up with a non-null
        // session key, either the given one or one generated by XTag.
        if(!isValidSessionKey()) {
            setSession_key(generateValidSessionKey());
        }
    }

    /**********************************************************/


    /** Get diagram based on the facelet properties
     *
     * @return
     * @throws FaceletException
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected XDiagram getDiagram() throws FaceletException {
        XDiagram diagram = null;
        String definition = null;
        Connection conn = null;
        DiagramCoordinates diagramCoordinates = null;
        Diagram diagramDB = null;

        // Validation comes first, so each scope branch below can rely on its required attribute
        // being set.
        validate();

        FacesContext fc = FacesContext.getCurrentInstance();
        // getSession(false) creates no new session, so session is null when the request has none.
        final HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
        final ServletRequest request = (ServletRequest) fc.getExternalContext().getRequest();

        if(isDatabaseScope()) {
            try {
                try {
                    // Each connection is closed in the finally block before the definition is
                    // parsed. Only the definition text and the coordinates are carried out of the
                    // block.
                    conn = DBUtils.getSystemDBConnection(false);
                    diagramDB = Diagram.findByNameSolution(conn, name, solution);
                    if(diagramDB != null) {
                        definition = diagramDB.getDefinition();
                        diagramCoordinates = DiagramCoordinates.findByDiagramId(conn, diagramDB.getDiagramId());
                    }
                }
                finally {
                    if(conn != null) {
                        try {
                            conn.close();
                        }
                        catch(SQLException e) {
                            // A failure to close is only printed in debug mode and never replaces
                            // the result.
                            if(debug) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // If no row matched the name and solution, definition stays null and diagram stays
                // null, which ends in the "Diagram not found" error below.
                if(definition != null) {
                    XDiagram xd = IE.importXDiagram(definition);
                    xd.setDatabaseKey(diagramDB == null ? null : diagramDB.getDiagramId());
                    // Embedded diagrams are filled in before the parent is resolved by XAD. Stored
                    // coordinates are applied to the resolved result, not to the imported
                    // definition.
                    parseEmbeddedDiagrams(xd, request, session);
                    diagram = XAD.resolveDiagram(xd, request, session);
                    if(diagramCoordinates != null) CoordinatesManager.assign(diagram, diagramCoordinates.getCoordinates());
                }
            }
            catch(XException e) {
                throw new FaceletException(e);
            }
            catch(WFConnectivityException e) {
                throw new FaceletException(e);
            }
            catch(SQLException e) {
                throw new FaceletException(e);
            }
        }
        else if(isFileScope()) {
            try {
                XDiagram xd = IE.importXDiagram(new File(file));
                parseEmbeddedDiagrams(xd, request, session);
                diagram = XAD.resolveDiagram(xd, request, session);
            }
            catch(XException e) {
                throw new FaceletException(e);
            }
        }
        else if(isSessionScope()) {
            // In session and request scope the diagram is used exactly as it is stored under the
            // id attribute, with no import or embedded resolution.
            diagram = (XDiagram) session.getAttribute(id);
        }
        else if(isRequestScope()) {
            diagram = (XDiagram) request.getAttribute(id);
        }
        else if(isSessionManagerScope()) {
            try {
                diagram = SessionManager.getDiagram(session, id);
            }
            catch(XException e) {
                throw new FaceletException(e);
            }
        }

        if(diagram != null) {
            try {
                // Every request parameter is copied into the diagram, whichever scope it came
                // from.
                addRequestParameters(diagram, request);
            }
            catch(XModelException e) {
                throw new FaceletException(e);
            }
            // For a layer, the active reference is loaded from the database by name and solution,
            // in the same way as database scope. The result is resolved, given coordinates, and
            // set as the layer's active diagram.
            if(diagram.isLayer()) {
                try {
                    XLayer.XDiagramReference reference = ((XLayer) diagram).getActiveReference();
                    definition = null;
                    diagramCoordinates = null;
                    try {
                        conn = DBUtils.getSystemDBConnection(false);
                        diagramDB = Diagram.findByNameSolution(conn, reference.getName(), reference.getSolution());
                        if(diagramDB != null) {
                            definition = diagramDB.getDefinition();
                            diagramCoordinates = DiagramCoordinates.findByDiagramId(conn, diagramDB.getDiagramId());
                        }
                    }
                    finally {
                        if(conn != null) {
                            try {
                                conn.close();
                            }
                            catch(SQLException e) {
                                if(debug) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if(definition != null) {
                        XDiagram xd = IE.importXDiagram(definition);
                        xd.setDatabaseKey(diagramDB == null ? null : diagramDB.getDiagramId());
                        parseEmbeddedDiagrams(xd, request, session);
                        XDiagram cd = XAD.resolveDiagram(xd, request, session);
                        if(diagramCoordinates != null) CoordinatesManager.assign(cd, diagramCoordinates.getCoordinates());
                        // A title is built only when the layer has a previous reference. When
                        // prevtitle, sel_node_text and the child title are all null, the child's
                        // title is set to null.
                        if(((XLayer) diagram).hasPreviousReference()) {
                            String title = null;
                            String prevtitle = ((XLayer) diagram).getPreviousTitle();
                            String sel_node_text = request.getParameter("sel_node_text");
                            String cdTitle = cd.getTitle();
                            if(prevtitle != null || sel_node_text != null || cdTitle != null) {
                                // sel_node_text comes straight from the request and is escaped
                                // before going into the HTML title; when it is missing, the node
                                // part is left empty. Example:
                                // prevtitle "Net", text "A<B", cdTitle "Core" gives "Net: A&lt;B
                                // &raquo; Core".
                                title = (prevtitle == null ? "" : prevtitle + ": ") + (sel_node_text == null ? "" : escapeHtml(sel_node_text)) + " &raquo; ";
                                if(cdTitle != null) title += cdTitle;
                            }
                            cd.setTitle(title);
                        }
                        ((XLayer) diagram).setActiveDiagram(cd);

                        addRequestParameters((XLayer) diagram, request);
                        // A layer is always stored in the session, even if the tag asked
                        // otherwise. It also gets a session key if it still has none.
                        if(!isStoreInSession()) {
                            setStore_in_session(true);
                            if(!isValidSessionKey()) {
                                setSession_key(generateValidSessionKey());
                            }
                        }
                    }
                    else {
                        // A layer whose active reference is missing from the database is an error
                        // rather than an empty layer.
                        throw new FaceletException(MessageFormat.format(MsgHandler.getString("1843",
                                "Diagram reference with name {0} and solution {1} not found"),
                                reference.getName(), reference.getSolution()));
                    }
                }
                catch(SQLException e) {
                    throw new FaceletException(e);
                }
                catch(WFConnectivityException e) {
                    throw new FaceletException(e);
                }
                catch(XException e) {
                    throw new FaceletException(e);
                }
            }
            // Only the first validation error is reported.
            String[] errors = diagram.validate();
            if(errors != null && errors.length > 0) {
                throw new FaceletException(errors[0]);
            }
        }
        else {
            // Every scope that yields no diagram ends here, so getDiagram never returns null.
            throw new FaceletException(MsgHandler.getString("1842", "Diagram not found"));
        }

        return diagram;
    }

    /** Parse embedded diagrams - getting them from Database or using XAD
     *
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void parseEmbeddedDiagrams(XDiagram xd, ServletRequest request, HttpSession session) throws FaceletException {
        Connection conn = null;
        Diagram diagramDB = null;
        DiagramCoordinates diagramCoordinates = null;
        String definition = null;
        // A null diagram, or one without embedded diagrams, is left as it is.
        if(xd != null && xd.hasEmbeddedDiagrams()) {
            for(XEmbeddedDiagram ed : xd.getEmbeddedDiagrams()) {
                definition = null;
                diagramCoordinates = null;
                try {
                    // Each embedded diagram opens its own connection, which is closed before its
                    // definition is parsed or recursed into.
                    conn = DBUtils.getSystemDBConnection(false);
                    diagramDB = Diagram.findByNameSolution(conn, ed.getDiagramName(), ed.getSolution());
                    // An embedded diagram with no matching database row keeps no XDiagram, because
                    // setXDiagram is reached only when a definition was found.
                    if(diagramDB != null) {
                        definition = diagramDB.getDefinition();
                        diagramCoordinates = DiagramCoordinates.findByDiagramId(conn, diagramDB.getDiagramId());
                    }
                }
                catch(SQLException e) {
                    throw new FaceletException(e);
                }
                catch(WFConnectivityException e) {
                    throw new FaceletException(e);
                }
                finally {
                    if(conn != null) {
                        try {
                            conn.close();
                        }
                        catch(SQLException e) {
                            if(debug) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    if(definition != null) {
                        XDiagram cd = IE.importXDiagram(definition);
                        cd.setDatabaseKey(diagramDB == null ? null : diagramDB.getDiagramId());
                        Map parameters = null;
                        // The embedded element's attributes become a name-to-string map, with null
                        // values kept as null. Without attributes, the map passed on is null.
                        if(ed.hasAttributes()) {
                            XAttribute[] attrs = ed.getAttributes();
                            parameters = new HashMap(attrs.length);
                            for(XAttribute a : attrs) {
                                parameters.put(a.getName(), a.getValue() == null ? null : a.getValue().toString());
                            }
                        }
                        // Recursion resolves nested embedded diagrams depth first, before this
                        // level is resolved.
                        parseEmbeddedDiagrams(cd, request, session);
                        // The parameters reach XAD through the "_emb_params" request attribute,
                        // which is set only around this one resolve call. The recursive call above
                        // has already set and removed its own value, so each resolve sees only its
                        // own parameters.
                        request.setAttribute("_emb_params", parameters);
                        XDiagram diagram = XAD.resolveDiagram(cd, request, session);
                        request.removeAttribute("_emb_params");
                        if(diagramCoordinates != null) CoordinatesManager.assign(diagram, diagramCoordinates.getCoordinates());
                        ed.setXDiagram(diagram);
                    }
                }
                catch(XException e) {
                    throw new FaceletException(e);
                }
            }
        }
    }

    /** Sort diagram
     *
     * @param diagram
     * @throws XSortException
     */
    protected void sortDiagram(XDiagram diagram) throws XSortException {
        // With no sort, or an unrecognised one, the diagram is left unchanged. The gap sentinel
        // decides which overload is used for each algorithm.
        if(isSugiyama()) {
            if(gap != Integer.MIN_VALUE) {
                SugiyamaAlgorithm.sort(diagram, false, gap);
            }
            else {
                SugiyamaAlgorithm.sort(diagram, false);
            }
        }
        else if(isRing()) {
            if(gap != Integer.MIN_VALUE) {
                RingAlgorithm.sort(diagram, gap);
            }
            else {
                RingAlgorithm.sort(diagram);
            }
        }
    }

    /** Store diagram in session
     *
     * @param diagram
     * @throws FaceletException
     */
    protected void storeInSession(XDiagram diagram) throws FaceletException {
        if(isStoreInSession()) {
            // The key is written onto the diagram before storing. removeFromSession later reads it
            // back from the diagram to find the entry.
            diagram.setSessionKey(getSessionKey());
            try {
                SessionManager.storeDiagram((HttpSession) FacesContext.getCurrentInstance().getExternalContext()
                        .getSession(false), diagram);
            }
            catch(XException e) {
                throw new FaceletException(e);
            }
        }
    }

    /** Remove diagram from session
     *
     * @param diagram
     * @throws FaceletException
     */
    protected void removeFromSession(XDiagram diagram) throws FaceletException {
        // With storing off this does nothing, which matches storeInSession never having stored
        // anything.
        if(isStoreInSession()) {
            try {
                SessionManager.removeDiagram((HttpSession) FacesContext.getCurrentInstance().getExternalContext()
                        .getSession(false), diagram.getSessionKey());
            }
            catch(XException e) {
                throw new FaceletException(e);
            }
        }
    }

    /** Add request parameters to XDiagram
     *
     * @param diagram
     * @param request
     * @throws XModelException
     */
    @SuppressWarnings("rawtypes")
    private void addRequestParameters(XDiagram diagram, ServletRequest request) throws XModelException {
        if(request != null) {
            Enumeration enms = request.getParameterNames();
            if(enms != null) {
                while(enms.hasMoreElements()) {
                    String paramName = (String) enms.nextElement();
                    // getParameter gives only the first value of a parameter that has several.
                    diagram.addRequestParameter(paramName, request.getParameter(paramName));
                }
            }
        }
    }


    /** Encode plain text for use inside HTML markup
     *
     * @param text
     * @return encoded text, or null when text is null
     */
    private static String escapeHtml(String text) {
        // Five characters are replaced by entities and all others are copied as they are. For
        // example, "a'b" becomes "a&#39;b".
        if(text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String getFamily() {
        return "xmaps.facelets";
    }

    @Override
    public boolean getRendersChildren() {
        return false;
    }
}
