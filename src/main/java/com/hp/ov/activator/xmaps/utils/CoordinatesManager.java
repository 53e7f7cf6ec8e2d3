package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.db.DiagramCoordinates;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelper;
import com.hp.ov.activator.xmaps.utils.xml.XMLHelperException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class CoordinatesManager.
 *
 */
public class CoordinatesManager {
	
	/** Constant coordinates tag. */
	public static final String COORDINATES_TAG = "Coordinates";
	
	/** The Constant NODE_TAG. */
	public static final String NODE_TAG = "Node";
	
	/** The Constant GROUP_TAG. */
	public static final String GROUP_TAG = "Group";
	
	/** The Constant ID_ATT. */
	public static final String ID_ATT = "id";
	
	/** The Constant X_ATT. */
	public static final String X_ATT = "x";
	
	/** The Constant Y_ATT. */
	public static final String Y_ATT = "y";
	
	/** The Constant COLLAPSED_ATT. */
	public static final String COLLAPSED_ATT = "collapsed";
	
	/**
	 * Method save.
	 *
	 * @param sessionKey the session key
	 * @param diagramId the diagram id
	 * @param xml the xml
	 * @param session the session
	 * @throws CoordinatesException the coordinates exception
	 */
	public static void save(String sessionKey, String diagramId, String xml, HttpSession session) throws CoordinatesException {
		// Parsing runs first so malformed XML fails before either the session diagram or the
		// database is touched.
		Coordinates[] coords = parse(xml);
		saveInMemory(sessionKey, coords, session);
		// The session copy is updated before the database write, so a database failure leaves the
		// in-memory diagram already moved.
		saveInDatabase(diagramId, coords);
	}

	
	/**
	 * Method assign.
	 *
	 * @param diagram the diagram
	 * @param xml the xml
	 * @throws CoordinatesException the coordinates exception
	 */
	public static void assign(XDiagram diagram, String xml) throws CoordinatesException {
		assign(diagram, parse(xml));
	}
	
	/**
	 * Method assign.
	 *
	 * @param diagram the diagram
	 * @param coords the coords
	 * @throws CoordinatesException the coordinates exception
	 */
	private static void assign(XDiagram diagram, Coordinates[] coords) throws CoordinatesException {
		// Null or empty input is a no-op; ids with no matching node in the diagram are skipped
		// silently.
		if (coords != null && coords.length > 0 && diagram != null && diagram != null) {
			XNode xnode;
			for (Coordinates coord: coords) {
				xnode = diagram.getXNode(coord.getId());
				if (xnode != null) {
					xnode.setX(coord.getX());
					// The reference strings mirror the numeric values, e.g. x 120 gives "120".
					xnode.setXReference(coord.getX() + "");
					xnode.setY(coord.getY());
					xnode.setYReference(coord.getY() + "");
				}
			}
		}
	}
	
	/**
	 * Method parse.
	 *
	 * @param xml the xml
	 * @return coordinates[]
	 * @throws CoordinatesException the coordinates exception
	 */
	private static Coordinates[] parse(String xml) throws CoordinatesException {
		List<Coordinates> coords = null;
		if (xml != null) {
			Document doc;
			try {
				// A null xml skips parsing entirely and the method returns null, not an empty
				// array.
				doc = XMLHelper.parseString(xml, null);
			} catch (XMLHelperException e) {
				throw new CoordinatesException(MsgHandler.getString("1664", "Unable to parse XML"), e);
			}
			// Only Node elements are read; Group elements and the collapsed attribute are ignored
			// here.
			NodeList nodes = doc.getElementsByTagName(NODE_TAG);
			if (nodes != null) {
				coords = new ArrayList<Coordinates>(nodes.getLength());
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String id = ((Element)node).getAttribute(ID_ATT);
				if (id == null || id.trim().isEmpty()) {
					throw new CoordinatesException(MsgHandler.getString("1665", "Xnode id cannot be null or empty"));
				}
				String strX = ((Element)node).getAttribute(X_ATT);
				if (strX == null || strX.trim().isEmpty()) {
					throw new CoordinatesException(MessageFormat.format(MsgHandler.getString("1666", "Xnode {0} - x coordinate cannot be null or empty"), id));
				}
				// Parsed as long then truncated to int, so a value beyond int range wraps rather
				// than failing; a non-numeric value throws NumberFormatException, which is not
				// wrapped.
				int x = new Long(strX).intValue();
				String strY = ((Element)node).getAttribute(Y_ATT);
				if (strY == null || strY.trim().isEmpty()) {
					throw new CoordinatesException(MessageFormat.format(MsgHandler.getString("1667", "Xnode {0} - y coordinate cannot be null or empty"), id));
				}
				int y = new Long(strY).intValue();
				coords.add(new Coordinates(id, x, y));
			}			
		}
		// An empty result is returned as null, so callers test for null only.
		return coords != null && !coords.isEmpty()? coords.toArray(new Coordinates[0]) : null;
	}
	
