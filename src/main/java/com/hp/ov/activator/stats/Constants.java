package com.hp.ov.activator.stats;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;

/**
 * Class contains all constants used in statistic for chart generation. There are:
 * - labels to describe y axe.
 * - titles for operator and administartor chart
 * - names to describe measured param.
 * - id's of params displayed in tables
 * Constants.java
 */
public class Constants {
	
	/** Represent minutes as time period. */
	public static final String MINUTES_LABEL = MsgHandler.getString("339", "Minutes Time period");	//$NON-NLS-1$
	/** Represent hours as time period. */
	public static final String HOURS_LABEL = MsgHandler.getString("340", "Hours Time period");	//$NON-NLS-1$
	/** Represent days as time period. */
	public static final String DAYS_LABEL = MsgHandler.getString("341", "Days Time period");	//$NON-NLS-1$
	/** Represent month as time period. */
	public static final String MONT_HLABEL = MsgHandler.getString("342", "Months Time period");	//$NON-NLS-1$
	/** Represent years as time period. */
	public static final String YEAR_SLABEL = MsgHandler.getString("343", "Years Time period");	//$NON-NLS-1$
	
	/** Represents wofkflows duration. */
	public static final String DURATION_TIME = MsgHandler.getString("344", "Duration");	//$NON-NLS-1$
	/** Represents activation time. */
	public static final String ACTIVATION_TIME = MsgHandler.getString("345", "Activation");	//$NON-NLS-1$
	/** Represents completed jobs (wokflows). */
	public static final String WF_ACTIVATION = MsgHandler.getString("346", "Completed Jobs");	//$NON-NLS-1$
	/** Represents processing time. */
	public static final String PROCESSING_TIME = MsgHandler.getString("347", "Processing");	//$NON-NLS-1$
	/** Represents persistence time. */
	public static final String PERSISTENCE_TIME = MsgHandler.getString("348", "Persistence");	//$NON-NLS-1$
	/** Represents wait time. */
	public static final String WAIT_TIME = MsgHandler.getString("349", "Wait");	//$NON-NLS-1$
	/** Represents idle time. */
	public static final String IDLE_TIME = MsgHandler.getString("350", "Idle");	//$NON-NLS-1$
	
	/** Prepare duration time title. */
	public static final String DURATION_TIME_Y_LABEL = MsgHandler.getString("351", "Duration Time [{0}]");	//$NON-NLS-1$
	/** Prepare activation time title. */
	public static final String ACTIVATION_TIME_Y_LABEL = MsgHandler.getString("352", "Activation Time [{0}]");	//$NON-NLS-1$
	/** Prepare completed jobs (workflows) label. */
	public static final String WF_ACTIVATION_Y_LABEL = MsgHandler.getString("353", "Completed Jobs {0}");	//$NON-NLS-1$
	/** Prepare processing title. */
	public static final String PROCESSING_TIME_Y_LABEL = MsgHandler.getString("354", "Processing Time [{0}]");	//$NON-NLS-1$
	/** Prepare persistence title. */
	public static final String PERSISTENCE_TIME_Y_LABEL = MsgHandler.getString("355", "Persistence Time [{0}]");	//$NON-NLS-1$
	/** Prepare wait title. */
	public static final String WAIT_TIME_Y_LABEL = MsgHandler.getString("356", "Wait Time [{0}]");	//$NON-NLS-1$
	/** Prepare idle title. */
	public static final String IDLE_TIME_Y_LABEL = MsgHandler.getString("357", "Idle Time [{0}]");	//$NON-NLS-1$
	/** Generic time Y-axis label. */
	public static final String ONE_Y_AXIS = MsgHandler.getString("358", "Time [{0}]");	//$NON-NLS-1$
	
	/** The Administartor statistics graph title. */
	public static final String ADMINISTRATOR_CHART_TITLE = MsgHandler.getString("360", "Administrator Statistics");	//$NON-NLS-1$ //$NON-NLS-2$
	/** The operator statistics graph title. */
	public static final String OPERATOR_CHART_TITLE = MsgHandler.getString("359", "Operator Statistics");	//$NON-NLS-1$ //$NON-NLS-2$
	
	/** X axe title. */
	public static final String X_LABEL = MsgHandler.getString("361", "Time Period");	//$NON-NLS-1$
	
	/** 'Worker threads in use' indifier at the beginnig of the data tables. */
	static final Integer WORKER_THREADS_IN_USE = new Integer(0);
	/** 'Activation threads in use' indifier at the beginnig of the data tables. */
	static final Integer ACTIVATION_THREADS_IN_USE = new Integer(1);
	/** 'Running workflows' indifier at the beginnig of the data tables. */
	static final Integer RUNNING_WF = new Integer(2);
	/** 'Acivations' indifier at the beginnig of the data tables. */
	static final Integer ACTIVATIONS = new Integer(3);
	/** 'Logged in users' indifier at the beginnig of the data tables. */
	static final Integer LOGED_IN_USERS = new Integer(4);

