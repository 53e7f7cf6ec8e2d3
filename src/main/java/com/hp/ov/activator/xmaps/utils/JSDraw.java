/*
 * Builds, as one HTML string, the markup and script that render a diagram model on a browser
 * canvas. The output holds script includes, a scrolling container with a canvas, and a jQuery
 * ready function whose body calls the client-side Xcanvas API. The public generateJS first picks
 * the diagram to draw, which is the active diagram when given a layer. It then appends the script
 * from the private overload, followed by permission flags, layer navigation, request parameters
 * and the draw call. The private overload walks nodes, ports, connections, background texts,
 * background images and groups in that order, recording the JavaScript variable name of each node
 * and enabled port so that later connections and groups can refer to them by name.
 */
package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XDockOperation;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XLayer;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XPort;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static generators; toVariableValue, isValidString, isValidInteger, toAction and the
 * variable-name generators are not declared here and come from the superclass.
 */
public class JSDraw extends JS {

	/**
	 * Returns the complete HTML fragment for one diagram. Scope decides save and reload
	 * permissions, animateNodes makes nodes start at the origin and move to their positions, and
	 * saveInMemory can grant in-memory saving when the scope does not grant database saving.
	 */
	public static String generateJS(XDiagram diagram, String scope, boolean animateNodes, boolean saveInMemory) throws XModelException {

		// For a layer the active diagram supplies the drawn content, but the permission, layer
		// navigation and request parameter checks below still read the original diagram argument.
		XDiagram diagramForDrawing = diagram.isLayer() ? ((XLayer)diagram).getActiveDiagram() : diagram;

		// The session key is copied from the original diagram before the overload runs, so the
		// drawn diagram emits the same key the caller's diagram holds.
		diagramForDrawing.setSessionKey(diagram.getSessionKey());

		// include jquery
		String xJS = "<script type=\"text/javascript\" src=\"/activator/javax.faces.resource/jquery/jquery.js.jsf?ln=primefaces\"></script>";
		xJS += "<script type=\"text/javascript\" src=\"/activator/javax.faces.resource/jquery/jquery-plugins.js.jsf?ln=primefaces\"></script>";

		// include xmaps
		xJS += "<script type=\"text/javascript\" src=\"/activator/javascript/xmaps/xmaps.js\"></script>";

		// container div
		xJS += "<div id=\"xcontainer\" style=\"position:absolute; top:0px; left:0px; width:100%; height:100%; overflow:auto; border:inset #b5affe 4px;\">";

		// canvas
		xJS += "<canvas id=\"canvas\" width=\"1200\" height=\"800\"></canvas>";

		// close container div
		xJS += "</div>";

		// create scripts tag
		xJS += "<script>";
		// Everything appended from here until the closing "});" runs inside the jQuery ready
		// callback, so all canvas calls wait for the document to finish loading.
		xJS += "$(function() {";

		// load js map files
		String[] JSFiles = diagramForDrawing.getScripts();

		if (JSFiles != null) {
			for (String JSFile : JSFiles) {
				// One load call per entry is emitted ahead of the element script; a null array
				// emits nothing.
				xJS += "Xcanvas.loadJsFile(" + toVariableValue(JSFile) + ");";
			}
		}

		// generate JS
		xJS += generateJS(diagramForDrawing);

		// animate nodes (init location)
		if (animateNodes) {
			// When animating, each node is moved to 0,0 before draw so the first frame shows every
			// node at the origin; the loop after draw then queues moves to the model coordinates.
			XNode[] nodes = diagramForDrawing.getAllXNodes();
			if (nodes != null) {
				for (XNode node : nodes) {
					xJS += "Xcanvas.getXnode(" + toVariableValue(node.getId()) + ").setCoordinates(0,0);";
				}
			}
		}

		// save accessibility
		if (isDatabaseScope(scope) || diagram.isLayer()) {
			// Database scope, or any layer, grants full saving; in-memory saving is considered
			// only in the else branch, so the two save flags are never emitted together.
			xJS += "Xcanvas.setSaveAllowed(true);";
		} else {
			// In-memory saving needs either the caller's flag or session manager scope; with
			// neither, no save flag is written.
			if (saveInMemory || isSessionManagerScope(scope)) {
				xJS += "Xcanvas.setSaveInMemoryAllowed(true);";
			}
		}

		// reload accessibility
		if (isDatabaseScope(scope) && !diagram.isLayer()) {
			// Reload is offered only for a non-layer diagram in database scope; for example, a
			// layer in database scope gets saving but not reloading.
			xJS += "Xcanvas.setReloadAllowed(true);";
		}

		// previous/next layer reference
		if (diagram.isLayer()) {
			// The booleans are appended directly, so the client receives the literals true or
			// false for whether the layer has previous and next references.
			xJS += "Xcanvas.setPrevious(" + ((XLayer)diagram).hasPreviousReference() + ");";
			xJS += "Xcanvas.setNext(" + ((XLayer)diagram).hasNextReference() + ");";
		}

		// add request parameters
		String[] paramNames = diagram.getRequestParameterNames();
		if (paramNames != null) {
			for (String paramName : paramNames) {
				String paramValue = diagram.getRequestParameter(paramName);
				// Names and values come from the original diagram, not from a layer's active
				// diagram, and each pair is passed through toVariableValue.
				xJS += "Xcanvas.addRequestParameter(" + toVariableValue(paramName) + ", " + toVariableValue(paramValue) + ");";
			}
		}

		// draw
		xJS += "Xcanvas.draw();";

		// move nodes to the defined locations
		if (animateNodes) {
			XNode[] nodes = diagramForDrawing.getAllXNodes();
			if (nodes != null) {
				for (XNode node : nodes) {
					// Each node is targeted by its id and given its model x and y, which are
					// appended as raw numbers.
					xJS += "Animate.translate(" + toVariableValue(node.getId()) + "," + node.getX() + "," + node.getY() + ");";
				}

				// Flush is emitted once, after all translations, and only when the node array was
				// non-null.
				xJS += "Animate.flush();";
			}
		}

		// close the ready function
		xJS += "});";

		// close scripts tag
		xJS += "</script>";

		return xJS;
	}

