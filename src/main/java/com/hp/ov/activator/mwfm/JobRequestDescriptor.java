/*
 * Adds to the job fields what an operator needs to answer a queued job: the queue, the kind of
 * interaction and the attributes and dialog data to show. Most fields are public and null until
 * set, while the system and user attributes, node names and case packet map start empty.
 */
package com.hp.ov.activator.mwfm;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** A job waiting in a queue for a case packet: what the operator is asked for, and how. */
public class JobRequestDescriptor extends JobDescriptor {

    private static final long serialVersionUID = 1L;

    public String queue, title, identifier, variableLabel, dialogLabel, outputValue;
    public Date postDate;
    /** 0 ask-for form, 1 UI dialog, 2 debug. */
    public int interactionType;
    public boolean manualUserInteraction;
    /**
     * These three arrays have no default and stay null until set.
     */
    public AttributeDescriptor[] attributes, askFortypeAttributes, optionTypeAttributes;
    public String[] dialogData, tabNames, xsls;
    public HashMap<String, Object> casePacketNamesAndValues = new HashMap<String, Object>();
    /**
     * Empty rather than null, so getSystemAttributes and getUserAttributes return a list even when
     * never set. Arrays.asList gives a fixed-size view backed by the array, so set works but add
     * and remove throw.
     */
    public AttributeDescriptor[] systemAttributes = new AttributeDescriptor[0], userAttributes = new AttributeDescriptor[0];
    public String[] nodeNames = new String[0];
    public byte[] workflowData;

    public String getQueue() { return queue; }
    public int getInteractionType() { return interactionType; }
    public Date getPostDate() { return postDate; }
    public HashMap<String, Object> getCasePacketNamesAndValues() { return casePacketNamesAndValues; }
    public List<AttributeDescriptor> getSystemAttributes() { return Arrays.asList(systemAttributes); }
    public List<AttributeDescriptor> getUserAttributes() { return Arrays.asList(userAttributes); }
    public String[] getNodeNames() { return nodeNames; }
    public byte[] getWorkflowData() { return workflowData; }
}
