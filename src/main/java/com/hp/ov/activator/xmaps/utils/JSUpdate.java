/*
 * Builds, as one string, an HTML fragment that loads jQuery, its plugins and a locator script,
 * then runs a document-ready script that rebuilds an XMaps diagram already shown in a browser
 * window. The public generateJS reads the canvas's current display flags and, on request, the
 * current node coordinates. It then calls the private generateJS to clear and recreate the diagram
 * and all its objects, puts back the flags and request parameters, draws, and can animate nodes
 * from their old positions to their new ones. The private generator walks the model in a fixed
 * order: each node, then that node's ports, then connections, background texts, background images
 * and groups. Nodes and ports are recorded in maps keyed by model object, so later connections and
 * groups can refer to their JavaScript variable names. Each per-object helper emits one creation
 * call assigned to a variable, followed by setter calls only for the properties that are set.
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
 * This class generates JavaScript dedicated to update
 * an XMaps diagram that is in the browser.
 */
public class JSUpdate extends JS {

    /**
     * Returns the complete script tag text. Session key, layer navigation and request parameters
     * are read from the diagram passed in. The drawn content comes from its active diagram when it
     * is a layer. With saveCoordinates true, nodes present before and after the rebuild glide from
     * their old places to their new ones. Nodes that are new start at the origin and glide into
     * place.
     */
    public static String generateJS(XDiagram xdiagram, String uid, boolean saveCoordinates, boolean saveInSession) throws XModelException {
        // Get xdiagram, internal if xdiagram is a layer
        XDiagram internalXDiagram = xdiagram;
        // For a layer, the diagram that is cleared and rebuilt is the layer's active diagram, not
        // the layer object itself.
        if (xdiagram.isLayer()) {
            internalXDiagram = ((XLayer) internalXDiagram).getActiveDiagram();
        }
        String sessionKey = xdiagram.getSessionKey();
        // The private generator reads the session key from the diagram it receives, so the outer
        // diagram's key is copied onto the internal one. That way the emitted setSessionKey
        // carries the layer's key.
        internalXDiagram.setSessionKey(sessionKey);

        // Populate output var with all that is generated
        String output = "<script type=\"text/javascript\" src=\"/activator/javax.faces.resource/jquery/jquery.js.jsf?ln=primefaces\"></script>";
        // These three script tags come before the inline script, so jQuery's $ and the helpers it
        // uses are loaded when it runs.
        output += "<script type=\"text/javascript\" src=\"/activator/javax.faces.resource/jquery/jquery-plugins.js.jsf?ln=primefaces\"></script>";
        output += "<script type=\"text/javascript\" src=\"/activator/javascript/xmaps/locator.js\"></script>";
        output += "<script>";
        // The whole update is wrapped in a jQuery ready handler that is closed just before the
        // script tag ends, so every var declared below shares one function scope.
        output += "$(function() {";
        // w is the window that holds Xcanvas and Animate; every generated statement goes through
        // it.
        output += "var w=getXDiagramWindow();";

        // Retrieve session key from current xdiagram and add the check
        String xDiagramSessionKey = "";
        // A null session key becomes an empty string, so the generated comparison still gets a
        // quoted string literal.
        if (sessionKey != null) {
            xDiagramSessionKey = sessionKey;
        }

        // When the key held by the browser canvas differs from this diagram's key, the script
        // calls logout. No return is emitted, so the statements after it are still generated and
        // run.
        output += "if (w.Xcanvas.getSessionKey() != \"" + xDiagramSessionKey + "\") {w.Xcanvas.logout();}";

        // The five canvas flags are read before the rebuild, whose first statement clears the
        // canvas. Save, save-in-memory and reload are set again before drawing; scale and
        // attributes are shown again after drawing.
        output += "var bscale=w.Xcanvas.isShowScale();";
        output += "var batts=w.Xcanvas.isShowAttributes();";
        output += "var bsave=w.Xcanvas.isSaveAllowed();";
        output += "var bsavem=w.Xcanvas.isSaveInMemoryAllowed();";
        output += "var breload=w.Xcanvas.isReloadAllowed();";

        // Save current node coordinates on request
        if (saveCoordinates) {
            // Takes a snapshot of the nodes on screen as two index-aligned arrays: xids[i] is an
            // id and xcoords[i] is that node's coordinates. xnode, xnc and xncn are declared here
            // so the later blocks in the same function can reuse them.
            output += "var xids=w.Xcanvas.getXnodeIds();";
            output += "var xcoords=new Array();";
            output += "var xnode;";
            output += "var xnc;";
            output += "var xncn;";
            output += "if (xids != null) {";
            output += "for (var i=0;i<xids.length;i++) {";
            // Each id returned by getXnodeIds is looked up again here and its coordinates are
            // stored at the same index.
            output += "xcoords[i]=w.Xcanvas.getXnode(xids[i]).getCoordinates();";
            output += "}";
            output += "}";
        }

        // Add the scripts used in the diagram
        String[] scripts = internalXDiagram.getScripts();
        // Each script name is placed inside double quotes and passed to loadJsFile before the
        // diagram is rebuilt, so anything it defines is loaded before the rebuild statements run.
        if (scripts != null) {
            for (String script : scripts) {
                output += "w.Xcanvas.loadJsFile(\"" + script + "\");";
            }
        }

        // Clear diagram, init DB key and XDiagram attributes
        output += generateJS(internalXDiagram);

        // Add session coordinates on request
        if (saveCoordinates) {
            // Restore the saved coordinates of existing nodes
            output += "if (xids != null) {";
            // Swap step. Take a node that was at (10,20) and is rebuilt at (200,50). After this
            // loop it sits at (10,20) again, and xcoords[i] holds (200,50) as the target for the
            // animation after drawing.
            output += "for (var i=0;i<xids.length;i++) {";
            output += "xnode=w.Xcanvas.getXnode(xids[i]);";
            // An id that no longer exists after the rebuild is skipped. Its xcoords entry keeps
            // the old position, and the animation loop after drawing still passes that id and
            // position to translate.
            output += "if (xnode != null) {";
            output += "xncn=xnode.getCoordinates();"; // get the current coordinates of the node
            output += "xnc=xcoords[i];";
            output += "xnode.setCoordinates(xnc.x,xnc.y);"; // set the older coordinates to the node
            output += "xcoords[i]=xncn;";
            output += "}";
            output += "}";

            // Add the new nodes
            output += "var xidn;";
            // This block is still inside the xids null check opened above, so new nodes are only
            // detected when a snapshot was taken. Each id not in the snapshot is appended to both
            // arrays with its rebuilt coordinates as its target. The node is then moved to (0,0),
            // so it slides in from the origin.
            output += "var xidsn=w.Xcanvas.getXnodeIds();";
            output += "if (xidsn != null) {";
            output += "for (var i=0;i<xidsn.length;i++) {";
            output += "xidn = xidsn[i];";
            output += "if (xids.indexOf(xidn) < 0) {";// this is a new item
            output += "xids.push(xidn);";
            output += "xnode = w.Xcanvas.getXnode(xidn);";
            output += "xcoords.push(xnode.getCoordinates());";
            output += "xnode.setCoordinates(0,0);";  // set void coordinates
            output += "}";
            output += "}";
            output += "}";
            output += "}";
        }

        // Puts back the save and reload flags captured before the rebuild.
        output += "w.Xcanvas.setSaveAllowed(bsave);";
        output += "w.Xcanvas.setSaveInMemoryAllowed(bsavem);";
        output += "w.Xcanvas.setReloadAllowed(breload);";

        // Layer navigation comes from the outer layer object, not from the active diagram that was
        // drawn. Previous request parameters are only sent when a previous reference exists.
        if (xdiagram.isLayer()) {
            output += "w.Xcanvas.setPrevious(" + ((XLayer) xdiagram).hasPreviousReference() + ");";
            output += "w.Xcanvas.setNext(" + ((XLayer) xdiagram).hasNextReference() + ");";
            if (((XLayer) xdiagram).hasPreviousReference()) {
                Map previousRequestParameters = ((XLayer) xdiagram).getPreviousRequestParameters();
                if (previousRequestParameters != null) {
                    // The raw map's keys are copied into a String array and its values are cast to
                    // String. A key or value of another type fails here with an
                    // ArrayStoreException or a ClassCastException.
                    String[] names = (String[]) previousRequestParameters.keySet().toArray(new String[0]);
                    if (names != null) {
                        for (String name : names) {
                            String value = (String) previousRequestParameters.get(name);
                            output += "w.Xcanvas.addPreviousRequestParameter(" + toVariableValue(name) + ", " + toVariableValue(value) + ");";
                        }
                    }
                }
            }
        }

        // Request parameters are also read from the outer diagram. Each name and value goes
        // through toVariableValue before being added to the canvas.
        String[] names = xdiagram.getRequestParameterNames();
        if (names != null) {
            for (String name : names) {
                String value = xdiagram.getRequestParameter(name);
                output += "w.Xcanvas.addRequestParameter(" + toVariableValue(name) + ", " + toVariableValue(value) + ");";
            }
        }

        // xdiagram must be drawn
        output += "w.Xcanvas.draw();";

        // Reapply session coordinates to animate the translation
        if (saveCoordinates) {
            // Runs after draw. Each tracked node is asked to move from where it now sits (its old
            // position, or the origin for new nodes) to xcoords[i]. flush is then called once,
            // after all translations are queued.
            output += "if (xids != null) {";
            output += "for (var i=0;i<xids.length;i++) {";
            output += "xnc=xcoords[i];";
            output += "w.Animate.translate(xids[i],xnc.x,xnc.y);";
            output += "}";
            output += "w.Animate.flush();";
            output += "}";
        }

        // Scale and attribute panels are shown again only after drawing, and only if they were
        // shown before the update.
        output += "if (bscale) {w.Xcanvas.showScale();}";
        output += "if (batts) {w.Xcanvas.showAttributes();}";
        output += "});";
        output += "</script>";
        return output;
    }

