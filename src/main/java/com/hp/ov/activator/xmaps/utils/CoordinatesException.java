package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.xmaps.XException;

/**
 * Class CoordinatesException.
 *
 */
public class CoordinatesException extends XException {
   
   /** The Constant serialVersionUID. */
   private static final long serialVersionUID = 3819921295801420565L;
   
   /**
    * Instantiates a new coordinates exception.
    */
   public CoordinatesException(){
      // Raised by CoordinatesManager when coordinate XML cannot be parsed, a node lacks an id, x
      // or y, or the diagram cannot be read or stored.
      super();
   }

   /**
    * Instantiates a new coordinates exception.
    *
    * @param message the message
    */
   public CoordinatesException(String message) {
      super(message);
   }

   /**
    * Instantiates a new coordinates exception.
    *
    * @param message the message
    * @param cause the cause
    */
   public CoordinatesException(String message, Throwable cause) {
      super(message, cause);
   }

   /**
    * Instantiates a new coordinates exception.
    *
    * @param cause the cause
    */
   public CoordinatesException(Throwable cause) {
      // Wraps a session or database failure so callers deal with one checked type.
      super(cause);
   }
}
