/*
 * A Gauge for user sessions; both numbers go unchanged to Gauge, with nothing added.
 */
package com.hp.ov.activator.mwfm.engine.module.selfmonitor.component;

/** Self-monitoring sample: UserSessions. */
public class UserSessions extends Gauge {
    private static final long serialVersionUID = 1L;

    public UserSessions(long used, long maximum) {
        super(used, maximum);
    }
}