    /**
     * Returns an empty string for a null diagram. Otherwise it emits, in order: clear, session and
     * database keys, settings, optional properties, attributes, operations, dock operations, event
     * listeners, and then the diagram objects. The order matters because connections need port
     * variables and groups need node variables already declared.
     */
    private static String generateJS(XDiagram xdiagram) {
        StringBuilder output = new StringBuilder();
        if (xdiagram != null) {
            // Declare association between model objects and their JS counterparts
            // initialize them with an optional parameter defining their capacity
            Map xports = new HashMap(xdiagram.getAllXPorts().length);
            Map xnodes = new HashMap(xdiagram.getAllXNodes().length);

            // This fragment is inserted inside the same ready function as the outer script, so var
            // w here declares the same variable again and assigns it the same window.
            output.append("var w=getXDiagramWindow();");

            // Clear xdiagram before initialization
            output.append("w.Xcanvas.clear();");
            // Initialize session and DB keys
            String sessionKey = xdiagram.getSessionKey();
            // Optional strings produce a setter call only when isValidString accepts them;
            // otherwise nothing is emitted for that property.
            if (isValidString(sessionKey)) {
                output.append("w.Xcanvas.setSessionKey(" + toVariableValue(sessionKey) + ");");
            }
            String databaseKey = xdiagram.getDatabaseKey();
            if (isValidString(databaseKey)) {
                output.append("w.Xcanvas.setDatabaseKey(" + toVariableValue(databaseKey) + ");");
            }

            // XDiagram settings
            output.append("w.Xcanvas.setDragAllowed(" + xdiagram.isDrag() + ");");
            // Booleans and the border width are concatenated as bare literals. Title, diagram name
            // and solution go through toVariableValue whether or not they are set.
            output.append("w.Xcanvas.setSelectAllowed(" + xdiagram.isSelect() + ");");
            output.append("w.Xcanvas.setHiddenDock(" + xdiagram.isHiddenDock() + ");");
            output.append("w.Xcanvas.setTitle(" + toVariableValue(xdiagram.getTitle()) + ");");
            output.append("w.Xcanvas.setDatabaseDiagramName(" + toVariableValue(xdiagram.getDiagramName()) + ");");
            output.append("w.Xcanvas.setDatabaseDiagramSolution(" + toVariableValue(xdiagram.getSolution()) + ");");

            // XDiagram properties
            String backgroundColor = xdiagram.getBackgroundColor();
            if (isValidString(backgroundColor)) {
                output.append("w.Xcanvas.setBackgroundColor(" + toVariableValue(backgroundColor) + ");");
            }
            String borderColor = xdiagram.getBorderColor();
            if (isValidString(borderColor)) {
                output.append("w.Xcanvas.setBorderColor(" + toVariableValue(borderColor) + ");");
            }
            String borderStyle = xdiagram.getBorderStyle();
            if (isValidString(borderStyle)) {
                output.append("w.Xcanvas.setBorderStyle(" + toVariableValue(borderStyle) + ");");
            }
            output.append("w.Xcanvas.setBorderWidth(" + xdiagram.getBorderWidth() + ");");
            String boxBackgroundColor = xdiagram.getBoxBackgroundColor();
            if (isValidString(boxBackgroundColor)) {
                output.append("w.Xcanvas.setBoxBackgroundColor(" + toVariableValue(boxBackgroundColor) + ");");
            }
            String boxBackgroundColorTitle = xdiagram.getBoxBackgroundColorTitle();
            if (isValidString(boxBackgroundColorTitle)) {
                output.append("w.Xcanvas.setBoxBackgroundColorTitle(" + toVariableValue(boxBackgroundColorTitle) + ");");
            }
            String boxBackgroundColorOdd = xdiagram.getBoxBackgroundColorOdd();
            if (isValidString(boxBackgroundColorOdd)) {
                output.append("w.Xcanvas.setBoxBackgroundColorOdd(" + toVariableValue(boxBackgroundColorOdd) + ");");
            }
            String boxBackgroundColorEven = xdiagram.getBoxBackgroundColorEven();
            if (isValidString(boxBackgroundColorEven)) {
                output.append("w.Xcanvas.setBoxBackgroundColorEven(" + toVariableValue(boxBackgroundColorEven) + ");");
            }
            String boxBorderColor = xdiagram.getBoxBorderColor();
            if (isValidString(boxBorderColor)) {
                output.append("w.Xcanvas.setBoxBorderColor(" + toVariableValue(boxBorderColor) + ");");
            }

            // XDiagram attributes
            if (xdiagram.hasAttributes()) {
                // Each attribute value is turned into text with toString, so an attribute whose
                // value is null throws a NullPointerException here.
                for (XAttribute attribute : xdiagram.getAttributes()) {
                    output.append("w.Xcanvas.addAttribute(" + toVariableValue(attribute.getName()) + ","
                            + toVariableValue(attribute.getValue().toString()) + ");");
                }
            }

            // XDiagram operations
            if (xdiagram.hasOperations()) {
                for (XOperation operation : xdiagram.getOperations()) {
                    // An operation's action is converted with toAction before being quoted, and is
                    // paired with the operation name shown on the canvas.
                    output.append("w.Xcanvas.addOperation(" + toVariableValue(operation.getName()) + ","
                            + toVariableValue(toAction(operation.getAction())) + ");");
                }
            }
            if (xdiagram.hasDockOperations()) {
                for (XDockOperation operation : xdiagram.getDockOperations()) {
                    // Arguments are emitted in this order: image, toggle flag, toggled flag,
                    // action, alt text. The two flags are bare booleans; the others go through
                    // toVariableValue.
                    output.append("w.Xcanvas.addDockOperation(" + toVariableValue(operation.getImage()) + ","
                            + operation.isToggle() + "," + operation.isToggled() + ","
                            + toVariableValue(toAction(operation.getAction())) + ","
                            + toVariableValue(operation.getAlt()) + ");");
                }
            }

            // XDiagram event: onCollapse
            String onCollapseEvent = xdiagram.getOnCollapseEvent();
            // Each diagram-level event handler is emitted only when set. Its text goes through
            // toAction and then toVariableValue, and is registered under a fixed event name such
            // as collapse or dragStart.
            if (isValidString(onCollapseEvent)) {
                output.append("w.Xcanvas.addEventListener(\"collapse\", "
                        + toVariableValue(toAction(onCollapseEvent)) + ");");
            }
            // XDiagram event: onExpand
            String onExpandEvent = xdiagram.getOnExpandEvent();
            if (isValidString(onExpandEvent)) {
                output.append("w.Xcanvas.addEventListener(\"expand\", "
                        + toVariableValue(toAction(onExpandEvent)) + ");");
            }
            // XDiagram event: onSelect
            String onSelectEvent = xdiagram.getOnSelectEvent();
            if (isValidString(onSelectEvent)) {
                output.append("w.Xcanvas.addEventListener(\"select\", "
                        + toVariableValue(toAction(onSelectEvent)) + ");");
            }
            // XDiagram event: onUnselect
            String onUnselectEvent = xdiagram.getOnUnselectEvent();
            if (isValidString(onUnselectEvent)) {
                output.append("w.Xcanvas.addEventListener(\"unselect\", "
                        + toVariableValue(toAction(onUnselectEvent)) + ");");
            }
            // XDiagram event: onDragEnd
            String onDragEndEvent = xdiagram.getOnDragEndEvent();
            if (isValidString(onDragEndEvent)) {
                output.append("w.Xcanvas.addEventListener(\"dragEnd\", "
                        + toVariableValue(toAction(onDragEndEvent)) + ");");
            }
            // XDiagram event: onDragStart
            String onDragStartEvent = xdiagram.getOnDragStartEvent();
            if (isValidString(onDragStartEvent)) {
                output.append("w.Xcanvas.addEventListener(\"dragStart\", "
                        + toVariableValue(toAction(onDragStartEvent)) + ");");
            }
            // XDiagram event: onSelectMultipleEnd
            String onSelectMultipleEndEvent = xdiagram.getOnSelectMultipleEndEvent();
            if (isValidString(onSelectMultipleEndEvent)) {
                output.append("w.Xcanvas.addEventListener(\"selectMultipleEnd\", "
                        + toVariableValue(toAction(onSelectMultipleEndEvent)) + ");");
            }
            // XDiagram event: onSelectMultipleStart
            String onSelectMultipleStartEvent = xdiagram.getOnSelectMultipleStartEvent();
            if (isValidString(onSelectMultipleStartEvent)) {
                output.append("w.Xcanvas.addEventListener(\"selectMultipleStart\", "
                        + toVariableValue(toAction(onSelectMultipleStartEvent)) + ");");
            }

            // XNodes
            XNode[] xnodeArray = xdiagram.getAllXNodes();
            // Node i gets the variable built by generateXNodeVarJS(i) and is recorded in xnodes
            // before its code is emitted. Its ports are emitted right after it, because addXport
            // takes the node's variable as its first argument.
            if (xnodeArray != null) {
                for (int i = 0; i < xnodeArray.length; i++) {
                    XNode xnode = xnodeArray[i];
                    String xnodeVarJS = generateXNodeVarJS(i);
                    // Associate the variable to the node
                    xnodes.put(xnode, xnodeVarJS);
                    // Add the JS code generated for the node
                    output.append(generateXNodeJS(xnode, xnodeVarJS));

                    // XPorts of the node
                    XPort[] xportArray = xnode.getXports();
                    if (xportArray != null) {
                        for (int j = 0; j < xportArray.length; j++) {
                            XPort xport = xportArray[j];
                            // Port names are built from both the port index j and the node index
                            // i. Port 0 of node 2 and port 0 of node 3 therefore get names built
                            // from different pairs.
                            String xportVarJS = generateXPortVarJS(j, i);
                            // Associate the port to the variable
                            xports.put(xport, xportVarJS);
                            // Add the JS code generated for the port
                            output.append(generateXPortJS(xport, xportVarJS, xnodeVarJS));
                        }
                    }
                }
            }
            // XConnections
            XConnection[] xconnectionArray = xdiagram.getAllXConnections();
            // Connections come after every node and port has been declared. An origin or
            // destination port that is not in the ports map gives null, and concatenation turns it
            // into the literal text null inside the addXline call.
            if (xconnectionArray != null) {
                for (int i = 0; i < xconnectionArray.length; i++) {
                    XConnection xconnection = xconnectionArray[i];
                    // Add the JS code generated for the connection
                    output.append(generateXConnectionJS(xconnection, generateXConnectionVarJS(i),
                            (String) xports.get(xconnection.getOrigin()),
                            (String) xports.get(xconnection.getDestination())));
                }
            }
            // XBackgroundTexts
            XBackgroundText[] xbackgroundTextArray = xdiagram.getAllXBackgroundTexts();
            if (xbackgroundTextArray != null) {
                for (int i = 0; i < xbackgroundTextArray.length; i++) {
                    XBackgroundText xbackgroundText = xbackgroundTextArray[i];
                    // Add the JS code generated for the background text
                    output.append(generateXBackgroundTextJS(xbackgroundText, generateXBackgroundTextVarJS(i)));
                }
            }
            // XBackgroundImages
            XBackgroundImage[] xbackgroundImageArray = xdiagram.getAllXBackgroundImages();
            if (xbackgroundImageArray != null) {
                for (int i = 0; i < xbackgroundImageArray.length; i++) {
                    XBackgroundImage xbackgroundImage = xbackgroundImageArray[i];
                    // Add the JS code generated for the background image
                    output.append(generateXBackgroundImageJS(xbackgroundImage, generateXBackgroundImageVarJS(i)));
                }
            }
            // XGroups
            XGroup[] xgroupArray = xdiagram.getAllXGroups();
            // Groups are emitted last so every node they contain already has a variable in xnodes.
            if (xgroupArray != null) {
                for (int i = 0; i < xgroupArray.length; i++) {
                    XGroup xgroup = xgroupArray[i];
                    // Add the JS code generated for the group
                    output.append(generateXGroupJS(xgroup, generateXGroupVarJS(i), xnodes));
                }
            }
        }
        return output.toString();
    }

