/*
 * Loads tree definitions stored as rows in the viewtree table and parses each against the
 * configured DTD. It caches them in static maps keyed by "solution||name", together with each
 * tree's checksum-plus-sequence string, its allowClassView flag, its solution label and the JNDI
 * DataSource it names. init reads the init parameters, opens a connection from the UI DataSource
 * or a named fallback, calls loadAllTrees, closes the connection, and can then start a reload
 * thread. reloadAllTrees compares the stored checksum strings with the table, reloads trees that
 * are new or changed, and drops trees that have vanished. The instance factories and
 * getAllowedTreeDefinition read these caches to build per-session trees, and the loaders all share
 * the static conn field.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeDefInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.DefNode;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * Servlet for the inventory tree. 
 * <br>
 * This servlet holds the information of the tree configuration and creates the correspondent TreeInstance
 */
public class InventoryTreeServlet extends HttpServlet implements Constants
{
	private static final long serialVersionUID = -6424143422657654395L;
	/**
	 * Active or not the debug mode
	 */
	public static boolean			debug							= false;
	/**
	 * DTD File
	 */
	private static String			dtd_file						= null;

	
	/**
	 * Reload thread elapse time
	 */
	public static Integer	sleepmillis						= 60;

	/**
	 * Clicking on a node Scrolls over all children to search for attached node. Default value is 0, negative values fall back to 0
	 */
	public static Integer	oper_scroll						= 0;

	/**
	 * Name of the data base resource
	 * */
	private static final String	DATABASE_NAME_UI				= "java:/hpsa/jdbc/uiDB";
	
	/**
	 * Found in init and reused by reloadAllTrees to open a fresh connection on each run.
	 */
	private static DataSource uids = null;
	/**
	 * Shared by loadAllTrees, loadTree and reloadAllTrees; it is open only during init's load and
	 * during each reloadAllTrees call, so loadTree works only while a caller holds it open.
	 */
	private static Connection conn = null;
	/**
	 * Maps each tree name to its allowClassView flag; loadTree and removeTrees keep it in step
	 * with treeDefinitonHashMap, and hasAllowClassView reads it.
	 */
	private static  Map<String,Boolean> treeAllowClassViewMap = new HashMap<String,Boolean>();
	/**
	 * Tree Definiton HashMap
	 * <P>
	 * <TABLE BORDER="1" WIDTH="90%">
	 * <TR><TD>Key</TD><TD>type</TD><TD>Definition</TD></TR>
	 * <TR><TD>treeName</TD><TD>String</TD><TD>-</TD></TR>
	 * <TR><TD>Value</TD><TD>Type</TD><TD>Definition</TD></TR>
	 * <TR><TD>TreeDefiniton</TD><TD>TreeDefinition</TD><TD>It represents the structure of the tree</TD></TR>
	 * </TABLE>
	 * </P> 
	 */
	public static HashMap<String, TreeDefinition> treeDefinitonHashMap = new HashMap<String, TreeDefinition>();
	
	/**
	 * Solution Description Hashmap
	 * <P>
	 * <TABLE BORDER="1" WIDTH="90%">
	 * <TR><TD>Key</TD><TD>type</TD><TD>Definition</TD></TR>
	 * <TR><TD>solutionNanme</TD><TD>String</TD><TD>-</TD></TR>
	 * <TR><TD>Value</TD><TD>Type</TD><TD>Definition</TD></TR>
	 * <TR><TD>Description</TD><TD>String</TD><TD>solution description</TD></TR>
	 * </TABLE>
	 * </P> 
	 */
	public static HashMap<String, String> treeSolutionLabel = new HashMap<String, String>();

	/**
	 * Tree Definiton HashCode HashMap
	 * <P>
	 * <TABLE BORDER="1" WIDTH="90%">
	 * <TR><TD>Key</TD><TD>type</TD><TD>Definition</TD></TR>
	 * <TR><TD>treeName</TD><TD>String</TD><TD>-</TD></TR>
	 * <TR><TD>Value</TD><TD>Type</TD><TD>Definition</TD></TR>
	 * <TR><TD>Treehashcode</TD><TD>String</TD><TD>It hashcode of the tree structure in table</TD></TR>
	 * </TABLE>
	 * </P> 
	 */
	public static HashMap<String, String> treeHashcodeHashMap = new HashMap<String, String>();
	
