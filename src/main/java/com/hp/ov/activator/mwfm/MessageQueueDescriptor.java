package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** A message queue with (a page of) its messages. */
public class MessageQueueDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public MessageDescriptor[] messages;

    /**
     * The array is stored as given, not copied, so later changes to it show here.
     */
    public MessageQueueDescriptor(String name, MessageDescriptor[] messages) {
        this.name = name;
        this.messages = messages;
    }
}
