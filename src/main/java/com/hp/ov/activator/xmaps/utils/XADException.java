package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.xmaps.XException;

/**
 * Class XADException.
 *
 */
public class XADException extends XException {
   
   /** The Constant serialVersionUID. */
   private static final long serialVersionUID = -5000338520071312957L;
   
   /**
    * Instantiates a new xAD exception.
    */
   public XADException(){
      // Exception type of this package with the standard message and cause constructors; no
      // thrower of it appears here.
      super();
   }

   /**
    * Instantiates a new xAD exception.
    *
    * @param message the message
    */
   public XADException(String message) {
      super(message);
   }

   /**
    * Instantiates a new xAD exception.
    *
    * @param message the message
    * @param cause the cause
    */
   public XADException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Instantiates a new xAD exception.
    *
    * @param cause the cause
    */
   public XADException(Throwable cause) {
      super(cause);
   }

}
