/*
 * Draws a PNG picture of the workflow cluster, one column per site with its nodes, their status
 * and a database icon, and stores the node and site data it gathered in the HTTP session. doGet
 * reads job counters and internal suspend states over RMI, takes the frame size from the request
 * or the session, and loads nodes from the database, falling back to RMI when a SQLException
 * occurs. It then reads the virtual IP takeover rows and builds a host-to-taken-over-address map.
 * It assigns each node a status icon and draws the image with setCoordinates and drawNodes, which
 * also record coordinates in the node beans. The icons are loaded once in init and shared by every
 * request.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.InternalSuspendStateDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.mwfm.engine.module.VirtualIPListBean;
import com.hp.ov.activator.mwfm.engine.object.CounterDescriptor;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * Class name : NodeInformationServlet
 *
 * Description : Create a system tree containing site and node
 *  information. Does this by first retrieving the DB connection
 *  pool from the session. Then retrieves site and node information
 *  via a database query if available, if database access is not
 *  available it has its data from RMI connections to the servers.
 * 
 * Super class : BaseServlet
 * 
 */

public class NodeInformationServlet extends BaseServlet {

	private static final long serialVersionUID     = 873567923672192320L;

    // retrieves the following information from the database table, VIRTUALIPLIST 
    private static final String virtualIPQry = "SELECT NODE_ORIGINALLY_CONFIGURED"
        + ", NODE_CURRENTLY_CONFIGURED, INTERFACE"
        + " FROM VIRTUALIPLIST ORDER BY NODE_ORIGINALLY_CONFIGURED";


	/**
	 * Loaded once in init and read by every request; all six loads share one try block, so a
	 * failed load leaves that image and every later one null.
	 */
	private BufferedImage dbImg              = null;
	private BufferedImage onlineImg          = null;
	private BufferedImage offlineImg         = null;
	private BufferedImage internalSuspendImg = null;
	private BufferedImage externalSuspendImg = null;
	private BufferedImage lockImg            = null;
	/**
	 * Used by writeTextCentered for every piece of text in the picture.
	 */
	private static final String FONT_NAME    = "Verdana";

	/**
	 * These two strings, plus INTERNAL_UNKNOWN, are the only values this servlet stores as a
	 * node's internal suspend status; setNodeImages and drawNodes compare against
	 * INTERNAL_SUSPENDED.
	 */
	private static final String INTERNAL_SUSPENDED = "Suspended";
	private static final String INTERNAL_RESUMED   = "Resumed";
    /** 
     * Internal Suspend Unknown Status. Needed when retrieving this
     * information via an RMI call to a server, but no response received
     * for the server
     *
     * It is not used when the information is retrieved from the DB.
     *
     */
	private static final String INTERNAL_UNKNOWN   = "";

 	
    /**
     * 
     * Inits the Servlet pulls in images as BufferedImages at initialization.
     * 
     * @param config
     *            - Configuration to the servlet
     */
	@Override
	public void init(ServletConfig config) throws ServletException {
	    // Must run first, because getServletContext below relies on the config stored by the
	    // superclass.
	    super.init(config);
	    try {
	        // Each icon path is resolved against the web application's real root directory.
	        dbImg = ImageIO.read(new File(
	                getServletContext().getRealPath("/"), "images/database.png"));
			onlineImg = ImageIO.read(new File(
			        getServletContext().getRealPath("/"), "images/server_green.png"));
			offlineImg = ImageIO.read(new File(
			        getServletContext().getRealPath("/"), "images/server_grey.png"));
			internalSuspendImg = ImageIO.read(new File(
			        getServletContext().getRealPath("/"), "images/server_red.png"));
			externalSuspendImg = ImageIO.read(new File(
			        getServletContext().getRealPath("/"), "images/server_blue.png"));
			lockImg = ImageIO.read(new File(
			        getServletContext().getRealPath("/"), "images/locked.png"));
		} catch (IOException e) {
		    // Only logged, so the servlet still starts and serves requests with whichever images
		    // did load.
		    System.err.println(MessageFormat.format
	                (MsgHandler.getString("1111", "Error in loading images in this system - {0}"), e.getMessage()));
		} catch (NullPointerException e) {
		    System.err.println(MessageFormat.format
                (MsgHandler.getString("1112", "Error in retrieving images - {0}"), e.getMessage()));		    
		}
	}