    /**
     * Returns an empty string for a null node. Otherwise it declares the node variable with
     * addXnode, passing position, size, id, text and image in that order, and then adds the
     * optional properties.
     */
    private static String generateXNodeJS(XNode xnode, String xnodeVarJS) {
        StringBuilder output = new StringBuilder();
        if (xnode != null) {
            // Create the XNode
            output.append("var " + xnodeVarJS + "=w.Xcanvas.addXnode("
                    + toVariableValue(xnode.getX()) + ","
                    + toVariableValue(xnode.getY()) + ","
                    + toVariableValue(xnode.getWidth()) + ","
                    + toVariableValue(xnode.getHeight()) + ","
                    + toVariableValue(xnode.getId()) + ","
                    + toVariableValue(xnode.getText()) + ","
                    + toVariableValue(xnode.getImage()) + ");");

            // Draggable status
            if (xnode.isDrag()) {
                // The draggable, selectable and center-ports flags are emitted only when true. A
                // false value produces no call at all.
                output.append(xnodeVarJS + ".setDraggable(" + xnode.isDrag() + ");");
            }
            // Selectable status
            if (xnode.isSelect()) {
                output.append(xnodeVarJS + ".setSelectable(" + xnode.isSelect() + ");");
            }
            // Center ports status
            if (xnode.isCenterPorts()) {
                output.append(xnodeVarJS + ".setCenterPorts(" + xnode.isCenterPorts() + ");");
            }
            // Text color
            String textColor = xnode.getTextColor();
            if (isValidString(textColor)) {
                output.append(xnodeVarJS + ".setTextColor(" + toVariableValue(textColor) + ");");
            }
            // Tooltip
            String tooltip = xnode.getTooltip();
            if (isValidString(tooltip)) {
                output.append(xnodeVarJS + ".setTip(" + toVariableValue(tooltip) + ");");
            }
            // Background color
            String backgroundColor = xnode.getBackgroundColor();
            if (isValidString(backgroundColor)) {
                output.append(xnodeVarJS + ".setBackgroundColor(" + toVariableValue(backgroundColor) + ");");
            }
            // Border color
            String borderColor = xnode.getBorderColor();
            if (isValidString(borderColor)) {
                output.append(xnodeVarJS + ".setBorderColor(" + toVariableValue(borderColor) + ");");
            }
            // Border width
            int borderWidth = xnode.getBorderWidth();
            // Border width is emitted only when isValidInteger accepts it; the same check gates
            // width and dash on connections.
            if (isValidInteger(borderWidth)) {
                output.append(xnodeVarJS + ".setBorderWidth(" + toVariableValue(borderWidth) + ");");
            }

            // Layer attributes
            if (xnode.hasLayerAttributes()) {
                // Each layer attribute name is passed through the owning diagram's
                // getParameterMapping, so the node must be attached to a diagram. After this loop,
                // the node text is always added as a further layer attribute named sel_node_text,
                // even when the node has no other layer attributes.
                for (XAttribute attribute : xnode.getLayerAttributes()) {
                    output.append(xnodeVarJS + ".addLayerAttribute("
                            + toVariableValue(xnode.getXDiagram().getParameterMapping(attribute.getName())) + ","
                            + toVariableValue(attribute.getValue().toString()) + ");");
                }
            }
            // Also define the node text as the layer attribute "sel_node_text"
            output.append(xnodeVarJS + ".addLayerAttribute("
                    + toVariableValue("sel_node_text") + ","
                    + toVariableValue(xnode.getText()) + ");");

            // Attributes
            if (xnode.hasAttributes()) {
                for (XAttribute attribute : xnode.getAttributes()) {
                    output.append(xnodeVarJS + ".addAttribute("
                            + toVariableValue(attribute.getName()) + ","
                            + toVariableValue(attribute.getValue().toString()) + ");");
                }
            }
            // Operations
            if (xnode.hasOperations()) {
                // Node operations follow the same form as diagram operations: the name, then the
                // action converted with toAction.
                for (XOperation operation : xnode.getOperations()) {
                    output.append(xnodeVarJS + ".addOperation("
                            + toVariableValue(operation.getName()) + ","
                            + toVariableValue(toAction(operation.getAction())) + ");");
                }
            }
            // XNode event: onSelect
            String onSelectEvent = xnode.getOnSelectEvent();
            // Only select and unselect listeners exist at node level, each emitted only when its
            // handler text passes isValidString.
            if (isValidString(onSelectEvent)) {
                output.append(xnodeVarJS + ".addEventListener(\"select\", "
                        + toVariableValue(toAction(onSelectEvent)) + ");");
            }
            // XNode event: onUnselect
            String onUnselectEvent = xnode.getOnUnselectEvent();
            if (isValidString(onUnselectEvent)) {
                output.append(xnodeVarJS + ".addEventListener(\"unselect\", "
                        + toVariableValue(toAction(onUnselectEvent)) + ");");
            }
        }

        return output.toString();
    }

