/*
 * Carries six nullable identifiers between menu pages: workflow, message, message queue, job, job
 * queue and test. Each identifier has a getter, a setter and a reset that sets it back to null.
 */
package com.hp.ov.activator.mwfm.servlet;

/**
 * <HTML>
 * Values bean
 * </HTML>
 */
public class menuDataBean {
   /**
    * All fields start as null, so a getter returns null until its setter runs and again after a
    * reset.
    */
   private String workFlowID = null;
   private String msgID = null;
   private String msgQueue = null;
   private String jobID = null;
   private String jobQueue = null;
   private String testID = null;

   public menuDataBean(){
       super();
   }

   protected void finalize() {
   }

   public String getWorkFlowID(){
      return workFlowID;
   }

   /**
    * Setters store the value exactly as given, including null or untrimmed text, unlike the filter
    * beans.
    */
   public void setWorkFlowID(String val){
      workFlowID = val;
   }

   public void resetWorkFlowID(){
      workFlowID = null;
   }

   public String getMsgID(){
      return msgID;
   }

   public void setMsgID(String val){
      msgID = val;
   }

   public void resetMsgID(){
      msgID = null;
   }

   public String getMsgQueue(){
      return msgQueue;
   }

   public void setMsgQueue(String val){
      msgQueue = val;
   }

   public void resetMsgQueue(){
      msgQueue = null;
   }

   public String getJobID(){
      return jobID;
   }

   public void setJobID(String val){
      jobID = val;
   }

   public void resetJobID(){
      jobID = null;
   }

   public String getJobQueue(){
      return jobQueue;
   }

   public void setJobQueue(String val){
      jobQueue = val;
   }

   public void resetJobQueue(){
      jobQueue = null;
   }

   public String getTestID(){
      return testID;
   }

   public void setTestID(String value){
      testID = value;
   }

   public void resetTestID(){
      testID = null;
   }
}