	/**
	 * Returns the diagram settings and element creation script as one string, or an empty string
	 * for a null diagram. Element order matters: nodes and their ports are declared first so that
	 * connections and groups can name their variables.
	 */
	private static String generateJS(XDiagram diagram) {
		StringBuilder jsTextSb = new StringBuilder();

		if (diagram != null) {

			// maps
			Map<XPort, String> xportsMap = new HashMap<XPort, String>(diagram.getAllXPorts().length);
			Map<XNode, String> nodesMap = new HashMap<XNode, String>(diagram.getAllXNodes().length);

			// session key
			String sessionKey = diagram.getSessionKey();
			// Session and database keys are optional and written only when isValidString accepts
			// them.
			if (isValidString(sessionKey)) {
				jsTextSb.append("Xcanvas.setSessionKey(").append(toVariableValue(sessionKey)).append(");");
			}

			// db key
			String dbKey = diagram.getDatabaseKey();
			if (isValidString(dbKey)) {
				jsTextSb.append("Xcanvas.setDatabaseKey(").append(toVariableValue(dbKey)).append(");");
			}

			// drag and select
			jsTextSb.append("Xcanvas.setDragAllowed(").append(diagram.isDrag()).append(");");
			jsTextSb.append("Xcanvas.setSelectAllowed(").append(diagram.isSelect()).append(");");

			// hidden dock
			jsTextSb.append("Xcanvas.setHiddenDock(").append(diagram.isHiddenDock()).append(");");

			// title
			jsTextSb.append("Xcanvas.setTitle(").append(toVariableValue(diagram.getTitle())).append(");");

			// database diagram name
			jsTextSb.append("Xcanvas.setDatabaseDiagramName(").append(toVariableValue(diagram.getDiagramName())).append(");");

			// database diagram solution
			jsTextSb.append("Xcanvas.setDatabaseDiagramSolution(").append(toVariableValue(diagram.getSolution())).append(");");

			// background color
			String color = diagram.getBackgroundColor();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBackgroundColor(").append(toVariableValue(color)).append(");");
			}

			// border color
			color = diagram.getBorderColor();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBorderColor(").append(toVariableValue(color)).append(");");
			}

			// border style
			String attribute = diagram.getBorderStyle();
			if (isValidString(attribute)) {
				jsTextSb.append("Xcanvas.setBorderStyle(").append(toVariableValue(attribute)).append(");");
			}