	/** 'Worker threads in use' name.(used in chart) */
	public static final String WORKER_THREADS_IN_USE_NAME = MsgHandler.getString("362", "Workers in use {0}");	//$NON-NLS-1$
	/** 'Activation threads in use' name.(used in chart) */
	public static final String ACTIVATION_THREADS_IN_USE_NAME = MsgHandler.getString("363", "Activation threads in use {0}");	//$NON-NLS-1$
	/** 'Running workflows' name.(used in chart) */
	public static final String RUNNING_WF_NAME = MsgHandler.getString("364", "Running workflows {0}");	//$NON-NLS-1$
	/** Wokrflows activation name.(used in chart) */
	public static final String ACTIVATIONS_NAME = MsgHandler.getString("353", "Completed Jobs {0}");	//$NON-NLS-1$ 
	/** 'Logged in users' name.(used in chart) */
	public static final String LOGED_IN_USERS_NAME = MsgHandler.getString("365", "Logged in users {0}");	//$NON-NLS-1$
	
	/** Y axe title. */
	public static final String Y_LABEL = MsgHandler.getString("366", "Number {0}");	//$NON-NLS-1$
	
	/**
	 * These indexes select administrator table columns; buildQuery compares their string forms
	 * with the selected headers, and sqlColumns and getTableHeaders rely on the same order.
	 */
	public static final int STD_WORKER_THREADS = 0;
	public static final int AVG_WORKER_THREADS = 1;
	public static final int MIN_WORKER_THREADS = 2;
	public static final int MAX_WORKER_THREADS = 3;
	public static final int STD_ACTIVATION_THREADS = 4;
	public static final int AVG_ACTIVATION_THREADS = 5;
	public static final int MIN_ACTIVATION_THREADS = 6;
	public static final int MAX_ACTIVATION_THREADS = 7;
	public static final int STD_RUNNING_WF = 8;
	public static final int AVG_RUNNING_WF = 9;
	public static final int MIN_RUNNING_WF = 10;
	public static final int MAX_RUNNING_WF = 11;
	public static final int ACTIVATIONS_TB = 12;
	public static final int STD_LOGED_IN_USERS = 13;
	public static final int AVG_LOGED_IN_USERS = 14;
	public static final int MIN_LOGED_IN_USERS = 15;
	public static final int MAX_LOGED_IN_USERS = 16;
	
	/**
	 * Header N labels administrator column N; 488 reuses message 346, the same text as
	 * WF_ACTIVATION.
	 */
	public static final String admTbHeader0 = MsgHandler.getString("367", "Workers in use, Std Dev");	//$NON-NLS-1$
	public static final String admTbHeader1 = MsgHandler.getString("368", "Workers in use, Avg");	//$NON-NLS-1$
	public static final String admTbHeader2 = MsgHandler.getString("369", "Workers in use, Min");	//$NON-NLS-1$
	public static final String admTbHeader3 = MsgHandler.getString("370", "Workers in use, Max");	//$NON-NLS-1$
	public static final String admTbHeader4 = MsgHandler.getString("371", "Activation threads, Std Dev");	//$NON-NLS-1$ 
	public static final String admTbHeader5 = MsgHandler.getString("372", "Activation threads, Avg");	//$NON-NLS-1$
	public static final String admTbHeader6 = MsgHandler.getString("373", "Activation threads, Min");	//$NON-NLS-1$
	public static final String admTbHeader7 = MsgHandler.getString("374", "Activation threads, Max");	//$NON-NLS-1$
	public static final String admTbHeader8 = MsgHandler.getString("375", "Running Workflows, Std Dev");	//$NON-NLS-1$
	public static final String admTbHeader9 = MsgHandler.getString("376", "Running Workflows, Avg");	//$NON-NLS-1$
	public static final String admTbHeader10 = MsgHandler.getString("377", "Running Workflows, Min");	//$NON-NLS-1$
	public static final String admTbHeader11 = MsgHandler.getString("378", "Running Workflows, Max");	//$NON-NLS-1$
	public static final String admTbHeader12 = MsgHandler.getString("346", "Completed Jobs");	//$NON-NLS-1$
	public static final String admTbHeader13 = MsgHandler.getString("379", "Logged in Users, Std Dev");	//$NON-NLS-1$
	public static final String admTbHeader14 = MsgHandler.getString("380", "Logged in Users, Avg");	//$NON-NLS-1$
	public static final String admTbHeader15 = MsgHandler.getString("381", "Logged in Users, Min");	//$NON-NLS-1$
	public static final String admTbHeader16 = MsgHandler.getString("382", "Logged in Users, Max");	//$NON-NLS-1$
	