	/**
	 * Datasource HaschMap
	 * <P>
	 * <TABLE BORDER="1" WIDTH="90%">
	 * <TR><TD>Key</TD><TD>type</TD><TD>Definition</TD></TR>
	 * <TR><TD>datasourcename</TD><TD>String</TD><TD>The datasource name</TD></TR>
	 * <TR><TD>Value</TD><TD>Type</TD><TD>Definition</TD></TR>
	 * <TR><TD>Datasource</TD><TD>DataSource</TD><TD>Data Source dedined</TD></TR>
	 * </TABLE>
	 * </P> 
	 */
	public static HashMap<String, DataSource> datasourceHashMap = new HashMap<String, DataSource>();

	/**
	 * Created in init and used by every loadDatasource lookup, so trees can only be loaded after
	 * init has set it.
	 */
	public static InitialContext initialContext  = null;
  
    /**
     * Set in init from init parameters; a missing or empty value takes the matching DEFAULT_
     * constant.
     */
    public static boolean precache;
    public static boolean cacheAllChildren;
    public static boolean refreshClickedTab;
    /**
     * Started by init only when reload-tree is true or yes, and kept here so destroy can interrupt
     * it.
     */
    private static reloadTreeThread reloadThread;
	/**
	 * Initializes the servlet
	 * @param config the Servlet configuration
	 * @throws ServletException 
	 */
	public void init( ServletConfig config ) throws ServletException
	{
		// super.init stores the config, which the getInitParameter calls for the cache flags
		// further down depend on.
		super.init( config );
		logDebug("Starting InventoryTreeServlet...", true);
		// Only "true", in any letter case, turns debug on; a missing parameter gives false.
		debug = new Boolean( config.getInitParameter( DEBUG ) ).booleanValue();
		dtd_file = config.getInitParameter( DTD_FILE );
		// A missing reload-tree counts as "false", so reload-time is then never read and no thread
		// starts.
		String reload_thread = config.getInitParameter( IS_RELOAD_THREAD );
		if(reload_thread==null){
			reload_thread="false";
		}
		try {
			// A missing or non-numeric value makes the Integer constructor throw and lands in the
			// catch; that path and negative values both reset to 0. For example "-3" gives 0,
			// "abc" gives 0 and "5" gives 5.
			oper_scroll = new Integer( config.getInitParameter( OPERATION_SCROLL_NUM ) );
			if(oper_scroll<0){
				logDebug("operation-scroll-count must be a integer!", true);
				logDebug("set Param operation-scroll-count to default value [0]", true);
				oper_scroll=0;
				
			}
		} catch (Exception e) {
			logDebug("operation-scroll-count must be a integer!", true);
			logDebug("set Param operation-scroll-count to default value [0]", true);
			oper_scroll=0;
			
		}
		// reload-time is read only when reloading is on. If it is absent, sleepmillis keeps its
		// default of 60; a non-integer aborts init with a ServletException.
		if("true".equalsIgnoreCase(reload_thread)||"yes".equalsIgnoreCase(reload_thread)){			
			String reload_thread_sleep_time = config.getInitParameter( RELOAD_THREAD_SLEEP_TIME );
			if(reload_thread_sleep_time!=null){
				try{
					sleepmillis = new Integer(reload_thread_sleep_time);
				}catch (Exception e) {
					throw new ServletException("Reload tree time must be a integer!");
				}
			}
		}
		
		// This check runs after reload parsing, so a bad reload-time is reported before a missing
		// DTD.
		if(dtd_file == null)
			throw new ServletException("DTD file is a mandatory parameter in web.xml");
		
		// The same pattern applies to all three flags: null or empty uses the default, "true" in
		// any letter case gives true, and any other text gives false.
		String strPrecache = getInitParameter(PRECACHE);
		if(strPrecache == null || strPrecache.equals("")) {
			precache = DEFAULT_PRECACHE;
		} else {
			try {
				precache = new Boolean(strPrecache).booleanValue();
			}
			catch (NumberFormatException nfe) {
				System.out.println(MsgHandler.getString("1167", "Precache children attribute not valid. Will use default configuration."));
				nfe.printStackTrace();
				precache = DEFAULT_PRECACHE;
			}
		}
			
		String strCacheAllChildren = getInitParameter(CACHE_ALL_CHILDREN);
		if(strCacheAllChildren == null || strCacheAllChildren.equals("")) {
			cacheAllChildren = DEFAULT_CACHE_ALL_CHILDREN;
		} else {
			try {
				cacheAllChildren = new Boolean(strCacheAllChildren).booleanValue();
			}
			catch (NumberFormatException nfe) {
				System.out.println(MsgHandler.getString("1168", "Cache all children attribute not valid. Will use default configuration."));
				nfe.printStackTrace();
				cacheAllChildren = DEFAULT_CACHE_ALL_CHILDREN;
			}
		}
		
		String strRefreshClickedTab = getInitParameter(REFRESH_CLICKED_TAB);
		if(strRefreshClickedTab == null || strRefreshClickedTab.equals("")) {
			refreshClickedTab = DEFAULT_REFRESH_CLICKED_TAB;
		} else {
			try {
				refreshClickedTab = new Boolean(strRefreshClickedTab).booleanValue();
			}
			catch (NumberFormatException nfe) {
				System.out.println(MsgHandler.getString("1169", "Refresh clicked tab attribute not valid. Will use default configuration."));
				nfe.printStackTrace();
				refreshClickedTab = DEFAULT_REFRESH_CLICKED_TAB;
			}
		}	
		try
		{
			// Primary path through the fixed UI JNDI name. Any failure in the lookup, in
			// getConnection or in loadAllTrees falls to the catch, which retries the whole
			// sequence with datasource-name if that parameter is set.
			initialContext = new InitialContext();
			uids = (DataSource)initialContext.lookup(DATABASE_NAME_UI);
			conn = uids.getConnection();
			loadAllTrees();
		}
		catch ( Exception e ) 
		{
			// If the fallback also fails, or no fallback is configured, the error is only logged.
			// init still returns normally with whatever trees were cached before the failure.
			if(config.getInitParameter( DATASOURCE_NAME )!=null){
				String datasource_name = config.getInitParameter( DATASOURCE_NAME );
				try{
					uids = (DataSource)initialContext.lookup(datasource_name);
					conn = uids.getConnection();
					loadAllTrees();
				}catch (Exception e2) {
					e.printStackTrace();
					logDebug("InventoryTreeServlet can not get datasource from jndi", true);
				}	
			}else{
				e.printStackTrace();
				logDebug("InventoryTreeServlet can not get datasource from jndi", true);
			}	
		}
		finally
		{
			// Closes whichever connection was opened last. Definitions stay in the static maps, so
			// serving them needs no connection, and reloadAllTrees opens its own.
			if ( conn != null )
			{
				try{
					conn.close();
				}catch (SQLException e1) {
				}
			}
		}
		
		// The thread starts only after the initial load, so its first pass compares against an
		// already filled cache.
		if("true".equalsIgnoreCase(reload_thread)||"yes".equalsIgnoreCase(reload_thread)){
			logDebug("InventoryTreeServlet start the reload tree thread", true);
			reloadThread = new reloadTreeThread();
			reloadThread.start();
		}
	}

