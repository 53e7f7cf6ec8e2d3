package com.hp.ov.activator.inventory.standin;

/** Stand-in for the search bean generated with Element (see ResourceSearchBean). */
public class ElementSearchBean extends ResourceSearchBean {

    public ElementSearchBean(Element bean) {
        super(bean);
    }
}
