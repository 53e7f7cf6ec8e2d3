package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.util.Dates;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  MessageFilterBean holds the criteria for searching messages of the different
 *  queues or the log. A search only works with all of the values properly set.
 */
public class MessageFilterBean {
	private String			hostName	= "";
	private String			beginTime	= "";
	private String			endTime		= "";
	private String			beginDate	= "";
	private String			endDate		= "";
	private String			queueName	= "";
	private Date			parsedBeginDate	= null;
	private Date			parsedEndDate	= null;
	        

	@Override
	protected void finalize() {
	}


	/**
	 * Returns the attribute hostName.
	 *
	 * @return hostName of this MessageFilterBean
	 */
	public String getHostName() {
		return hostName;
	}

	
	/**
	 * Sets the attribute hostName to the passed value. Leading and tailing whitespace is trimmed.
	 *
	 * @param value hostName of this MessageFilterBean
	 */
	public void setHostName(String value) {
		// Passing null throws NullPointerException from trim().
		this.hostName=value.trim();
	}

	
	/**
	 * Returns the attribute beginTime.
	 *
	 * @return beginTime of this MessageFilterBean
	 */
	public String getBeginTime() {
		return beginTime;
	}

	
	/**
	 * Sets the attribute beginTime to the passed value. Leading and tailing whitespace is trimmed.
	 *
	 * @param value beginTime of this MessageFilterBean
	 */
	public void setBeginTime(String value) {
		this.beginTime=value.trim();
	}

	
	/**
	 * Returns the attribute endTime.
	 *
	 * @return endTime of this MessageFilterBean
	 */
	public String getEndTime() {
		return endTime;
	}

	
	/**
	 * Sets the attribute endTime to the passed value. Leading and tailing whitespace is trimmed.
	 *
	 * @param value endTime of this MessageFilterBean
	 */
	public void setEndTime(String value) {
		this.endTime=value.trim();
	}

	
	/**
	 * Returns the attribute beginDate.
	 *
	 * @return beginDate of this MessageFilterBean
	 */
	public String getBeginDate() {
		return beginDate;
	}

	
	/**
	 * Sets the attribute beginDate to the passed value. Leading and tailing whitespace is trimmed.
	 *
	 * @param value beginDate of this MessageFilterBean
	 */
	public void setBeginDate(String value) {
		this.beginDate=value.trim();
	}
	
	
	/**
	 * Returns the attribute endDate.
	 *
	 * @return endDate of this MessageFilterBean
	 */
	public String getEndDate() {
		return endDate;
	}

	
	/**
	 * Sets the attribute endDate to the passed value. Leading and tailing whitespace is trimmed.
	 *
	 * @param value endDate of this MessageFilterBean
	 */
	public void setEndDate(String value) {
		this.endDate=value.trim();
	}

	
	/**
	 * Returns the attribute queueName.
	 *
	 * @return queueName of this MessageFilterBean
	 */
	public String getQueueName() {
		return queueName;
	}

	
	/**
	 * Sets the attribute queueName to the passed value. Leading and tailing whitespace is trimmed.
	 *
	 * @param queueName queueName of this MessageFilterBean
	 */
	public void setQueueName(String queueName) {
		this.queueName=queueName.trim();
	}

	/**
	 * Parses the specified date and time values. Place the result in
	 * parsedBeginDate attribute
	 * 
	 * @return <code>true</code> if date and time was valid
	 * @throws NullPointerException
	 */
	public boolean parseBeginDate(SimpleDateFormat dateFormatSdf, SimpleDateFormat timeFormatSdf)
		throws NullPointerException
	{
		// The last argument is false for the begin bound and true for the end bound in
		// parseEndDate; the difference is handled inside Dates.convertCheckDate.
		parsedBeginDate = Dates.convertCheckDate(dateFormatSdf, getBeginDate(), timeFormatSdf, getBeginTime(), false);
		// A null result, meaning invalid input, also clears any earlier parsed value.
		return (parsedBeginDate != null);
	}
	
	/**
	 * Parses the specified date and time values. Place the result in
	 * parsedEndDate attribute
	 * 
	 * @return <code>true</code> if date and time was valid
	 * @throws NullPointerException
	 */
	public boolean parseEndDate(SimpleDateFormat dateFormatSdf, SimpleDateFormat timeFormatSdf)
		throws NullPointerException
	{
		parsedEndDate = Dates.convertCheckDate(dateFormatSdf, getEndDate(), timeFormatSdf, getEndTime(), true);
		return (parsedEndDate != null);
	}
	
	/**
	 * Returns the result of parsing beginDate and beginTime variables.
	 * parseBeginDate() should be successfully invoked before the result
	 * of parsing can be retrieved
	 * 
	 * @return Date object
	 */
	public Date getParsedBeginDate()
	{
		// Null until parseBeginDate succeeds, or after a failed parse.
		return parsedBeginDate;
	}

	/**
	 * Returns the result of parsing endDate and endTime variables.
	 * parseEndDate() should be successfully invoked before the result
	 * of parsing can be retrieved
	 * 
	 * @return Date object
	 */
	public Date getParsedEndDate()
	{
		// Null until parseEndDate succeeds, or after a failed parse.
		return parsedEndDate;
	}

}