	/**
	 * Method toXML.
	 *
	 * @param coords the coords
	 * @return string
	 */
	private static String toXML(Coordinates[] coords) {
		String xml = null;
		if (coords != null && coords.length > 0) {
			// Ids are written as-is with no escaping, so an id containing a quote or angle bracket
			// yields XML that parse cannot read back.
			xml = "<" + COORDINATES_TAG + ">";
			for (Coordinates coord: coords) {
				xml += "<" + NODE_TAG 
				      + " " + ID_ATT + "=\"" + coord.getId() + "\"" 
				      + " " + X_ATT + "=\"" + coord.getX() + "\"" 
				      + " " + Y_ATT + "=\"" + coord.getY() + "\"" 
				      + " />";
			}
			xml += "</" + COORDINATES_TAG + ">";
		}
		return xml;
	}
	
	
	/**
	 * Method saveInMemory.
	 *
	 * @param sessionKey the session key
	 * @param coords the coords
	 * @param session the session
	 * @throws CoordinatesException the coordinates exception
	 */
	private static void saveInMemory(String sessionKey, Coordinates[] coords, HttpSession session) throws CoordinatesException {
		if (coords != null && coords.length > 0) {
			XDiagram xDiagram;
			try {
				xDiagram = SessionManager.getDiagram(session, sessionKey);
			} catch (XException e) {
				throw new CoordinatesException(e);
			}
			assign(xDiagram, coords);
		}		
	}
	
	/**
	 * Method saveInDatabase.
	 *
	 * @param diagramId the diagram id
	 * @param coords the coords
	 * @throws CoordinatesException the coordinates exception
	 */
	private static void saveInDatabase(String diagramId, Coordinates[] coords) throws CoordinatesException {
		Connection con = null;
		// A blank or whitespace-only id counts as absent, and the whole save is skipped.
		diagramId = diagramId != null && !diagramId.trim().isEmpty()? diagramId.trim() : null;
		try {
			if (diagramId != null && coords != null && coords.length > 0) {
				con = DBUtils.getSystemDBConnection(false);
				// The original auto-commit mode is restored only after a successful commit.
				boolean tx = con.getAutoCommit();
				con.setAutoCommit(false);
                if (Diagram.findByDiagramId(con, diagramId) == null) {
					throw new CoordinatesException(MessageFormat.format(MsgHandler.getString("1668", "No diagram found in the database with id {0}"), diagramId));
				}
                // New coordinates go first so they win over stored ones with the same id; equality
                // is by id only.
                List<Coordinates> newCoords = new ArrayList<Coordinates>(coords.length);
                newCoords.addAll(Arrays.asList(coords));
				DiagramCoordinates diagramCoordinates = DiagramCoordinates.findByDiagramId(con, diagramId);
				boolean found = false;
				if (diagramCoordinates == null) {
					found = false;
					diagramCoordinates = new DiagramCoordinates(diagramId, null);
				} else {
					found = true;
				}
				Coordinates[] allCoords = parse(diagramCoordinates.getCoordinates());
				if (allCoords != null) {
				   for (Coordinates coord: allCoords) {
				      // Stored entries survive only for ids not in the new batch, so a save merges
				      // rather than replaces.
				      if (!newCoords.contains(coord)) {
				         newCoords.add(coord);
				      }
				   }
				}
				diagramCoordinates.setCoordinates(toXML(newCoords.toArray(new Coordinates[0])));
				// An existing row is updated, otherwise a new one is inserted.
				if (found) {
					diagramCoordinates.update(con);
				} else {
					diagramCoordinates.store(con);
				}
				con.commit();
				con.setAutoCommit(tx);
			}
		} catch (WFConnectivityException e) {
			throw new CoordinatesException(e);
		} catch (SQLException e) {
			throw new CoordinatesException(e);
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {						
				}
			}
		}		
	}
	
	/**
	 * Class Coordinates.
	 *
	 */
	private static class Coordinates {
		
		/** The X. */
		private final int x;
		
		/** The Y. */
		private final int y;
		
		/** The id. */
		private final String id;
		
		/**
		 * Instantiates a new coordinates.
		 *
		 * @param id the id
		 * @param x the x
		 * @param y the y
		 */
		private Coordinates(String id, int x, int y) {
			this.id = id;
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Gets the x.
		 *
		 * @return the x
		 */
		public int getX() {
			return x;
		}
		
		/**
		 * Gets the y.
		 *
		 * @return the y
		 */
		public int getY() {
			return y;
		}
		
		/**
		 * Gets the id.
		 *
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Coordinates other = (Coordinates) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}
		
	}
}