    /**
     * The Implementation of the Get Method.
     *
     * @param request - HTTP Servlet Request object
     * @param response - HTTP Servlet Response object
     * @param session - HTTP Session object
     *
     * @throws IOException - IO Exception
     * @throws ServletException - Servlet Exception
     *
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response, HttpSession session)
            throws ServletException, IOException {

		// Stays null if the RMI call fails, and the node builders then fall back to zero counts.
		CounterDescriptor counters = null;
		InternalSuspendStateDescriptor internalSuspendStates = null;
        // sitesStates maps each site name to its site state; allSites maps each site name to a map
        // of host name to node. Both are TreeMaps, so sites and hosts are visited in name order.
        TreeMap sitesStates = new TreeMap();
        TreeMap allSites = new TreeMap();
        HashMap vipsSetup = new HashMap();
        String message = "";
		String noActivity = "";
		String dbFailure = null;
        Vector allNodes = new Vector();
        Vector allVipNodes = null;
		// Clears any buffered body before the response is switched to PNG content.
		response.resetBuffer();
        response.setContentType("image/png");
		WFManager mwfm = (WFManager) session.getAttribute("mwfm_session");
		DataSource dataSource = (DataSource) session.getAttribute("dataSource");

        try {
			// Both calls share one try block, so if getCounters fails, internalSuspendStates also
			// stays null and every node reached over RMI gets the unknown status.
			counters = mwfm.getCounters();
            internalSuspendStates = mwfm.getInternalSuspendStates();
        } catch (RemoteException e) {
            System.out.println(MessageFormat.format
                (MsgHandler.getString("1113", "Unable to retrieve counter descriptors - {0}"), e.getMessage()));

        }            
        
        // Defaults, used when neither the request nor the session supplies a size.
        int frameWidth = 470;
        int frameHeight = 1008;
         
		String framew = (String)request.getParameter("framewidth");
		String frameh = (String)request.getParameter("frameheight");
		try {
    		// A positive numeric parameter wins and is remembered in the session; otherwise the
    		// session value is used, else the default. For example, framewidth=800 sets the width
    		// to 800, and a later request without the parameter reuses 800.
    		if (null != framew && !framew.equals("") && Integer.parseInt(framew) > 0) {
    		    frameWidth = Integer.parseInt(framew);
    		    session.setAttribute("framewidth",
    		            new Integer(frameWidth));
    		} else {
    		    Integer frameWidthInteger = (Integer)session.getAttribute("framewidth");
    		    if (frameWidthInteger != null) {
    		    	frameWidth = frameWidthInteger.intValue();		    		    	
    		    }
    		}
    		if (null != frameh && !frameh.equals("") && Integer.parseInt(frameh) > 0) {
    			frameHeight = Integer.parseInt(frameh);
    		    session.setAttribute("frameheight",
    		            new Integer(frameHeight));
    		} else {
    			Integer frameHeightInteger = (Integer)session.getAttribute("frameheight");
    			if (frameHeightInteger != null) {
    			    frameHeight = frameHeightInteger.intValue();
    			}
    		}
		} catch( NumberFormatException nfe) {
		    // A non-numeric width skips the whole block, so the height stays at 1008 even when the
		    // session holds another height.
		    System.err.println(MessageFormat.format
                (MsgHandler.getString("1114",
                    "Error: Number Format Exception in getting Frame Width and Height - {0}"), nfe.getMessage()));
		}
                                        		    		
        // The database is the primary source; any SQLException from it switches to the per-node
        // RMI path below.
        try{	    		
            // get via the database connection information about the nodes
            allNodes = buildSitesAndClusterNodes(dataSource, counters,
                sitesStates, allSites);
        }catch(SQLException sqle){
            // if the database connection fails try to obtain information via RMI
            allNodes = getRemoteClusterNodes(mwfm, counters, internalSuspendStates);
            // The RMI path returns only a flat list, so the site maps are filled from it here
            // instead.
            buildSites(allNodes, sitesStates, allSites);

            // database connection failure message
            dbFailure = MsgHandler.getString("1157",
                "DB connection failed, showing status information from each cluster node via RMI");
        }
		
        // returns virtual IP for each node (currently configured)
        // returns information held in the table virtualiplist
		try{
            // This second query can fail on its own, which sets the failure message even when the
            // node query succeeded and leaves allVipNodes null.
            allVipNodes = getVirtualIPSetup(dataSource);
	    }catch (SQLException sqle){
            dbFailure = MsgHandler.getString("1157",
                "DB connection failed, showing status information from each cluster node via RMI");
	    }
				
		// With no takeover data, every host is stored with an empty string, while the vipsSetup
		// passed to drawing stays an empty map.
		if (null == allVipNodes){
            session.setAttribute("virtualipsetup",
                constructVirtualIPSetupEmpty(allNodes));
		}else{
            vipsSetup = constructVirtualIPSetup(allNodes, allVipNodes);
        	session.setAttribute("virtualipsetup", vipsSetup);
		}
  		
  		// Must run before setCoordinates, because drawNodes paints whatever image each bean holds.
  		setNodeImages(allSites);		  		
  		// Besides drawing, this records site and node coordinates in the beans that are stored in
  		// the session below.
  		BufferedImage nodeImage = setCoordinates(frameWidth,
  		        frameHeight, sitesStates, allSites, vipsSetup);
	  		
		String type = (String)request.getParameter("nodeType");
		 
        if (type == null) {
        	type = "";
        }
        
        // Only a nodeType of nodeimage (in any letter case) writes the PNG; any other request just
        // refreshes the session attributes.
        if (type.equalsIgnoreCase("nodeimage")) {
            getNodeImage(response, nodeImage);
        } 
        // Stored after drawing, so the beans already carry the coordinates set in setCoordinates
        // and drawNodes.
        session.setAttribute("nodeinformation", allNodes);
        session.setAttribute("sitenodeinformation", allSites);
        session.setAttribute("sitestatusinformation", sitesStates);
        session.setAttribute("dbFailure", dbFailure);
    }

    /**
     * Constructs virtual IP set up information to each node
     *
     * @param allNodes - Vector Object
     * @return hashMap of the virtual IP setup to each host
     */
    private HashMap<String, String> constructVirtualIPSetupEmpty(Vector<ClusterNodeBean> allNodes){
    	// Each host maps to an empty string, which drawNodes treats as one blank entry.
    	HashMap<String, String> hMap = new HashMap<String, String>( allNodes.size() );
    	for (ClusterNodeBean nodeBean : allNodes){
    		hMap.put(nodeBean.getHostName(), "");
    	}
    	return hMap;
    }

