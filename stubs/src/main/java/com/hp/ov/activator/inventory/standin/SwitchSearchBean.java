package com.hp.ov.activator.inventory.standin;

/** Stand-in for the search bean generated with Switch (see ResourceSearchBean). */
public class SwitchSearchBean extends ResourceSearchBean {

    public SwitchSearchBean(Switch bean) {
        super(bean);
    }
}