    /**
     * Returns an empty string for a null port. The port is created on the node variable passed in,
     * so that node variable must already be declared in the emitted script.
     */
    private static String generateXPortJS(XPort xport, String xportVarJS, String xnodeVarJS) {
        StringBuilder output = new StringBuilder();
        if (xport != null) {
            // Create the XPort
            output.append("var " + xportVarJS + "=w.Xcanvas.addXport("
                    + xnodeVarJS + ","
                    + toVariableValue(xport.getId()) + ");");

            // Hidden
            output.append(xportVarJS + ".setHidden(" + xport.isHidden() + ");");

            // Selectable
            if (xport.isSelect()) {
                output.append(xportVarJS + ".setSelectable(" + xport.isSelect() + ");");
            }
            // Background color
            String backgroundColor = xport.getBackgroundColor();
            if (isValidString(backgroundColor)) {
                output.append(xportVarJS + ".setBackgroundColor("
                        + toVariableValue(backgroundColor) + ");");
            }
            // Border color
            String borderColor = xport.getBorderColor();
            if (isValidString(borderColor)) {
                output.append(xportVarJS + ".setBorderColor("
                        + toVariableValue(borderColor) + ");");
            }
            // Text
            String text = xport.getText();
            // Port text, text color and tooltip are each optional and emitted only when
            // isValidString accepts them.
            if (isValidString(text)) {
                output.append(xportVarJS + ".setText(" + toVariableValue(text) + ");");
            }
            // Text color
            String textColor = xport.getTextColor();
            if (isValidString(textColor)) {
                output.append(xportVarJS + ".setTextColor("
                        + toVariableValue(textColor) + ");");
            }
            // Tooltip
            String tooltip = xport.getTooltip();
            if (isValidString(tooltip)) {
                output.append(xportVarJS + ".setTip(" + toVariableValue(tooltip) + ");");
            }

            // Attributes
            if (xport.hasAttributes()) {
                for (XAttribute attribute : xport.getAttributes()) {
                    output.append(xportVarJS + ".addAttribute("
                            + toVariableValue(attribute.getName()) + ","
                            + toVariableValue(attribute.getValue().toString()) + ");");
                }
            }
            // Operations
            if (xport.hasOperations()) {
                for (XOperation operation : xport.getOperations()) {
                    output.append(xportVarJS + ".addOperation("
                            + toVariableValue(operation.getName()) + ","
                            + toVariableValue(toAction(operation.getAction())) + ");");
                }
            }
            // XPort event: onSelect
            String onSelectEvent = xport.getOnSelectEvent();
            if (isValidString(onSelectEvent)) {
                output.append(xportVarJS + ".addEventListener(\"select\", "
                        + toVariableValue(toAction(onSelectEvent)) + ");");
            }
            // XPort event: onUnselect
            String onUnselectEvent = xport.getOnUnselectEvent();
            if (isValidString(onUnselectEvent)) {
                output.append(xportVarJS + ".addEventListener(\"unselect\", "
                        + toVariableValue(toAction(onUnselectEvent)) + ");");
            }
        }
        return output.toString();
    }

