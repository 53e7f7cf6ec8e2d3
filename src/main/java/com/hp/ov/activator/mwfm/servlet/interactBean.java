/*
 * Holds a job id and queue plus five query filter values, with an in-use flag that works as a
 * non-blocking lock. A caller claims the bean with useBean, and only one claim succeeds until
 * freeBean releases it and clears the filters.
 */
package com.hp.ov.activator.mwfm.servlet;

public class interactBean {
   private String jobID = null;
   private String jobQueue = null;
   /**
    * Written only while holding the bean's monitor in useBean and freeBean; beanInUse reads it
    * without taking the lock.
    */
   private boolean inUse;


   private String queryJobId = null;
   private String queryServiceId = null;
   private String queryOrderId = null;
   private String queryType = null;
   private String queryState = null;


   public interactBean(){
      super();
   }

   protected void finalize() {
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

   public boolean beanInUse(){

      return inUse;
   }

   public String getQueryJobId(){
     return queryJobId;
   }

   public void setQueryJobId(String value){
      queryJobId = value;
   }

   public String getQueryServiceId(){
      return queryServiceId;
   }

   public void setQueryServiceId(String value){
      queryServiceId = value;
   }

   public String getQueryOrderId(){
      return queryOrderId;
   }

   public void setQueryOrderId(String value){
      queryOrderId = value;
   }

   public String getQueryType(){
      return queryType;
   }

   public void setQueryType(String value){
      queryType = value;
   }

   public String getQueryState(){
      return queryState;
   }

   public void setQueryState(String value){
      queryState = value;
   }


   /**
    * Test-and-set under the monitor: the first caller gets true and owns the bean, while later
    * callers get false immediately, without waiting, until freeBean runs.
    */
   public boolean useBean(){
         synchronized(this){
            if(inUse){
                   return false;
            }else{
                   inUse = true;
                   return true;
            }
         }
   }


   /**
    * Releasing also clears the five query filters but keeps jobID and jobQueue, which only
    * resetJobID and resetJobQueue clear.
    */
   public void freeBean(){
      synchronized(this){
         inUse = false;

         // reset filter variables
         queryJobId = null;
         queryServiceId = null;
         queryOrderId = null;
         queryState = null;
         queryType = null;
      }
   }
}
