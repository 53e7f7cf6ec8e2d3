package com.hp.ov.activator.mwfm.servlet.dtree;

/**
 * A more specific InventoryException, so handlers can catch it separately or together with the
 * base type.
 */
public class InvalidInventoryException extends InventoryException {

	private static final long serialVersionUID = -8215879386112305583L;

/**
   * Default constructor.
   */
  public InvalidInventoryException() {
    super();
  }

  /**
    * Constructs with a message.
    *
    * @param msg  The exception message.
    */
  public InvalidInventoryException(String msg) {
    super(msg);
  }
}