    /**
     * Constructs virtual IP set up information to each node
     *
     * @param allNodes - Vector Object
     * @param allTakeoverNodes - Virtual IP for each node (currently configured) - database data
     * @return hashMap of the virtual IP setup to each host
     */
    private HashMap<String, String> constructVirtualIPSetup(Vector<ClusterNodeBean> allNodes,
    	Vector<VirtualIPListBean> allTakeoverNodes){
    	
    	// First pass: record each host's own virtual IP so that the second pass can look up the
    	// address of a node's original host.
    	HashMap<String, String> hostVipMap = new HashMap<String, String>( allNodes.size() );
    	HashMap<String, String> hMap = new HashMap<String, String>( allNodes.size() );
    	String hostName = null;
    	
    	Iterator<ClusterNodeBean> iter = allNodes.iterator();
    	while (iter.hasNext()){
    		ClusterNodeBean nodeBean = (ClusterNodeBean) iter.next();
    		hostVipMap.put(nodeBean.getHostName(), nodeBean.getVirtualIP());
    	}
    		
    	iter = allNodes.iterator();		
    	while (iter.hasNext()){
    		ClusterNodeBean nodeBean = iter.next();
    		hostName = nodeBean.getHostName();
    		// A host that has taken over nothing gets an empty string.
    		String VIPstring = constructVirtualIPTakenOver(hostName, allTakeoverNodes, hostVipMap);		
    		hMap.put(hostName, VIPstring);    		
    	}

    	return hMap;
    	
    }

    /**
     * Builds "interface#address" entries joined by "@" for every row whose current node is
     * hostName and whose original node differs. For example, rows (A,B,eth0), (C,B,eth1) and
     * (B,B,eth2), with A→vipA and C→vipC, give host B "eth0#vipA@eth1#vipC"; the (B,B) row is
     * skipped because B still holds its own address.
     */
    private String constructVirtualIPTakenOver(String hostName, Vector<VirtualIPListBean> allTakeoverNodes,
    	HashMap<String, String> hostVipMap){
    	StringBuffer sBuffer = new StringBuffer();
    	String hostNameOriginal = null;
    	String hostCurrentlyConfigured = null;
    	String virtualIPadd = null;
    	String interfacename = null;

    	Iterator<VirtualIPListBean> iter = allTakeoverNodes.iterator();
    	while (iter.hasNext()){
    		VirtualIPListBean vipNodeBean = iter.next();
    		hostCurrentlyConfigured = vipNodeBean.getNodeCurrentlyConfigured();
    		// Rows with no current node are skipped.
    		if (hostCurrentlyConfigured != null){
    			if (hostCurrentlyConfigured.equals(hostName)){
	    			hostNameOriginal = vipNodeBean.getNodeOriginallyConfigured();
	    			if( !(hostNameOriginal.equals(hostName))){
		    			// An original host missing from the node list yields a null lookup, which
		    			// is appended as the text "null".
		    			virtualIPadd = hostVipMap.get(hostNameOriginal);
		    			interfacename = vipNodeBean.getInterfaceName();
		    			sBuffer.append(interfacename + "#" + virtualIPadd);
		    			sBuffer.append("@");
	    			}
    			}
    		}
    	}
    	
    	String virtualIPs = sBuffer.toString();
    	// Strips the trailing separator; the result is empty when no row matched.
    	if (virtualIPs.endsWith("@"))
    		virtualIPs = virtualIPs.substring(0 ,virtualIPs.length() -1);
    	return virtualIPs;

    }
	