    /**
     * The port variables passed in are placed into addXline without quoting. They are expected to
     * be names already declared for ports, or the text null when a lookup found nothing.
     */
    private static String generateXConnectionJS(XConnection xconnection, String xconnectionVarJS, String originPortVarJS, String destinationPortVarJS) {
        StringBuilder output = new StringBuilder();
        if (xconnection != null) {
            // Create the XConnection
            output.append("var " + xconnectionVarJS + "=w.Xcanvas.addXline("
                    + originPortVarJS + ","
                    + destinationPortVarJS + ","
                    + toVariableValue(xconnection.getId()) + ");");
            // Selectable
            if (xconnection.isSelect()) {
                // Like nodes, only a true selectable flag produces a call.
                output.append(xconnectionVarJS + ".setSelectable(" + xconnection.isSelect() + ");");
            }
            // Color
            String color = xconnection.getColor();
            if (isValidString(color)) {
                output.append(xconnectionVarJS + ".setColor(" + toVariableValue(color) + ");");
            }
            // Image
            String image = xconnection.getImage();
            if (isValidString(image)) {
                output.append(xconnectionVarJS + ".setImage(" + toVariableValue(image) + ");");
            }
            // Text
            String text = xconnection.getText();
            if (isValidString(text)) {
                output.append(xconnectionVarJS + ".setText(" + toVariableValue(text) + ");");
            }
            // tooltip
            String tooltip = xconnection.getTooltip();
            if (isValidString(tooltip)) {
                output.append(xconnectionVarJS + ".setTip(" + toVariableValue(tooltip) + ");");
            }
            // width
            int width = xconnection.getWidth();
            // Width and dash pass through isValidInteger; a value it rejects leaves no setter call
            // in the output.
            if (isValidInteger(width)) {
                output.append(xconnectionVarJS + ".setWidth(" + toVariableValue(width) + ");");
            }
            // dash
            int dash = xconnection.getDash();
            if (isValidInteger(dash)) {
                output.append(xconnectionVarJS + ".setDash(" + toVariableValue(dash) + ");");
            }
            // type
            if (xconnection.getLineType() != null) {
                output.append(xconnectionVarJS + ".setType(w.Xline." + xconnection.getLineType() + ");");
            } else {
                output.append(xconnectionVarJS + ".setType(w.Xline." + XConnection.LineType.STRAIGHT + ");");
            }
            // originArrow
            output.append(xconnectionVarJS + ".setOriginArrow(" + xconnection.isOriginArrow() + ");");
            // destinationArrow
            output.append(xconnectionVarJS + ".setDestinationArrow(" + xconnection.isDestinationArrow() + ");");

            // Attributes
            if (xconnection.hasAttributes()) {
                for (XAttribute attribute : xconnection.getAttributes()) {
                    output.append(xconnectionVarJS + ".addAttribute("
                            + toVariableValue(attribute.getName()) + ","
                            + toVariableValue(attribute.getValue().toString()) + ");");
                }
            }
            // Operations
            if (xconnection.hasOperations()) {
                for (XOperation operation : xconnection.getOperations()) {
                    output.append(xconnectionVarJS + ".addOperation("
                            + toVariableValue(operation.getName()) + ","
                            + toVariableValue(toAction(operation.getAction())) + ");");
                }
            }
            // XConnection event: onSelect
            String onSelectEvent = xconnection.getOnSelectEvent();
            if (isValidString(onSelectEvent)) {
                output.append(xconnectionVarJS + ".addEventListener(\"select\", "
                        + toVariableValue(toAction(onSelectEvent)) + ");");
            }
            // XConnection event: onUnselect
            String onUnselectEvent = xconnection.getOnUnselectEvent();
            if (isValidString(onUnselectEvent)) {
                output.append(xconnectionVarJS + ".addEventListener(\"unselect\", "
                        + toVariableValue(toAction(onUnselectEvent)) + ");");
            }
        }
        return output.toString();
    }

