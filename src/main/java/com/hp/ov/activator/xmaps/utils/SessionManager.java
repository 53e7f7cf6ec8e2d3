/*
 * Keeps the XDiagram objects of one HTTP session in a single HashMap stored as a session attribute
 * under MAP_SESSION_KEY, keyed by each diagram's session key. storeDiagram creates the map on
 * first use and puts it back in the session; getDiagram and removeDiagram only read it. Each
 * method turns a non-Map value under that attribute into an XException, and a null session makes
 * each one do nothing.
 */
package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.model.XDiagram;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * The Class SessionManager.
 */
public class SessionManager {

	/** The Constant MAP_SESSION_KEY. */
	public static final String MAP_SESSION_KEY = "diagram_map";

	/**
	 * Method storeDiagram.
	 * 
	 * @param session
	 *            the session
	 * @param diagram
	 *            the diagram
	 * 
	 * @throws XException
	 *             the x exception
	 */
	public static void storeDiagram(HttpSession session, XDiagram diagram) throws XException {
		// With a null session nothing is stored and no exception is thrown.
		if (session != null) {
			Map<String, XDiagram> diagramMap;
			try {
				diagramMap = (Map<String, XDiagram>)session.getAttribute(MAP_SESSION_KEY);				
			} catch (ClassCastException e) {
				throw new XException(MessageFormat.format(MsgHandler.getString("1741", "There is another object in the session with the same key {0}"), MAP_SESSION_KEY), e);
			}
			if (diagramMap == null) {
				diagramMap = new HashMap<String, XDiagram>();
			}
			String diagramId = diagram == null ? null : diagram.getSessionKey();
			if (diagramId != null) {
				diagramMap.put(diagramId, diagram);
				// Setting the attribute on every store is what attaches a newly created map to the
				// session.
				session.setAttribute(MAP_SESSION_KEY, diagramMap);
			} else {
				// Reached when the diagram is null or its session key is null.
				throw new XException(MsgHandler.getString("1742", "There is no key to store the diagram in the session"));
			}
		}
	}
	
	public static XDiagram getDiagram(HttpSession session, String sessionKey) throws XException {
		XDiagram diagram = null;
		if (session != null) {
			Map<String, XDiagram> diagramMap;
			try {
				diagramMap = (Map<String, XDiagram>)session.getAttribute(MAP_SESSION_KEY);				
			} catch (ClassCastException e) {
				throw new XException(MessageFormat.format(MsgHandler.getString("1741", "There is another object in the session with the same key {0}"), MAP_SESSION_KEY), e);
			}
			// A missing map or unknown key yields null rather than an exception.
			if (diagramMap != null) {
				diagram = diagramMap.get(sessionKey);
			}
		}		
		return diagram;
	}
	
	public static XDiagram removeDiagram(HttpSession session, String sessionKey) throws XException {
		XDiagram diagram = null;
		if (session != null) {
			Map<String, XDiagram> diagramMap;
			try {
				diagramMap = (Map<String, XDiagram>)session.getAttribute(MAP_SESSION_KEY);				
			} catch (ClassCastException e) {
				throw new XException(MessageFormat.format(MsgHandler.getString("1741", "There is another object in the session with the same key {0}"), MAP_SESSION_KEY), e);
			}
			if (diagramMap != null) {
				// The entry is removed from the map in place, and the map is not set on the
				// session again.
				diagram = diagramMap.remove(sessionKey);
			}
		}		
		return diagram;
	}
}
