/*
 * Escapes markup characters in a string by storing it as the text of a throwaway XML element,
 * serializing the document and slicing the text back out from between the wrapper tags.
 */
package com.hp.ov.activator.mwfm.servlet;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.util.XMLHelper;

import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Replacer {
    
    public static String prepare(String s){
    	String fixedS = null;
    	
    	// Use XMLHelper to replace < and > with &lt and &gt
    	Document doc = XMLHelper.newDocument();
    	Element rootElem = doc.createElement("foo");
    	StringWriter strWriter = new StringWriter();
    	doc.appendChild( rootElem );
    	rootElem.appendChild( doc.createTextNode( s ) );
    	try {
			XMLHelper.write( doc, strWriter, false );
		} catch (Exception e) {
			System.err.println( MsgHandler.getString("81", "Replacer Error: Trying to reformat string to valid html..." ) );
		}
		fixedS = strWriter.getBuffer().toString();
		// Missing wrapper tags, e.g. after a failed write, yield an empty string.
		if ( fixedS.indexOf("<foo>") < 0 || fixedS.lastIndexOf("</foo>") < 0 ) {
			return "";
		}
		// Adding 5 skips "<foo>": "<foo>a&lt;b</foo>" gives "a&lt;b".
		fixedS = fixedS.substring( fixedS.indexOf("<foo>") + 5, fixedS.lastIndexOf("</foo>") );
    	return fixedS;
    }
    
	public static void main( String[] args ) throws Exception{
		// Needs at least one argument.
		System.out.println(prepare(args[0]));
	}
}