    /**
     * Unlike nodes, ports and connections, there is no null check here, so a null entry in the
     * array throws a NullPointerException. The x and y values are concatenated directly; id and
     * text go through toVariableValue.
     */
    private static String generateXBackgroundTextJS(XBackgroundText xbackgroundText, String xbackgroundTextVarJS) {
        StringBuilder output = new StringBuilder();
        // Create the XBackgroundText
        output.append("var " + xbackgroundTextVarJS + "=w.Xcanvas.addXbgtext("
                + xbackgroundText.getX() + ","
                + xbackgroundText.getY() + ","
                + toVariableValue(xbackgroundText.getId()) + ","
                + toVariableValue(xbackgroundText.getText()) + ");");
        // Text color
        String color = xbackgroundText.getColor();
        // Color and font are optional and are emitted only when isValidString accepts them.
        if (isValidString(color)) {
            output.append(xbackgroundTextVarJS + ".setColor(" + toVariableValue(color) + ");");
        }
        // Font
        String font = xbackgroundText.getFont();
        if (isValidString(font)) {
            output.append(xbackgroundTextVarJS + ".setFont(" + toVariableValue(font) + ");");
        }
        return output.toString();
    }

    /**
     * Only the creation call is emitted: position, id and image. The returned variable is declared
     * but no setters follow.
     */
    private static String generateXBackgroundImageJS(XBackgroundImage xbackgroundImage, String xbackgroundImageVarJS) {
        StringBuilder output = new StringBuilder();
        // Create the XBackgroundImage
        output.append("var " + xbackgroundImageVarJS + "=w.Xcanvas.addXbgimage("
                + xbackgroundImage.getX() + ","
                + xbackgroundImage.getY() + ","
                + toVariableValue(xbackgroundImage.getId()) + ","
                + toVariableValue(xbackgroundImage.getImage()) + ");");
        return output.toString();
    }