	/**
	 * Retrieves the cluster nodes via RMI and sets their counters and
	 * internal suspend status.
	 *
	 * @param mwfm - WFManager object
	 * @param counters - CounterDescriptor Object
	 * @param internalSuspendStates - InternalSuspendStateDescriptor object
   * @return Collection of cluster nodes
	 */	
	private Vector<ClusterNodeBean> getRemoteClusterNodes(WFManager mwfm,
			CounterDescriptor counters, InternalSuspendStateDescriptor internalSuspendStates){
		Vector vAllNodes = null;

		try{
			// If the call throws, the method returns null; if it succeeds, the same beans are
			// updated in place and returned.
			vAllNodes = mwfm.getAllClusterNodes();

		if( null != vAllNodes){
		for(int vCount = 0; vCount < vAllNodes.size(); ++ vCount){
			ClusterNodeBean clusterNodeObj = (ClusterNodeBean)vAllNodes.get(vCount);

            int runningJobsCount = 0;
            int queueCount = 0;
            // Counts stay 0 when no counters were retrieved or none exist for this host.
            if (null != counters) {
                // Get counter object for this host
                CounterDescriptor counterObj =
                        (CounterDescriptor)counters.getCounters(clusterNodeObj.getHostName());
                if (null != counterObj) {
                    // Set running jobs count and act count
                    runningJobsCount = counterObj.getRunningJobsCount();
                    queueCount = counterObj.getQueueCount();
                }
            }

            clusterNodeObj.setRunningJobs(runningJobsCount);
            clusterNodeObj.setActivations(queueCount);

            // Set internal suspend status: 1 suspended, 0 resumed, 2 unknown
            int istate = 2;
            if (null != internalSuspendStates) {
                istate = internalSuspendStates.getInternalSuspendState(clusterNodeObj.getHostName());
            }
            String istateStr = INTERNAL_RESUMED;
            if (istate == 1) {
            	istateStr = INTERNAL_SUSPENDED;
            } else if (istate == 0) {
            	istateStr = INTERNAL_RESUMED;
            } else if (istate == 2) {
            	// The empty string matches neither suspended check, so the node is drawn as not
            	// internally suspended.
            	istateStr = INTERNAL_UNKNOWN;
            }
            clusterNodeObj.setInternalSuspendStatus(istateStr);
		}
		}
		}catch(RemoteException rme){
		    System.err.println(MessageFormat.format
		            (MsgHandler.getString("1115",
                    "Remote exception while obtaining node information via RMI - {0}"), rme.getMessage()));
		}
		return vAllNodes;
	}

