package com.hp.ov.activator.xmaps.taglib;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.xmaps.model.XDiagram;
import com.hp.ov.activator.xmaps.model.XModelException;
import com.hp.ov.activator.xmaps.utils.JSUpdate;
import com.hp.ov.activator.xmaps.utils.sort.XSortException;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Updates an XDiagram. <p>
 * The attributes of this tag are: <ul>
 * <li>{@link #setId id} -- required</li> <li>{@link #setScope scope} -- optional</li>
 * <li>{@link #setSort sort} -- optional</li> <li>{@link #setGap gap} -- optional</li>
 * <li>{@link #setStore_in_session store_in_session} -- optional</li>
 * <li>{@link #setSession_key session_key} -- optional</li>
 * <li>{@link #setAnimate animate} -- optional</li>
 * <li>{@link #setDebug debug} -- optional</li>
 * </ul>
 * If the <i>store_in_session</i> attribute is set to <b>true</b> and the <i>session_key</i> is not provided,
 * the software will generate a valid name for it. The diagram will be stored in HTTP session
 * under that <i>session_key</i>.<br>
 * If the <i>sort</i> algorithm is not provided, will keep the auto-layout algorithm.<br>
 * <i>animate</i> is turned off by default.
 */
public class XUpdate extends XTag {


	/**
	 * Same flow as XDraw, but the output is the update script from JSUpdate.
	 */
	public void doTag() throws JspException, IOException {
		try {

			XDiagram diagram = getDiagram();

			if(diagram == null)
				System.out.println(DIAGRAM_NOT_FOUND);
			else {

				try{
					// The layout is applied before storing, so the session copy holds the sorted
					// positions.
					sortDiagram(diagram);
				} catch (XSortException ex) {
					throw new JspException(MsgHandler.getString("1832", "Unable to sort diagram"), ex);
				}
				// The diagram is stored before generation because the generated script depends on
				// whether it is in the session.
				storeInSession(diagram);

				try {
					getJspContext().getOut().println(JSUpdate.generateJS(diagram, getScope(), isAnimate(), isStoreInSession()));
				} catch(IOException ioEx) {
					// Undo the session store so a failed output leaves no stale diagram under this
					// key.
					removeFromSession(diagram);
					ioEx.printStackTrace();
					throw ioEx;
				} catch(XModelException modelEx) {
					removeFromSession(diagram);
					modelEx.printStackTrace();
					throw new JspException(modelEx);
				}
			}

		} catch(JspException e) {
			// Any JspException raised here is printed to standard output and then rethrown so the
			// page still fails.
			System.out.println(e.getMessage());
			if(isDebug()) e.printStackTrace();
			throw e;
		}
	}

}
