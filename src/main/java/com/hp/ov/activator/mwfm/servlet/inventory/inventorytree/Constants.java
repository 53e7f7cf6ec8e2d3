package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree;

/**
 * Constants to read from the web.xml
 */
public interface Constants {
	/**
	 * The directory where the request is retrieved 
	 */
	public static final String	CONFIG_DIR					= "config";
	/**
	 * The parameter for debug purposes
	 */
	public static final String	DEBUG						= "debug";
	/**
	 * The URL of the remote Tree Views
	 */
	public static final String	REMOTETREEVIEWS_URL			= "remotetreeviews_url";
	/**
	 * The Provider URL of the remote Tree Views
	 */
	public static final String	REMOTETREEVIEWS_PROVIDERURL	= "remotetreeviews_providerurl";
	/**
	 * The DTD File to read the configuration of the tree.
	 */
	public static final String	DTD_FILE					= "dtd-file";
	
	/**
	 * The elapsed time between two consecutives executions of the reload tree
	 */
	public static final String RELOAD_THREAD_SLEEP_TIME = "reload-time";
	/**
	 * Init parameter name; only "true" or "yes" (any case) starts the reload thread, anything else
	 * or absent leaves it off.
	 */
	public static final String IS_RELOAD_THREAD = "reload-tree";
	public static final String DATASOURCE_NAME = "datasource-name";
	
	/**
	 * Operation scroll Num
	 */
	public static final String	OPERATION_SCROLL_NUM	= "operation-scroll-count";

	/**
	 * Init parameter name; an absent or empty value falls back to DEFAULT_PRECACHE, and any other
	 * text than "true" (any case) reads as false.
	 */
	public static final String PRECACHE = "precache_children";
	public static final boolean DEFAULT_PRECACHE = false;
	
	/**
	 * Init parameter name; an absent or empty value falls back to DEFAULT_CACHE_ALL_CHILDREN.
	 */
	public static final String CACHE_ALL_CHILDREN = "cache_all_children";
	public static final boolean DEFAULT_CACHE_ALL_CHILDREN = false;
	
	/**
	 * Init parameter name; an absent or empty value gives true, but any value other than "true"
	 * (any case) turns it off.
	 */
	public static final String REFRESH_CLICKED_TAB = "refresh-clicked-tab";
	public static final boolean DEFAULT_REFRESH_CLICKED_TAB = true;
}
