package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.engine.module.utils.EvalContext;
import com.hp.ov.activator.mwfm.engine.module.utils.EvalHelper;
import com.hp.ov.activator.mwfm.engine.module.utils.Token;
import com.hp.ov.activator.mwfm.engine.module.utils.Tokenizer;
import com.hp.ov.activator.xmaps.db.DiagramOperation;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XConnectionType;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XDockOperation;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XFindByKey;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XGroupType;
import com.hp.ov.activator.xmaps.model.XItem;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XNodeType;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XOperationType;
import com.hp.ov.activator.xmaps.model.XPort;
import com.hp.ov.activator.xmaps.model.XPortType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * XAD utility class, containing the central method to resolve a XML diagram data model.
 */
public class XAD
{
    // defaults
    /**
     * Max results default value
     */
    public final static  int DEFAULT_MAXIMUM_RESULTS = 200;

    // markers
    /**
     * Marker enclosing literal parts inside conditions
     */
    public final static String SELECT_MARKER = "@";
    /**
     * Marker enclosing variable references, their logic is in <code>resolveValues</code> method
     */
    public final static String VARIABLE_MARKER = "$";

    // special words
    /**
     * Reserved word to be used inside a <code>XBean</code> declaration to refer to the implicit object
     */
    public final static String THIS = "this";

    // variable types
    /**
     * Supported syntax for variable values controlled by variable markers, the value comes from here
     */
    public final static String CONSTANT = "constant:";
    /**
     * Supported syntax for variable values controlled by variable markers, the value comes from here
     */
    public final static String VARIABLE = "variable.";
    /**
     * Supported syntax for variable values controlled by variable markers, the value comes from here
     */
    public final static String SESSION = "session:";
    /**
     * Supported syntax for variable values controlled by variable markers, the value comes from here
     */
    public final static String REQUEST = "request.";
    /**
     * Supported syntax for variable values controlled by variable markers, the value comes from here
     */
    public final static String REQUEST_ATTRIBUTE = "attribute:";
    /**
     * Supported syntax for variable values controlled by variable markers, the value comes from here
     */
    public final static String REQUEST_PARAMETER = "parameter:";

    // jndi properties
    /**
     * Prefix of <code>JNDI</code> context to retrieve datasource
     */
    public final static String JNDI_JDBC_PREFIX_NAME = "java:/hpsa/jdbc/";
    /**
     * Default Datasource name when not told
     */
    public final static String DEFAULT_DSNAME = "inventoryDB";

    //ids
    /**
     * Temporal id
     */
    private final static String PHANTOM_ID = "__phantom__";
    /**
     * Phantom id
     */
    private final static String NODE_PHANTOM_ID = PHANTOM_ID + "node";
    /**
     * Phantom id
     */
    private final static String PORT_PHANTOM_ID = PHANTOM_ID + "port";
    /**
     * Phantom id
     */
    private final static String CONN_PHANTOM_ID = PHANTOM_ID + "conn";
    /**
     * Phantom id
     */
    private final static String GROUP_PHANTOM_ID = PHANTOM_ID + "group";
    /**
     * Phantom id
     */
    private final static String BGITEM_PHANTOM_ID = PHANTOM_ID + "bgitem";

    /**
     * Request attribute holding the parameters given when embedding a diagram
     */
    public final static String EMBEDDED_PARAMETERS_ATT = "_emb_params";

    /**
     * Debug Mode. Set it to true to print stack traces of handled exceptions
     */
    private static boolean debug =  false;

    /**
     * Builds an <code>XDiagram</code> object with all store information for specified diagram template
     * by resolving <code>FindBy</code>s
     *
     * @param diagramTemplate template to be resolved
     * @param request HTTP request where to find variable values following this syntax <code>variable.request.attribute:xxx</code>
     * @param session HTTP session where to find variable values following this syntax <code>variable.session:xxx</code>
     * @return build diagram
     * @throws XADException for any inner exception while processing diagram manipulation
     * @throws XModelException for any error producing a bad model
     */
    public static XDiagram resolveDiagram(XDiagram diagramTemplate, ServletRequest request, HttpSession session)
            throws XADException, XModelException
    {
        // Steps run in a fixed order that later steps depend on. Diagram values come first, then
        // operation types before operations, then embedded diagrams, item types, nodes (with their
        // ports), connections, groups, background texts and background images. Connections and
        // groups look up nodes and ports by id, and item templates look up types by name, so
        // moving a step earlier breaks those lookups.
        XDiagram diagram = null;

        // A layer diagram is returned as the template itself, without being validated or resolved,
        // so none of its values are replaced.
        if(!diagramTemplate.isLayer())
        {
            // we validate data model before starting the processing
            validate(diagramTemplate);

            // The phantom diagram carries only name and class name. It lets FindBy keys and the id
            // refer to the diagram bean by diagram name before the real diagram, whose id depends
            // on that bean, exists.
            XDiagram phantomDiagram = null;
            Class diagramClass = null;
            try
            {
                // we create a temporal layer obejct to compute XBean criteria before creating real items
                phantomDiagram = new XDiagram(PHANTOM_ID);
                // we copy name
                phantomDiagram.setName(diagramTemplate.getName());
                // we copy class name
                phantomDiagram.setClassName(diagramTemplate.getClassName());
                // we get class
                diagramClass = resolveClassName(phantomDiagram);
            }
            catch(ClassNotFoundException e)
            {
                throw new XADException(e);
            }

            // we retrieve bean or beans satisfying FindBy elements
            Object[] bean_s = resolveFindBys(diagramTemplate.getFindBys(), diagramClass, phantomDiagram, request, session);

            // we keep only one of possibly many results
            Object diagramBean = bean_s == null || bean_s.length == 0 ? null : bean_s[0];
            // Only the first bean is kept. A finder returning several beans still has to stay
            // within the result limit checked in resolveFindBy.
            phantomDiagram.setBean(diagramBean);

            // The id is resolved against the phantom, which now holds the bean, so "this." and
            // diagram-name references reach the bean found above.
            String id = resolveValues(diagramTemplate.getId(), phantomDiagram, request, session);
            // we create the actual diagram using the unique id
            diagram = new XDiagram(id);
            // we copy bean and create model
            diagram.setBean(diagramBean);
            diagram.setName(diagramTemplate.getName());
            diagram.setDatabaseKey(diagramTemplate.getDatabaseKey());
            diagram.setDiagramName(diagramTemplate.getDiagramName());
            diagram.setSolution(diagramTemplate.getSolution());
            // Variables are copied before any value below is resolved against the diagram, so
            // those values can use the template's variables.
            diagram.getVariables().putAll(diagramTemplate.getVariables());
            diagram.setBackgroundColor(resolveValues(diagramTemplate.getBackgroundColor(), diagram, request, session));
            diagram.setBorderColor(resolveValues(diagramTemplate.getBorderColor(), diagram, request, session));
            String borderWidthStr = resolveValues(diagramTemplate.getBorderWidthReference(), diagram, request, session);
            try
            {
                // A null width leaves the model's default in place. A non-integer width throws
                // message 1800, naming the resolved diagram id.
                if(borderWidthStr != null)
                {
                    diagram.setBorderWidth(Integer.parseInt(borderWidthStr));
                }
            }
            catch(NumberFormatException e)
            {
                throw new XADException(MessageFormat.format(MsgHandler.getString("1800", "{0} is not a valid border width for diagram {1}"), borderWidthStr, id), e);
            }
            diagram.setBorderStyle(resolveValues(diagramTemplate.getBorderStyle(), diagram, request, session));
            diagram.setBoxBackgroundColor(resolveValues(diagramTemplate.getBoxBackgroundColor(), diagram, request, session));
            diagram.setBoxBackgroundColorTitle(resolveValues(diagramTemplate.getBoxBackgroundColorTitle(), diagram, request, session));
            diagram.setBoxBackgroundColorOdd(resolveValues(diagramTemplate.getBoxBackgroundColorOdd(), diagram, request, session));
            diagram.setBoxBackgroundColorEven(resolveValues(diagramTemplate.getBoxBackgroundColorEven(), diagram, request, session));
            diagram.setBoxBorderColor(resolveValues(diagramTemplate.getBoxBorderColor(), diagram, request, session));
            diagram.setDrag(diagramTemplate.isDrag());
            diagram.setSelect(diagramTemplate.isSelect());
            diagram.setStrict(diagramTemplate.isStrict());
            diagram.setTitle(resolveValues(diagramTemplate.getTitle(), diagram, request, session));
            // Event handlers are set only when they resolve to a non-null value, so the model
            // keeps its own default otherwise. The same rule applies to each event below.
            String onSelect = resolveValues(diagramTemplate.getOnSelectEvent(), diagram, request, session);
            if(onSelect != null)
            {
                diagram.setOnSelectEvent(onSelect);
            }
            String onUnselect = resolveValues(diagramTemplate.getOnUnselectEvent(), diagram, request, session);
            if(onUnselect != null)
            {
                diagram.setOnUnselectEvent(onUnselect);
            }
            String selectMultipleStart = resolveValues(diagramTemplate.getOnSelectMultipleStartEvent(), diagram, request, session);
            if(selectMultipleStart != null)
            {
                diagram.setOnSelectMultipleStartEvent(selectMultipleStart);
            }
            String selectMultipleEnd = resolveValues(diagramTemplate.getOnSelectMultipleEndEvent(), diagram, request, session);
            if(selectMultipleEnd != null)
            {
                diagram.setOnSelectMultipleEndEvent(selectMultipleEnd);
            }
            String onCollapse = resolveValues(diagramTemplate.getOnCollapseEvent(), diagram, request, session);
            if(onCollapse != null)
            {
                diagram.setOnCollapseEvent(onCollapse);
            }
            String onExpand = resolveValues(diagramTemplate.getOnExpandEvent(), diagram, request, session);
            if(onExpand != null)
            {
                diagram.setOnExpandEvent(onExpand);
            }
            String onDragStart = resolveValues(diagramTemplate.getOnDragStartEvent(), diagram, request, session);
            if(onDragStart != null)
            {
                diagram.setOnDragStartEvent(onDragStart);
            }
            String onDragEnd = resolveValues(diagramTemplate.getOnDragEndEvent(), diagram, request, session);
            if(onDragEnd != null)
            {
                diagram.setOnDragEndEvent(onDragEnd);
            }
            String[] scripts = diagramTemplate.getScripts();
            if(scripts != null)
            {
                for(String src: scripts)
                {
                    // Blank script entries are dropped. Others are added as written, without
                    // resolving markers.
                    if(src != null && !src.trim().isEmpty())
                    {
                        diagram.addScript(src);
                    }
                }
            }

            // we resolve diagram attributes
            XAttribute[] diagramAtts = resolveAttributes(diagramTemplate.getAttributes(), diagram, request, session);
            if(diagramAtts != null)
            {
                for(XAttribute diagramAtt : diagramAtts)
                {
                    diagram.addAttribute(diagramAtt.getName(), diagramAtt.getValue());
                }
            }

            // we resolve operation types declarations
            XOperationType[] operationTypes = resolveOperationTypes(diagramTemplate.getOperationTypes(), diagram, request, session);
            // Types are registered before any operation is resolved, because resolveOperation
            // accepts a typed operation only if the diagram allows its type. A null array means no
            // type passed the user filter, and nothing is registered.
            if(operationTypes != null)
            {
                for(XOperationType operationType : operationTypes)
                {
                    diagram.addOperationType(operationType.getName(), null);
                }
            }

            // we resolve defined global operations
            XOperation[] globalOpers = resolveOperations(diagramTemplate.getOperations(), diagram, request, session);
            // Global operations already had their condition evaluated, and the resolved copies
            // carry a null condition.
            if(globalOpers != null)
            {
                for(XOperation oper : globalOpers)
                {
                    diagram.addOperation(oper.getName(), oper.getAction(), oper.getType(), oper.getCondition());
                }
            }

            // we resolve bottom dock operations
            XDockOperation[] dockOpers = resolveDockOperations(diagramTemplate.getDockOperations(), diagram, request, session);
            if(dockOpers != null)
            {
                for(XDockOperation oper : dockOpers)
                {
                    diagram.addDockOperation(oper.getImage(), oper.getAction(), oper.getAlt(), oper.isToggle(), oper.isToggled(), oper.getType(), oper.getCondition());
                }
            }

            // Embedded diagrams are resolved recursively through resolveDiagram, each with its own
            // FindBys and limits, before any item of this diagram.
            resolveEmbeddedDiagrams(diagram, diagramTemplate.getEmbeddedDiagrams(), request, session);

            // Types must be in place before nodes, ports, connections and groups, which fetch them
            // by name from this diagram.
            resolveXItemTypes(diagram, diagramTemplate);

            // we resolve XNodes
            XNode[] xNodes = diagramTemplate.getAllXNodes();
            if(xNodes != null)
            {
                for(XNode node : xNodes)
                {
                    resolveNodes(diagram, node, request, session);
                }
            }
            // we resolve XConnections
            XConnection[] xConnections = diagramTemplate.getAllXConnections();
            if(xConnections != null)
            {
                for(XConnection connection : xConnections)
                {
                    // Connections are resolved after every node and port, because their ends are
                    // looked up by resolved id among existing items.
                    resolveConnections(diagram, connection, request, session);
                }
            }
            // we resolve XGroup
            XGroup[] xGroups = diagramTemplate.getAllXGroups();
            if(xGroups != null)
            {
                for(XGroup group : xGroups)
                {
                    // Groups come after nodes, because they collect nodes that already exist in
                    // the diagram.
                    resolveGroups(diagram, group, request, session);
                }
            }
            // we resolve background texts
            XBackgroundText[] bgTexts = diagramTemplate.getAllXBackgroundTexts();
            if(bgTexts != null)
            {
                for(XBackgroundText bgText : bgTexts)
                {
                    resolveBakgroundText(diagram, bgText, request, session);
                }
            }
            // we resolve background images
            XBackgroundImage[] bgImages = diagramTemplate.getAllXBackgroundImages();
            if(bgImages != null)
            {
                for(XBackgroundImage bgImage : bgImages)
                {
                    resolveBakgroundImage(diagram, bgImage, request, session);
                }
            }
        }
        else
        {
            diagram = diagramTemplate;
        }


        return diagram;
    }