    /**
     *
     * Gets the virtual IP setup information from the database
     * @param dataSource - DataSource Object
     * @return Collection of all virtual IPs
     * @throws SQLException
     *           - thrown to the doGet to obtain states from RMI if this fails...
     */
	private Vector<VirtualIPListBean> getVirtualIPSetup(DataSource dataSource)
        throws SQLException {
	    
        VirtualIPListBean vipObj = null;
	    
        Connection connection = null; 
		ResultSet resultSet = null;
		Statement stmt = null;
		Vector vAllNodes = null;
		
		try{
			connection = dataSource.getConnection();
			// implement a JDBC cursor
			stmt = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
            
			resultSet = stmt.executeQuery(virtualIPQry);
            
            // Returns null in this case, which doGet treats the same as having no takeover data.
            if (null == resultSet){
                System.err.println(MessageFormat.format
                		(MsgHandler.getString("1156", "Error: No Virtual IP are set in any Nodes in this system."), ""));
            }
            else
            {	
				// An empty table yields an empty vector, not null, so every host then gets an
				// empty takeover string.
				vAllNodes = new Vector();
				while (resultSet.next()){
					vipObj = new VirtualIPListBean();
					vipObj.setNodeOriginallyConfigured(resultSet.getString("NODE_ORIGINALLY_CONFIGURED"));
	  	            vipObj.setNodeCurrentlyConfigured(resultSet.getString("NODE_CURRENTLY_CONFIGURED"));
	          		vipObj.setInterfaceName(resultSet.getString("INTERFACE"));	  	            
	  	            vAllNodes.addElement(vipObj);
	  			}
            }
		} catch(SQLException sqle){
            System.err.println(MessageFormat.format
                    (MsgHandler.getString("1116", "Error: DB connection failed, showing status information from each cluster node via RMI - {0}"), sqle.getMessage()));
            // Rethrown with a fixed message; the original driver message appears only in the log
            // line above.
            throw new SQLException("DB connection failed, showing status information from each cluster node via RMI");			
			
		} finally {
			// close the cursor
			try {
				// Closes the result set, then the statement, then the connection. Any failure
				// while closing is ignored, so it cannot hide the result or the original
				// exception.
				if (resultSet != null) {
					resultSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if(connection != null ) {
					connection.close();
				}
			} catch (SQLException sqle) {
			    
			}
		}
		return vAllNodes;
	}
   
    /**
     * Builds collection of sites and the nodes that appear in each site
     * from the DB data.
     * 
     * @param dataSource - DataSource object
     * @param engineCounters - CounterDescriptor object
     * @param allSitesInfo - TreeMap object
     * @param allSites - TreeMap object
     * @return Collection of cluster node information
     * @throws SQLException
     *           - thrown to the doGet to obtain states from RMI if this fails...
     */
    private Vector<ClusterNodeBean> buildSitesAndClusterNodes(DataSource dataSource, CounterDescriptor engineCounters,
        TreeMap<String, Integer> allSitesInfo, TreeMap<String, TreeMap<String, ClusterNodeBean>> allSites)
        throws SQLException {
        
        Connection connection = null;
        ClusterNodeBean clusterNode = null;
    	Vector vAllNodes = new Vector();
        LinkedHashMap hMap = null;
        
        try{
            // The connection is closed in finally even when the query throws, and the SQLException
            // still propagates to doGet.
            connection = dataSource.getConnection();
		    hMap = ClusterNodeBean.getAllClusterNodes(connection);
        }finally {
			// close the connection
			if(connection != null ) {
				connection.close();
			}
        }
        
        // Counts change only for hosts that have a counter entry; other nodes keep what
        // getAllClusterNodes set.
        if(null != engineCounters && null != hMap) {  
            CounterDescriptor counterObj = null;
        	Iterator<String> iter = hMap.keySet().iterator();
        	while (iter.hasNext()){
        		String hostname = iter.next();
        		clusterNode = (ClusterNodeBean) hMap.get(hostname);
                int runningJobsCount = 0;
                int queueCount = 0;            
                counterObj = (CounterDescriptor)engineCounters.getCounters(clusterNode.getHostName());
                if (null != counterObj) {
                    // Set running jobs count and act count
                    runningJobsCount = counterObj.getRunningJobsCount();
                    queueCount = counterObj.getQueueCount();
                    clusterNode.setRunningJobs(runningJobsCount);
                    clusterNode.setActivations(queueCount);

                    // put node in HashMap
                    hMap.put(hostname, clusterNode);
                }
       	    }
        }
        
        // Groups nodes by site. The first node seen in a site decides the site state recorded in
        // allSitesInfo; later nodes of that site do not change it.
        Iterator<ClusterNodeBean> iterHMap = hMap.values().iterator();
    	while (iterHMap.hasNext()){
    		clusterNode = (ClusterNodeBean) iterHMap.next();
    	    if (allSites.containsKey(clusterNode.getSiteName())) {
                TreeMap<String, ClusterNodeBean> internalTreeMap = 
                    (TreeMap<String, ClusterNodeBean>) allSites.get(clusterNode.getSiteName());
                internalTreeMap.put(clusterNode.getHostName(),clusterNode);
            } else {
    	        TreeMap<String, ClusterNodeBean> internalTreeMap = 
                    new TreeMap<String, ClusterNodeBean>();
                internalTreeMap.put(clusterNode.getHostName(),clusterNode);
                allSites.put(clusterNode.getSiteName(),internalTreeMap);
                allSitesInfo.put(clusterNode.getSiteName(), clusterNode.getSiteState());
    	    }
    	}

        // Flattens the maps back into a list ordered by site name, then host name.
        Iterator<String> siterator = allSitesInfo.keySet().iterator();

        while(siterator.hasNext()){
       		String siteName = (String)siterator.next();
       		TreeMap<String, ClusterNodeBean> innerTree = allSites.get(siteName);
          	for(Iterator<ClusterNodeBean> iNodesIter = innerTree.values().iterator();
          		iNodesIter.hasNext(); ){
                ClusterNodeBean mwfmBaseBeanNode = iNodesIter.next();
                vAllNodes.add(mwfmBaseBeanNode);
                if (mwfmBaseBeanNode.getSiteState() != allSitesInfo.get(siteName).intValue()) {
                }
          	}
		}
        return vAllNodes;
    }
    
    /**
     * Same grouping as in buildSitesAndClusterNodes, applied to the RMI list; the list itself is
     * left in its original order.
     */
    private void buildSites(Vector<ClusterNodeBean> vAllNodes,
        TreeMap<String, Integer> allSitesInfo, TreeMap<String,  TreeMap<String, ClusterNodeBean>> allSites){
    	
    	Iterator<ClusterNodeBean> vNodesIter = vAllNodes.iterator();
    	while(vNodesIter.hasNext()){
    		ClusterNodeBean mBeanNode = (ClusterNodeBean) vNodesIter.next();
    		if (allSites.containsKey(mBeanNode.getSiteName())) {
                TreeMap<String, ClusterNodeBean> internalTreeMap = 
                    (TreeMap<String, ClusterNodeBean>) allSites.get(mBeanNode.getSiteName());
                internalTreeMap.put(mBeanNode.getHostName(), mBeanNode);
    		} else {
    	        TreeMap<String, ClusterNodeBean> internalTreeMap = new TreeMap<String, ClusterNodeBean>();
                internalTreeMap.put(mBeanNode.getHostName(),mBeanNode);
                allSites.put(mBeanNode.getSiteName(),internalTreeMap);
                allSitesInfo.put(mBeanNode.getSiteName(), mBeanNode.getSiteState());
       	    }
    	}

    }
    
    
    /** 
  	 * Sets the appropriate node image according to 
  	 * the online state, suspend state and suspend
  	 * 
	 * @param allSites  - TreeMap Object
	 * @return void - none
	 */
    
    private void setNodeImages(TreeMap<String, TreeMap<String, ClusterNodeBean> > allSites) {
        // Online nodes get the red icon when internally suspended, else blue when the suspend
        // state is 1, else green, so an internal suspend wins over the other one. Offline nodes
        // are grey whatever their suspend states.
        Iterator<String> iter = allSites.keySet().iterator();
        
        while(iter.hasNext()){
       		String siteName = (String)iter.next();
       		TreeMap<String, ClusterNodeBean> innerTree = allSites.get(siteName);
          	for(Iterator<ClusterNodeBean> iNodesIter = innerTree.values().iterator();
          		iNodesIter.hasNext(); ){
                ClusterNodeBean nodeBean = iNodesIter.next();
                if (nodeBean.getOnlineState() == 1) {
                    if (nodeBean.getInternalSuspendStatus().equals(INTERNAL_SUSPENDED)) {
                        nodeBean.setNodeImage(internalSuspendImg);
                    } else if (nodeBean.getSuspendState() == 1) {
                        nodeBean.setNodeImage(externalSuspendImg);
                    } else {
                        nodeBean.setNodeImage(onlineImg);
                    }
                } else {
                    nodeBean.setNodeImage(offlineImg);
                }
          	}
		}
    }
   
    /**
     * Sets the coordinates required for the node image.
     * 
	 * @param allSites  - TreeMap Object
	 * @return BufferedImage image
     **/
    private BufferedImage setCoordinates(int frameWidth, int frameHeight, TreeMap<String, Integer> allSitesInfo,
        TreeMap<String, TreeMap<String, ClusterNodeBean>> allSites, HashMap<String, String> vipsSetup){
       
        try {
            // Display with viewport 0.98 width
            int imageWidth = (int) (0.98 * frameWidth);
            // Display with vieport 0.55 height
            int imageHeight = (int) (0.55 * frameHeight);
            // make sure we create an image we can manipulate
            BufferedImage mwfmimage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
            
            Graphics2D mwfmImageGraphics = (Graphics2D) mwfmimage.createGraphics();

            // Enable Antialiasing for text
            mwfmImageGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            mwfmImageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            int siteCoordinate          = 0;
            int titleHeight             = 21;
            int mwfmImagePadding        = 11;
            int spacer                  = 2;
            int shade                   = 0;
            // Each site column is 92% of the width divided by the site count; with 460 pixels and
            // 2 sites, 423.2/2 = 211.6 truncates to 211.
            int xWidth                  = (int) ((0.92*mwfmimage.getWidth()) / allSites.size());
            
            // clear the screen 
            mwfmImageGraphics.setColor(new Color(255, 255, 255));
            mwfmImageGraphics.fillRect(0, 0, imageWidth, imageHeight);

            // Sites that are not standby fill the left slots and standby sites follow. A site
            // whose state is neither 0 nor 1 passes both checks, so it is drawn in each pass and
            // takes two slots.
            for (int counter = 0; counter <= 1; counter++) {
            	//  the first pass skips standby sites (state 0), the second
            	//  skips primary sites (state 1); shade counts the drawn sites
            	Iterator<String> iter = allSitesInfo.keySet().iterator();
	            while(iter.hasNext()){
            		String siteName = (String)iter.next();
	                if ((counter == 0 && allSitesInfo.get(siteName) == 0) ||
	                	(counter == 1 && allSitesInfo.get(siteName) == 1)) {
	                    continue;
	                }

	                TreeMap<String, ClusterNodeBean> innerTree = allSites.get(siteName);
	                
	                // Slot start is shade times width over the site count, plus a 4% margin share.
	                // With 460 pixels and 2 sites: shade 0 gives 9.2, truncated to 9, and shade 1
	                // gives 230 + 9.2, truncated to 239.
	                siteCoordinate = (int) ((double) shade * imageWidth / allSites.size()
	                        + (0.04*mwfmimage.getWidth()) / allSites.size());

	                mwfmImageGraphics.setColor(new Color(0, 150, 214));
	                mwfmImageGraphics.fillRect(siteCoordinate, 0, xWidth, titleHeight);
	                mwfmImageGraphics.setColor(new Color(255, 255, 255));
	                // Only state 0 is labelled standby; every other state is labelled primary.
	                if (allSitesInfo.get(siteName) == 0) {
	                    String standbyText = MsgHandler.getString("1158","Standby Site: ");
	                    writeTextCentered(mwfmImageGraphics, standbyText + siteName, 13,
	                        Font.BOLD, siteCoordinate + (xWidth / 2), titleHeight + spacer);
	                } else {
	                	String primaryText = MsgHandler.getString("1159","Primary Site: ");
	                    writeTextCentered(mwfmImageGraphics, primaryText + siteName, 13,
	                        Font.BOLD, siteCoordinate + (xWidth / 2), titleHeight + spacer);
	                }
	                mwfmImageGraphics.setColor(new Color(229, 232, 232));
	                // The grey body height is the image height minus the 21-pixel title, 2-pixel
	                // spacer and 11-pixel padding, e.g. 554 - 34 = 520.
	                mwfmImageGraphics.fillRect(siteCoordinate, titleHeight + spacer, xWidth, 
	                mwfmimage.getHeight() - titleHeight - spacer - mwfmImagePadding);

	          		for(Iterator<ClusterNodeBean> iNodesIter = innerTree.values().iterator();
                		iNodesIter.hasNext(); ){
		                ClusterNodeBean nodeBean = iNodesIter.next();
		                // Every node in the site records the same column rectangle.
		                nodeBean.setSiteCoords( siteCoordinate, titleHeight + spacer, xWidth, 
		                mwfmimage.getHeight() - titleHeight - spacer - mwfmImagePadding);
		           	}   
		           	drawNodes(innerTree, vipsSetup, mwfmImageGraphics, siteCoordinate, titleHeight + spacer, xWidth, 
	                    mwfmimage.getHeight() - titleHeight - spacer - mwfmImagePadding );
	                
	                // Standby columns get a 75% opaque grey wash drawn over their nodes, dimming
	                // them. The composite is then set to SRC_ATOP for everything drawn afterwards.
	                if (allSitesInfo.get(siteName) == 0) {
	                    mwfmImageGraphics.setComposite(
	                            AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.75));
	                    mwfmImageGraphics.setColor(new Color(229, 232, 232));
	                    mwfmImageGraphics.fillRect(siteCoordinate, titleHeight + spacer, xWidth, 
	                            mwfmimage.getHeight() - titleHeight - spacer - mwfmImagePadding);
	                    mwfmImageGraphics.setComposite(
	                            AlphaComposite.getInstance(AlphaComposite.SRC_ATOP));
	                }
	                // Slots follow drawing order, not site-name order, because shade counts only
	                // the sites actually drawn.
	                shade++;
	            }
            }
            return mwfmimage;
        } catch (IllegalStateException ise) {
            // Drawing failures yield a null image instead of an exception.
            return null;
        } catch (HeadlessException he) {
            return null;
        }


    }

    
    /**
     * Draw the cluster nodes onto the graphic
     * 
	 * @param innerTree  - TreeMap Object
	 * @param vipSetup - HashMap object
	 * @param mwfmImageGraphics - Graphics2D Object
	 * @param siteCoordinate - Site coordinates
	 * @param titleHeight - Height of the title
	 * @param xWidth - X axis width
	 * @param yHeight - Y axis height
     * 
     **/
    private void drawNodes(TreeMap<String, ClusterNodeBean> innerTree, HashMap<String, String> vipSetup, Graphics2D mwfmImageGraphics,
       int siteCoordinate, int titleHeight, int xWidth, int yHeight) {

        try {
            String virtualIP = null;
            int whiteSpace = 11;                
            BasicStroke bs = new BasicStroke(2.0f);
            int nodePadding = 18;
            // Every per-site map is created holding a node, so the size is at least 1. For
            // example, a 211-pixel column with 2 nodes gives 105-pixel slots, with node centres 52
            // and 157 pixels from the column's left edge.
            int xPos = xWidth / innerTree.size();
            int xIndenter = xPos / 2;
            int mwfmImageWidth = 52;
            int mwfmImageHeight = 66;
            int dbImageWidth = 52;
            int dbImageHeight = 52;
            int mwfmImageSpacer = 27;

            for(Iterator<ClusterNodeBean> iNodesIter = innerTree.values().iterator();
                iNodesIter.hasNext(); ){
                 
                ClusterNodeBean nodeBean = iNodesIter.next();
                // Draw name of node above image
                mwfmImageGraphics.setColor(new Color(0, 0, 0));
                writeTextCentered(mwfmImageGraphics, nodeBean.getHostName(), 12, Font.BOLD, siteCoordinate + xIndenter,
                        titleHeight + nodePadding + 1 + whiteSpace);
                
                // Draw line to database
                // The internal suspend status will be an empty string
                // if the node information is obtained via RMI call to a 
				// node that is down
		                String status = nodeBean.getInternalSuspendStatus();
                    // Line colour: grey when offline, red when internally suspended, else green,
                    // which includes externally suspended nodes.
                    if (nodeBean.getOnlineState() == 0) {
                        mwfmImageGraphics.setColor(new Color(185, 184, 187));
                    } else if (status.equalsIgnoreCase(INTERNAL_SUSPENDED)) {
                        mwfmImageGraphics.setColor(new Color(255, 0, 0));
                    } else {
    	                mwfmImageGraphics.setColor(new Color(0, 132, 36));
                    }
                mwfmImageGraphics.setStroke(bs);
                // Runs from three quarters of the way down the node icon to a point near the top
                // of the database icon at the column centre.
                mwfmImageGraphics.drawLine(siteCoordinate + xIndenter, titleHeight + nodePadding
                        + (3 * mwfmImageHeight / 4) + whiteSpace,
                        siteCoordinate + (xWidth / 2), titleHeight + yHeight - mwfmImageSpacer - (2 * dbImageHeight / 3));
                mwfmImageGraphics.drawImage(nodeBean.getNodeImage(), siteCoordinate + xIndenter
                        - (mwfmImageWidth / 2), titleHeight + nodePadding + whiteSpace, null);
                // Records the icon's top-left corner in the bean, alongside the site rectangle set
                // earlier.
                nodeBean.setNodeX(siteCoordinate + xIndenter - (mwfmImageWidth / 2));
                nodeBean.setNodeY(titleHeight + nodePadding + whiteSpace);

                // Any non-zero lock state adds the lock icon over the lower right of the node
                // icon.
                if (nodeBean.getLockState() != 0) {
                    mwfmImageGraphics.drawImage(lockImg, (siteCoordinate + xIndenter + (mwfmImageWidth / 3)),
                            (titleHeight + nodePadding + (19 * mwfmImageHeight / 24) + whiteSpace), null);
                }
                
                virtualIP = nodeBean.getVirtualIP();
                if (virtualIP != null) {
                    if (nodeBean.getOnlineState() == 0) {
                        mwfmImageGraphics.setColor(new Color(185, 184, 187));
                    } else {
                        mwfmImageGraphics.setColor(new Color(0, 0, 0));
                    }  
                    // Drawn at a fixed y of 71 + 66 = 137, independent of the titleHeight passed
                    // in.
                    writeTextCentered(mwfmImageGraphics, virtualIP, 11, Font.PLAIN, siteCoordinate + xIndenter,
                        71 + mwfmImageHeight);
                }

// put in VIP information as well
                if(vipSetup.containsKey(nodeBean.getHostName())){
                	String VIPinfo = (String)vipSetup.get(nodeBean.getHostName());
                	// Each taken-over entry is drawn in red, 14 pixels apart from y 151. An entry
                	// with "#" shows only its address part; one without shows whole. An empty
                	// string splits into one blank entry.
                	String[] vipStr = VIPinfo.split("@");
                	for(int vipCount = 0; vipCount < vipStr.length; vipCount++){
	                    mwfmImageGraphics.setColor(new Color(255, 0, 0));
	                    String[] vipIP = vipStr[vipCount].split("#");
	                    String vipIPtxt = null;
	                    if(vipIP.length > 1){
	                    	vipIPtxt = vipIP[1];
	                    }
	                    else{
	                    	vipIPtxt = vipStr[vipCount];
	                    }
	
	                    writeTextCentered(mwfmImageGraphics, vipIPtxt, 11, Font.PLAIN, siteCoordinate + xIndenter,
	                        85 + mwfmImageHeight + (vipCount*14));
                	}
                }
	            // Moves to the next node's slot centre.
	            xIndenter = xIndenter + xPos;
            }
                // draw database label onto the mwfmImage
            mwfmImageGraphics.drawImage(dbImg, siteCoordinate + (xWidth / 2)
                    - (dbImageWidth / 2), titleHeight + yHeight - mwfmImageSpacer - dbImageHeight, null);
            mwfmImageGraphics.setColor(new Color(0, 0, 0));
            writeTextCentered(mwfmImageGraphics, MsgHandler.getString("1128","System Database"), 12, Font.BOLD,
                    siteCoordinate + (xWidth / 2), titleHeight + yHeight - 6);
        } catch (IllegalStateException ise) {
        } catch (HeadlessException he) {
        }
    }

