/*
 * Loads the configured diagram through the base class, sorts it, optionally stores it in the
 * session, and writes update JavaScript into the JSF response. The order of calls matches the
 * drawing facelet, and the session entry is removed again if writing fails. The difference is that
 * a null diagram is only printed, with nothing written to the page. Every exception is printed,
 * and traced when debug is on, then rethrown as an IOException.
 */
package com.hp.ov.activator.xmaps.facelet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.taglib.XTag;
import com.hp.ov.activator.xmaps.utils.JSUpdate;
import com.hp.ov.activator.xmaps.utils.sort.XSortException;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

/**
 * Facelet to update diagram
 *
 */
@FacesComponent("update")
public class XUpdate extends XFacelet {

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        try {
            XDiagram diagram = getDiagram();
            if(diagram == null) {
                // The not-found text goes to standard output only, so the response gets no markup
                // in this case.
                System.out.println(XTag.DIAGRAM_NOT_FOUND);
            }
            else {
                try {
                    // A sort failure happens before anything is stored, so no session cleanup is
                    // needed for it.
                    sortDiagram(diagram);
                }
                catch(XSortException ex) {
                    throw new IOException(MsgHandler.getString("1832", "Unable to sort diagram"), ex);
                }
                storeInSession(diagram);
                try {
                    context.getResponseWriter()
                            .write(JSUpdate.generateJS(diagram, getScope(), isAnimate(), isStoreInSession()));
                }
                catch(IOException e) {
                    // A failed write or script generation removes the diagram that was just
                    // stored, but only when storing is on.
                    removeFromSession(diagram);
                    throw e;
                }
                catch(XModelException e) {
                    removeFromSession(diagram);
                    throw e;
                }
            }
        }
        catch(Exception e) {
            // This catch also receives the exceptions rethrown above, so the caller always sees
            // them wrapped in a new IOException.
            System.out.println(e.getMessage());
            if(isDebug()) {
                e.printStackTrace();
            }
            throw new IOException(e);
        }
    }
}
