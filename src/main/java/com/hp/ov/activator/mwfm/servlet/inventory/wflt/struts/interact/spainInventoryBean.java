package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.interact;

/**
 * Session bean that, when flagged, makes SendCasePacket redirect to its URL instead of showing the
 * manager's reply.
 */
public class spainInventoryBean
{
    private boolean     inUse;

    //  Flag that allows to set inventory-customization
    private boolean     flagInv = false;
    //  URL to redirect to when the flag is set
    private String      url     = "";

    //  Access/release bean
    public boolean useBean()
    {
        // Test-and-set under the bean's lock: only the first caller gets true until freeBean.
        synchronized ( this )
        {
            if ( inUse )
            {
                return false;   // Another thread already has control over the bean
            }
            else
            {
                inUse   = true; // The current thread can use this bean
                return true;
            }
        }
    }

    /**
     * Releases the bean and clears the flag and URL
     */
    public void freeBean()
    {
        //  Free the bean, so that other threads can use it
        synchronized ( this )
        {
            this.inUse  = false;
            this.flagInv= false;
            this.url    = "";
        }
    }

    /**
     * Turns the flag on, meaning inventory customization flow
     */
    public void setTrue()
    {
        this.flagInv = true;

    }//setTrue()

    public boolean isTrue()
    {
        return this.flagInv;
    }

    //  URL getters & setters
    public void setURL( String newURL )
    {
        this.url = newURL;
    }

    public String getURL()
    {
        return this.url;
    }

    public String toString()
    {
        //  Show configured variables
        StringBuilder   output  = new StringBuilder();
        output.append( "Flag: " );
        output.append( this.flagInv );
        output.append( "\nURL: " );
        output.append( this.url );

        return output.toString();
    }
}
