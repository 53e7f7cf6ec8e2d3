package com.hp.ov.activator.inventory.standin;

/** Stand-in for the search bean generated with Site (see ResourceSearchBean). */
public class SiteSearchBean extends ResourceSearchBean {

    public SiteSearchBean(Site bean) {
        super(bean);
    }
}
