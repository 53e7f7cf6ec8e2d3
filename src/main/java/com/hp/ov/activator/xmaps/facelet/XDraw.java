/*
 * Loads the configured diagram through the base class, lays it out with the chosen sort, and
 * writes drawing JavaScript into the JSF response. The steps run in a fixed order: load, sort,
 * store in the session, then write. If writing fails, the stored copy is removed. Any failure is
 * printed, and also traced when debug is on, before being rethrown as an IOException.
 */
package com.hp.ov.activator.xmaps.facelet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.taglib.XTag;
import com.hp.ov.activator.xmaps.utils.JSDraw;
import com.hp.ov.activator.xmaps.utils.sort.XSortException;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Facelet to draw diagram
 *
 */
@FacesComponent("draw")
public class XDraw extends XFacelet {

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        try {
            XDiagram diagram = getDiagram();
            final ResponseWriter writer = context.getResponseWriter();
            if(diagram == null) {
                writer.write("<div style=\"font-family:Arial; font-size:10;\">" + XTag.DIAGRAM_NOT_FOUND + "</div>");
            }
            else {
                try {
                    // Sorting comes before storeInSession, so a sort failure leaves nothing in the
                    // session to clean up.
                    sortDiagram(diagram);
                }
                catch(XSortException ex) {
                    throw new IOException(MsgHandler.getString("1832", "Unable to sort diagram"), ex);
                }
                storeInSession(diagram);
                try {
                    // The scope and the animate and store flags are passed with the diagram so the
                    // generated script can reflect how the diagram was obtained and kept.
                    writer.write(JSDraw.generateJS(diagram, getScope(), isAnimate(), isStoreInSession()));
                }
                catch(IOException e) {
                    // A failed write or script generation undoes the session store. That keeps the
                    // session from holding a diagram the page never drew. removeFromSession does
                    // nothing when storing is off.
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
            // This catch also receives the IOExceptions rethrown above, so every failure reaches
            // the caller wrapped in a new IOException.
            System.out.println(e.getMessage());
            if(isDebug()) {
                e.printStackTrace();
            }
            throw new IOException(e);
        }
    }
}