			// border width
			jsTextSb.append("Xcanvas.setBorderWidth(").append(diagram.getBorderWidth()).append(");");

			// attributes
			if (diagram.hasAttributes()) {
				// Each attribute value is converted with toString before formatting.
				for (XAttribute xattribute : diagram.getAttributes()) {
					jsTextSb.append("Xcanvas.addAttribute(").append(toVariableValue(xattribute.getName()))
					.append(",").append(toVariableValue(xattribute.getValue().toString())).append(");");
				}
			}

			// box background
			color = diagram.getBoxBackgroundColor();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBoxBackgroundColor(").append(toVariableValue(color)).append(");");
			}

			// box background title
			color = diagram.getBoxBackgroundColorTitle();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBoxBackgroundColorTitle(").append(toVariableValue(color)).append(");");
			}

			// box background odd
			color = diagram.getBoxBackgroundColorOdd();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBoxBackgroundColorOdd(").append(toVariableValue(color)).append(");");
			}

			// box background even
			color = diagram.getBoxBackgroundColorEven();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBoxBackgroundColorEven(").append(toVariableValue(color)).append(");");
			}

			// box border
			color = diagram.getBoxBorderColor();
			if (isValidString(color)) {
				jsTextSb.append("Xcanvas.setBoxBorderColor(").append(toVariableValue(color)).append(");");
			}

			// operations
			if (diagram.hasOperations()) {
				// The action of an operation goes through toAction and then toVariableValue, the
				// same pattern used by every operation and event handler in this class.
				for (XOperation operation : diagram.getOperations()) {
					jsTextSb.append("Xcanvas.addOperation(").append(toVariableValue(operation.getName()))
					.append(",").append(toVariableValue(toAction(operation.getAction()))).append(");");
				}
			}

			// dock operations
			if (diagram.hasDockOperations()) {
				for (XDockOperation operation : diagram.getDockOperations()) {
					// Arguments are written in the order image, toggle, toggled, action, alt; the
					// two booleans are appended raw.
					jsTextSb.append("Xcanvas.addDockOperation(").append(toVariableValue(operation.getImage()))
					.append(",").append(operation.isToggle()).append(",").append(operation.isToggled())
					.append(",").append(toVariableValue(toAction(operation.getAction())))
					.append(",").append(toVariableValue(operation.getAlt())).append(");");
				}
			}

			// collapse event
			String event = diagram.getOnCollapseEvent();
			if (isValidString(event)) {
				// Each diagram event listener is registered only when its handler passes
				// isValidString, under a fixed client event name.
				jsTextSb.append("Xcanvas.addEventListener(\"collapse\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// expand event
			event = diagram.getOnExpandEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"expand\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// select event
			event = diagram.getOnSelectEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"select\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// unselect event
			event = diagram.getOnUnselectEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"unselect\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// drag end event
			event = diagram.getOnDragEndEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"dragEnd\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// drag start event
			event = diagram.getOnDragStartEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"dragStart\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// multiselect end event
			event = diagram.getOnSelectMultipleEndEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"selectMultipleEnd\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// multiselect start event
			event = diagram.getOnSelectMultipleStartEvent();
			if (isValidString(event)) {
				jsTextSb.append("Xcanvas.addEventListener(\"selectMultipleStart\", ").append(toVariableValue(toAction(event))).append(");");
			}

			// nodes
			XNode[] nodes = diagram.getAllXNodes();
			if (nodes != null) {
				// The array index i names the node variable, and port variables are built from
				// both the port index j and the node index i.
				for (int i = 0; i < nodes.length; i++) {
					XNode node = nodes[i];
					String nodeVar = generateXNodeVarJS(i);
					// The node's variable is recorded before its script is built, so the group
					// step at the end can look it up.
					nodesMap.put(node, nodeVar);

					jsTextSb.append(generateXNodeJS(node, nodeVar));

					// node xports
					XPort[] xports = node.getXports();
					if (xports != null) {
						for (int j = 0; j < xports.length; j++) {
							XPort xport = xports[j];
							String xportVar = generateXPortVarJS(j, i);
							// Only non-null, enabled ports enter the map, yet generateXPortJS is
							// still called for every entry, including null ones.
							if (xport != null && xport.isEnabled()) {
								xportsMap.put(xport, xportVar);
							}

							jsTextSb.append(generateXPortJS(xport, xportVar, nodeVar));
						}
					}
				}
			}

			// connections
			XConnection[] connections = diagram.getAllXConnections();
			if (connections != null) {
				for (int i = 0; i < connections.length; i++) {
					XConnection connection = connections[i];
					String connectionVar = generateXConnectionVarJS(i);

					// Connections are emitted after all nodes and ports so the port variables they
					// name are already declared; the origin and destination lookups use the port
					// objects as map keys.
					jsTextSb.append(generateXConnectionJS(connection, connectionVar, xportsMap.get(connection.getOrigin()), xportsMap.get(connection.getDestination())));
				}
			}

			// background texts
			XBackgroundText[] backgroundTexts = diagram.getAllXBackgroundTexts();
			if (backgroundTexts != null) {
				for (int i = 0; i < backgroundTexts.length; i++) {
					XBackgroundText backgroundText = backgroundTexts[i];
					String backgroundTextVar = generateXBackgroundTextVarJS(i);

					// Background texts reference no other element, so they are numbered only by
					// their own index.
					jsTextSb.append(generateXBackgroundTextJS(backgroundText, backgroundTextVar));
				}
			}

			// background images
			XBackgroundImage[] backgroundImages = diagram.getAllXBackgroundImages();
			if (backgroundImages != null) {
				for (int i = 0; i < backgroundImages.length; i++) {
					XBackgroundImage backgroundImage = backgroundImages[i];
					String backgroundImageVar = generateXBackgroundImageVarJS(i);

					jsTextSb.append(generateXBackgroundImageJS(backgroundImage, backgroundImageVar));
				}
			}

			// groups
			XGroup[] groups = diagram.getAllXGroups();
			if (groups != null) {
				for (int i = 0; i < groups.length; i++) {
					XGroup group = groups[i];
					String groupVar = generateXGroupVarJS(i);

					// Groups come last because they refer to node variables through nodesMap.
					jsTextSb.append(generateXGroupJS(group, groupVar, nodesMap));
				}
			}
		}

		return jsTextSb.toString();
	}

	/**
	 * Returns the script that creates one node and applies its settings, or an empty string for a
	 * null node. Setters are written only for valid values, so unset properties keep the client
	 * defaults.
	 */
	private static String generateXNodeJS(XNode xnode, String xnodeVar) {

		StringBuilder nodeJS = new StringBuilder();

		if (xnode != null) {

			// create xnode object
			nodeJS.append("var ").append(xnodeVar).append("=Xcanvas.addXnode(")
			.append(toVariableValue(xnode.getX())).append(",").append(toVariableValue(xnode.getY())).append(",")
			.append(toVariableValue(xnode.getWidth())).append(",").append(toVariableValue(xnode.getHeight())).append(",")
			.append(toVariableValue(xnode.getId())).append(",").append(toVariableValue(xnode.getText())).append(",")
			.append(toVariableValue(xnode.getImage())).append(");");

			// drag (only if not default value)
			if (xnode.isDrag()) {
				// Drag, select and center ports are written only when true; a false value leaves
				// the client setting untouched.
				nodeJS.append(xnodeVar).append(".setDraggable(").append(xnode.isDrag()).append(");");
			}

			// select (only if not default value)
			if (xnode.isSelect()) {
				nodeJS.append(xnodeVar).append(".setSelectable(").append(xnode.isSelect()).append(");");
			}

			// center ports (only if not default value)
			if (xnode.isCenterPorts()) {
				nodeJS.append(xnodeVar).append(".setCenterPorts(").append(xnode.isCenterPorts()).append(");");
			}

			// text color
			String attributeValue = xnode.getTextColor();
			if (isValidString(attributeValue)) {
				nodeJS.append(xnodeVar).append(".setTextColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// tip
			attributeValue = xnode.getTooltip();
			if (isValidString(attributeValue)) {
				nodeJS.append(xnodeVar).append(".setTip(").append(toVariableValue(attributeValue)).append(");");
			}

			// background
			attributeValue = xnode.getBackgroundColor();
			if (isValidString(attributeValue)) {
				nodeJS.append(xnodeVar).append(".setBackgroundColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// border
			attributeValue = xnode.getBorderColor();
			if (isValidString(attributeValue)) {
				nodeJS.append(xnodeVar).append(".setBorderColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// border width
			int intAttributeValue = xnode.getBorderWidth();
			// Border width is written only when isValidInteger accepts it.
			if (isValidInteger(intAttributeValue)) {
				nodeJS.append(xnodeVar).append(".setBorderWidth(").append(toVariableValue(intAttributeValue)).append(");");
			}

			// layer parameters (optional)
			if (xnode.hasLayerAttributes()) {
				for (XAttribute layerParameter : xnode.getLayerAttributes()) {
					// The layer attribute name is translated through the owning diagram's
					// parameter mapping before it is written, while the value is written as its
					// toString.
					nodeJS.append(xnodeVar).append(".addLayerAttribute(").append(toVariableValue(xnode.getXDiagram().getParameterMapping(layerParameter.getName()))).append(",")
					.append(toVariableValue(layerParameter.getValue().toString())).append(");");
				}
			}

			// add current element label
			nodeJS.append(xnodeVar).append(".addLayerAttribute(").append(toVariableValue("sel_node_text")).append(",").append(toVariableValue(xnode.getText())).append(");");

			// attributes
			if (xnode.hasAttributes()) {
				for (XAttribute attribute : xnode.getAttributes()) {
					nodeJS.append(xnodeVar).append(".addAttribute(").append(toVariableValue(attribute.getName())).append(",")
					.append(toVariableValue(attribute.getValue().toString())).append(");");
				}
			}

			// operations
			if (xnode.hasOperations()) {
				for (XOperation operation : xnode.getOperations()) {
					nodeJS.append(xnodeVar).append(".addOperation(").append(toVariableValue(operation.getName()))
					.append(",").append(toVariableValue(toAction(operation.getAction()))).append(");");
				}
			}

			// select event
			attributeValue = xnode.getOnSelectEvent();
			if (isValidString(attributeValue)) {
				nodeJS.append(xnodeVar).append(".addEventListener(\"select\", ").append(toVariableValue(toAction(attributeValue))).append(");");
			}

			// unselect event
			attributeValue = xnode.getOnUnselectEvent();
			if (isValidString(attributeValue)) {
				nodeJS.append(xnodeVar).append(".addEventListener(\"unselect\", ").append(toVariableValue(toAction(attributeValue))).append(");");
			}
		}

		return nodeJS.toString();
	}

	/**
	 * Returns the script that creates one port on the given node variable, so the node's own
	 * script must come first in the output.
	 */
	private static String generateXPortJS(XPort xport, String xportVar, String xnodeVar) {

		StringBuilder xportJS = new StringBuilder();

		// A disabled port produces no script and no variable, and it is left out of the port
		// map, so a connection to it receives null.
		if (xport != null && xport.isEnabled()) {

			// create xport object
			xportJS.append("var ").append(xportVar).append("=Xcanvas.addXport(")
			.append(xnodeVar).append(",").append(toVariableValue(xport.getId())).append(");");

			// hidden
			xportJS.append(xportVar).append(".setHidden(").append(xport.isHidden()).append(");");

			// select (only if not default value)
			if (xport.isSelect()) {
				xportJS.append(xportVar).append(".setSelectable(").append(xport.isSelect()).append(");");
			}

			// background
			String attributeValue = xport.getBackgroundColor();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".setBackgroundColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// border
			attributeValue = xport.getBorderColor();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".setBorderColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// text
			attributeValue = xport.getText();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".setText(").append(toVariableValue(attributeValue)).append(");");
			}

			// text color
			attributeValue = xport.getTextColor();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".setTextColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// tip
			attributeValue = xport.getTooltip();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".setTip(").append(toVariableValue(attributeValue)).append(");");
			}

			// attributes
			if (xport.hasAttributes()) {
				for (XAttribute attribute : xport.getAttributes()) {
					xportJS.append(xportVar).append(".addAttribute(").append(toVariableValue(attribute.getName())).append(",")
					.append(toVariableValue(attribute.getValue().toString())).append(");");
				}
			}

			// operations
			if (xport.hasOperations()) {
				for (XOperation operation : xport.getOperations()) {
					xportJS.append(xportVar).append(".addOperation(").append(toVariableValue(operation.getName()))
					.append(",").append(toVariableValue(toAction(operation.getAction()))).append(");");
				}
			}

			// select event
			attributeValue = xport.getOnSelectEvent();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".addEventListener(\"select\", ").append(toVariableValue(toAction(attributeValue))).append(");");
			}

			// unselect event
			attributeValue = xport.getOnUnselectEvent();
			if (isValidString(attributeValue)) {
				xportJS.append(xportVar).append(".addEventListener(\"unselect\", ").append(toVariableValue(toAction(attributeValue))).append(");");
			}
		}

		return xportJS.toString();
	}

	/**
	 * Returns the script for one connection. The two port variable names are appended unquoted, as
	 * identifiers, and they refer to variables declared earlier by generateXPortJS.
	 */
	private static String generateXConnectionJS(XConnection connection, String connectionVar, String originXportVar, String destinationXportVar) {

		StringBuilder connectionJS = new StringBuilder();

		if (connection != null) {

			// create connection object
			connectionJS.append("var ").append(connectionVar).append("=Xcanvas.addXline(")
			.append(originXportVar).append(",").append(destinationXportVar).append(",")
			.append(toVariableValue(connection.getId())).append(");");

			// select (only if not default value)
			if (connection.isSelect()) {
				connectionJS.append(connectionVar).append(".setSelectable(").append(connection.isSelect()).append(");");
			}

			// color
			String attributeValue = connection.getColor();
			if (isValidString(attributeValue)) {
				connectionJS.append(connectionVar).append(".setColor(").append(toVariableValue(attributeValue)).append(");");
			}

			// image
			attributeValue = connection.getImage();
			if (isValidString(attributeValue)) {
				connectionJS.append(connectionVar).append(".setImage(").append(toVariableValue(attributeValue)).append(");");
			}

			// text
			attributeValue = connection.getText();
			if (isValidString(attributeValue)) {
				connectionJS.append(connectionVar).append(".setText(").append(toVariableValue(attributeValue)).append(");");
			}

			// tip
			attributeValue = connection.getTooltip();
			if (isValidString(attributeValue)) {
				connectionJS.append(connectionVar).append(".setTip(").append(toVariableValue(attributeValue)).append(");");
			}

			// width
			int intAttributeValue = connection.getWidth();
			if (isValidInteger(intAttributeValue)) {
				connectionJS.append(connectionVar).append(".setWidth(").append(toVariableValue(intAttributeValue)).append(");");
			}

			// dash
			intAttributeValue = connection.getDash();
			if (isValidInteger(intAttributeValue)) {
				connectionJS.append(connectionVar).append(".setDash(").append(toVariableValue(intAttributeValue)).append(");");
			}

			// line type
			if (connection.getLineType() != null) {
				// The line type's string form is appended as a member name of the client Xline
				// object, for example Xline. followed by that value.
				connectionJS.append(connectionVar).append(".setType(Xline.").append(connection.getLineType()).append(");");
			}

			// origin arrow
			connectionJS.append(connectionVar).append(".setOriginArrow(").append(connection.isOriginArrow()).append(");");

			// destination arrow
			connectionJS.append(connectionVar).append(".setDestinationArrow(").append(connection.isDestinationArrow()).append(");");

			// attributes
			if (connection.hasAttributes()) {
				for (XAttribute attribute : connection.getAttributes()) {
					connectionJS.append(connectionVar).append(".addAttribute(").append(toVariableValue(attribute.getName()))
					.append(",").append(toVariableValue(attribute.getValue().toString())).append(");");
				}
			}

			// operations
			if (connection.hasOperations()) {
				for (XOperation operation : connection.getOperations()) {
					connectionJS.append(connectionVar).append(".addOperation(").append(toVariableValue(operation.getName()))
					.append(",").append(toVariableValue(toAction(operation.getAction()))).append(");");
				}
			}

			// select event
			attributeValue = connection.getOnSelectEvent();
			if (isValidString(attributeValue)) {
				connectionJS.append(connectionVar).append(".addEventListener(\"select\", ").append(toVariableValue(toAction(attributeValue))).append(");");
			}

			// unselect event
			attributeValue = connection.getOnUnselectEvent();
			if (isValidString(attributeValue)) {
				connectionJS.append(connectionVar).append(".addEventListener(\"unselect\", ").append(toVariableValue(toAction(attributeValue))).append(");");
			}
		}

		return connectionJS.toString();
	}

	/**
	 * Returns the script that creates one background text at its x and y, which are appended as
	 * raw values rather than through toVariableValue; color and font are optional.
	 */
	private static String generateXBackgroundTextJS(XBackgroundText backgroundText, String backgroundTextVar) {

		StringBuilder backgroundTextJS = new StringBuilder();

		// create background text
		backgroundTextJS.append("var ").append(backgroundTextVar).append("=Xcanvas.addXbgtext(")
		.append(backgroundText.getX()).append(",").append(backgroundText.getY()).append(",")
		.append(toVariableValue(backgroundText.getId())).append(",").append(toVariableValue(backgroundText.getText())).append(");");

		// color
		String attributeValue = backgroundText.getColor();
		if (isValidString(attributeValue)) {
			backgroundTextJS.append(backgroundTextVar).append(".setColor(").append(toVariableValue(attributeValue)).append(");");
		}

		// font
		attributeValue = backgroundText.getFont();
		if (isValidString(attributeValue)) {
			backgroundTextJS.append(backgroundTextVar).append(".setFont(").append(toVariableValue(attributeValue)).append(");");
		}

		return backgroundTextJS.toString();
	}

	/**
	 * Returns one call that creates a background image from its x, y, id and image; no other
	 * setters follow.
	 */
	private static String generateXBackgroundImageJS(XBackgroundImage backgroundImage, String backgroundImageVar) {

		StringBuilder backgroundImageJS = new StringBuilder();

		// create background image object
		backgroundImageJS.append("var ").append(backgroundImageVar).append("=Xcanvas.addXbgimage(")
		.append(backgroundImage.getX()).append(",").append(backgroundImage.getY()).append(",")
		.append(toVariableValue(backgroundImage.getId())).append(",").append(toVariableValue(backgroundImage.getImage())).append(");");

		return backgroundImageJS.toString();
	}

	/**
	 * Returns the script for one group, then adds each member node by the variable name that
	 * nodesMap recorded in the overload.
	 */
	private static String generateXGroupJS(XGroup group, String groupVar, Map<XNode, String> nodesMap) {

		StringBuilder groupJS = new StringBuilder();

		// create group object
		groupJS.append("var ").append(groupVar).append("=Xcanvas.addXgroup(")
		.append(toVariableValue(group.getId())).append(",").append(toVariableValue(group.getText())).append(");");

		// background
		String attributeValue = group.getBackgroundColor();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".setColor(").append(toVariableValue(attributeValue)).append(");");
		}

		// text color
		attributeValue = group.getTextColor();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".setTextColor(").append(toVariableValue(attributeValue)).append(");");
		}

		// collapsed color
		attributeValue = group.getCollapsedColor();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".setCollapsedColor(").append(toVariableValue(attributeValue)).append(");");
		}

		// front image
		attributeValue = group.getFrontImage();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".setFrontImage(").append(toVariableValue(attributeValue)).append(");");
		}

		// image
		attributeValue = group.getImage();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".setImage(").append(toVariableValue(attributeValue)).append(");");
		}

		// collapsed
		if (group.isCollapsed()) {
			// setCollapsed is called without arguments and only when the group is collapsed.
			groupJS.append(groupVar).append(".setCollapsed();");
		}

		// collapse event
		attributeValue = group.getOnCollapseEvent();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".addEventListener(\"collapse\", ").append(toVariableValue(toAction(attributeValue))).append(");");
		}

		// expand event
		attributeValue = group.getOnExpandEvent();
		if (isValidString(attributeValue)) {
			groupJS.append(groupVar).append(".addEventListener(\"expand\", ").append(toVariableValue(toAction(attributeValue))).append(");");
		}

		// group nodes
		XNode[] nodes = group.getXNodes();
		if (nodes != null) {
			for (XNode node : nodes) {
				// Each lookup is made by node object, so only a node that also appears among the
				// diagram's nodes has a recorded variable name.
				String nodeVar = nodesMap.get(node);
				groupJS.append(groupVar).append(".addXnode(").append(nodeVar).append(");");
			}
		}

		return groupJS.toString();
	}
}
