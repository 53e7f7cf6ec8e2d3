/*
 * Serializable bean that holds no state beyond its serialization version identifier.
 */
package com.hp.ov.activator.jsf.log;

import java.io.Serializable;

public class CommonSearchInformationBean implements Serializable  {
    private static final long serialVersionUID = 5473259265024417070L;
}