    /**
     * Replicates Type elements from diagramTemplate to the target diagram
     * @param target target diagram
     * @param diagramTemplate source diagram template
     * @throws XModelException
     */
    private static void resolveXItemTypes(XDiagram target, XDiagram diagramTemplate) throws XModelException
    {
        // we resolve Types
        XNodeType[] nodeTypes = diagramTemplate.getAllXNodeTypes();
        // Type values are copied unresolved. They are resolved per item, against that item, only
        // when the type is selected for it.
        XPortType[] portTypes = diagramTemplate.getAllXPortTypes();
        XConnectionType[] connectionTypes = diagramTemplate.getAllXConnectionTypes();
        XGroupType[] groupTypes = diagramTemplate.getAllXGroupTypes();

        // we replicate nodes
        if(nodeTypes != null)
        {
            for(XNodeType nodeType : nodeTypes)
            {
                // we create it
                XNodeType typeDef = target.createXNodeType(nodeType.getName());
                typeDef.setBackgroundColor(nodeType.getBackgroundColor());
                typeDef.setBorderColor(nodeType.getBorderColor());
                typeDef.setBorderWidth(nodeType.getBorderWidth());
                typeDef.setCenterPorts(nodeType.getCenterPorts());
                typeDef.setHeight(nodeType.getHeight());
                typeDef.setImage(nodeType.getImage());
                typeDef.setLevel(nodeType.getLevel());
                typeDef.setText(nodeType.getText());
                typeDef.setTextColor(nodeType.getTextColor());
                typeDef.setTooltip(nodeType.getTooltip());
                typeDef.setWidth(nodeType.getWidth());
                typeDef.setX(nodeType.getX());
                typeDef.setY(nodeType.getY());
            }
        }

        // we replicate ports
        if(portTypes != null)
        {
            for(XPortType portType : portTypes)
            {
                // we create it
                XPortType typeDef = target.createXPortType(portType.getName());
                typeDef.setBackgroundColor(portType.getBackgroundColor());
                typeDef.setBorderColor(portType.getBorderColor());
                typeDef.setHidden(portType.getHidden());
                typeDef.setText(portType.getText());
                typeDef.setTextColor(portType.getTextColor());
                typeDef.setTooltip(portType.getTooltip());
            }
        }

        // we replicate connections
        if(connectionTypes != null)
        {
            for(XConnectionType connectionType : connectionTypes)
            {
                // we create it
                XConnectionType typeDef = target.createXConnectionType(connectionType.getName());
                typeDef.setColor(connectionType.getColor());
                typeDef.setDash(connectionType.getDash());
                typeDef.setLineType(connectionType.getLineType());
                typeDef.setImage(connectionType.getImage());
                typeDef.setText(connectionType.getText());
                typeDef.setTooltip(connectionType.getTooltip());
                typeDef.setWidth(connectionType.getWidth());
            }
        }

        // we replicate groups
        if(groupTypes != null)
        {
            for(XGroupType groupType : groupTypes)
            {
                // we create it
                XGroupType typeDef = target.createXGroupType(groupType.getName());
                typeDef.setBackgroundColor(groupType.getBackgroundColor());
                typeDef.setCollapsed(groupType.getCollapsed());
                typeDef.setCollapsedBackgroundColor(groupType.getCollapsedBackgroundColor());
                typeDef.setFrontImage(groupType.getFrontImage());
                typeDef.setImage(groupType.getImage());
                typeDef.setText(groupType.getText());
                typeDef.setTextColor(groupType.getTextColor());
            }
        }
    }

    /**
     * Adds resolved embedded diagram to specified main diagram
     *
     * @param mainDiagram embedder diagram
     * @param embeddedDiagramRefs embedded reference list
     * @param request HTTP request where to find variable values following this syntax <code>variable.request.attribute:xxx</code>
     * @param session HTTP session where to find variable values following this syntax <code>variable.session:xxx</code>
     * @throws XModelException if an error occurs
     * @throws XADException if an error occurs
     */
    private static void resolveEmbeddedDiagrams(XDiagram mainDiagram, XEmbeddedDiagram[] embeddedDiagramRefs, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        // we resolve embedded diagrams
        if(embeddedDiagramRefs != null)
        {
            // A null reference means the id was already taken in a non-strict diagram, and that
            // embedded diagram is skipped silently.
            XEmbeddedDiagram reference;
            XDiagram embeddedDiagram;
            for(XEmbeddedDiagram embeddedDiagramRef: embeddedDiagramRefs)
            {
                // we resolve embedded diagram reference values
                reference = resolveEmbeddedDiagramReference(mainDiagram, embeddedDiagramRef, request, session);
                // we get referenced diagram, no reference is returned when its id is already used
                embeddedDiagram = reference == null ? null : reference.getXDiagram();
                if(embeddedDiagram != null)
                {
                    // we build a resolved version of that diagram
                    XDiagram resolvedDiagram = resolveDiagram(embeddedDiagram, request, session);
                    //we validate embedded diagram
                    if(!resolvedDiagram.isLayer())
                    {
                        // we embedd resolved diagram with properly values
                        mainDiagram.embedXDiagram(reference, resolvedDiagram);
                    }
                    else
                    {
                        throw new XModelException(MessageFormat.format(MsgHandler.getString("1801", "Embedded diagram with name {0} and solution {1} is layered and this is not allowed"),
                                reference.getDiagramName(), reference.getSolution()));
                    }

                }
            }
        }
    }

    /**
     * Creates an resolved reference to the embedded diagram based on specified reference
     *
     * @param mainDiagram diagram where to embedd referenced resolved diagram
     * @param reference defined reference. It contains how to resolve diagram
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @return resolved reference
     * @throws XADException for any error coming from XAD
     * @throws XModelException for any error coming from XML data model
     */
    private static XEmbeddedDiagram resolveEmbeddedDiagramReference(XDiagram mainDiagram, XEmbeddedDiagram reference, ServletRequest request, HttpSession session)
            throws XADException, XModelException
    {
        // The id and the diagram and solution names are resolved with no item. Only keys that need
        // no item, such as "constant:" and session or request variables, produce values. Bean
        // references and layer variables come back as their own text.
        XEmbeddedDiagram resolvedReference = null;
        String id, dbDiag, dbSol;

        if(reference != null)
        {
            // we resolve values in reference
            // we resolve unique id
            id = resolveValues(reference.getId(), null, request, session);
            // In a strict diagram the reference is built even if the id is already in use. In a
            // non-strict one a used id makes this return null.
            if((mainDiagram.isStrict() || !mainDiagram.hasXItemWithIdentifier(id)))
            {
                // we emebed diagram only if id is not already used or the diagram is strict
                // we emebed diagram / solution names (they are always mandatory)
                dbDiag = resolveValues(reference.getDiagramName(), null, request, session);
                dbSol = resolveValues(reference.getSolution(), null, request, session);
                // we build a resolved referenced diagram
                resolvedReference = new XEmbeddedDiagram(id, dbDiag, dbSol, reference.getXDiagram());
                // we set xDiagram erference to be able to resolve attribute values inside embedded diagram when viewing
                resolvedReference.setXDiagram(reference.getXDiagram());
                resolvedReference.setName(reference.getName());
                // we set background color if any
                String bgColor = resolveValues(reference.getBackgroundColor(), resolvedReference, request, session);
                if(bgColor != null)
                {
                    resolvedReference.setBackgroundColor(bgColor);
                }
                String color = resolveValues(reference.getCollapsedColor(), resolvedReference, request, session);
                if(color != null)
                {
                    resolvedReference.setCollapsedColor(color);
                }
                String frontImage = resolveValues(reference.getFrontImage(), resolvedReference, request, session);
                if(frontImage != null)
                {
                    resolvedReference.setFrontImage(frontImage);
                }
                String image = resolveValues(reference.getImage(), resolvedReference, request, session);
                if(image != null)
                {
                    resolvedReference.setImage(image);
                }
                // we set x reference if any
                String xReference = resolveValues(reference.getXReference(), resolvedReference, request, session);
                try
                {
                    // A null coordinate leaves the default. A non-integer coordinate throws
                    // message 1802, naming the resolved id. The y coordinate below follows the
                    // same rule with message 1803.
                    if(xReference != null)
                    {
                        resolvedReference.setX(Integer.parseInt(xReference));
                        resolvedReference.setXReference(xReference);
                    }
                }
                catch(NumberFormatException e)
                {
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1802", "{0} is not a valid x coordinate for embedded diagram {1}"), xReference, id), e);
                }
                // we set y reference if any
                String yReference = resolveValues(reference.getYReference(), resolvedReference, request, session);
                try
                {
                    if(yReference != null)
                    {
                        resolvedReference.setY(Integer.parseInt(yReference));
                        resolvedReference.setYReference(yReference);
                    }
                }
                catch(NumberFormatException e)
                {
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1803", "{0} is not a valid y coordinate for embedded diagram {1}"), yReference, id), e);
                }
            }
        }

        return resolvedReference;
    }

