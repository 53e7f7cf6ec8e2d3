package com.hp.ov.activator.stats;

import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * Represents thread object that would produce data for chart. Thread object
 * will produce HashMap object used for chart preparation.
 */
public abstract class DatasetProducer extends Thread{

	/** Time out to wait for the next request. */
	protected static final long timeOutRequest = 10000L;
	/** name on DatasetProducer */
	public final static String THREAD_GROUP_NAME = "DATAPRODUCER_GROUP";
	/**	bean for DataProducer extension */
	public final static String BEAN_EXTENSION = "_JFreeChartDataset";
	
	/** Total SQL request used for formula used to count time left. */
	protected int totalSQLRequest = 0;
	/** Number of current sql request. */
	protected int currentSQLRequest = 0;
	/** Specify approximation time of one sql request */
	protected long aproxTimeForOneSQLRequst = 0;
	/**
	 * Session 
	 */
	HttpSession session = null;
	/** Represents last incoming request for bean. */
	protected long lastRequestTime = new Date().getTime();
	/** Bean name.(for wich producer is created) */
	protected String beanName = "";
	/** Divisor used when calculating the left time. */
	protected int sqlToRun = 100;
	
	/** Set to true to stop the producer. */
	protected boolean stopProducer = false;
	
	public DatasetProducer(String name) {
		super(name);
	}
	
	/**
	 * Set SQL requst number to use in further calculation. (for example how
	 * long for get data from data base).
	 *  
	 * @param totalSQLRequest total sql request to execute.
	 */
	protected void setTotalSQLRequest(int totalSQLRequest) {
		this.totalSQLRequest = totalSQLRequest;
	}

	/**
	 * Specify approximation time of one sql request. 
	 * 
	 * @param aproxTimeForOneSQLRequst approximation time of one sql.
	 */
	protected void setAproxTimeForOneSQLRequst(long aproxTimeForOneSQLRequst) {
		this.aproxTimeForOneSQLRequst = aproxTimeForOneSQLRequst;
	}

	/**
	 * Number of current sql request.
	 * 
	 * @param currentSQLRequest incrementetal value of passed sql request.
	 */
	protected synchronized void setCurrentSQLRequest(int currentSQLRequest) {
		this.currentSQLRequest = currentSQLRequest;
	}

	/**
	 * Gets Number of current sql request.
	 * 
	 * @return current sql request.
	 */
	public synchronized int getCurrentSQLRequest() {
		return currentSQLRequest;
	}
	
	/**
	 * Each request for data from WEB will refresh the time.
	 * 
	 * @param lastRequestTime
	 */
	protected synchronized void setLastRequestTime(long lastRequestTime) {
		this.lastRequestTime = lastRequestTime;
	}
	
	/**
	 * Gets last request time.
	 * 
	 * @return last request time
	 */
	protected synchronized long getLastRequestTime() {
		return this.lastRequestTime;
	}
	
	/**
	 * Calculates amount of time needed for obtaining data for chart and sets
	 * time of last request. 
	 *
	 * @return left time
	 */
	public long getLeftTime() {
		// Every progress poll counts as a request, which keeps the producer away from the timeout
		// in isRequestTimeExceeded.
		this.setLastRequestTime(System.currentTimeMillis());
		// Example: 20 requests at 500 each give 10000 in all; after 8 done, (10000 - 4000) / 100 =
		// 60.
		long overal = totalSQLRequest * aproxTimeForOneSQLRequst;
		long currentOveral = getCurrentSQLRequest() * aproxTimeForOneSQLRequst;
		long leftTime = (overal - currentOveral) / sqlToRun;
		return leftTime;
	}
	
	/**
	 * Checks whether the timeout passed since the last request.
	 * @return true if request not asked in proper time
	 */
	protected synchronized boolean isRequestTimeExceeded(){
		// True once more than 10000 ms have passed since the last recorded request.
		if (getLastRequestTime() + timeOutRequest < System.currentTimeMillis()) 
			return true;
		else
			return false;
	}

	/**
	 * Sets session.
	 * 
	 * @param session session
	 * @throws Exception
	 */
	public void setSession(HttpSession session) throws Exception {
		this.session = session;
	}
	
	/**
	 * 
	 * @param beanName name of bean for wich HashMap will be created
	 * @throws Exception
	 */
	abstract public void setBeanName(String beanName) throws Exception;
	
	/** Gets bean name */
	public String getBeanName(){
		return beanName;
	}
	/**
	 * @return bean name with the dataset extension appended
	 */
	public String getResultBeanName() {
		// The result is the session key that ChartRenderer reads the dataset map from.
		return (getBeanName() + BEAN_EXTENSION);
	}
	
	/**
	 * Stop producer
	 */
	public void stopProducer() {
		// The flag is not volatile and is read without a lock, so run must check it to end.
		stopProducer = true;
	}

	/**
	 * Start method for thread will reproduce dataMap
	 */
	@Override
	abstract public void run();
}
