package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.interact;

/**
 * Per-session holder of a job id and queue, with a flag that lets one thread claim it at a time.
 */
public class interactBean
{
    private String      jobID       = null;
    private String      jobQueue    = null;
    private boolean     inUse;

    protected void finalize()
    {}

    //  jobID getters & setters
    public String getJobID()
    {
        return jobID;
    }

    public void setJobID( String jobID )
    {
        this.jobID = jobID;
    }

    public void resetJobID()
    {
        this.jobID = null;
    }

    //  jobQueue getters & setters
    public String getJobQueue()
    {
        return jobQueue;
    }

    public void setJobQueue( String jobQueue )
    {
        this.jobQueue = jobQueue;
    }

    public void resetJobQueue()
    {
        this.jobQueue = null;
    }

    //  Access/release bean
    public boolean beanInUse()
    {
        // Unsynchronized read, so the result may already be stale when the caller acts on it.
        return inUse;
    }

    /**
     * Test-and-set under the bean's lock: exactly one caller gets true until freeBean is called.
     */
    public boolean useBean()
    {
        synchronized ( this )
        {
            if ( inUse )
            {
                //  Another thread already has control over the bean
                return false;
            }
            else
            {
                //  The current thread can use this bean
                inUse = true;
                return true;
            }
        }
    }

    /**
     * Clears only the claim flag; jobID and jobQueue keep their values.
     */
    public void freeBean()
    {
        //  Free the bean, so that other threads can use it
        synchronized ( this )
        {
            inUse = false;
        }
    }
}