	/**
	 * Operator table indexes 0 to 24 share values with the administrator indexes, so a number only
	 * has meaning together with its table.
	 */
	public static final int STD_DURATION = 0;
	public static final int AVG_DURATION = 1;
	public static final int MIN_DURATION = 2;
	public static final int MAX_DURATION = 3;
	public static final int STD_ACTIV = 4;
	public static final int AVG_ACTIV = 5;
	public static final int MIN_ACTIV = 6;
	public static final int MAX_ACTIV = 7;
	public static final int STD_PROCESSING = 8;
	public static final int AVG_PROCESSING = 9;
	public static final int MIN_PROCESSING = 10;
	public static final int MAX_PROCESSING = 11;
	public static final int STD_PERSISTENCE = 12;
	public static final int AVG_PERSISTENCE = 13;
	public static final int MIN_PERSISTENCE = 14;
	public static final int MAX_PERSISTENCE = 15;
	public static final int STD_WAIT = 16;
	public static final int AVG_WAIT = 17;
	public static final int MIN_WAIT = 18;
	public static final int MAX_WAIT = 19;
	public static final int STD_IDLE = 20;
	public static final int AVG_IDLE = 21;
	public static final int MIN_IDLE = 22;
	public static final int MAX_IDLE = 23;
	public static final int TOTAL_ACTIV = 24;
	
	/**
	 * Header N labels operator column N; 544 also reuses message 346.
	 */
	public static final String tbHeader0 = MsgHandler.getString("383", "Workflow Duration, Std Dev");	//$NON-NLS-1$ 
	public static final String tbHeader1 = MsgHandler.getString("384", "Workflow Duration, Avg");	//$NON-NLS-1$ 
	public static final String tbHeader2 =  MsgHandler.getString("385", "Workflow Duration, Min");	//$NON-NLS-1$ 
	public static final String tbHeader3 =  MsgHandler.getString("386", "Workflow Duration, Max");	//$NON-NLS-1$ 
	public static final String tbHeader4 =  MsgHandler.getString("387", "Activation Time, Std Dev");	//$NON-NLS-1$ 
	public static final String tbHeader5 = MsgHandler.getString("388", "Activation Time, Avg");	//$NON-NLS-1$ 
	public static final String tbHeader6 = MsgHandler.getString("389", "Activation Time, Min");	//$NON-NLS-1$ 
	public static final String tbHeader7 = MsgHandler.getString("390", "Activation Time, Max");	//$NON-NLS-1$ 
	public static final String tbHeader8 = MsgHandler.getString("391", "Processing Time, Std Dev");	//$NON-NLS-1$ 
	public static final String tbHeader9 = MsgHandler.getString("392", "Processing Time, Avg");	//$NON-NLS-1$ 
	public static final String tbHeader10 = MsgHandler.getString("393", "Processing Time, Min");	//$NON-NLS-1$ 
	public static final String tbHeader11 = MsgHandler.getString("394", "Processing Time, Max");	//$NON-NLS-1$ 
	public static final String tbHeader12 = MsgHandler.getString("395", "Persistence Time, Std Dev");	//$NON-NLS-1$ 
	public static final String tbHeader13 = MsgHandler.getString("396", "Persistence Time, Avg");	//$NON-NLS-1$ 
	public static final String tbHeader14 =  MsgHandler.getString("397", "Persistence Time, Min");	//$NON-NLS-1$ 
	public static final String tbHeader15 =  MsgHandler.getString("398", "Persistence Time, Max");	//$NON-NLS-1$ 
	public static final String tbHeader16 =  MsgHandler.getString("399", "Wait Time, Std Dev");	//$NON-NLS-1$ 
	public static final String tbHeader17 = MsgHandler.getString("400", "Wait Time, Avg");	//$NON-NLS-1$ 
	public static final String tbHeader18 = MsgHandler.getString("401", "Wait Time, Min");	//$NON-NLS-1$ 
	public static final String tbHeader19 = MsgHandler.getString("402", "Wait Time, Max");	//$NON-NLS-1$ 
	public static final String tbHeader20 = MsgHandler.getString("403", "Idle Time, Std Dev");	//$NON-NLS-1$ 
	public static final String tbHeader21 = MsgHandler.getString("404", "Idle Time, Avg");	//$NON-NLS-1$ 
	public static final String tbHeader22 = MsgHandler.getString("405", "Idle Time, Min");	//$NON-NLS-1$ 
	public static final String tbHeader23 =  MsgHandler.getString("406", "Idle Time, Max");	//$NON-NLS-1$ 
	public static final String tbHeader24 = MsgHandler.getString("346", "Completed Jobs");	//$NON-NLS-1$
	
}
