package com.hp.ov.activator.mwfm.servlet.inventory.wflt.struts.interact;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends a case packet with the posted fields to a waiting job and writes an HTML page showing the
 * result.
 */
public class SendCasePacket
    extends HttpServlet
    implements InteractConstants
{
    private static final long serialVersionUID = -6214392666292619778L;

    public void doPost( HttpServletRequest request, HttpServletResponse response )
    throws IOException
    {
        response.setContentType( CONTENT_TYPE );
        // Must run before any getParameter call, or the parameters are decoded with the
        // container's default charset.
        request.setCharacterEncoding( ENCODING );

        //  Extract the workflowManager from the session
        WFManager   wfManager   = (WFManager)request.getSession().getAttribute( MWFM_SESSION );
        // Throws NumberFormatException when the id parameter is missing or not a number.
        long        wId         = Long.parseLong( request.getParameter( ID ) );
        //  Decode the queue name, in case it contains URL-encoded characters such as spaces
        String      queue       = URLDecoder.decode( request.getParameter( QUEUE ), ENCODING );

        // Plain fields go into params as strings; indexed "obj_" fields are grouped first in
        // objParams and later added as Vectors.
        HashMap<String, Object>         params    = new HashMap<String, Object>();
        HashMap<String, HashMap<String,String>> objParams = new HashMap<String, HashMap<String,String>>();
        Enumeration                     enumParam = request.getParameterNames();
        spainInventoryBean              spainBean = (spainInventoryBean)request.getSession().getAttribute( SPAIN_INVENTORY_BEAN );
        //  Extract the parameters from the forwarded request
        while ( enumParam.hasMoreElements() )
        {
            String  aux = (String)enumParam.nextElement();
            // indexOf matches "obj_" anywhere in the name, not only at the start.
            if ( aux.indexOf( OBJ ) != -1 )
            {
                //  It is possible for a field to have multiple options. Therefore, this is an option to handle those fields like arrays.
                //  Linked values are mapped with the '_#', where '#' is the index of the field-content (similar to array index).

                //  Find the last underscore symbol (link between the field name and its index)
                int indexOfUnderscore = aux.lastIndexOf( '_' );
                // Throws NumberFormatException if the text after the last underscore is not a
                // number. "obj_vlan_id_2" gives field "obj_vlan_id" and index 2.
                int index = Integer.parseInt( aux.substring( indexOfUnderscore + 1, aux.length() ) );
                String field = aux.substring( 0, indexOfUnderscore );
                //  Get the hashMap for the 'field'
                HashMap<String,String> hmValues = objParams.get( field );
                if ( hmValues == null )
                {
                    hmValues = new HashMap<String, String>();
                }
                // A repeated index for the same field replaces the earlier value.
                hmValues.put( index + "", request.getParameter( aux ) );
                objParams.put( field, hmValues );
            }
            else if ( !aux.equals( ID ) && !aux.equals( WORKFLOW ) && !aux.equals( QUEUE ) )
            {
                params.put( aux, request.getParameter( aux ) );
            }
        }

        if ( objParams != null )
        {
            //  Build the linked fields and insert them into 'params'
            Object  key                     = null;
            Object  value                   = null;
            Object  k                       = null;
            Iterator<String>  itParamNames  = objParams.keySet().iterator();
            //  Iterate through the different field names
            while ( itParamNames.hasNext() )
            {
                //  Get the field name and its associated value (hashmap)
                key     = itParamNames.next();
                value   = objParams.get( key );
                Vector<String>      aux         = new Vector<String>();
                HashMap<String,String>    hmValues    = (HashMap<String,String>)value;
                if ( hmValues != null )
                {
                    //  Linked values are collected from index 0 upwards, stopping at the first missing index
                    for ( int idx = 0; hmValues.containsKey( "" + idx ); idx++ )
                    {
                        aux.add( hmValues.get( "" + idx ) );
                    }
                }

                //  Add this to the params
                params.put( (String)key, aux );
            }
        }

        PrintWriter     out     = response.getWriter();

        String          title   = MsgHandler.getString( "28", "Response from Micro-Workflow Manager: " );
        String          noMsg   = MsgHandler.getString( "29", "No response returned." );
        String          close   = MsgHandler.getString( "436", "Close" );

        Object          msg     = null;
        // A failure still produces a page: the exception message, or the exception itself when it has no message, is shown as the response text.
        try { msg = wfManager.sendCasePacket( queue, wId, params ); }  catch( Exception e ) { msg = ( e.getMessage() != null ) ? e.getMessage() : e.toString(); }
        //  If a spainInventoryBean object exists and it is set to true, the user is redirected to the bean's URL
        out.println( "<html>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"css/activator.css\">" );
        out.println( "<body class=\"invField\">" );
        out.println( "   <link rel='stylesheet' type='text/css' href='css/activator.css'>" );
        // The redirect takes precedence over the manager's reply; freeBean then clears the flag
        // and URL so the next request is not redirected too.
        if ( (spainBean != null) && (spainBean.isTrue()) )
        {
            out.println( "<script>" );
              out.println( "location='" + spainBean.getURL() + "'" );
            out.println( "</script>" );
            spainBean.freeBean();
        }
        else if ( msg == null )
        {
            out.println( "   <h2>" + title + "</h2><br/><h3>" + noMsg + "</h3>" );
            out.println( "   </br></br><input type='button' onclick='window.close();' value='" + close + "'>" );

            //  Refresh the opener page and close this window
            out.println( "<script>" );
              out.println( "  window.onerror = handleError;" );
              out.println( "  function handleError(){" );
              out.println( "    return true;" );
              out.println( "  }" );
               out.println( "   opener.location = opener.location;" );
               out.println( "   window.close();" );
            out.println( "</script>" );
        }
        else
        {
            // Escaped because the message may include request data or exception text.
            out.println( "   <h2>" + title + "</h2><br/><h3>" + escapeHtml( String.valueOf( msg ) ) + "</h3>" );
            out.println( "   </br></br></br><input type='button' border='0' onclick=\"window.close();\" value='" + close + "'>" );
        }

        out.println( "</body>" );
        out.println( "</html>" );
        out.flush();
    }

    /**
     * Replaces the five HTML special characters with entities, so "a<b" becomes "a&lt;b"; the
     * argument must not be null.
     */
    private static String escapeHtml( String text )
    {
        StringBuilder sb = new StringBuilder( text.length() );
        for ( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            switch ( c )
            {
                case '<':  sb.append( "&lt;" );   break;
                case '>':  sb.append( "&gt;" );   break;
                case '&':  sb.append( "&amp;" );  break;
                case '"':  sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" );  break;
                default:   sb.append( c );
            }
        }
        return sb.toString();
    }
}