    /**
     * Creates the group from its id and text, sets its optional colors and images, marks it
     * collapsed if needed, adds its listeners, and then attaches its nodes through the variables
     * recorded in xnodes.
     */
    private static String generateXGroupJS(XGroup xgroup, String xgroupVarJS, Map<XNode, String> xnodes) {
        StringBuilder output = new StringBuilder();
        output.append("var " + xgroupVarJS + "=w.Xcanvas.addXgroup("
                + toVariableValue(xgroup.getId()) + ","
                + toVariableValue(xgroup.getText()) + ");");

        // Color
        String backgroundColor = xgroup.getBackgroundColor();
        if (isValidString(backgroundColor)) {
            output.append(xgroupVarJS + ".setColor(" + toVariableValue(backgroundColor) + ");");
        }
        // Text color
        String textColor = xgroup.getTextColor();
        if (isValidString(textColor)) {
            output.append(xgroupVarJS + ".setTextColor(" + toVariableValue(textColor) + ");");
        }
        // Collapsed color
        String collapsedColor = xgroup.getCollapsedColor();
        if (isValidString(collapsedColor)) {
            output.append(xgroupVarJS + ".setCollapsedColor(" + toVariableValue(collapsedColor) + ");");
        }
        // Front image
        String frontImage = xgroup.getFrontImage();
        if (isValidString(frontImage)) {
            output.append(xgroupVarJS + ".setFrontImage(" + toVariableValue(frontImage) + ");");
        }
        // Image
        String image = xgroup.getImage();
        if (isValidString(image)) {
            output.append(xgroupVarJS + ".setImage(" + toVariableValue(image) + ");");
        }
        // Collapsed status
        if (xgroup.isCollapsed()) {
            // setCollapsed takes no argument and is emitted only for a collapsed group. An
            // expanded group gets no call.
            output.append(xgroupVarJS + ".setCollapsed();");
        }
        // XGroup event: onCollapse
        String onCollapseEvent = xgroup.getOnCollapseEvent();
        if (isValidString(onCollapseEvent)) {
            output.append(xgroupVarJS + ".addEventListener(\"collapse\", "
                    + toVariableValue(toAction(onCollapseEvent)) + ");");
        }
        // XGroup event: onExpand
        String onExpandEvent = xgroup.getOnExpandEvent();
        if (isValidString(onExpandEvent)) {
            output.append(xgroupVarJS + ".addEventListener(\"expand\", "
                    + toVariableValue(toAction(onExpandEvent)) + ");");
        }
        // XGroup's nodes
        XNode[] nodes = xgroup.getXNodes();
        if (nodes != null) {
            for (XNode node : nodes) {
                // A group node that was not emitted as part of this diagram has no entry in the
                // map, so the literal text null is passed to addXnode.
                String xnode = xnodes.get(node);
                output.append(xgroupVarJS + ".addXnode(" + xnode + ");");
            }
        }

        return output.toString();
    }
}