    /**
     * Resolves XNode elements from the main model
     *
     * @param diagram target model
     * @param xNodeTemplate template node
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @throws XModelException for any error coming from XML data model
     * @throws XADException for any error coming from XAD
     */
    private static void resolveNodes(XDiagram diagram, XNode xNodeTemplate, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        // The phantom node is created inside the diagram so conditions, ids and FindBy keys can be
        // resolved with the template name and each candidate bean before the real node exists. It
        // is removed at the end. While it exists, its id is taken, so in a non-strict diagram a
        // template id resolving to the phantom id is skipped.
        XNode phantomNode = diagram.createXNode(NODE_PHANTOM_ID);
        Object[] bean_s = null;
        String id;
        Class nodeClass = null;
        XNode newXNode;

        // we create another phantom node with class and name attribute to resolve XBeans
        phantomNode.setName(xNodeTemplate.getName());
        try
        {
            phantomNode.setClassName(xNodeTemplate.getClassName());
            // we get class
            nodeClass = resolveClassName(phantomNode);
        }
        catch(ClassNotFoundException e)
        {
            throw new XADException(e);
        }

        // we retrieve bean or beans satisfying FindBy elements, if any

        if(nodeClass != null)
        {
            // we get list of beans
            bean_s = resolveFindBys(xNodeTemplate.getFindBys(), nodeClass, phantomNode, request, session);
        }
        else
        {
            // Without a class there is exactly one candidate, a null bean. The template still
            // yields one node, subject to its condition.
            bean_s = new Object[]{null};
        }

        XNodeType nodeType = null;
        // A null from the finders, because no FindBy is declared or all returned null, creates no
        // node at all, and the condition is never evaluated.
        if(bean_s != null)
        {
            // for each bean we create an XDiagram node
            for(Object bean : bean_s)
            {
                // The phantom's bean is replaced for each candidate, so the condition, the id and
                // the type conditions below all see the current bean.
                phantomNode.setBean(bean);
                // we check evaluated condition if bean has been found
                if(resolveCondition(xNodeTemplate.getCondition(), phantomNode, request, session))
                {
                    // In a non-strict diagram a duplicate id is skipped silently, so the first
                    // bean producing an id wins. In a strict diagram createXNode is always called.
                    id = resolveValues(xNodeTemplate.getId(), phantomNode, request, session);
                    // we create the actual node using the unique id UNLESS it has been already used
                    if(diagram.isStrict() || !diagram.hasXItemWithIdentifier(id))
                    {
                        // we create the XNode
                        newXNode = diagram.createXNode(id);
                        // we copy bean and create model
                        newXNode.setBean(bean);
                        newXNode.setName(xNodeTemplate.getName());
                        String drag = resolveValues(xNodeTemplate.getDragReference(), newXNode, request, session);
                        if(drag != null)
                        {
                            // Boolean.parseBoolean gives true only for "true" in any case. Any
                            // other text, including "yes" or "1", gives false. The same applies to
                            // every boolean reference below.
                            newXNode.setDrag(Boolean.parseBoolean(drag));
                            newXNode.setDragReference(drag);
                        }

                        String select = resolveValues(xNodeTemplate.getSelectReference(), newXNode, request, session);
                        if(select != null)
                        {
                            newXNode.setSelect(Boolean.parseBoolean(select));
                            newXNode.setSelectReference(select);
                        }

                        // we resolve types first
                        nodeType = null;
                        // The first type name whose condition holds is chosen. A type with no
                        // condition always matches and ends the search. A name not declared in the
                        // diagram gives a null type, and the template values are used.
                        if(xNodeTemplate.hasTypeReferences())
                        {
                            for(String nodeTypeName : xNodeTemplate.getTypeReferenceNames())
                            {
                                if(resolveCondition(xNodeTemplate.getTypeReferenceCondition(nodeTypeName), phantomNode, request, session))
                                {
                                    nodeType = diagram.getXNodeType(nodeTypeName);
                                    break;
                                }
                            }
                        }

                        // we resolve tooltip (precedence to XNodeType)
                        newXNode.setTooltip(resolveValues(nodeType != null && nodeType.hasTooltip() ? nodeType.getTooltip():xNodeTemplate.getTooltip(), newXNode, request, session));

                        // we resolve other attributes (precedence goes to XNodeType)
                        newXNode.setBackgroundColor(resolveValues(nodeType != null && nodeType.hasBackgroundColor() ? nodeType.getBackgroundColor() : xNodeTemplate.getBackgroundColor(), newXNode, request, session));
                        newXNode.setBorderColor(resolveValues(nodeType != null && nodeType.hasBorderColor() ? nodeType.getBorderColor() : xNodeTemplate.getBorderColor(), newXNode, request, session));
                        // A type value replaces the template value only when the type has it set.
                        // For example, a type width "2" and a template width "1" give 2. The
                        // resolved text is kept as the reference next to the parsed integer.
                        String borderWidthStr = resolveValues(nodeType != null && nodeType.hasBorderWidth() ? nodeType.getBorderWidth() : xNodeTemplate.getBorderWidthReference(), newXNode, request, session);


                        try
                        {
                            if(borderWidthStr != null)
                            {
                                newXNode.setBorderWidth(Integer.parseInt(borderWidthStr));
                                newXNode.setBorderWidthReference(borderWidthStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            // Each numeric value follows the same rule: null keeps the default,
                            // and non-integer text throws a message that names the value and the
                            // node id.
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1804", "{0} is not a valid border width for node {1}"), borderWidthStr, id), e);
                        }

                        String centerPorts = resolveValues(nodeType != null && nodeType.hasCenterPorts() ? nodeType.getCenterPorts():xNodeTemplate.getCenterPortsReference(), newXNode, request, session);
                        if(centerPorts != null)
                        {
                            newXNode.setCenterPorts(Boolean.parseBoolean(centerPorts));
                            newXNode.setCenterPortsReference(centerPorts);
                        }
                        String heightStr = resolveValues(nodeType != null && nodeType.hasHeight() ? nodeType.getHeight() : xNodeTemplate.getHeightReference(), newXNode, request, session);
                        try
                        {
                            if(heightStr != null)
                            {
                                newXNode.setHeight(Integer.parseInt(heightStr));
                                newXNode.setHeightReference(heightStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1805", "{0} is not a valid height for node {1}"), heightStr, id), e);
                        }
                        newXNode.setImage(resolveValues(nodeType != null && nodeType.hasImage() ? nodeType.getImage() : xNodeTemplate.getImage(), newXNode, request, session));
                        String levelStr = resolveValues(nodeType != null && nodeType.hasLevel() ? nodeType.getLevel() : xNodeTemplate.getLevelReference(), newXNode, request, session);
                        try
                        {
                            if(levelStr != null)
                            {
                                newXNode.setLevel(Integer.parseInt(levelStr));
                                newXNode.setLevelReference(levelStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1806", "{0} is not a valid level for node {1}"), levelStr, id), e);
                        }
                        newXNode.setText(resolveValues(nodeType != null && nodeType.hasText() ? nodeType.getText() : xNodeTemplate.getText(), newXNode, request, session));
                        newXNode.setTextColor(resolveValues(nodeType != null && nodeType.hasTextColor() ? nodeType.getTextColor() : xNodeTemplate.getTextColor(), newXNode, request, session));
                        String widthStr = resolveValues(nodeType != null && nodeType.hasWidth() ? nodeType.getWidth() : xNodeTemplate.getWidthReference(), newXNode, request, session);
                        try
                        {
                            if(widthStr != null)
                            {
                                newXNode.setWidth(Integer.parseInt(widthStr));
                                newXNode.setWidthReference(widthStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1807", "{0} is not a valid width for node {1}"), widthStr, id), e);
                        }
                        String xStr = resolveValues(nodeType != null && nodeType.hasX() ? nodeType.getX() : xNodeTemplate.getXReference(), newXNode, request, session);
                        try
                        {
                            if(xStr != null)
                            {
                                newXNode.setX(Integer.parseInt(xStr));
                                newXNode.setXReference(xStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1808", "{0} is not a valid x coordinate for node {1}"), xStr, id), e);
                        }
                        String yStr = resolveValues(nodeType != null && nodeType.hasY() ? nodeType.getY() : xNodeTemplate.getYReference(), newXNode, request, session);
                        try
                        {
                            if(yStr != null)
                            {
                                newXNode.setY(Integer.parseInt(yStr));
                                newXNode.setYReference(yStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1809", "{0} is not a valid y coordinate for node {1}"), yStr, id), e);
                        }

                        String onSelect = resolveValues(xNodeTemplate.getOnSelectEvent(), newXNode, request, session);
                        if(onSelect != null)
                        {
                            newXNode.setOnSelectEvent(onSelect);
                        }

                        String onUnselect = resolveValues(xNodeTemplate.getOnUnselectEvent(), newXNode, request, session);
                        if(onUnselect != null)
                        {
                            newXNode.setOnUnselectEvent(onUnselect);
                        }

                        // we resolve layers attributes
                        XAttribute[] layersAtts = resolveAttributes(xNodeTemplate.getLayerAttributes(), newXNode, request, session);
                        // Layer attributes are resolved before plain attributes, against the new
                        // node. A null array means none were declared.
                        if(layersAtts != null)
                        {
                            for(XAttribute layerAtt : layersAtts)
                            {
                                newXNode.addLayerAttribute(layerAtt.getName(), layerAtt.getValue());
                            }
                        }

                        // we resolve XNode attributes
                        XAttribute[] nodeAttributes = resolveAttributes(xNodeTemplate.getAttributes(), newXNode, request, session);
                        if(nodeAttributes != null)
                        {
                            for(XAttribute nodeAttribute : nodeAttributes)
                            {
                                newXNode.addAttribute(nodeAttribute.getName(), nodeAttribute.getValue());
                            }
                        }

                        // we resolve XNode operations
                        XOperation[] nodeOperations = resolveOperations(xNodeTemplate.getOperations(), newXNode, request, session);
                        if(nodeOperations != null)
                        {
                            for(XOperation nodeOperation : nodeOperations)
                            {
                                newXNode.addOperation(nodeOperation.getName(), nodeOperation.getAction(), nodeOperation.getType(), nodeOperation.getCondition());
                            }
                        }

                        // now it's time to resolve ports
                        XPort[] xPorts = xNodeTemplate.getXports();
                        // Ports are resolved only after the node is fully built, so they attach to
                        // it and their keys can name the parent node to reach its bean.
                        if(xPorts != null)
                        {
                            for(XPort xPort : xPorts)
                            {
                                resolvePorts(newXNode, xPort, request, session);
                            }
                        }
                    }
                }
            }
        }

        // once done we get rid of temp node, XNode model doesn't allow a node without id
        diagram.removeXNode(NODE_PHANTOM_ID);

    }

    /**
     * Resolves XPort elements from the main model
     *
     * @param node target model
     * @param xPortTemplate template port
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @throws XModelException for any error coming from XML data model
     * @throws XADException for any error coming from XAD
     */
    private static void resolvePorts(XNode node, XPort xPortTemplate, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        // Port ids share the id space of the whole diagram, not only the node's. The phantom port
        // hangs off the given node so parent-node references work while conditions and ids
        // resolve.
        XPort phantomPort, newXPort;
        XDiagram diagram = node.getXDiagram();
        phantomPort = diagram.createXPort(PORT_PHANTOM_ID, node);
        Class portClass = null;
        Object[] bean_s = null;
        phantomPort.setName(xPortTemplate.getName());
        String id;

        try
        {
            phantomPort.setClassName(xPortTemplate.getClassName());
            portClass = resolveClassName(phantomPort);
        }
        catch(ClassNotFoundException e)
        {
            throw new XADException(e);
        }

        // we retrieve bean or beans satisfying FindBy elements, if any
        if(portClass != null)
        {
            bean_s = resolveFindBys(xPortTemplate.getFindBys(), portClass, phantomPort, request, session);
        }
        else
        {
            // As for nodes, no class means one port with a null bean, and a null finder result
            // means no port.
            bean_s = new Object[]{null};
        }

        XPortType portType = null;
        if(bean_s != null)
        {
            // for each bean we create an XDiagram port
            for(Object bean : bean_s)
            {
                phantomPort.setBean(bean);

                // we check evaluated condition if bean has been found
                if(resolveCondition(xPortTemplate.getCondition(), phantomPort, request, session))
                {
                    // A non-strict diagram skips a port whose id is already used anywhere in the
                    // diagram.
                    id = resolveValues(xPortTemplate.getId(), phantomPort, request, session);
                    // we create the actual port using the unique id UNLESS it has been already used in diagram
                    if(diagram.isStrict() || !diagram.hasXItemWithIdentifier(id))
                    {
                        // only in this case we create the port
                        newXPort = diagram.createXPort(id, node);
                        // we copy the bean found
                        newXPort.setBean(bean);
                        newXPort.setName(xPortTemplate.getName());

                        String select = resolveValues(xPortTemplate.getSelectReference(), newXPort, request, session);
                        if(select != null)
                        {
                            newXPort.setSelect(Boolean.parseBoolean(select));
                            newXPort.setSelectReference(select);
                        }
                        // we resolve Types first
                        portType = null;
                        if(xPortTemplate.hasTypeReferences())
                        {
                            for(String portTypeName : xPortTemplate.getTypeReferenceNames())
                            {
                                // Type conditions are evaluated against the phantom, which holds
                                // the same bean as the new port.
                                if(resolveCondition(xPortTemplate.getTypeReferenceCondition(portTypeName), phantomPort, request, session))
                                {
                                    portType = diagram.getXPortType(portTypeName);
                                    break;
                                }
                            }
                        }

                        // we resolve attributes below (if needed and possible, precedence to XPortType values)
                        newXPort.setBackgroundColor(resolveValues(portType != null && portType.hasBackgroundColor() ? portType.getBackgroundColor() : xPortTemplate.getBackgroundColor(), newXPort, request, session));
                        newXPort.setBorderColor(resolveValues(portType != null && portType.hasBorderColor() ? portType.getBorderColor() : xPortTemplate.getBorderColor(), newXPort, request, session));
                        String hidden = resolveValues(portType != null && portType.hasHidden() ? portType.getHidden() : xPortTemplate.getHiddenReference(), newXPort, request, session);
                        if(hidden != null)
                        {
                            newXPort.setHidden(Boolean.parseBoolean(hidden));
                            newXPort.setHiddenReference(hidden);
                        }
                        newXPort.setText(resolveValues(portType != null && portType.hasText() ? portType.getText() : xPortTemplate.getText(), newXPort, request, session));
                        newXPort.setTextColor(resolveValues(portType != null && portType.hasTextColor() ? portType.getTextColor() : xPortTemplate.getTextColor(), newXPort, request, session));
                        newXPort.setTooltip(resolveValues(portType != null && portType.hasTooltip() ? portType.getTooltip() : xPortTemplate.getTooltip(), newXPort, request, session));

                        // we resolve XPort attributes
                        XAttribute[] portAttributes = resolveAttributes(xPortTemplate.getAttributes(), newXPort, request, session);
                        if(portAttributes != null)
                        {
                            for(XAttribute portAttribute : portAttributes)
                            {
                                newXPort.addAttribute(portAttribute.getName(), portAttribute.getValue());
                            }
                        }

                        // we resolve XPort operations
                        XOperation[] portOperations = resolveOperations(xPortTemplate.getOperations(), newXPort, request, session);
                        if(portOperations != null)
                        {
                            for(XOperation portOperation : portOperations)
                            {
                                newXPort.addOperation(portOperation.getName(), portOperation.getAction(), portOperation.getType(), portOperation.getCondition());
                            }
                        }

                        String onSelect = resolveValues(xPortTemplate.getOnSelectEvent(), newXPort, request, session);
                        if(onSelect != null)
                        {
                            newXPort.setOnSelectEvent(onSelect);
                        }

                        String onUnselect = resolveValues(xPortTemplate.getOnUnselectEvent(), newXPort, request, session);
                        if(onUnselect != null)
                        {
                            newXPort.setOnUnselectEvent(onUnselect);
                        }
                    }
                }
            }
        }

        // once done we get rid of temp port, XPort only allows ports with valid id
        diagram.removeXPort(PORT_PHANTOM_ID);
    }

    /**
     * Resolves XConnections from the main model
     *
     * @param diagram target model
     * @param xConnectionTemplate template node
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @throws XModelException for any error coming from XML data model
     * @throws XADException for any error coming from XAD
     */
    private static void resolveConnections(XDiagram diagram, XConnection xConnectionTemplate, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        // The phantom connection keeps the unresolved origin and destination references. It exists
        // only so conditions and ids can be resolved per bean.
        XConnection phantomConnection, newXConnection = null;
        String id, origin, destination;

        phantomConnection = diagram.createXConnection(CONN_PHANTOM_ID, xConnectionTemplate.getOriginReference(), xConnectionTemplate.getDestinationReference());
        Class connectionClass = null;
        Object[] bean_s = null;

        phantomConnection.setName(xConnectionTemplate.getName());
        try
        {
            phantomConnection.setClassName(xConnectionTemplate.getClassName());
            connectionClass = resolveClassName(phantomConnection);
        }
        catch(ClassNotFoundException e)
        {
            throw new XADException(e);
        }

        // we retrieve bean or beans satisfying FindBy elements, if any
        if(connectionClass != null)
        {
            bean_s = resolveFindBys(xConnectionTemplate.getFindBys(), connectionClass, phantomConnection, request, session);
        }
        else
        {
            bean_s = new Object[]{null};
        }

        if(bean_s != null)
        {
            for(Object bean : bean_s)
            {
                // a connection created for a previous bean must not be reused
                newXConnection = null;
                // newXConnection was reset just above, so a connection built for the previous bean
                // cannot pass the null checks below.
                phantomConnection.setBean(bean);

                // we check evaluated condition if bean has been found
                if(resolveCondition(xConnectionTemplate.getCondition(), phantomConnection, request, session))
                {
                    // we resolve connection id first
                    id = resolveValues(xConnectionTemplate.getId(), phantomConnection, request, session);

                    // we essentially check uniqueness, then we check if both target items are valid
                    if(diagram.isStrict() || !diagram.hasXItemWithIdentifier(id))
                    {
                        // we first check if origin / destination values are ids or not
                        origin = resolveValues(xConnectionTemplate.getOriginReference(), phantomConnection, request, session);
                        destination = resolveValues(xConnectionTemplate.getDestinationReference(), phantomConnection, request, session);

                        // Ports are tried first, and both ends must be ports. If only one is a
                        // port, the lookup falls back to nodes, and a connection is made only if
                        // both ids name nodes.
                        XPort originPort = diagram.getXPort(origin);
                        XPort destinationPort = diagram.getXPort(destination);
                        // we try to resolve port items first
                        if(originPort != null && destinationPort != null)
                        {
                            // we check ports have no connection defined yet
                            if(originPort.getXConnection() == null && destinationPort.getXConnection() == null)
                            {
                                // we create the connection
                                newXConnection = diagram.createXConnection(id, originPort, destinationPort);
                            }
                            else
                            {
                                // A port can hold only one connection. In a strict diagram a busy
                                // port throws message 1810. Otherwise the connection is skipped
                                // silently.
                                if(diagram.isStrict())
                                {
                                    throw new XADException(MessageFormat.format(MsgHandler.getString("1810", "Connection {0} has origin port {1} and destination port {2}, but at least one of them is already attached to a connection"), id, origin, destination));
                                }
                            }
                        }
                        else
                        {
                            // in this case we try with nodes
                            XNode originNode = diagram.getXNode(origin);
                            XNode destinationNode = diagram.getXNode(destination);
                            if(originNode != null && destinationNode != null)
                            {
                                newXConnection = diagram.createXConnection(id, originNode, destinationNode);
                            }
                        }

                        // Only a strict diagram treats an unresolvable end as an error, and
                        // message 1811 shows both the template references and their resolved
                        // values.
                        if(newXConnection == null && diagram.isStrict())
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1811", "Connection {0} has origin id reference {1} and destination id reference {2}, which have been resolved to {3} and {4}, but at least one of them does not match to an existing port or node"), id, xConnectionTemplate.getOriginReference(), xConnectionTemplate.getDestinationReference(), origin, destination));
                        }

                        // if connection is not defined it means we were unable to resolve any of its items
                        if(newXConnection != null)
                        {
                            newXConnection.setBean(bean);
                            newXConnection.setName(xConnectionTemplate.getName());
                            // we resolve attributes below if needed and possible
                            String select = resolveValues(xConnectionTemplate.getSelectReference(), newXConnection, request, session);
                            if(select != null)
                            {
                                newXConnection.setSelect(Boolean.parseBoolean(select));
                                newXConnection.setSelectReference(select);
                            }
                            XConnectionType connectionType = null;
                            if(xConnectionTemplate.hasTypeReferences())
                            {
                                for(String connectionTypeName : xConnectionTemplate.getTypeReferenceNames())
                                {
                                    // Type conditions use the phantom, which holds the same bean.
                                    if(resolveCondition(xConnectionTemplate.getTypeReferenceCondition(connectionTypeName), phantomConnection, request, session))
                                    {
                                        connectionType = diagram.getXConnectionType(connectionTypeName);
                                        break;
                                    }
                                }
                            }

                            newXConnection.setColor(resolveValues(connectionType != null && connectionType.hasColor() ? connectionType.getColor() : xConnectionTemplate.getColor(), newXConnection, request, session));
                            String dash = resolveValues(connectionType != null && connectionType.hasDash() ? connectionType.getDash() : xConnectionTemplate.getDashReference(), newXConnection, request, session);

                            try
                            {
                                if(dash != null)
                                {
                                    newXConnection.setDash(Integer.parseInt(dash));
                                    newXConnection.setDashReference(dash);
                                }
                            }
                            catch(NumberFormatException e)
                            {
                                throw new XADException(MessageFormat.format(MsgHandler.getString("1812", "{0} is not a valid dash value for connection {1}"), dash, id), e);
                            }
                            String lineType = resolveValues(connectionType != null && connectionType.hasLineType() ? connectionType.getLineType() : xConnectionTemplate.getLineTypeReference(), newXConnection, request, session);
                           // we resolve enum
                            try
                            {
                                if(lineType != null)
                                {
                                    // The line type must match an XConnection.LineType constant
                                    // name ignoring case. Any failure, including an unknown name,
                                    // is reported with message 1813.
                                    newXConnection.setLineType(XConnection.LineType.valueOf(lineType.toUpperCase()));
                                    newXConnection.setLineTypeReference(lineType);
                                }
                            }
                            catch(Exception e)
                            {
                                throw new XADException(MessageFormat.format(MsgHandler.getString("1813", "{0} is not a valid line type for connection {1}"), lineType, id), e);
                            }
                            String destinationArrow = resolveValues(xConnectionTemplate.getDestinationArrowReference(), newXConnection, request, session);
                            if(destinationArrow != null)
                            {
                                newXConnection.setDestinationArrow(Boolean.parseBoolean(destinationArrow));
                                newXConnection.setDestinationArrowReference(destinationArrow);
                            }
                            String originArrow = resolveValues(xConnectionTemplate.getOriginArrowReference(), newXConnection, request, session);
                            if(originArrow != null)
                            {
                                newXConnection.setOriginArrow(Boolean.parseBoolean(originArrow));
                                newXConnection.setOriginArrowReference(originArrow);
                            }
                            newXConnection.setImage(resolveValues(connectionType != null && connectionType.hasImage() ? connectionType.getImage() : xConnectionTemplate.getImage(), newXConnection, request, session));
                            newXConnection.setText(resolveValues(connectionType != null && connectionType.hasText() ? connectionType.getText() : xConnectionTemplate.getText(), newXConnection, request, session));
                            newXConnection.setTooltip(resolveValues(connectionType != null && connectionType.hasTooltip() ? connectionType.getTooltip() : xConnectionTemplate.getTooltip(), newXConnection, request, session));
                            String widthStr = resolveValues(connectionType != null && connectionType.hasWidth() ? connectionType.getWidth() : xConnectionTemplate.getWidthReference(), newXConnection, request, session);
                            try
                            {
                                if(widthStr != null)
                                {
                                    newXConnection.setWidth(Integer.parseInt(widthStr));
                                    newXConnection.setWidthReference(widthStr);
                                }
                            }
                            catch(NumberFormatException e)
                            {
                                throw new XADException(MessageFormat.format(MsgHandler.getString("1814", "{0} is not a valid width value for connection {1}"), widthStr, id), e);
                            }

                            // we resolve XConnection attributes
                            XAttribute[] connectionAttributes = resolveAttributes(xConnectionTemplate.getAttributes(), newXConnection, request, session);
                            if(connectionAttributes != null)
                            {
                                for(XAttribute connectionAttribute : connectionAttributes)
                                {
                                    newXConnection.addAttribute(connectionAttribute.getName(), connectionAttribute.getValue());
                                }
                            }

                            // we resolve XConnection operations
                            XOperation[] connectionOperations = resolveOperations(xConnectionTemplate.getOperations(), newXConnection, request, session);
                            if(connectionOperations != null)
                            {
                                for(XOperation connectionOperation : connectionOperations)
                                {
                                    newXConnection.addOperation(connectionOperation.getName(), connectionOperation.getAction(), connectionOperation.getType(), connectionOperation.getCondition());
                                }
                            }

                            String onSelect = resolveValues(xConnectionTemplate.getOnSelectEvent(), newXConnection, request, session);
                            if(onSelect != null)
                            {
                                newXConnection.setOnSelectEvent(onSelect);
                            }

                            String onUnselect = resolveValues(xConnectionTemplate.getOnUnselectEvent(), newXConnection, request, session);
                            if(onUnselect != null)
                            {
                                newXConnection.setOnUnselectEvent(onUnselect);
                            }
                        }
                    }
                }
            }
        }
        // once done we get rid of temp phanthom connection
        diagram.removeXConnection(CONN_PHANTOM_ID);
    }

    /**
     * Resolves XGroup from the main model
     *
     * @param diagram target model
     * @param xGroupTemplate template group
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @throws XModelException for any error coming from XML data model
     * @throws XADException for any error coming from XAD
     */
    private static void resolveGroups(XDiagram diagram, XGroup xGroupTemplate, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        // The phantom group is created with null text. Group text is a constructor argument, so it
        // can only be resolved once the type is known.
        XGroup phantomGroup, newXGroup;
        String id;
        Class groupClass = null;
        Object[] bean_s = null;

        phantomGroup = diagram.createXGroup(GROUP_PHANTOM_ID, null);
        phantomGroup.setName(xGroupTemplate.getName());
        try
        {
            phantomGroup.setClassName(xGroupTemplate.getClassName());
            groupClass = resolveClassName(phantomGroup);
        }
        catch(ClassNotFoundException e)
        {
            throw new XADException(e);
        }

        // we retrieve bean or beans satisfying FindBy elements, if any
        if(groupClass != null)
        {
            bean_s = resolveFindBys(xGroupTemplate.getFindBys(), groupClass, phantomGroup, request, session);
        }
        else
        {
            bean_s = new Object[]{null};
        }

        if(bean_s != null)
        {
            for(Object bean : bean_s)
            {
                phantomGroup.setBean(bean);

                // we check evaluated condition if bean has been found
                if(resolveCondition(xGroupTemplate.getCondition(), phantomGroup, request, session))
                {
                    id = resolveValues(xGroupTemplate.getId(), phantomGroup, request, session);
                    // we create the actual group using the unique id
                    if(diagram.isStrict() || !diagram.hasXItemWithIdentifier(id))
                    {
                        // we resolve Types first
                        XGroupType groupType = null;
                        // The type is chosen before the group is created because its text goes to
                        // createXGroup. That text is resolved against the phantom, since the new
                        // group does not exist yet.
                        if(xGroupTemplate.hasTypeReferences())
                        {
                            for(String groupTypeName : xGroupTemplate.getTypeReferenceNames())
                            {
                                if(resolveCondition(xGroupTemplate.getTypeReferenceCondition(groupTypeName), phantomGroup, request, session))
                                {
                                    groupType = diagram.getXGroupType(groupTypeName);
                                    break;
                                }
                            }
                        }

                        // we resolve text below
                        newXGroup = diagram.createXGroup(id, resolveValues(groupType != null && groupType.hasText() ? groupType.getText() : xGroupTemplate.getText(), phantomGroup, request, session));
                        // we copy bean and create model
                        newXGroup.setBean(bean);
                        newXGroup.setName(xGroupTemplate.getName());

                        // we resolve collapsed attribute
                        String collapsedStr = resolveValues(groupType != null && groupType.hasCollapsed() ? groupType.getCollapsed() : xGroupTemplate.getCollapsedReference(), newXGroup, request, session);
                        if(collapsedStr != null)
                        {
                            newXGroup.setCollapsed(Boolean.parseBoolean(collapsedStr));
                            newXGroup.setCollapsedReference(collapsedStr);
                        }

                        newXGroup.setBackgroundColor(resolveValues(groupType != null && groupType.hasBackgroundColor() ? groupType.getBackgroundColor() : xGroupTemplate.getBackgroundColor(), newXGroup, request, session));
                        newXGroup.setCollapsedColor(resolveValues(groupType != null && groupType.hasCollapsedBackgroundColor() ? groupType.getCollapsedBackgroundColor() : xGroupTemplate.getCollapsedColor(), newXGroup, request, session));
                        newXGroup.setImage(resolveValues(groupType != null && groupType.hasImage() ? groupType.getImage() : xGroupTemplate.getImage(), newXGroup, request, session));
                        newXGroup.setFrontImage(resolveValues(groupType != null && groupType.hasFrontImage() ? groupType.getFrontImage() : xGroupTemplate.getFrontImage(), newXGroup, request, session));
                        newXGroup.setTextColor(resolveValues(groupType != null && groupType.hasTextColor() ? groupType.getTextColor() : xGroupTemplate.getTextColor(), newXGroup, request, session));

                        // we resolve events
                        String onCollapse = resolveValues(xGroupTemplate.getOnCollapseEvent(), newXGroup, request, session);
                        if(onCollapse != null)
                        {
                            newXGroup.setOnCollapseEvent(onCollapse);
                        }
                        String onExpand = resolveValues(xGroupTemplate.getOnExpandEvent(), newXGroup, request, session);
                        if(onExpand != null)
                        {
                            newXGroup.setOnExpandEvent(onExpand);
                        }

                        // let's resolve all possible XNodes, new ids will be stored here
                        List xNodeIds = new ArrayList();
                        // Explicit node references and the ids of nested node templates are merged
                        // and resolved together below.
                        String[] xNodeReferences = xGroupTemplate.getXNodeReferences();

                        if(xNodeReferences != null)
                        {
                            xNodeIds.addAll(Arrays.asList(xNodeReferences));
                        }

                        // actual XNodes are stored here, if any
                        XNode[] actualXNodes = xGroupTemplate.getXNodes();
                        if(actualXNodes != null)
                        {
                            // we append their explicit ids to the list
                            for(XNode actualXNode : actualXNodes)
                            {
                                // Nested template ids are added unresolved, so an id containing
                                // "$" markers is resolved here against the group.
                                xNodeIds.add(actualXNode.getId());
                            }
                        }

                        // now references contains all xnode reference that must be resolved
                        Object value;
                        List ids = new ArrayList(xNodeIds.size());
                        for(String reference : (List<String>) xNodeIds)
                        {
                            // A reference with markers becomes a single id. A reference without
                            // markers goes through resolveValue, which can return an array. For
                            // example, "this.members" with getMembers() returning {"n1", null,
                            // "n2"} adds n1 and n2, while a plain "n1" stays "n1".
                            if(reference.indexOf(VARIABLE_MARKER) >= 0)
                            {
                                // this will resolve whole node reference using possible multiple arguments
                                ids.add(resolveValues(reference, newXGroup, request, session));
                            }
                            else
                            {
                                value = resolveValue(reference, newXGroup, request, session);
                                if(value != null)
                                {
                                    if(value instanceof Object[])
                                    {
                                        for(Object id_ : (Object[]) value)
                                        {
                                            if(id_ != null)
                                            {
                                                ids.add(id_.toString());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        ids.add(value.toString());
                                    }
                                }
                            }
                        }

                        for(String xNodeId : (List<String>) ids)
                        {
                            // Ids that match no node in the diagram are ignored.
                            XNode item = diagram.getXNode(xNodeId);
                            if(item != null)
                            {
                                newXGroup.addXNode(item);
                            }
                        }
                        // a group without nodes is discarded
                        if(!newXGroup.hasXNodes())
                        {
                            // Removing the empty group frees its id again for later items.
                            diagram.removeXGroup(newXGroup.getId());
                        }
                    }
                }
            }
        }
        diagram.removeXGroup(GROUP_PHANTOM_ID);
    }

    /**
     * Resolves XBackgroundImage from the main model
     *
     * @param diagram target model
     * @param bgImageTemplate template image
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @throws XModelException for any error coming from XML data model
     * @throws XADException for any error coming from XAD
     */
    private static void resolveBakgroundImage(XDiagram diagram, XBackgroundImage bgImageTemplate, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        XBackgroundImage phantomXBIImage, newXBIImage = null;
        String id;
        Class bgImageClass = null;
        Object[] bean_s = null;

        // Texts and images share one phantom id. Each method removes its phantom before returning,
        // and resolveDiagram runs texts and images one after the other, so the two phantoms never
        // coexist.
        phantomXBIImage = diagram.createXBackgroundImage(BGITEM_PHANTOM_ID, null);
        phantomXBIImage.setName(bgImageTemplate.getName());
        try
        {
            // we get class
            phantomXBIImage.setClassName(bgImageTemplate.getClassName());
            bgImageClass = resolveClassName(phantomXBIImage);
        }
        catch(ClassNotFoundException e)
        {
            throw new XADException(e);
        }

        // we retrieve bean or beans satisfying FindBy elements, if any
        if(bgImageClass != null)
        {
            bean_s = resolveFindBys(bgImageTemplate.getFindBys(), bgImageClass, phantomXBIImage, request, session);
        }
        else
        {
            bean_s = new Object[]{null};
        }

        if(bean_s != null)
        {
            for(Object bean : bean_s)
            {
                phantomXBIImage.setBean(bean);

                // we check evaluated condition if bean has been found
                if(resolveCondition(bgImageTemplate.getCondition(), phantomXBIImage, request, session))
                {
                    // The image itself is resolved against the phantom, because it is a
                    // constructor argument. Coordinates are resolved against the new item.
                    id = resolveValues(bgImageTemplate.getId(), phantomXBIImage, request, session);

                    // we create the actual bg image using the unique id
                    if(diagram.isStrict() || !diagram.hasXItemWithIdentifier(id))
                    {
                        // we resolve image below
                        newXBIImage = diagram.createXBackgroundImage(id, resolveValues(bgImageTemplate.getImage(), phantomXBIImage, request, session));
                        // we copy bean and create model
                        newXBIImage.setBean(bean);
                        newXBIImage.setName(bgImageTemplate.getName());

                        String xRefStr = resolveValues(bgImageTemplate.getXReference(), newXBIImage, request, session);
                        try
                        {
                            // A null coordinate keeps the default. A non-integer coordinate
                            // throws, naming the background item id. The same applies to
                            // background texts.
                            if(xRefStr != null)
                            {
                                newXBIImage.setX(Integer.parseInt(xRefStr));
                                newXBIImage.setXReference(xRefStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1815", "{0} is not a valid x coordinate for background image {1}"), xRefStr, id), e);
                        }
                        String yRefStr = resolveValues(bgImageTemplate.getYReference(), newXBIImage, request, session);
                        try
                        {
                            if(yRefStr != null)
                            {
                                newXBIImage.setY(Integer.parseInt(yRefStr));
                                newXBIImage.setYReference(yRefStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1816", "{0} is not a valid y coordinate for background image {1}"), yRefStr, id), e);
                        }
                    }
                }
            }
        }
        diagram.removeXBackgroundImage(BGITEM_PHANTOM_ID);
    }

    /**
     * Resolves XBackgroundText from the main model
     *
     * @param diagram target model
     * @param bgTextTemplate template text
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @throws XModelException for any error coming from XML data model
     * @throws XADException for any error coming from XAD
     */
    private static void resolveBakgroundText(XDiagram diagram, XBackgroundText bgTextTemplate, ServletRequest request, HttpSession session)
            throws XModelException, XADException
    {
        XBackgroundText phantomText, newXBIText = null;
        String id;
        Class bgTextClass = null;
        Object[] bean_s = null;

        phantomText = diagram.createXBackgroundText(BGITEM_PHANTOM_ID, null);
        phantomText.setName(bgTextTemplate.getName());
        try
        {
            // we get class
            phantomText.setClassName(bgTextTemplate.getClassName());
            bgTextClass = resolveClassName(phantomText);
        }
        catch(ClassNotFoundException e)
        {
            throw new XADException(e);
        }

        // we retrieve bean or beans satisfying FindBy elements, if any
        if(bgTextClass != null)
        {
            bean_s = resolveFindBys(bgTextTemplate.getFindBys(), bgTextClass, phantomText, request, session);
        }
        else
        {
            bean_s = new Object[]{null};
        }

        if(bean_s != null)
        {
            for(Object bean : bean_s)
            {
                phantomText.setBean(bean);

                // we check evaluated condition if bean has been found
                if(resolveCondition(bgTextTemplate.getCondition(), phantomText, request, session))
                {
                    // The text is resolved against the phantom, because it is a constructor
                    // argument. Color, font and coordinates are resolved against the new item.
                    id = resolveValues(bgTextTemplate.getId(), phantomText, request, session);
                    // we create the actual bg text using the unique id
                    if(diagram.isStrict() || !diagram.hasXItemWithIdentifier(id))
                    {
                        // we resolve text below
                        newXBIText = diagram.createXBackgroundText(id, resolveValues(bgTextTemplate.getText(), phantomText, request, session));
                        // we copy bean and create model
                        newXBIText.setBean(bean);
                        newXBIText.setName(bgTextTemplate.getName());

                        newXBIText.setColor(resolveValues(bgTextTemplate.getColor(), newXBIText, request, session));
                        newXBIText.setFont(resolveValues(bgTextTemplate.getFont(), newXBIText, request, session));

                        String xRefStr = resolveValues(bgTextTemplate.getXReference(), newXBIText, request, session);
                        try
                        {
                            if(xRefStr != null)
                            {
                                newXBIText.setX(Integer.parseInt(xRefStr));
                                newXBIText.setXReference(xRefStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1817", "{0} is not a valid x coordinate for background text {1}"), xRefStr, id), e);
                        }
                        String yRefStr = resolveValues(bgTextTemplate.getYReference(), newXBIText, request, session);
                        try
                        {
                            if(yRefStr != null)
                            {
                                newXBIText.setY(Integer.parseInt(yRefStr));
                                newXBIText.setYReference(yRefStr);
                            }
                        }
                        catch(NumberFormatException e)
                        {
                            throw new XADException(MessageFormat.format(MsgHandler.getString("1818", "{0} is not a valid y coordinate for background text {1}"), yRefStr, id), e);
                        }
                    }
                }
            }
        }
        diagram.removeXBackgroundText(BGITEM_PHANTOM_ID);
    }

    /**
     * Resolves class object associated to the class name held by the item
     *
     * @param item item holding class name
     * @return class obejct specified by the item class name or null if nothing specified
     * @throws ClassNotFoundException
     */
    private static Class<?> resolveClassName(XItem item)
            throws ClassNotFoundException
    {
        Class cliClass = null;
        if(item != null)
        {
            String cliName = item.getClassName();
            // The class is loaded through the class loader of the item's own class, so bean
            // classes must be visible to that loader. A null class name returns null, and callers
            // then build exactly one item with a null bean instead of calling finders.
            if(cliName != null)
            {
                // we load class using the class loader of the item
                cliClass = ((Object) item).getClass().getClassLoader().loadClass(cliName);
            }
        }
        return cliClass;
    }

    /**
     * Evaluates each of the received <code>FindBy</code> elements in order, until one of them returns something not null.
     * At that moment that beans is returned.
     *
     * @param findBys list of FindBy objects with instructions to find corresponding beans
     * @param clazz class of inventory bean we are looking for, if it not defined no beans will be found
     * @param item save XItem instance to get diagram and name for exception messages
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @return array of beans of given class found using 'findBy' conditions
     * @throws XADException for any error coming from XAD
     */
    private static Object[] resolveFindBys(XFindBy[] findBys, Class<?> clazz, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // FindBys are tried in declaration order, and the first non-null result wins. An empty
        // array is non-null, so it stops the search and the caller creates no items. A FindBy
        // whose condition fails returns null and the next one is tried. The method returns null
        // when the item, the FindBy list or the class is missing, or when every FindBy returned
        // null.
        Object[] bean_s = null;
        if(item != null && findBys != null && clazz != null)
        {
            for(XFindBy findBy : findBys)
            {
                // we resolve each findBy declaration
                bean_s = resolveFindBy(findBy, clazz, item, request, session);
                // once we get bean not null we get out of loop
                if(bean_s != null)
                {
                    break;
                }
            }

        }
        return bean_s;
    }

    /**
     * Invokes the finder method described by received <code>XFindBy</code>
     *
     * @param findBy <code>findBy</code> object holding method information
     * @param clazz target class where collection method comes from
     * @param item save XItem instance to get diagram and name for exception messages
     * @param request request arguments to resolve defined this values in defined
     * @param session session context arguments to define this values
     * @return array of beans of given class found using 'findBy' conditions
     * @throws XADException for any error coming from XAD
     */
    private static Object[] resolveFindBy(XFindBy findBy, Class<?> clazz, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // The finder must be a public static method whose first parameter is java.sql.Connection,
        // followed by one parameter per key in declaration order, each of that key's class. For
        // keys of class String and Integer, the method looked up is name(Connection, String,
        // Integer).
        Object[] bean_s = null;
        Method method = null;
        List<Class> paramTypes;
        List arguments;
        XFindByKey[] keys;
        Connection connection = null;

        if(findBy != null && clazz != null)
        {
            // we first check condition statements
            if(resolveCondition(findBy.getCondition(), item, request, session))
            {
                // we resolved the method
                keys = findBy.getKeys();
                paramTypes = new ArrayList<Class>(keys == null ? 1 : keys.length + 1);
                // first argument is always java.sql.Connection type
                paramTypes.add(Connection.class);
                if(keys != null)
                {
                    for(XFindByKey key : keys)
                    {
                        paramTypes.add(key.getKeyClass());
                    }
                }

                try
                {
                    // we get method it will be used
                    method = clazz.getMethod(findBy.getMethod(), paramTypes.toArray(new Class[0]));
                }
                catch(SecurityException e)
                {
                    if(debug){
                    	e.printStackTrace();
                    }
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1819", "Security exception invoking method {0} in class {1}"), getMethodAS(findBy), clazz.getName()), e);
                }
                catch(NoSuchMethodException e)
                {
                    if(debug){
                    	e.printStackTrace();
                    }
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1820", "No such method {0} in class {1}"), getMethodAS(findBy), clazz.getName()), e);
                }
                try
                {
                    // we prepare arguments
                    arguments = new ArrayList(keys == null ? 1 : keys.length + 1);
                    // 1st argument is the connection to the datasource
                    String dsName = getDatasourceName(item);
                    // A new connection is taken for every finder call and closed in the finally
                    // block below, so the returned beans must not need it after this method
                    // returns.
                    connection = getConnection(dsName);
                    arguments.add(connection);
                    if(keys != null)
                    {
                        // we resolve key in reference to given item
                        for(XFindByKey key : keys)
                        {
                            // Key values come from resolveValue. A literal key passes its own
                            // text, and a bean property may pass an Object[]. A value that does
                            // not fit the declared key class makes invoke throw
                            // IllegalArgumentException, which is reported with message 1821.
                            arguments.add(resolveValue(key.getKey(), item, request, session));
                        }
                    }

                    // the finder is a static method
                    Object result = method.invoke(null, arguments.toArray(new Object[0]));
                    // An array of any reference type, such as a bean array, counts as Object[] and
                    // is used as is. Any other single object is wrapped in a one-element array. A
                    // null result leaves bean_s null, so resolveFindBys moves on to the next
                    // FindBy.
                    if(result != null)
                    {
                        // a single result is wrapped in an array
                        bean_s = result instanceof Object[] ? (Object[]) result : new Object[]{result};
                    }
                }
                catch(IllegalArgumentException e)
                {
                    if(debug){
                    	e.printStackTrace();
                    }
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1821", "Illegal argument exception invoking method {0} in class {1}"), getMethodAS(findBy), clazz.getName()), e);
                }
                catch(IllegalAccessException e)
                {
                    if(debug){
                    	e.printStackTrace();
                    }
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1822", "Illegal access exception invoking method {0} in class {1}"), getMethodAS(findBy), clazz.getName()), e);
                }
                catch(InvocationTargetException e)
                {
                    if(debug){
                    	e.printStackTrace();
                    }
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1823", "Cannot invoke the method {0} in class {1}"), getMethodAS(findBy), clazz.getName()), e);
                }
                finally
                {
                    // Errors while closing are only printed in debug mode, so they never hide the
                    // result or the exception of the invocation.
                    if(connection != null)
                    {
                        try
                        {
                            connection.close();
                        }
                        catch(SQLException e){
                        	if(debug){
                        		e.printStackTrace();
                        	}
                        }
                    }
                }
            }
        }
        // The limit is read from the session without a null check, so a session is required
        // whenever a finder returned something. "diagram_max_elements" must hold a String, and a
        // value that does not parse falls back to DEFAULT_MAXIMUM_RESULTS. Example: with the limit
        // "50", 51 beans throw message 1824 and 50 beans pass.
        if(bean_s != null)
        {
            // we check return number against the session limit or the default one
            String maxElementsStr = (String) session.getAttribute("diagram_max_elements");
            int maxResults;
            try
            {
                maxResults = maxElementsStr == null ? Integer.valueOf(DEFAULT_MAXIMUM_RESULTS) : Integer.valueOf(maxElementsStr);
            }
            catch(NumberFormatException e)
            {
                maxResults = DEFAULT_MAXIMUM_RESULTS;
            }
            if(bean_s.length > maxResults)
            {
                throw new XADException(MessageFormat.format(MsgHandler.getString("1824", "Method {0} returned {1} results and the maximum allowed is {2}"), getMethodAS(findBy), bean_s.length, maxResults));
            }
        }
        return bean_s;
    }

    /**
     * Returns a readable method signature for given <code>XFindBy</code>
     *
     * @param findBy XFindBy instance to get method signature from
     * @return method signature
     */
    private static String getMethodAS(XFindBy findBy)
    {
        // Example: for method "find" with keys of class String and Integer this gives
        // "find(java.sql.Connection, java.lang.String, java.lang.Integer)". The text is used only
        // in error messages.
        String mas = null;
        if(findBy != null)
        {
            mas = findBy.getMethod() + "(" + Connection.class.getName();
            XFindByKey[] keys = findBy.getKeys();
            if(keys != null)
            {
                for(XFindByKey key : keys)
                {
                    mas += ", " + key.getKeyClass().getName();
                }
            }
            mas += ")";
        }
        return mas;
    }

    /**
     * Evaluates condition to resolve.
     *
     * @param condition  condition
     * @param item Current XItem.
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return true if condition is met
     * @throws XADException if the role cannot be checked
     */
    protected static boolean resolveCondition(XCondition condition, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // A null condition is true. When a role is set, it is checked first and the expression is
        // evaluated only if the role passes. The role check is skipped, leaving true, when there
        // is no session or the session has no "mwfm_session" attribute. An expression that throws
        // while evaluating counts as false, and its stack trace is printed whatever the debug flag
        // says.
        boolean result = true;
        boolean roleChecked = false;
        if (condition != null){
            try{
                String role = condition.getRole();
                if (role != null && !role.isEmpty()){
                    roleChecked = true;
                    // The role is resolved like any key, so a literal role name comes back
                    // unchanged and a "variable." or bean reference supplies it dynamically.
                    Object roleValue = resolveValue(role, item, request, session);
                    // we resolve role calling session MWFM
                    if(session != null){
                        WFManager mwfm = (WFManager)session.getAttribute("mwfm_session");

                        if(mwfm != null){
                            result = mwfm.isInRole(roleValue.toString());
                        }

                    }
                }
                // A failed role check leaves result false and skips the expression. Otherwise the
                // expression decides alone.
                if (roleChecked == false || result){
                    // we replace properties and strings inside "@@" with the corresponding values
                    String conditionString = resolveConditionValues(condition.getCondition(), item, request, session);
                    try
                    {
                        // An expression that is blank after resolution leaves the result from the
                        // role check, or true when there was no role.
                        if(conditionString != null && !conditionString.trim().isEmpty()){
                            result = (new EvalHelper(conditionString, (EvalContext)null)).eval();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        result = false;
                    }
                }

            }catch (RemoteException re)
            {
                throw new XADException(MessageFormat.format(MsgHandler.getString("1189","Error evaluating Conditions: {0}"),re.getMessage()),re);
            }
        }
        return result;
    }

    /**
     * Replaces in a condition the properties and the constants with their values, this values are extracted from Java Beans.
     *
     * @param condition condition
     * @param item Current XItem.
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return condition with the values instead of properties.
     * @throws XADException if the condition values cannot be resolved.
     */
    private static String resolveConditionValues(String condition, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // There are two passes. The first rewrites each part enclosed in '@' markers. The second
        // tokenizes the result and replaces word tokens with quoted values. The returned text is
        // built only from the second pass, so a null condition returns an empty string, which
        // resolveCondition treats as no expression.
        StringBuffer conditionResolved = new StringBuffer();
        String aux = null;
        boolean constant = false;

        String result = condition;
        Object value = null;
        StringBuffer tempResult = new StringBuffer();
        String token;

        if(condition != null)
        {
            try
            {
                // First of all we replace items enclosed by select markers.
                if(condition.indexOf("@") > -1)
                {
                    // Delimiters are returned as tokens, so each '@' flips the constant flag. For
                    // example, "x == @a b@" gives "x == ", "@", "a b", "@", and the output is "x
                    // == constant:@a b@". An unpaired '@' leaves everything after it inside a
                    // marked part.
                    StringTokenizer stTokens = new StringTokenizer(condition, "@", true);

                    while(stTokens.hasMoreElements())
                    {
                        aux = stTokens.nextToken();

                        if("@".equals(aux))
                        {
                            constant = !constant;
                        }
                        else
                        {
                            if(constant)
                            {
                                // resolveValue returns keys starting with the select marker
                                // unchanged, so the marked text is not resolved here. It is only
                                // trimmed, wrapped in markers again and prefixed with CONSTANT.
                                conditionResolved.append(CONSTANT + resolveValue(SELECT_MARKER + aux.trim() + SELECT_MARKER, item, request, session));
                            }
                            else
                            {
                                conditionResolved.append(aux);
                            }
                            aux = null;
                        }
                    }
                    result = conditionResolved.toString();
                }

                // Now we replace properties and other.
                Tokenizer tk = new Tokenizer(result);
                while(tk.hasMoreTokens())
                {
                    Token t = tk.nextToken();
                    // we see if there is a property (type 2 is a word token)
                    if(t.type == 2)
                    {
                        value = null;
                        try
                        {
                            // Words that name nothing come back as their own text and are quoted
                            // like resolved values. For example, this.status with getStatus()
                            // returning "UP" becomes "UP" in quotes, while a plain word foo
                            // becomes "foo" in quotes.
                            value = resolveValue(t.value.trim(), item, request, session);
                        }
                        catch(Exception e)
                        {
                            // we do nothing.
                        }

                        // A null here comes from a getter that returned null or from a resolution
                        // error swallowed above. In both cases the word is replaced by the bare
                        // CONSTANT prefix.
                        if(value != null)
                        {
                            token = "\"" + value + "\"";
                        }
                        else
                        {
                            token = CONSTANT;
                        }
                    }
                    else
                    {
                        // Every non-word token is rewritten from its subtype and padded with
                        // single spaces, so the original spacing of the expression is not
                        // preserved.
                        token = " " + t._toSubtype(t.subtype) + " ";
                    }
                    tempResult.append(token);
                }
            }
            catch(Exception e)
            {
                throw new XADException(MessageFormat.format(MsgHandler.getString("1825", "Error resolving condition values: {0}. Condition: {1}"), e.getMessage(), condition), e);
            }
        }
        result = tempResult.toString();
        return result;
    }


    /**
     * Resolves declared operation types
     *
     * @param operationTypes operation type template list
     * @param diagram Current diagram
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved operation types
     * @throws XADException for any error coming from XAD
     */
    private static XOperationType[] resolveOperationTypes(XOperationType[] operationTypes, XDiagram diagram, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Operation types are filtered by the user's database permissions only when all of these
        // hold: the diagram has a database key, the session has a user, that user is not a super
        // user, and authentication is on. In every other case all declared types pass.
        List types = null;
        Connection connection = null;
        String databaseKey;

        if(operationTypes != null)
        {
            types = new ArrayList();
            try
            {
                // we get database key to search ids in database
                databaseKey = diagram == null ? null : diagram.getDatabaseKey();
                String user = null;
                boolean superUser = false;
                boolean needsAuthentication = false;
                if(session != null){
                    user = (String)session.getAttribute("user");
                    // Missing session flags count as false. Present ones must be Boolean objects.
                    superUser = session.getAttribute("super_user") == null? false:(Boolean)session.getAttribute("super_user");
                    needsAuthentication = session.getAttribute("mwfm_use_auth") == null? false:(Boolean)session.getAttribute("mwfm_use_auth");
                }

                //If authentication is off no filter should be applied as Operations wont get any "user" or "super_user" attributes and no "user" always means forbidden when filtering.
                if(databaseKey != null && user != null && !superUser && needsAuthentication){
                    // The system connection is closed in the finally block below, whether or not
                    // the lookup succeeds.
                    connection = DBUtils.getSystemDBConnection(false);
                    // we extract operations for user
                	DiagramOperation[] diagramOperation = DiagramOperation.findByUser(connection, user, databaseKey);
                    if(diagramOperation != null)
                    {
                        String diagramOperationTypeName;
                        // The result follows the order of the database rows. A row name with no
                        // declared type is ignored, and each row matches the first declared type
                        // with that name.
                        for(DiagramOperation operation : diagramOperation)
                        {
                            diagramOperationTypeName = operation.getName();
                            for(XOperationType operationType : operationTypes)
                            {
                                if(diagramOperationTypeName.equals(operationType.getName()))
                                {
                                    types.add(operationType);
                                    break;
                                }
                            }
                        }
                    }
                 }
                else
                {
                    types.addAll(Arrays.asList(operationTypes));
                }
            }
            catch(WFConnectivityException e)
            {
                throw new XADException(e);
            }
            catch(SQLException e)
            {
                throw new XADException(e);
            }
            finally
            {
                try
                {
                    if(connection != null)
                    {
                        connection.close();
                    }
                }
                catch(SQLException e)
                {
                    if(debug){
                    	e.printStackTrace();
                    }
                }
            }
        }
        // An empty result becomes null, which resolveDiagram treats as no operation types.
        return types != null && !types.isEmpty() ? (XOperationType[]) types.toArray(new XOperationType[0]) : null;
    }

    /**
     * Resolves operation elements from a defined list.
     * Attribute values can be defined using attribute markers in attribute values
     *
     * @param operations operation list to be resolved
     * @param item target XItem operations will be attached to
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved operations
     * @throws XADException for any error coming from XAD
     */
    private static XOperation[] resolveOperations(XOperation[] operations, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Operations whose type is not allowed or whose condition fails are dropped. The method
        // returns null when none remain.
        List opers = null;
        if(operations != null)
        {
            opers = new ArrayList(operations.length);
            XOperation op;
            for(XOperation operation : operations)
            {
                op = resolveOperation(operation, item, request, session);
                if(op != null)
                {
                    opers.add(op);
                }
            }
        }
        return opers != null && !opers.isEmpty() ? (XOperation[]) opers.toArray(new XOperation[0]) : null;
    }

    /**
     * Resolves values for an operation
     *
     * @param operation operation template to be resolved
     * @param item target XItem operations will be attached to
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved operation
     * @throws XADException for any error coming from XAD
     */
    private static XOperation resolveOperation(XOperation operation, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        XOperation op = null;
        if(operation != null)
        {
            XDiagram diagram = item.getXDiagram();
            String type = operation.getType();
            // An untyped operation is always accepted. A typed one depends on the types already
            // registered in the diagram.
            if(type == null ? true : diagram.isOperationTypeAllowed(type))
            {
                // we resolve statements
                if(resolveCondition(operation.getCondition(), item, request, session))
                {
                    String name = resolveValues(operation.getName(), item, request, session);
                    String action = resolveValues(operation.getAction(), item, request, session);
                    // The condition is not copied, because it was evaluated here. The type is kept
                    // unresolved.
                    op = new XOperation(name, action, operation.getType(), null, item);
                }
            }
        }
        return op;
    }

    /**
     * Resolves declared dock operations
     *
     * @param operations operation type template list
     * @param item Current XItem.
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved operations
     * @throws XADException for any error coming from XAD
     */
    private static XDockOperation[] resolveDockOperations(XDockOperation[] operations, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        List opers = null;
        if(operations != null)
        {
            opers = new ArrayList(operations.length);
            XDockOperation op;
            for(XDockOperation operation : operations)
            {
                op = resolveDockOperation(operation, item, request, session);
                if(op != null)
                {
                    opers.add(op);
                }
            }
        }
        return opers != null && !opers.isEmpty() ? (XDockOperation[]) opers.toArray(new XDockOperation[0]) : null;
    }

    /**
     * Resolves values for a dock operation
     *
     * @param operation operation template to be resolved
     * @param item target XItem operations will be attached to
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved operation
     * @throws XADException for any error coming from XAD
     */
    private static XDockOperation resolveDockOperation(XDockOperation operation, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Unlike regular operations, dock operations pass no operation-type filter. Only their
        // condition decides.
        XDockOperation op = null;
        if(operation != null)
        {
            // we resolve statements
            if(resolveCondition(operation.getCondition(), item, request, session))
            {
                String image = resolveValues(operation.getImage(), item, request, session);
                String action = resolveValues(operation.getAction(), item, request, session);
                String alt = resolveValues(operation.getAlt(), item, request, session);
                // Image, action and alt are resolved. Type, toggle flags and the null condition
                // are passed as they are.
                op = new XDockOperation(image, action, alt, operation.isToggle(), operation.isToggled(), operation.getType(), null, item);
            }
        }
        return op;
    }

    /**
     * Resolves list of attributes holding values in inventory
     *
     * @param attributes template attribute list
     * @param item Current XItem.
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved Attribute array
     * @throws XADException for any error coming from XAD
     */
    private static XAttribute[] resolveAttributes(XAttribute[] attributes, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Attributes resolving to null are dropped, and an empty result is returned as null.
        List atts = null;
        if(attributes != null)
        {
            atts = new ArrayList(attributes.length);
            XAttribute att;
            for(XAttribute attribute : attributes)
            {
                att = resolveAttribute(attribute, item, request, session);
                if(att != null)
                {
                    atts.add(att);
                }
            }
        }
        return atts != null && !atts.isEmpty() ? (XAttribute[]) atts.toArray(new XAttribute[0]) : null;
    }

    /**
     * Resolves values for an attributes
     *
     * @param attribute attribute template to be resolved
     * @param item Current XItem.
     * @param request request where to find variable values following this syntax variable.request.attribute:<name>
     * @param session session where to find variable values following this syntax variable.session:<name>
     * @return resolved attribute
     * @throws XADException for any error coming from XAD
     */
    private static XAttribute resolveAttribute(XAttribute attribute, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        XAttribute result = null;
        if(attribute != null)
        {
            String key = resolveValues(attribute.getName(), item, request, session);
            // The template value must be non-null. Its toString text is resolved as a string with
            // markers.
            String value = resolveValues(attribute.getValue().toString(), item, request, session);
            result = new XAttribute(key, value);
        }
        return result;
    }

    /**
     * Resolves expresion replacing variable markets coming form properties and constants.
     * For example all Strings enclosed between $ will be replaced by their real values.
     * All XBean names followed by the property(getPropertyName) name will be replace to the corresponding property value
     *
     * @param str string to be resolved. It may contains variable markers
     * @param item where to look for values
     * @param request http request where to find request values following this syntax variable.request.attribute:<name>
     * @param session http session where to find session values following this syntax variable.session:<name>
     * @return resolved String
     * @throws XADException for any error coming from XAD
     */
    private static String resolveValues(String str, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Each call handles only the first pair of markers and recurses on the rest of the string.
        // The substituted value is not scanned again, so a value that contains "$" is kept as is.
        // Example: with this.name returning "R1", "node_$this.name$_x" becomes "node_" + "R1" +
        // "_x" = "node_R1_x". A key that cannot be resolved falls back to its own text, so "$abc$"
        // becomes "abc". Recursion depth equals the number of marker pairs.
        String result = str;
        Object value = null;

        if(result != null)
        {
            int ini = result.indexOf(VARIABLE_MARKER);
            int end = -1;
            if(ini >= 0)
            {
                // if a key marker is found we check the existence of the 2nd one
                String preffix = result.substring(0, ini);
                String another = result.substring(ini + 1, result.length());
                end = another.indexOf(VARIABLE_MARKER);
                if(end < 0)
                {
                    // Any odd number of markers ends here. For "a$b$c$d" the first pair is
                    // replaced, the recursive call on "c$d" finds no closing marker, and the whole
                    // call fails.
                    throw new XADException(MessageFormat.format(MsgHandler.getString("1826", "Key {0} has a wrong definition"), result));
                }

                // we get key by stripping variable markers
                String key = another.substring(0, end);
                // A null value is inserted as an empty string. An Object[] value is inserted with
                // the default array toString text, not its elements.
                String postfix = another.substring(end + 1);
                // we invoke single key value resolve method
                value = resolveValue(key, item, request, session);
                // we concatenate all values, the rest is resolved recursively
                result = preffix + (value == null ? "" : value.toString()) + resolveValues(postfix, item, request, session);
            }
        }
        return result;
    }

    /**
     * Resolves a reference to a String
     * This reference could be a constant, a part of an XBean, a session or request context value
     *
     * @param key reference to be resolved
     * @param item where to look for values
     * @param request http request where to find request values following this syntax variable.request.attribute:<name>
     * @param session http session where to find session values following this syntax variable.session:<name>
     * @return resolved String reference
     * @throws XADException for any error coming from XAD
     */
    protected static Object resolveValue(String key, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Resolution order: a key starting with the select marker comes back unchanged. A
        // "constant:" key loses its prefix. A "variable." key goes to resolveVariableValue. A key
        // containing a dot reads a bean property. Any other key is returned as given. When nothing
        // is found the key itself is returned, so "variable.session:user" with no such session
        // attribute yields the literal text "variable.session:user", not null. The only null
        // result for a non-null key is a bean getter that returned null.
        Object value = null;
        String prop;
        Object result = null;
        Class itemClass;
        Method method = null;
        String methodName = null, methodName2 = null, methodName3 = null;

        // The key could be a constant, a variable or a property of a bean
        if(key != null && !key.startsWith(SELECT_MARKER))
        {
            // The prefix is stripped and the rest is taken literally, so "constant:a.b" yields
            // "a.b" without any bean lookup.
            if(key.startsWith(CONSTANT))
            {
                // if the key is a constant value then we strip constant prefix and leave the rest as value
                value = key.substring(CONSTANT.length());
            }
            else if(key.startsWith(VARIABLE))
            {
                // A null from here is replaced by the key itself when this method returns.
                value = resolveVariableValue(key, item, request, session);
            }
            else if(key.indexOf('.') >= 0)
            {
                // we check that key has a prefix
                // we take first part to explore the whole information
                String obj = key.substring(0, key.indexOf('.'));
                // we extract the rest
                prop = key.substring(key.indexOf('.') + 1);
                // obj is the text before the first dot and prop is everything after it, so
                // "this.a.b" asks for one property named "a.b". Nested paths are not walked.
                // Without an item no bean is reachable, and the key is returned unchanged.
                if(item != null && obj != null)
                {
                    // only if it's us we get our own bean
                    // by the way we can refer to this object, it means current XItem
                    if(obj.equals(THIS) || obj.equals(item.getName()))
                    {
                        // The item's own bean is used for "this" or the item name, even when it is
                        // null. A null bean here lets the diagram-name check below run.
                        result = item.getBean();
                    }
                    else if(item instanceof XPort)
                    {
                        // to refer to parent node it should be done like this
                        // <PARENT_NODE_NAME>.<property>
                        XNode node = ((XPort) item).getXNode();
                        if(node != null)
                        {
                            if(obj.equals(node.getName()))
                            {
                                // A port reaches its parent node's bean by the node's name, e.g.
                                // "ROUTER.name" when the node template is named ROUTER.
                                result = node.getBean();
                            }
                        }
                    }
                    // otherwise the diagram bean is used if the diagram name matches
                    if(result == null)
                    {
                        // When no bean matched, the diagram name is tried. A name matching nothing
                        // leaves result null, and the key is returned as text.
                        XDiagram diagram = item.getXDiagram();
                        if(diagram != null && obj.equals(diagram.getName()))
                        {
                            result = diagram.getBean();
                        }
                    }
                }

                if(result != null)
                {
                    // we get reference to implicit object class
                	itemClass = result.getClass();
                    // default behavior here is to look for a getter, then a isXXX and finally a getExtendedAttribute method
                    methodName = "get" + prop.substring(0, 1).toUpperCase() + prop.substring(1);

                    // For prop "status" the lookup tries getStatus(), then isStatus(), then
                    // getExtendedAttribute(String) called with "status". Only public methods are
                    // found.
                    try
                    {
                        try
                        {
                            // we look first
                            method = itemClass.getMethod(methodName, (Class[]) null);
                        }
                        catch(NoSuchMethodException e)
                        {
                            // this is a boolean values starting with is
                            methodName2 = "is" + prop.substring(0, 1).toUpperCase() + prop.substring(1);
                            try
                            {
                                // then if not found we look for alternative name
                                method = itemClass.getMethod(methodName2, (Class[]) null);
                            }
                            catch(NoSuchMethodException e1)
                            {
                                // The extended-attribute getter is the last resort. If the bean
                                // lacks it too, the error lists all three method names.
                                methodName3 = "getExtendedAttribute";
                                method = itemClass.getMethod(methodName3, String.class);
                            }
                        }
                    }
                    catch(SecurityException e)
                    {
                        if(debug){
                        	e.printStackTrace();
                        }
                        throw new XADException(MessageFormat.format(MsgHandler.getString("1819", "Security exception invoking method {0} in class {1}"), methodName3 != null ? methodName3 + "(\"" + prop + "\")" : methodName2 == null ? methodName + "()" : methodName2 + "()", itemClass.getName()), e);
                    }
                    catch(NoSuchMethodException e)
                    {
                        if(debug){
                        	e.printStackTrace();
                        }
                        throw new XADException(methodName3 != null ? MessageFormat.format("Methods {0}, {1} and {2} not found in class {3}", methodName + "()", methodName2 + "()", methodName3 + "(\"" + prop + "\")", itemClass.getName())
                                : methodName2 == null ?
                                MessageFormat.format(MsgHandler.getString("1827", "Method {0} not found in class {1}"), methodName + "()", itemClass.getName()) :
                                MessageFormat.format(MsgHandler.getString("1828", "Methods {0} and {1} not found in class {2}"), methodName + "()", methodName2 + "()", itemClass.getName()), e);
                    }

                    // A non-null methodName3 means the fallback was chosen, and prop is passed as
                    // its only argument.
                    try
                    {
                        // once key is found we invoked associated method to recover the value
                        result = methodName3 == null ? method.invoke(result, (Object[]) null) : method.invoke(result, prop);
                    }
                    catch(IllegalArgumentException e)
                    {
                        if(debug){
                        	e.printStackTrace();
                        }
                        throw new XADException(MessageFormat.format(MsgHandler.getString("1821", "Illegal argument exception invoking method {0} in class {1}"), methodName3 != null ? methodName3 + "(\"" + prop + "\")" : methodName2 == null ? methodName + "()" : methodName2 + "()", itemClass.getName()), e);
                    }
                    catch(IllegalAccessException e)
                    {
                        if(debug){
                        	e.printStackTrace();
                        }
                        throw new XADException(MessageFormat.format(MsgHandler.getString("1822", "Illegal access exception invoking method {0} in class {1}"), methodName3 != null ? methodName3 + "(\"" + prop + "\")" : methodName2 == null ? methodName + "()" : methodName2 + "()", itemClass.getName()), e);
                    }
                    catch(InvocationTargetException e)
                    {
                        if(debug){
                        	e.printStackTrace();
                        }
                        throw new XADException(MessageFormat.format(MsgHandler.getString("1823", "Cannot invoke the method {0} in class {1}"), methodName3 != null ? methodName3 + "(\"" + prop + "\")" : methodName2 == null ? methodName + "()" : methodName2 + "()", itemClass.getName()), e);
                    }
                    // This is the one path where a non-null key gives null. resolveValues then
                    // inserts an empty string, and resolveConditionValues inserts the bare
                    // CONSTANT prefix.
                    if(result == null)
                    {
                        // a null property value resolves to null
                        return null;
                    }
                    // to convert to String some objects are a bit convoluted
                    if(result instanceof Date)
                    {
                        // a default format is applied to date strings
                        SimpleDateFormat df = new SimpleDateFormat();
                        // The no-argument SimpleDateFormat uses the JVM's default pattern and
                        // locale, so the text of a date depends on the server settings.
                        value = df.format((Date) result);
                    }
                    else if(result instanceof Object[])
                    {
                        // arrays are returned without extra conversions
                        value = result;
                    }
                    else
                    {
                        // Any other result becomes its toString text. Arrays skip this so
                        // resolveGroups can expand them into several node ids and finder keys can
                        // receive them as they are.
                        value = "" + result;
                    }
                }
            }
        }
        // if nothing is recovered the value is the key itself
        return value == null ? key : value;
    }

    /**
     * Resolves variable associated key using request and session attributes as posible sources for values
     *
     * @param key  key to get the values. This key must have the mask: variable.session:KEY, variable.request.attribute:KEY or variable.request.parameter:KEY
     * @param item where to look for values
     * @param request http request where to find request values following this syntax variable.request.attribute:<name>
     * @param session http session where to find session values following this syntax variable.session:<name>
     * @return resolved value
     * @throws XADException for any error coming from XAD
     */
    private static String resolveVariableValue(String key, XItem item, ServletRequest request, HttpSession session)
            throws XADException
    {
        // Accepted forms: "variable.constant:X" gives X, "variable.session:X" gives the session
        // attribute X, "variable.request.attribute:X" gives the request attribute X,
        // "variable.request.parameter:X" gives the request parameter X, and "variable.NAME" gives
        // the diagram variable NAME. Missing sources give null.
        String value = null;
        String fullKey = key;
        // we resolvevariables that don came form diagram or XItem knowledge
        if(key != null && !key.trim().isEmpty() && key.startsWith(VARIABLE))
        {
            // we remove variable prefix from key
            key = key.substring(VARIABLE.length());

            if(key.startsWith(CONSTANT))
            {
                // if the key is a constant value then we strip constant prefix and leave the rest as value
                value = key.substring(CONSTANT.length());
            }
            else if(key.startsWith(SESSION))
            {
                key = key.substring(SESSION.length());
                // Without a session, or when the attribute is absent, the result is null.
                // Otherwise it is the attribute's toString text.
                Object obj = session == null ? null : session.getAttribute(key);
                value = obj == null ? null : obj.toString();
            }
            else if(key.startsWith(REQUEST))
            {
                // we strip prefixes and let rest as key
                key = key.substring(REQUEST.length());
                Object obj;
                if(key.startsWith(REQUEST_ATTRIBUTE))
                {
                    key = key.substring(REQUEST_ATTRIBUTE.length());
                    obj = request == null ? null : request.getAttribute(key);
                    value = obj == null ? null : obj.toString();
                }
                else if(key.startsWith(REQUEST_PARAMETER))
                {
                    // we remove received prefix from key and set that value
                    key = key.substring(REQUEST_PARAMETER.length());
                    // A real request parameter takes precedence. The embedded-diagram parameter
                    // map is consulted only when the request has no parameter with that name.
                    value = request == null ? null : request.getParameter(key);

                    if(value == null && request != null){
                    	//It may be an embedded diagram; in that case externally defined parameters are stored by an attribute on the request
                    	Map embed_showDocParams = (Map)request.getAttribute(EMBEDDED_PARAMETERS_ATT);
                    	if(embed_showDocParams != null){
                    		//It's coming from embedded diagram and we have to look for the parameter there
                    		value = (String)embed_showDocParams.get(key);
                    	}
                    }
                }
                else
                {
                    // Any other word after "variable.request." is rejected, e.g.
                    // "variable.request.header:x".
                    throw new XADException(MessageFormat.format("Invalid syntax {0}", fullKey));
                }
            }
            else
            {
                //Could be a variable from this layer
                if(item != null)
                {
                    // The stored variable value goes through this method again, so it must itself
                    // use the "variable." syntax. A definition "variable.constant:abc" yields
                    // "abc", while a bare "abc" yields null, and resolveValue then returns the
                    // original key. Each link in a chain of variables adds one level of recursion,
                    // so chains must not form a cycle. With no item, as for embedded diagram
                    // references, layer variables always give null.
                    XDiagram diagram = item.getXDiagram();
                    //If it contains the key we resolve it and return it's value (this could be recursive inside)
                    if(diagram.containsVariable(key))
                    	value = (String)resolveVariableValue(diagram.getVariable(key), item, request, session);
                    else
                    	value = null;
                }
            }
        }
        return value;
    }


    /**
     * Hook to validate the XML declaration before starting its resolution; no checks are performed
     *
     * @param diagram XDiagram declaration to be validated before starting its resolution
     * @throws XADException if any error occurs
     */
    private static void validate(XDiagram diagram)
            throws XADException
    {
    }

    /**
     * Retrieves datasource name set for given xItem
     *
     * @param item item to find datasource
     * @return resolved datasource name for given item
     */
    private static String getDatasourceName(XItem item)
    {
        // With no item, no diagram, or no datasource name on the diagram, DEFAULT_DSNAME is used.
        String name = null;
        // it's checked if defined in diagram
        XDiagram diagram = (item == null ? null : item.getXDiagram());
        // if not, a default one is assigned
        name = diagram == null ? DEFAULT_DSNAME : (diagram.getDatasourceName() == null ? DEFAULT_DSNAME : diagram.getDatasourceName());
        return name;
    }

    /**
     * Retrieves connection to specifeid datasource
     *
     * @param dsName datasource name to connect to
     * @return gets db connection to calling the method
     * @throws XADException if connection cannot be retrieved
     */
    private static Connection getConnection(String dsName)
            throws XADException
    {
        // The caller owns the returned connection and must close it. Example: name "inventoryDB"
        // is looked up as "java:/hpsa/jdbc/inventoryDB".
        Connection connection = null;
        DataSource datasource = null;
        try
        {
            // we obtain datasource and connection to communicate DB
            InitialContext initialContext = new InitialContext();
            datasource = (DataSource) initialContext.lookup(JNDI_JDBC_PREFIX_NAME + dsName);
            // A lookup that yields null is turned into message 1829 instead of failing later on a
            // null datasource.
            if(datasource == null)
            {
                throw new XADException(MessageFormat.format(MsgHandler.getString("1829", "Datasource {0} cannot be found"), dsName));
            }
            connection = datasource.getConnection();
        }
        catch(NamingException e)
        {
            throw new XADException(MessageFormat.format(MsgHandler.getString("1830", "Naming exception looking for the datasource {0}"), dsName), e);
        }
        catch(SQLException e)
        {
            if(debug){
            	e.printStackTrace();
            }
            throw new XADException(MessageFormat.format(MsgHandler.getString("1831", "Unable to get a connection from the datasource {0}"), dsName), e);
        }

        return connection;
    }
}