	/**
	 * Stops the reload tree thread that init started.
	 */
	public void destroy()
	{
		if (reloadThread != null)
			reloadThread.interrupt();
	}
	
	
	/**
	 * Reads every tree key, built as solution||name (solution "net" and name "topo" give
	 * "net||topo"), and loads each one. A failure on one tree is logged and skipped so the other
	 * trees still load; only a failure of the query itself is rethrown, wrapped. Requires conn to
	 * be open.
	 */
	public synchronized static void loadAllTrees() throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("select solution||'||'||name from viewtree");
	        rs = ps.executeQuery();
	        while (rs.next()){
	        	try{
	        		loadTree(rs.getString(1));
	        		logDebug("InventoryTreeServlet load tree:"+rs.getString(1), true);
	        	}catch (Exception e) {
					e.printStackTrace();
					logDebug("InventoryTreeServlet failed to load tree:"+rs.getString(1), true);
				}
	        }	
		}catch (Exception e) {
			throw new Exception(e);
		}finally{
			try {
				if(rs!=null)rs.close();
				if(ps!=null)ps.close();
			} catch (SQLException e1) {
			}
		}
		
		logDebug("InventoryTreeServlet loaded with "+treeDefinitonHashMap.size()+" trees.", true);
	}
	
	/**
	 * Fetches the row with the matching key and parses tddata. Column 2 joins checksum and
	 * solution sequence number, so a change in either one gives reloadAllTrees a different string.
	 * The maps are keyed by the name parsed from the definition, while reloadAllTrees checks them
	 * by the table key, so the two need to agree. If no row matches, nothing changes and no error
	 * is raised.
	 */
	public static void loadTree(String treeName) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("select tddata,checksum||solutionsequencenumber,solutionsequencenumber from viewtree where solution||'||'||name=?");
			ps.setString(1,treeName);
	        rs = ps.executeQuery();
	        if(rs.next()){
	    		InputStream data = rs.getBinaryStream(1);
	    		try 
	    		{
					// A parse failure or datasource lookup failure throws before the three tree
					// maps are updated, so any earlier cached version of the tree stays in place.
					TreeDefinition tree_config = TreeDefinition.getConfiguration( true, data, dtd_file );
					tree_config.solutionSequenceNumber = rs.getLong(3);
					// Falls back to the solution name when the definition carries no label.
					setTreeSolutionLabel(tree_config.solutionName, (tree_config.solutionLabel!=null ? tree_config.solutionLabel.toString() : tree_config.solutionName));
					loadDatasource(tree_config.dsname);
					treeAllowClassViewMap.put(tree_config.name,tree_config.allowClassView );
					treeDefinitonHashMap.put(tree_config.name,tree_config );
					treeHashcodeHashMap.put(tree_config.name, rs.getString(2));
				} 
	    		catch ( Exception e ) 
	    		{
					throw new Exception(e);
				}
	    		finally
	    		{
	    			// The stream is closed whether or not parsing succeeded.
	    			if (data != null){
	    				try {
	    					data.close();
	    				} catch (Exception e) {
	    				}
	    			}
	    		}
	        }
		}catch (Exception e) {
			throw new Exception(e);
		}finally{
			try {
				if(rs!=null)rs.close();
				if(ps!=null)ps.close();
			} catch (SQLException e1) {
			}
		}
	}
	
	/**
	 * Puts a fresh connection into the shared conn and reloads each tree that is not cached yet or
	 * whose checksum-plus-sequence string differs from the stored one. For example, stored "ab127"
	 * against current "ab128" triggers a reload. A failure on one tree is logged and skipped, and
	 * conn is closed in finally.
	 */
	public synchronized static void reloadAllTrees() throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<String> currList = new Vector<String>();
		try {
			conn = uids.getConnection();
			ps = conn.prepareStatement("select solution||'||'||name,checksum||solutionsequencenumber from viewtree");
	        rs = ps.executeQuery();
	        while (rs.next()){
	        	try{
	        		String treeName = rs.getString(1);
	        		// The name is recorded before loading, so a tree that fails to reload keeps
	        		// its previous definition instead of being removed below.
	        		currList.add(treeName);
	        		if(!treeDefinitonHashMap.containsKey(treeName)){
	        			loadTree(treeName);
	        			logDebug("InventoryTreeServlet reload tree:"+rs.getString(1), true);
	        		}else{
	            		String tmp = treeHashcodeHashMap.get(treeName); 
	            		if(!tmp.equals(rs.getString(2))){
	            			loadTree(treeName);
	            			logDebug("InventoryTreeServlet reload tree:"+rs.getString(1), true);
	            		}
	        		}
	        		
	        	}catch (Exception e) {
					e.printStackTrace();
					logDebug("InventoryTreeServlet failed to reload tree:"+rs.getString(1), true);
				}
	        }	
	        // Drops every cached tree whose key no longer appears in the table.
	        removeTrees(currList);
		}catch (Exception e) {
			throw new Exception(e);
		}finally{
			try {
				if(rs!=null)rs.close();
				if(ps!=null)ps.close();
		        if (conn != null) conn.close();
			} catch (SQLException e1) {
			}
		}
		
	}
	
	
	/**
	 * Collects the names first and removes them afterwards, because removing from the map while
	 * iterating its entry set would break that iterator. contains on the Vector is a linear scan,
	 * so the cost grows with the size of both collections.
	 */
	public synchronized static void removeTrees(Vector<String> currList) throws Exception{
		ArrayList<String> deleteList = new ArrayList<String>();
		Set se = treeDefinitonHashMap.entrySet();
        Iterator i = se.iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String treename = (String) me.getKey();
            if(!currList.contains(treename)){
            	deleteList.add(treename);
            }
        }
        Iterator i2 = deleteList.iterator();
        while (i2.hasNext()) {
            String treename = (String) i2.next();
            treeAllowClassViewMap.remove(treename);
        	treeDefinitonHashMap.remove(treename);
        	treeHashcodeHashMap.remove(treename);
			logDebug("InventoryTreeServlet delete tree:"+treename, true);
        }
	}
	/**
	 * Looks up the DataSource with the given name in JNDI and caches it, unless it is already cached
	 * 
	 * @param dsname
	 *            The name of the datasource
	 * @throws Exception
	 */
	public static void loadDatasource( String dsname ) throws Exception
	{
		if(datasourceHashMap.containsKey(dsname)){
			return;
		}else{
			try {
				// Names resolve under a fixed JNDI prefix, so "myDS" becomes
				// "java:/hpsa/jdbc/myDS". A naming failure is wrapped and thrown, which makes
				// loadTree reject that tree.
				DataSource datasource = (DataSource)initialContext.lookup("java:/hpsa/jdbc/"+dsname);
				datasourceHashMap.put(dsname,datasource);
			}catch (NamingException e) {
				throw new Exception(e);
			}
		}
	}
	/**
	 * Get the cached DataSource having the dsname.
	 * @param dsname
	 * @return the datasource. If can't find a datasource return null
	 */
	public static DataSource getDatasource( String dsname )
	{
		if(!datasourceHashMap.containsKey(dsname)){
			return null;
		}else{
			return datasourceHashMap.get(dsname);
		}
	}
	

	/**
	 * Builds a node-based instance from the cached definition, with no permission filtering, using
	 * the datasource that loadTree cached; getDatasource returns null when none is cached. An
	 * unknown name throws InventoryException.
	 */
	public static TreeInstance getNewInstance( String treeName, HttpSession session, Vector<String> Tree_Path, Vector<String> NodeUKeyPath ) throws Exception
	{
		if ( treeDefinitonHashMap.containsKey( treeName ) ) 
		{
			TreeDefinition treeDef = (TreeDefinition) treeDefinitonHashMap.get( treeName );
			TreeNodeInstance treeNodeInstance = new TreeNodeInstance();
			
			return treeNodeInstance.getNewTreeInstance( treeDef, session, getDatasource(treeDef.dsname), Tree_Path, NodeUKeyPath, false );
		} 
		else
		{
			throw new InventoryException( "No such tree name: " + treeName );
		}

	}

	/**
	 * Does the same lookup as getNewInstance but wraps the definition in a TreeDefInstance.
	 */
	public static TreeInstance getNewDefInstance( String treeName, HttpSession session, Vector<String> Tree_Path, Vector<String> NodeUKeyPath ) throws Exception
	{
		if ( treeDefinitonHashMap.containsKey( treeName ) ) 
		{
			TreeDefinition treeDef = (TreeDefinition) treeDefinitonHashMap.get( treeName );
			return new TreeDefInstance( treeDef, session, getDatasource(treeDef.dsname), Tree_Path, NodeUKeyPath );
		} 
		else
		{
			throw new InventoryException( "No such tree name: " + treeName );
		}
	}

	/**
	 * Returns a TreeDefiniton depending on the user permissions.
	 * @param treeName
	 * @param session
	 * @return The allowed TreeDefiniton for the user.
	 * @throws InventoryException if the user does not have any permission for that tree.
	 */
	public static TreeDefinition getAllowedTreeDefinition( String treeName, HttpSession session ) throws InventoryException
	{
		// Works on a clone of the cached definition and clones of its branches. The session user
		// appears only in the error message.
		String user = (String) session.getAttribute("user");
		TreeDefinition realTreeDefinition = (TreeDefinition) ( (TreeDefinition) treeDefinitonHashMap.get( treeName )  ).clone();

		HashMap branchs = new HashMap();
		for (Iterator branchsIt = realTreeDefinition.branches.keySet().iterator(); branchsIt.hasNext();)
		{
			String branchName = (String) branchsIt.next();
			branchs.put( branchName, ( (Branch) realTreeDefinition.branches.get( branchName ) ).clone() );
		}
		
		// The session must carry "treeView_structure"; its branch list for this tree gives the
		// names the user may see.
		TreeViewStructure treeViewStructure = (TreeViewStructure) session.getAttribute("treeView_structure"); 
		Vector operations = treeViewStructure.getTreeViewBranchs( treeName );
		// The result is never null, so the throw below is unreachable by this path.
		String user_allowed_branchs[] = (String[]) operations.toArray(new String[0]);
		Iterator branchs_it = branchs.keySet().iterator();
		LinkedHashMap allowed_branchs = new LinkedHashMap();
		Vector denied_branchs = new Vector();
		
		if ( user_allowed_branchs != null )
		// The user can access at least one branch 
		{
			// Splits the branches by exact name match into allowed ones, kept in a LinkedHashMap
			// in the order the branch map iterates, and denied ones.
			while ( branchs_it.hasNext() )
			{
				String actual_branch = (String) branchs_it.next();
				boolean allowed = false;
				for ( int i = 0; i < user_allowed_branchs.length && allowed != true; i++ )
				{
					allowed = actual_branch.equals( user_allowed_branchs[i] );
					if ( allowed )
					{
						allowed_branchs.put( actual_branch, branchs.get( actual_branch ) );
					}
				}
				if ( allowed != true )
				{
					denied_branchs.add( actual_branch );
				}
			}
			// Rebuilds each allowed branch as a DefNode whose children exclude denied branches.
			// For example, if branch A has children B and C and the user is allowed A and B, A is
			// rebuilt with children [B]. Children that are not branch names stay, since only
			// denied names are removed.
			for ( Iterator allowed_branchs_it = allowed_branchs.keySet().iterator(); allowed_branchs_it.hasNext() ;)
			{
				String actual_branch = (String) allowed_branchs_it.next();
				Branch actual_branch_definition = (Branch) allowed_branchs.get( actual_branch );
				String actual_children[] = actual_branch_definition.getChildren();
				Vector allowed_children = new Vector();
				
				for ( int i = 0; i < actual_children.length; i++ )
				{
					if ( ! denied_branchs.contains( actual_children[i] ) )
					{
						allowed_children.add( actual_children[i] );
					}
				}

				String allowed_children_definition[] = new String[allowed_children.size()];
				allowed_children.copyInto( allowed_children_definition );
				allowed_branchs.put( actual_branch, 
						new DefNode(
								actual_branch_definition.getParentBundles(),
								actual_branch_definition.getBundle(),
								actual_branch_definition.getBranchName(),
								actual_branch_definition.getBundleName(),
								actual_branch_definition.getDefinedSearch(),
								actual_branch_definition.getAdvancedSearch(),
								actual_branch_definition.getExpandOnLoad(),
								actual_branch_definition.getDefName(),
								actual_branch_definition.getBundleDefName(),
								actual_branch_definition.getBranchType(),
								actual_branch_definition.getDescription(),
								allowed_children_definition,
								actual_branch_definition.getOperations(),
								actual_branch_definition.getDefOperations(),
								actual_branch_definition.getImages(),
								actual_branch_definition.getReservedImage(),
								actual_branch_definition.getClassName(),
								actual_branch_definition.getShowFields(),
								actual_branch_definition.getLevel(),
								actual_branch_definition.getScroll(),
								actual_branch_definition.getFindByMethods(),
								actual_branch_definition.getType(),
								actual_branch_definition.getPooleable(),
								actual_branch_definition.getConditions(),
								actual_branch_definition.getFonts(),
								actual_branch_definition.getParentFindByMethod()
						)
				);
			}
			// When nothing was denied the sizes match and the cached definition itself is
			// returned, not the clone, so callers must treat the result as shared.
			if ( allowed_branchs.size() != realTreeDefinition.branches.size() )
			{
				realTreeDefinition.branches = allowed_branchs;
			}
			else
			{
				realTreeDefinition = (TreeDefinition) treeDefinitonHashMap.get( treeName );
			}
		}
		else
		{
			throw new InventoryException( "The user " + user + " is trying to access the view " + treeName + " but does not have permissions for any branch." );
		}

		return realTreeDefinition;
	}

	/**
	 * Prints a debug line to System.out
	 * @param message
	 * @param force If true, prints even when debug mode is not activated 
	 */
	public static void logDebug( String message, boolean force )
	{
		if ( debug || force ) 	
		{
			System.out.println("[Inventory]: " + message );
		}
	}
	
	/**
	 * Prints a debug line to System.out
	 * @param message
	 */
	public static void logDebug( String message )
	{
		logDebug( message, false );
	}
	
	/**
	 * Prints whatever the debug setting is.
	 */
	public static void logError( String message )
	{
		System.out.println("[Inventory] [ERROR]: "+message);
	}

	/**
	 * Returns the solution descrition if exists 
	 * @param solutionName
	 * @return solution descrition
	 */
	public static String getTreeSolutionLabel(String solutionName) {
		if(treeSolutionLabel.containsKey(solutionName)){
			return (String) treeSolutionLabel.get(solutionName);
		}
		return null;
	}
	
	/**
	 * Set the solution descrition 
	 * @param solutionName
	 * @param solutionDescription
	 */
	public static void setTreeSolutionLabel(String solutionName, String solutionDescription) {
		// Null solution names are ignored, and a later tree of the same solution overwrites the
		// earlier label.
		if(solutionName!=null){
			treeSolutionLabel.put(solutionName,solutionDescription);
		}
	}
	
	/**
	 * Orders solution names by the solution sequence number of a cached tree in that solution;
	 * names with no cached tree get 0. Ties fall back to alphabetical order, so "b" (seq 1) and
	 * "a" (seq 2) sort as b, a, while equal numbers sort a, b.
	 */
	public static void sortSolutions(ArrayList<String> list){
		class SolutionComparator implements Comparator<String>{
			public int compare(String o1, String o2) {
				long time1 = getSolutionSequenceBysolutionName(o1);
				long time2 = getSolutionSequenceBysolutionName(o2);
				if(time1>time2)return 1;
				if(time1<time2)return -1;
				return o1.compareTo(o2);
			}
		}
		Collections.sort(list, new SolutionComparator());			
	}
	
	
	/**
	 * Orders tree names within one solution by treeSequenceNumber, looked up under the
	 * "solution||tree" key. Uncached trees get 0 and so sort before positive sequences.
	 */
	public static void sortTrees(final String solutionName, ArrayList<String> list){
		class TreeComparator implements Comparator<String>{
			String solutionName;
			public int compare(String o1, String o2) {
				long time1 = getTreeSequenceBytreeName(solutionName+"||"+o1);
				long time2 = getTreeSequenceBytreeName(solutionName+"||"+o2);
				if(time1>time2)return 1;
				if(time1<time2)return -1;
				return o1.compareTo(o2);
			}
		}
		TreeComparator comparator = new TreeComparator();
		// The local class's field shadows the final parameter, so compare reads only this field;
		// without this assignment it would build keys from null.
		comparator.solutionName=solutionName;
		Collections.sort(list, comparator);			
	}
	
	/**
	 * Takes the solution part before the first "||" of each cached key; a key without "||" yields
	 * "" and matches only an empty name. It returns the first match in HashMap order, so if trees
	 * of one solution carry different numbers, which number is used depends on that order.
	 */
	private static long getSolutionSequenceBysolutionName(String name){
		Set se = treeDefinitonHashMap.entrySet();
        Iterator i = se.iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            String treename = (String) me.getKey();
            String tmpSolName = "";
            if(treename.indexOf("||")!=-1){
            	tmpSolName = treename.substring(0, treename.indexOf("||"));
            }
            if(tmpSolName.equals(name)){
            	return ((TreeDefinition) me.getValue()).solutionSequenceNumber;
            }
        }
		return 0;
	}
	
	/**
	 * Returns 0 when the tree is not cached.
	 */
	private static long getTreeSequenceBytreeName(String name){
		TreeDefinition tmp = (TreeDefinition) treeDefinitonHashMap.get(name);
		if(tmp!=null){
			return tmp.treeSequenceNumber;
		}
		return 0;
	}
	
	/**
	 * Returns true as soon as any cached tree has allowClassView set, and false when no trees are
	 * loaded.
	 */
	public static boolean hasAllowClassView(){
		boolean has = false;
		Set se = treeAllowClassViewMap.entrySet();
        Iterator i = se.iterator();
        while (i.hasNext()&&!has) {
            Map.Entry me = (Map.Entry) i.next();
            Boolean b = (Boolean) me.getValue();
            if(b){
	        		has=b;
            }
		}
		return has;
	}
}
