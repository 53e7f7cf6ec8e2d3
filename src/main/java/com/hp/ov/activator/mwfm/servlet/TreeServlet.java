package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.dtree.Action;
import com.hp.ov.activator.mwfm.servlet.dtree.CatalogTree;
import com.hp.ov.activator.mwfm.servlet.dtree.InventoryException;
import com.hp.ov.activator.mwfm.servlet.dtree.Node;
import com.hp.ov.activator.mwfm.servlet.dtree.Operation;
import com.hp.ov.activator.util.TextFormater;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class TreeServlet extends BaseServlet {

    private static final long serialVersionUID = 5003968537074543115L;

    //
    // instance data
    //
    private String                  etc                 =   null;
    private String                  imageSizeDir        =   null;
    private String                  imageDir            =   null;
    private String                  auditInfo           =   null;
    private String                  testJSP             =   null;
    private String                  invJSPdir           =   null;

    //
    // statics
    //
    static final String testAltJSP = MsgHandler.getString( "30", "Test inventoryBuilder JSPs" );
    static final String testHeadJSP = MsgHandler.getString( "31", "Test JSPs" );
    static final String displayAudit = MsgHandler.getString( "32", "Display Audit Trails" );
    static final String instanceSummary = MsgHandler.getString( "33", "Generate Service Instance Summary" );
    static final String instanceSearch = MsgHandler.getString( "34", "Search for a Service Instance" );
    static final String instanceDelete = MsgHandler.getString( "35", "Delete this Service Instance" );
    static final String serviceInstance = MsgHandler.getString( "36", "Service Instances" );
    static final String auditTrail = MsgHandler.getString( "37", "Audit Trails" );
    //
    // constants
    //
    private static final String     jspInventory            =   "jsp/inventory/";
    private static final String     TRUE                    =   "true";
    private static final String     CONSTANT_PREFIX         =   "constant:";

    /**
     * <p>Default constructor. Does nothing</p>
     */

    public TreeServlet() { }


    // BEGIN implementation of Servlet


    //
    // init() obtains all of the appropriate initilization parameters
    // from the web.xml file.
    //


    /**
     * <p>Make sure MWFM_ETC exists, and read all the initialization parameters for
     * the service.</p>
     *
     *@param config init parameters of the Servlet.
     *@exception ServletException
     */

    public void init( ServletConfig config ) throws ServletException {

        //
        // Call super to obtain the config out
        //
        super.init( config );

        //
        // check for MWFM_ETC param
        //
        etc = config.getInitParameter( "MWFM_ETC" );
        // MWFM_ETC is mandatory because the tree definition is looked up in this directory.
        // Without it the servlet fails to initialize.
        if ( etc == null )
        {
            throw new ServletException ( MessageFormat.format( MsgHandler.getString( "445", "{0} is a mandatory parameter" ), "MWFM_ETC" ) );
        }

        //
        //  Determine the directory that contains the desired image size.  This will be used as
        //  a base directory from which all images will be pulled.
        //
        imageSizeDir    =   config.getInitParameter( "image_size_directory" );
        // The image size defaults to "16", so imageDir becomes "images/inventory/16/".
        if ( imageSizeDir == null || imageSizeDir.equals( "" ) ) {
            imageSizeDir    =   "16";
        }

        imageDir        =   "images/inventory/" + imageSizeDir + "/";

        auditInfo = getInitParameter( "display_auditInfo" );
        testJSP = getInitParameter( "test_jsp" );
        invJSPdir = getInitParameter( "jsp_dir" );

        // These values are published as context attributes so that the inventory JSPs can read the
        // same settings. They may be null when the parameters are absent.
        getServletContext().setAttribute( "test_jsp", testJSP );
        getServletContext().setAttribute( "jsp_dir", invJSPdir );
        getServletContext().setAttribute( "display_auditInfo", auditInfo );

    }

    /**
     * <p>Sets the ContentType for the request. Get the DataSource to the
     * Activation database. Get the branches with renderTree .</p>
     * <p>The default is to display the Inventory Builder Tree.</p>
     *
     *@param req request from the browser
     *@param resp response from the server
     *@param session session of the browser and server (state)
     *@exception IOException
     *@exception ServletException InventoryException
     */

    public void doGet( HttpServletRequest req, HttpServletResponse resp, HttpSession session )
    throws IOException, ServletException, InventoryException {

        Node catalog = null;
        // The path holds the chain of nodes above the one being rendered. It starts empty, so the
        // root's own parameters cannot resolve against any ancestor.
        ArrayList path = new ArrayList();

        //Set content type UTF8
        resp.setContentType("text/html; charset=UTF-8");
        // Set the request character encoding
        req.setCharacterEncoding("UTF-8");
        // The content type is set before getWriter() so that the writer uses UTF-8.
        final PrintWriter out = resp.getWriter();

        //
        // Retrieve the datasource from the session
        //
        final DataSource dataSource = (javax.sql.DataSource) session.getAttribute ("dataSource");

        //
        // Take care of null datasources right away before going through all
        // that overhead...
        //
        if ( dataSource == null ) {

            _renderBadDBConnectionMessage( out );
            return;

        }



        //
        // Check the user-agent for MSIE...this will determine if we need
        // to render the tree in an MSIE-specific form (uses 'dt')
        //
        boolean notIE    =   false;
        Enumeration headers = req.getHeaderNames();
        while (headers.hasMoreElements()) {
            String name = (String)headers.nextElement();
            // Only the first header whose name starts with "User-Agent" is checked, and the match
            // is case-sensitive. A container that reports the name in lower case leaves notIE
            // false, so the MSIE "<dt>" form is used.
            if (name.startsWith("User-Agent")) {
                String agent = req.getHeader(name);
                // Any agent string without "MSIE" is treated as not IE, including agents of later
                // IE versions that omit that token.
                if (agent.indexOf("MSIE") < 0 ) {
                    notIE = true;
                }
                break;
            }
        }

        //
        // parmameters passed in to differentiate the responses
        //
        final String order = req.getParameter( "order" );
        final String name = req.getParameter( "name" );
        final String type = req.getParameter( "type" );
        final String refresh = req.getParameter( "refresh" );
        //
        // Check for nulls in the displayType parameter.
        //
        final String displayTypeParam = req.getParameter( "displayType" );
        final String displayType;
        // A missing or empty displayType defaults to "inventory", so the checks below never see
        // null.
        if ( displayTypeParam != null && !displayTypeParam.equals( "" ) )

            displayType = displayTypeParam;

        else

            displayType = "inventory";

        // The header is written only after the null dataSource check. The bad-connection alert is
        // therefore emitted without any html/body wrapper.
        _renderStandardHeader( out );

        //
        // retrieve any tree the user might have in his/her session
        //
        CatalogTree tree = (CatalogTree)session.getAttribute( "mwfm_tree" );

        //
        // after init the tree is not in the session.  Try to create a new tree.
        // If the name and order parameters are being passed then this is a tree
        // request.
        //
        // if null then the original request does not have any tree to play with
        // so we might as well create one
        //
        //
        // A request to collapse the root node rebuilds the tree as well
        //
        if ( tree == null || ( order != null && order.equals( "collapse" ) &&
                               name != null && name.equals( tree.getRoot().getName() ) ) ) {

            // The old tree is dropped from the session before the rebuild. If building the new
            // tree throws, the session keeps no tree and the next request tries again.
            session.setAttribute( "mwfm_tree", null);

            //
            // without a tree definition only the test link is displayed
            //
            if ( !CatalogTree.isTreeDefined( etc ) && displayType.equals( "inventory" ) ) {

                _renderTestOnly( out, notIE );
                out.flush();

                return;

            }

            //
            // make sure the data source is not null before creating the
            // tree
            //
            if ( dataSource != null ) {

                try {
                    //
                    // CatalogTree Constructor will check file and throw
                    // exception, see _renderBadTreeDefFileMessage()
                    //
                    if ( displayType.equals( "inventory" ) ) {
                        tree = new CatalogTree( dataSource, etc );
                    } else {
                        tree = new CatalogTree( dataSource, null );
                    }

                } catch ( Exception e ) {

                    _renderBadTreeDefFileMessage( out );
                    // The retry link is written before the exception propagates, so the partial
                    // page offers a way to reread the definition.
                    throw new ServletException( e.toString() );

                }

                session.setAttribute( "mwfm_tree", tree );

            }

        } else if ( order != null && ( order.equals( "expand" ) || order.equals( "collapse" ) ) ) {

            //
            // find the specific node
            //
            Node node = tree.getNode( name, type );
            //
            // this node may have been deleted after & while having a service
            // instance tree open.
            //

            if ( node != null && order.equals( "expand" ) ) {

                node.setExpanded( true );

            } else if ( node != null ) {

                node.setExpanded( false);

                //
                // clean up all the dependancy map entries for all children
                //
                String childNames[] = node.getChildrenNames();
                if ( childNames != null ) {

                    // The child name list is cleared before the children are removed from the
                    // tree's lookup, so the collapsed node has no stale references. The next
                    // expand refetches its children.
                    node.clearChildrenNames();
                    for ( int count = 0; count < childNames.length; count++ ) {

                        tree.removeNode( childNames[count] );

                    }

                }

            }

        }  else if ( refresh != null && refresh.equals( TRUE ) ) {

            // Refresh only applies when the request is neither a rebuild nor an expand/collapse,
            // because those branches take priority in this if/else chain.
            tree.clearNodeChildren();

        }

        //
        // print the current tree -- renderTree will render the inventory
        // tree or any other tree
        //
        renderTree ( displayType, path, out, tree, notIE );

        //
        // All done.  Flush the response and return.
        //
        out.flush();

    }

    //
    // _renderTestOnly() is used when there is no tree definition file.  This
    // method is used to show the only functional link in the Frame
    // without attempting to render the tree nodes
    //
    private void _renderTestOnly( final PrintWriter pw, final boolean notIE )
    throws java.io.IOException, ServletException, InventoryException {

        pw.println ( (notIE ? "" : "<dt>") + "<nobr>"
                     + "<img src=\""
                     + "images/inventory/noChildren.gif\" "
                     + "border=\"0\" align=\"center\">"

                     + "<img src=\""
                     + imageDir + "test.gif" + "\" "
                     + "border=\"0\" align=\"center\" "
                     + "alt=\"" + testAltJSP + "\">\n"

                     +
                     //
                     // Test link
                     //
                     "<a href=\"jsp/inventory/testJsp.jsp\" "
                     + "target=\"invSubmit\" >"
                     + "Test JSPs"
                     + "</a>\n"

                     + "</nobr><br>"

                   );

        _renderStandardTail( pw );
        return;

    }

    //
    // renderTree() is responsible for displaying the tree within the
    // HttpServletResponse to the user.
    //
    private void renderTree ( final String displayType,
                              final ArrayList path,
                              final PrintWriter pw,
                              final CatalogTree tree,
                              final boolean notIE )
    throws java.io.IOException,
        ServletException,
        InventoryException {

        //
        // a null or empty displayType is treated as "inventory".
        //
        if ( displayType == null
                || displayType.equals( "" )
                || displayType.equals( "inventory" ) ) {
            //
            //  Render the inventory tree header
            //
            _renderInventoryHeader( pw, notIE );

            //
            //  Render the inventory (catalog) tree
            //
            renderTree( displayType, path, pw, tree, tree.getRoot(), 0, notIE );

        } else if ( displayType.equals( "instance" ) ) {

            //
            //  render the service instance tree
            //
            renderTree( displayType, path, pw, tree, tree.getInstallations(), 0, notIE );

        }

        //
        //  Render the tree tail
        //
        _renderStandardTail( pw );

        return;

    }


    //
    // renderTree() outputs the aggregation of nodes that make up a specific
    // tree.  This method is used to recursively output a tree starting with
    // the catalog's top level inventory section.  This method also makes
    // heavy use of the Operation, Action, and Param objects to know how to
    // render the specifics of the nodes as well as how to create the links
    // within the rendered output
    //
    private void renderTree ( final String displayType,
                              final ArrayList path,
                              final PrintWriter pw,
                              final CatalogTree tree,
                              final Node node,
                              final int level,
                              final boolean notIE )
    throws ServletException, InventoryException {

        //
        // variable to be used often
        //
        Node children[] = null;

        //
        // get children of given node
        //
        try {
            // getChildren receives the current path, so child lookup can depend on ancestors. Any
            // failure renders the node as a plain entry and then aborts the whole page with a
            // ServletException.
            children = (Node[]) tree.getChildren( node, path );

            //
            // render this node
            //
            pw.println ( "<nobr>"
                         + _indentBranch ( pw, level )
                         + _putImage( displayType, node.getName(), node.getType(),
                                      node.isExpanded(),
                                      ( children == null ) ? false : ( (children.length ==  0) ? false : true) )
                         + _addRefs( path, node ) + "</nobr><br>"
                       );

        } catch (final Exception anException ) {

            pw.println ( "<nobr>"
                         + _indentBranch( pw, level )
                         + _putImage( displayType, node.getName(), node.getType(),
                                      true, true )
                         + TextFormater.HTMlize( node.getLabel() )
                         + "</nobr><br>"
                       );
            throw new ServletException( anException );

        }

        //
        // if expanded then render all child nodes that are not null
        // else there is no need to render expanded subtrees
        //
        if ( node.isExpanded() && children != null ) {

            for ( int count = 0; count < children.length; count++ ) {

                //
                // must add this node to the path to use as parent of all
                // children from the last node in this branch
                //
                path.add( children[count] );

                //
                // recursively render the current child of this node increasing
                // the indentcount to indent all subsequently created child
                // subtrees
                //
                renderTree( displayType, path, pw, tree, children[count],
                            level + 1, notIE );

                //
                // must remove the last element from the path.  It has been rendered
                // and will be in the next iterated child/subtree if they have one
                //
                path.remove( path.size() - 1 );

            }

        }

    }

    //
    // _indentBranch() is used when rendering branches to provide a visual indication
    // of the tree branch structure.
    //
    // Parameters:
    //     pw  used for print calls only
    //     depth the indentation level for the node
    //
    // Returns:
    //      a string of html to define the indentation for a specific branch
    //          based on the passed in value for depth
    //
    private String _indentBranch( PrintWriter pw, int depth ) {

        StringBuffer s = new StringBuffer();

        for ( int x = 0; x < depth; x++ )

            s.append ( "&nbsp;&nbsp;&nbsp;" );

        return s.toString();

    }

    //
    // _putImage() places the correct images into the rendered output.  The
    // two images placed are determined by the type of the node passed in.
    //
    // Parameters:
    //     displayType - the type of tree being displayed, for use when creating URLs
    //     name - the name of the node for use when creating URLs
    //     type - the type of the node for use when creating URLs
    //     expanded - default representaion state for the node
    //     doOperation - boolean determines whether the expand/collapse link is rendered or not
    //
    // Returns:
    //      A String containing the HTML images to display to the user.  The
    //      first image is the node expansion image that can be used to toggle
    //      whether the node and its subtree are rendered to the user.  The second
    //      image is the services or installation icon.
    //
    private String _putImage( final String displayType,
                              final String name,
                              final String type,
                              final boolean expanded,
                              final boolean doOperation ) {

        //
        // determine icon file to use
        //
        String fileName = "installation.gif";

        // The services icon is used only for the top "Service Instances" node itself. Instance
        // leaves of that type keep the installation icon.
        if ( type.equals( "Service Instances" ) ) {

            if ( name.equals( "Service Instances" ) )
                fileName = "services.gif";

        }

        if ( doOperation ) {

            try {

                String expandLink = "<a href=\"servicetree?order="
                                    + ( expanded ? "collapse" : "expand"  )
                                    + "&name=" + URLEncoder.encode( name, "UTF-8" )
                                    + "&displayType=" + URLEncoder.encode( displayType, "UTF-8" )
                                    + "&type=" + URLEncoder.encode( type, "UTF-8" )
                                    + ""
                                    + ( ( type.equals( "0" ) ) ? "&refresh=true" : "" )
                                    + "\">"
                                    + "<img src=\""
                                    + "images/inventory/"
                                    + ( expanded ? "expanded.gif" : "collapsed.gif" )
                                    + "\" border=\"0\" align=\"center\">"
                                    + "</a>"

                                    + "<img src=\""
                                    + imageDir
                                    + fileName + "\" "
                                    + "border=\"0\" align=\"center\">\n";

                return expandLink;

            } catch ( UnsupportedEncodingException unsupportedEncodingException ) {

                // Do nothing

            }

        }

        return "<img src=\"images/inventory/noChildren.gif\" "
               + "border=\"0\" align=\"center\">"

               + "<img src=\""
               + imageDir + fileName + "\" "
               + "border=\"0\" align=\"center\">\n";

    }

    //
    // _addRefs() is responsible for placing all of the appropriate links within
    // the HttpServletResponse
    //
    // Parameters:
    //     path -  the path to the current object
    //     node - the node of the content that we are rendering as html
    //

    private String _addRefs( final ArrayList path, final Node node )
    throws InventoryException ,UnsupportedEncodingException{

        StringBuffer buff = new StringBuffer ();

        //
        // get the operations for this node from the node itself.
        //
        Operation operations[] = node.getOperations();

        //
        // instances top most branch
        //
        //

        if ( node.getName() == "Service Instances" ) {

            buff.append ( serviceInstance + "\n" );

            //
            // add search operation
            //
            buff.append ("<a href=\"jsp/inventory/SearchForm.jsp\""
                         +" target=\"invSubmit\">");

            buff.append ( "<img src=\"" + imageDir
                          + "search.gif\" border=\"0\" alt=\""
                          + instanceSearch + "\">"
                          + "</a>\n" );

            return buff.toString();

        }

        //
        // Do not display the label for the leaf.
        //
        if ( node.getType() == "Service Instances" ) {

            //
            // instance leaf
            //
            try {

                String name = node.getName();
                //
                // add query instance link
                //
                buff.append ("<a href=\"jsp/inventory/QueryInstallation.jsp?"
                             + "serviceID=" ) ;

                buff.append (URLEncoder.encode(name, "UTF-8") + "\""
                             + " target=\"invSubmit\">"
                             + TextFormater.HTMlize( name ) + "</a>\n" );

                //
                // delete instance
                //
                buff.append ( "<a href=\"" );

                buff.append ( "blank.html\""
                              + " target=\"messageLine\"" );

                buff.append ( " onclick=\"" + "if (confirm ('" );

                // The message is placed inside a single-quoted JavaScript string. The name is
                // escaped for a JavaScript string inside an HTML attribute.
                buff.append ( MessageFormat.format( MsgHandler.getString ( "39", "This action will remove the service instance {0} from the database." ), _jsEscape( name ) ) );

                buff.append( "')) parent.invMain.invSubmit.location.href='" );

                buff.append( "jsp/inventory/RemoveInventory.jsp?"
                             + "serviceID=" );

                buff.append ( URLEncoder.encode(name, "UTF-8") + "';\"" ) ;

                buff.append (" >"
                             + "<img src=\"" + imageDir
                             + "delete.gif\" border=\"0\" alt=\"" + instanceDelete + "\">"
                             + "</a>\n" );

                return buff.toString();
            } catch( final UnsupportedEncodingException anException ) {
                //
                // Do nothing
                // Should never get here.
                //
            }
        }

        //
        // label the node
        //
        String label = node.getLabel();

        //
        // find the first view action; it becomes the link
        // on the label
        //
        for ( int j = 0; operations != null && j < operations.length; j++ ) {

            if ( operationIsView( operations[ j ] ) ) {

                Action action = operations[ j ].action;

                buff.append ( "<a href=\"jsp/inventory/" + action.page + "?" );

                buff.append( getActionParms( path, action, node,
                                             operations[ j ].name ) );

                buff.append ( "\" target=\"invSubmit\">" );

                buff.append ( TextFormater.HTMlize( label ) );
                buff.append ( "</a>" );

                //
                // only use one if more than one exist
                //
                break;

            }

        }

        //
        // if there is no view action, no link is needed.
        //
        if ( buff.length() == 0 ) {

            buff.append ( TextFormater.HTMlize( label ) );

        }

        //
        // place the actions in this node
        //
        for ( int count = 0; operations != null && count < operations.length; count++ ) {

            //
            // if the object is this class type then use the node name
            //

            String obj = operations[ count ].obj;
            Action action = operations[ count ].action;

            // When the operation's object type equals the node's own type, the alt text names this
            // specific node by its label instead of the generic type name, for example "Delete
            // Router7" rather than "Delete Router".
            if ( obj.equals( node.getType() ) ) {

                obj = node.getLabel();

            }

            //
            // if the action is delete then prepare the javascript
            // to confirm the deletion
            //
            if ( operationIsDelete( operations[ count ] ) ) {

                // place the javascript confirmation for delete actions
                buff.append ( "\n<a href=\"blank.html\""
                              + " target=\"messageLine\"" );

                buff.append ( " onclick=\"" + "if (confirm('" );

                buff.append ( MessageFormat.format( MsgHandler.getString ("40", "This action will remove {0} from the database." ), _jsEscape( label ) ) );

                buff.append ( "'))  parent.invMain.invSubmit.location.href='jsp/inventory/" + action.page + "?" );

                buff.append ( getActionParms( path, action, node,
                                              operations[ count ].name ) + "';\">"
                            );

            } else if ( !operationIsView( operations[ count ] ) ) {

                // place URLs that are not view operations
                buff.append ( "\n<a href=\"jsp/inventory/" + action.page + "?" );

                buff.append ( getActionParms( path, action, node,
                                              operations[ count ].name ) );

                buff.append ( "\"" + "target=\"invSubmit\">" );

            }

            //
            // place the image
            //
            if ( !operationIsView( operations[ count ] ) ) {

                buff.append ( "<img src=\"" +
                              imageDir +
                              operations[ count ].image +
                              "\" border=\"0\" alt=\"" +
                              TextFormater.HTMlize(operations[count].name) + " " +
                              TextFormater.HTMlize(obj) +
                              "\"></a>" );

            }

        }

        buff.append( "\n" );

        return buff.toString();

    }

    private static String _jsEscape( final String s ) {

        if ( s == null )
            return "";
        StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            if ( Character.isLetterOrDigit( c ) || c == ' ' )
                sb.append( c );
            else
                sb.append( String.format( "\\u%04x", (int) c ) );
        }
        return sb.toString();

    }

    private static boolean operationIsDelete( Operation operation ) {

        // Precondition: action.page must have at least 6 characters, because substring(0, 6)
        // throws StringIndexOutOfBoundsException on a shorter page name. The match is
        // case-insensitive, so "DeleteFoo.jsp" and "deleteFoo.jsp" both count as delete
        // operations.
        return ( operation.action.page.substring( 0, 6 ).equalsIgnoreCase( "delete" ) );

    }

    private static boolean operationIsView( Operation operation ) {

        // Precondition: action.page must have at least 4 characters, otherwise substring(0, 4)
        // throws. A page such as "ViewInstallation.jsp" is a view operation; the first view found
        // becomes the link on the label in _addRefs.
        return ( operation.action.page.substring( 0, 4 ).equalsIgnoreCase( "view" ) );

    }

    //
    // getActionParameterValue() will make sure to parse the specifics of the
    // parameter and return the value represented.  The
    // parameter parsed will be taken from the preceeding path.  Parameters with
    // values of constant will be used as literal values.  Parameters with
    // values that do not begin with constant will be parsed as a dot ( . )
    // deliminated parameter that can have one or two parmeters.  The first
    // parameter will always resolve to the object type that is desired.  The
    // second parameter will be the field to get from that object.  If the
    // second parameter is not specified then the name of the object is
    // resolved.  For example:
    //  Installation | The name of the closest Installation in the path
    //  Installation.name | The value of getName() on the closest Installation in the path
    //
    // Parameters:
    //     parmValue the parameter specification to resolve
    //     path used to locate object on a branch in the tree
    //
    // Returns:
    //      value of the parmeter for use by other routines when building URLs
    //

    public static Object getActionParameterValue( final String parmValue, final ArrayList<Node> path )
    throws InventoryException {


        //
        // value
        //
        if ( parmValue.startsWith( CONSTANT_PREFIX ) ) {

            //
            // just return the value
            //
            return parmValue.substring( CONSTANT_PREFIX.length() );


        }

        //
        // type ( [.field] )
        //
        String type = parmValue;
        String field = "";
        boolean useField = false;

        // Only the first dot splits the specification. "Installation.name" gives type
        // "Installation" and field "name", and "A.b.c" gives type "A" and field "b.c", which is
        // then used whole to build the getter name.
        if ( parmValue.indexOf( '.' ) > -1 ) {

            //
            // they want a field in this the node with this type
            //
            type = parmValue.substring( 0, parmValue.indexOf( '.' ) );
            field = parmValue.substring( parmValue.indexOf( '.' ) + 1 );
            useField = true;

        }

        //
        // find the node in the path with specific type specification
        //
        for ( int k = path.size() - 1; k >= 0; k-- ) {

            Node node = (Node)path.get( k );

            if ( branchMatchesType( node, type ) ) {

                //
                // found the node -- return the correct value for the
                //   specified field
                //

                if ( !useField ) {
                    //
                    // return name of the node
                    //
                    return node.getName();

                } else {
                    //
                    // retrieve the field and return its value
                    //
                    String methodName = getGetterMethodName( field );

                    // invoke the method to get the value of the field
                    Method m = null;

                    try {

                        // The getter is looked up by name on the class the node reports, with no
                        // arguments, and is then invoked on node.getBean(). The bean must
                        // therefore be an instance of that class, or invoke fails with
                        // IllegalArgumentException.
                        m = Class.forName( node.getClassName() ).getMethod( methodName, (Class[]) null );

                    } catch ( ClassNotFoundException classNotFoundException ) {

                        //
                        //  Report that class was not found
                        //
                        throw new InventoryException( MessageFormat.format( MsgHandler.getString( "41", "Class <b>{0}</b> for branch <b>{1}</b> could not be found." ),
                                                                            node.getClassName(),
                                                                            node.getType() ) );

                    } catch( NoSuchMethodException noSuchMethodException ) {

                        throw new InventoryException( MessageFormat.format( MsgHandler.getString( "42", "Unable to get field <b>{2}</b>, no such method <b>{0}</b> in class <b>{1}</b>." ),
                                                                            methodName,
                                                                            node.getClassName(),
                                                                            field ) );

                    }

                    try {

                        // A null return from the getter is passed back to the caller.
                        // getActionParms then calls toString() on it and throws
                        // NullPointerException.
                        return m.invoke( node.getBean(), (Object[]) null );

                    } catch ( java.lang.reflect.InvocationTargetException ite ) {

                        //
                        //  Report that invocation
                        //  had some underlying exception.
                        //
                        throw new InventoryException( MessageFormat.format( MsgHandler.getString( "43", "Unexpected error getting value of field <b>{0}</b> on object<b>{1}</b>." ),
                                                                            field,
                                                                            node.getName() ) + ite.getTargetException().toString() );

                    } catch ( java.lang.IllegalAccessException iae ) {

                      //
                      //  Report that field could not be accessed
                      //
                      throw new RuntimeException( MessageFormat.format( MsgHandler.getString ( "44", "Exception attempting to access field <b>{0}</b> on object <b>{1}</b>. Ensure that the java code has been compiled and that the Inventory Tree Definition files are correct." ),
                                                                        field,
                                                                        node.getName() ) );
                    }

                }

            }

        }

        throw new InventoryException( MessageFormat.format( MsgHandler.getString( "273", "Unable to find parameter <b>{0}</b>.  Verify that the parameter is valid and refers to an existing branch in the Inventory Tree Definition file." ), type ) );

    }

    private static boolean branchMatchesType( Node node, final String type ) {

        // A node matches on either its concrete type or its base type, so a parameter can name a
        // base type and still resolve against derived branches.
        if ( node.getType().equals( type ) || node.getBaseType().equals( type ) )

            return true;

        else

            return false;

    }

    //
    // getGetterMethodName() gets the getter for a specified field.
    // This method will return the specific getter method name for
    // the field specified.  For example:
    //
    // field = installationID
    //  getGetterMethodName( field ) returns : getInstallationid
    //
    // Parameters:
    //     field the name of the field to get the getter method for
    //
    // Returns:
    //     A String containing the name of the getter method
    //
    private static String getGetterMethodName( final String field ) {

        // Everything after the first character is lower-cased, so "installationID" gives
        // "getInstallationid". A bean getter that really uses camel case, such as
        // getInstallationID, will not be found and ends in NoSuchMethodException. An empty field,
        // as from "Installation.", makes charAt(0) throw StringIndexOutOfBoundsException.
        return "get" + Character.toUpperCase( field.charAt( 0 ) )
               + field.substring( 1 ).toLowerCase();

    }

    //
    // getActionParms() returns a String with the URL-encoded query string of the
    // parameters for a specific Action object.
    //
    // Parameters:
    //     path used to locate object on a branch in the tree
    //     action action that might have parameters to execute with
    //     node the current node in the tree
    //     name the name of the operation
    //
    // Returns:
    //     a String containing the query string representation of an actions parameters
    //
    private String getActionParms( final ArrayList path,
                                   final Action action, final Node node,
                                   final String name )
    throws InventoryException {

        StringBuffer parms = new StringBuffer();

        //
        // loop through action parameters and create the parm=value
        // key/value pairs
        //
        if ( action.params != null ) {

            for ( int j = 0; j < action.params.length; j++ ) {

                // The separator is written before the value is resolved. If encoding fails for
                // this parameter, a bare trailing '&' remains in the query string.
                if ( j > 0 ) {

                    parms.append( '&' );

                }


                try {
                    //
                    // get the value of the current parameter
                    //
                    final Object value =
                        getActionParameterValue( action.params[ j ].value,
                                                 path );

                    parms.append( URLEncoder.encode( action.params[ j ].name, "UTF-8" ) +
                                  '=' +
                                  URLEncoder.encode( value.toString(), "UTF-8" ) );

                } catch ( InventoryException ve ) {

                    throw new InventoryException( MessageFormat.format( MsgHandler.getString( "46", "Preparing operation <b>{0}</b> in branch <b>{1}</b>. " ),
                                                                        name,
                                                                        node.getType() )
                                                  + ve.getMessage() );

                } catch ( UnsupportedEncodingException unsupportedEncodingException ) {

                    // Do nothing

                }

            }

        }

        return parms.toString();

    }

    //
    // _renderBadDBConnectionMessage() renders a Javascript alert box to inform the user
    //  that there was an error connecting to the database.  Typically, the user name and
    //  password were incorrectly deployed at installation time.
    //
    // Parameters:
    //     pw  used for print calls only
    //
    // Returns:
    //      nothing
    //
    private static void _renderBadDBConnectionMessage( PrintWriter pw ) {

        final String alertMessage           =   MsgHandler.getString( "47", "Unable to display Service Activator data - unable to connect to the database." );
        final String intro                  =   MsgHandler.getString( "48", "Please check the following parameters located in the web.xml file: " );
        final String reviewItemsDescription =   MsgHandler.getString( "49", "1.  Name of the database and database driver are correct" );
        final String reviewItemsDescription2 = MsgHandler.getString( "50", "2.  Database user name and password are correct" );

        pw.println( "<script language=\"JavaScript\">" );
        // The localized texts are inserted into double-quoted JavaScript literals without
        // escaping, so a translation that contains a double quote would break the script.
        pw.println( "    alert(\"" + alertMessage + "\"" );
        pw.println( "          \t + \"\\n\\n\"" );
        pw.println( "          \t + \"" + intro + "\"" );
        pw.println( "          \t + \"\\n\"" );
        pw.println( "          \t\t + \"" + reviewItemsDescription + "\"" );
        pw.println( "          \t + \"\\n\"" );
        pw.println( "          \t\t + \"" + reviewItemsDescription2 + "\");" );

        //
        // close the Inv tree form
        //
        pw.println( "    top.window.close(); " );
        pw.println( "</script>" );

        return;

    }

    //
    // _renderBadTreeDefFileMessage() renders a single link in the inventory tree form
    //  that allows the user to re-read and re-build the entire tree.  The link
    //  appears if there is a problem parsing the tree definition.
    //
    // Parameters:
    //     pw  used for print calls only
    //
    // Returns:
    //      nothing
    //
    private static void _renderBadTreeDefFileMessage( PrintWriter pw ) {

        final String reMapMessage                   =   MsgHandler.getString( "51", "Click to reread tree definition" );

        // The link sets refresh=true. When no tree is in the session, the next request takes the
        // rebuild branch, which rereads the definition.
        pw.println( "<nobr> <a href=\"servicetree?displayType=inventory&refresh=true\"> <b>" );
        pw.println( reMapMessage );
        pw.println( "</b></a>\n\n</nobr><br>" );

        return;

    }

    //
    // _renderStandardHeader() renders an html header and sets a JS function that is used
    //  to track the current scroll position as sections are opened and closed.
    //
    // Parameters:
    //     pw  used for print calls only
    //
    // Returns:
    //      nothing
    //
    private static void _renderStandardHeader( PrintWriter pw ) {

        pw.println( "<html><head>" );

        pw.println( "<script language=\"JavaScript\" src=\"javascript/tree.js\"></script>" );
        pw.println( " <link rel=\"stylesheet\" type=\"text/css\" href=\"css/inventory.css\">" );

        pw.println( "</head>" );
        // saveCurrentScrollPos and top.scrollY come from tree.js and the frame set. They keep the
        // scroll position across the reloads caused by expand/collapse.
        pw.println( "<body onClick=\"return saveCurrentScrollPos()\" onLoad=\"scrollTo(0,top.scrollY)\">" );

        return;

    }

    //
    // _renderInventoryHeader() renders the optional audit trail and test JSP
    //  links shown above the inventory tree.
    //
    // Parameters:
    //     pw  used for print calls only
    //     notIE  true if the browser is not MSIE
    //
    // Returns:
    //      nothing
    //
    private void _renderInventoryHeader( final PrintWriter pw, final boolean notIE ) {

        //
        // If requested, add the audit trail link
        // before the root node.
        //
        if ( auditInfo != null && auditInfo.equals( "true" ) ) {

            pw.println ( (notIE ? "" : "<dt>") + "<nobr>"
                         + "<img src=\""
                         + imageDir
                         + "logfile.gif\" border=\"0\" "
                         + "align=\"center\" alt=\""
                         + displayAudit + "\">\n"

                         +
                         //
                         // audit link
                         //
                         "<a href=\"jsp/inventory/AuditTrail.jsp\" "
                         + "target=\"invSubmit\" >"
                         + auditTrail
                         + "</a>\n"

                         + "</nobr><br>"
                       );
        }

        //
        // If requested, add the test JSPs link
        // before the root node.
        //
        if ( testJSP != null && testJSP.equals( "true" ) ) {

            pw.println ( (notIE ? "" : "<dt>") + "<nobr>"
                         + "<img src=\""
                         + imageDir
                         + "test.gif\" border=\"0\" "
                         + "align=\"center\" alt=\""
                         + testAltJSP + "\">\n"

                         +
                         //
                         // Test link
                         //
                         "<a href=\"jsp/inventory/testJsp.jsp\" "
                         + "target=\"invSubmit\" >"
                         + testHeadJSP
                         + "</a>\n"

                         + "</nobr><br>"

                       );

        }

        return;


    }
    //
    // _renderStandardTail() is a convenience method used to render HTML closing tags.
    //
    // Parameters:
    //     pw  used for print calls only
    //
    // Returns:
    //      nothing
    //
    private static void _renderStandardTail( PrintWriter pw ) {

        pw.println( "</body>" );
        pw.println( "</html>" );

        return;

    }

}