    /**
     * This method writes the text on a graphic
     *
	 * @param mwfmImageGraphics - Graphics2D Object
	 * @param text - Text
	 * @param fontsize - Font size
	 * @param fontStyle - Font style
	 * @param x - X Axis
	 * @param y - Y Axis
     * 
     */
    private void writeTextCentered(Graphics2D mwfmImageGraphics, String text, int fontsize, int fontStyle, int x, int y) {
        // The font is created anew on every call, so each call sets its own size and style.
        mwfmImageGraphics.setFont(new Font(FONT_NAME, fontStyle, fontsize));
        FontMetrics fm = mwfmImageGraphics.getFontMetrics();
        int textWidth = fm.stringWidth(text);
        int textHeight = fm.getHeight();

        // The text is centred horizontally on x, and its baseline is placed half a line height
        // above y.
        mwfmImageGraphics.drawString(text, x - (textWidth / 2), y - (textHeight / 2));
    }

    /**
     * Writers the mwfmImage
	 * @param response - HttpServletResponse Object
	 * @param mwfmimage - BufferedImage Object
	 */
    private void getNodeImage(HttpServletResponse response, BufferedImage mwfmimage) {
        try {
        	// Writes the PNG straight to the response stream, whose content type doGet already
        	// set; failures are only logged.
        	ImageIO.write(mwfmimage, "png", response.getOutputStream());
            response.getOutputStream().flush();
        } catch (IOException ioe) {
            System.out.println(MessageFormat.format
                    (MsgHandler.getString("1117", "Retrieving node information - {0}"), ioe.getMessage()));
        } catch (IllegalStateException e) {
            System.out.println(MessageFormat.format
                    (MsgHandler.getString("1118", "Illegal State Exception while drawing Images - {0}"), e.getMessage()));
        }
    }
}
