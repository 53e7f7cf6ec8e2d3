package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;

/**
 * This class' main functionality is to allow to read and process an arbitrary number of strut-config files.
 * Every file with the .xml extension found below the configuration directory is picked.
 * 
 * Also, this class allow the user to add different struts config xml files located at struts-config directory or
 * at struts-config/modules directory. This is useful when you want to add some modules that are not part of the standard.
 * You can use these directory to put your custom modules without probably not to change the struts-config.xml because
 * custom modules will be automatically added to the the struts-config file.
 * 
 * The configuration directory is defined in the web.xml file by the configDir init parameter. By default it is struts-config.
 * 
 */
public class AdvancedActionServlet extends ActionServlet {
	private static final long serialVersionUID = 4379348287191358002L;
	
	private static final String ENCODING_PARAM_NAME = "encoding";
	private static final String CONFIG_DIR_PARAM_NAME = "configDir";
	
	protected StringBuffer path = new StringBuffer();
	protected HashMap<String,String> modules = new HashMap<String,String>();
	
	private String encoding = null;
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		encoding = config.getInitParameter(ENCODING_PARAM_NAME);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		// The encoding must be applied before anything reads the request parameters, so it comes
		// before delegating to Struts.
		if (encoding!=null)	request.setCharacterEncoding(encoding);
		super.doGet(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		if (encoding!=null)	request.setCharacterEncoding(encoding);
		super.doPost(request, response);
	}
	
	/**
     * Initialize this servlet. Most of the processing has been factored into support methods so that you can override particular functionality at a fairly fine
     * grain.
     */
    public void init() throws ServletException {
        String dir = getServletConfig().getInitParameter (CONFIG_DIR_PARAM_NAME);
        if (dir==null) dir = "struts-config";
        // The config directory is resolved under the JBoss deployment of hpsa.ear/activator.war,
        // not through the servlet context. A missing jboss.home.dir property makes the
        // StringBuffer constructor throw.
        StringBuffer sb = new StringBuffer(System.getProperty("jboss.home.dir"));
        sb.append(System.getProperty("file.separator")).append("standalone");
        sb.append(System.getProperty("file.separator")).append("deployments");
        sb.append(System.getProperty("file.separator")).append ("hpsa.ear");
        sb.append(System.getProperty("file.separator")).append ("activator.war");
        sb.append(System.getProperty("file.separator")).append ("WEB-INF");
        sb.append(System.getProperty("file.separator")).append (dir);
        File root = new File (sb.toString());
        
        getConfigFiles (root); //Here we obtain the configuration files and modules for the root module for struts
        
        // The ActionServlet config field has to hold the full comma-separated list before
        // struts_init reads it for the default module.
        super.config = path.toString();
        
        /*
        We recreate the complete struts logic in order to be able to include different modules location for the inventory module.
        We just modify the 'modules' sections, those are the internal modules that belongs to the inventory module.
        */
        struts_init ();
    }
    
    /**
     * This is a override of the regular struts init method to get the different config.
     * Mostly all the logic is just a cut and paste from the super init() method.
     * 
     * @throws ServletException In case of an unrecognised error 
     */
    public void struts_init() throws ServletException {
        try {
	        initInternal();
            initOther();
            initServlet();
            getServletContext().setAttribute(Globals.ACTION_SERVLET_KEY, this);
            initModuleConfigFactory();
    
            // Create and register the configuration for the default module
            ModuleConfig moduleConfig = null;
            try {
                // The wrapped cause is rethrown so its own message reaches the
                // UnavailableException below rather than the wrapper's text.
                moduleConfig = initModuleConfig("", config); //Here if I don't catch the exception, the error appear at the new ServletException same message
            } catch ( ServletException e ) {
    			throw e.getCause ();
    		}
            initModuleMessageResources(moduleConfig);
            initModuleDataSources(moduleConfig);
            initModulePlugIns(moduleConfig);
            moduleConfig.freeze();
    
            // Create and register the configuration for all modules
            for (Iterator<Entry<String,String>> it = modules.entrySet().iterator(); it.hasNext();) {
                Entry<String,String> entry = it.next();
                try {
				    moduleConfig = initModuleConfig((String) entry.getKey(), (String) entry.getValue());	
			    } catch ( ServletException e ) {
					throw e.getCause ();
				}	
	
                initModuleMessageResources(moduleConfig);
                initModuleDataSources(moduleConfig);
                initModulePlugIns(moduleConfig);
                moduleConfig.freeze();
            }
            initModulePrefixes(getServletContext());
            destroyConfigDigester();
        } catch ( UnavailableException e ){
            throw e;
        } catch ( Throwable e ){
        	throw new UnavailableException (e.getMessage ());
        }
    }
	
