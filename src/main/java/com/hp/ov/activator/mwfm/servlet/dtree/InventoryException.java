package com.hp.ov.activator.mwfm.servlet.dtree;

/**
 * A checked exception for invalid tree configuration. Messages can contain HTML markup such as
 * <b>.
 */
public class InventoryException extends Exception {

	private static final long serialVersionUID = -7380711233668133966L;

/**
   * Default constructor.
   */
  public InventoryException() {
    super();
  }

  /**
    * Constructs with a message.
    *
    * @param msg  The exception message.
    */
  public InventoryException(String msg) {
    super(msg);
  }
}