	/**
	 * This method recursively find the struts-config XML files. Files found below the WEB-INF/struts-config/modules
	 * directory are added to their module, every other file is added to the root module.
	 * 
	 * @param dir The root directory to search for the struts-config xml files
	 */
	protected void getConfigFiles (File dir){
		// A missing directory is skipped quietly, which leaves path empty for the default module.
		if (dir.exists ()){
			if (dir.isDirectory ()){
				File[] files = dir.listFiles ();
				for (int i=0; i<files.length; i++){
					getConfigFiles (files[i]);
				}
			} else {
				if (isConfigFile (dir)){
					if (isModulesFile (dir)){
						//The file is a module
						addToModules (dir);
					} else {
						addToPath (dir);
					}
				}
			}
		}
	}
	
	/**
	 * Determines if a file is under the WEB-INF/struts-config/modules directory.
	 * 
	 * @param file file to be checked
	 * @return true if the file is under the struts-config/modules directory.
	 */
	protected boolean isModulesFile (File file){
		// Comparing with greater than zero rather than not equal to minus one means a path
		// beginning exactly with WEB-INF never counts as a module file.
		if (file.getPath ().indexOf ("WEB-INF"+File.separatorChar+"struts-config"+File.separatorChar+"modules"+File.separatorChar)>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Determines if the file is a struts-config file or not. Right now only the extension is checked
	 * 
	 * @param file File to be checked
	 * @return true if the file is a strut-config file, false otherwise
	 */
	protected boolean isConfigFile (File file){
		return file.getName().endsWith (".xml");
	}
	
	/**
	 * Adds a struts-config XML file to the root module configuration.
	 * 
	 * @param file file to be added to the root module
	 */
	protected void addToPath (File file){
		if (path.length ()>0){
			path.append (", ");
		}
		
		StringBuffer sb = new StringBuffer (file.getName ());
		
		File desp = file;
		// Same rebuild as in addToModules, giving a "/WEB-INF/..." path for each root-module file,
		// with files separated by ", ".
		while (!desp.getName ().equals ("WEB-INF")){
			sb.insert (0, "/").insert (0, desp.getParentFile ().getName ());
			desp = desp.getParentFile ();
		}
		
		sb.insert (0, "/");
		
		path.append (sb);
		System.out.println(MessageFormat.format(MsgHandler.getString("1626", "[STRUTS]: Loading {0}"), new Object[] { sb.toString() }));
	}
	
	/**
	 * Adds a struts-config XML file to a module configuration.
	 * 
	 * @param file file to be added to the corresponding module
	 */
	protected void addToModules (File file){
		String base = "WEB-INF"+File.separatorChar+"struts-config"+File.separatorChar+"modules"+File.separatorChar;
		
		String path;
		
		if (file.getPath ().indexOf (base)>0){
			// Position of the separator that ends the modules directory
			int ini = file.getPath ().indexOf (base)+base.length ()-1;
			
			// If the modules directory's trailing separator is the last one in the path, the file
			// sits directly in modules with no subfolder to name a module, so it is skipped.
			if (ini == file.getPath ().lastIndexOf (""+File.separatorChar+"")){
				System.out.println(MessageFormat.format(MsgHandler.getString("1627","[STRUTS]: ERROR: File {0} cannot be deployed below {1} - It will be ignored"), new Object[] { file.getName(), base }));
				return;
			}
			int end = ini;
			// Scans forward to the next separator; the subfolder name between ini and end becomes
			// the module name, e.g. ".../modules/foo/a.xml" gives "/inventory/foo".
			do {
				end ++;
			} while (!file.getPath ().substring (end, end+1).equals (""+File.separatorChar+""));
			
			path = "/inventory/"+file.getPath ().substring (ini+1, end);
			
			
		}else{
			// Only reached when a caller skips the isModulesFile check, because getConfigFiles
			// calls this only for paths that already contain base.
			path = "/inventory/default";
		}
		
		
		//Now we reconstruct the file to be deployed
		StringBuffer sb = new StringBuffer (file.getName ());
		
		File desp = file;
		// Builds a path relative to the web application, such as
		// "/WEB-INF/struts-config/modules/foo/a.xml". The loop expects a WEB-INF ancestor; without
		// one, getParentFile eventually returns null.
		while (!desp.getName ().equals ("WEB-INF")){
			sb.insert (0, "/").insert (0, desp.getParentFile ().getName ());
			desp = desp.getParentFile ();
		}
		
		sb.insert (0, "/");
		
		// Several files in one module folder are joined with commas into one config value, in
		// directory listing order.
		if (modules.get (path)!=null){
			modules.put (path, modules.get (path)+","+sb.toString ());
		}else{
			modules.put (path, sb.toString ());
		}
		System.out.println(MessageFormat.format(MsgHandler.getString("1628", "[STRUTS]: Loading module: {0}, file: {1}"), new Object[] { path, sb.toString() }));
	}
}
