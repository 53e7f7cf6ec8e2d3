/*
 * Runs an XSLT stylesheet over a workflow XML string and builds the HTML tab bar for dialog pages.
 * transformInputXML first compiles the stylesheet and applies the caller's parameters. It then
 * parses the input into a DOM and transforms it, returning the text without its leading XML
 * declaration. generateTabs is independent of it and only concatenates markup, and main parses one
 * fixed file with the same parser settings.
 */
package com.hp.ov.activator.mwfm.servlet;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UIDialogHelper implements Constants { 


   /**
    * The second argument is either a stylesheet location after a "file:" prefix or the stylesheet
    * source text itself; a null parameter map means no parameters. Any compile, parse or transform
    * failure propagates to the caller as an exception.
    */
   public static String transformInputXML(String input_workflow_xml, String transformFileName, HashMap<String, String> parameterList) throws Exception {
      Transformer transformer;
      TransformerFactory tf = TransformerFactory.newInstance();
      Source transformSrc = null;
   
            // For "file:xsl/a.xsl", fName becomes "xsl/a.xsl"; a relative path is placed under the
            // MWFM_VAR system property plus a separator, e.g. "/var/opt" gives
            // "/var/opt/xsl/a.xsl", while an absolute path is used as is.
            if(transformFileName.startsWith("file:")){
               String fName = transformFileName.substring((transformFileName.indexOf(":")+1));

                 File file = new File(fName);
                 if (!file.isAbsolute()) {
                    String progdatadir = System.getProperty("MWFM_VAR") +
                             java.io.File.separator;
                    fName = progdatadir + file.getPath();
                    file = new File(fName);

                 }
                 transformSrc = new StreamSource (file);
            } else {

                 // Without the prefix, the whole argument is read as stylesheet markup, not as a
                 // path.
                 transformSrc = new StreamSource( new StringReader(transformFileName));

            }

            // The stylesheet is compiled anew on every call; nothing is cached between calls.
            Templates template = tf.newTemplates(transformSrc);
            transformer = template.newTransformer();
            // Each map entry becomes a stylesheet parameter of the same name with its String
            // value.
            if(parameterList != null) {
               Iterator parameterIterator = parameterList.entrySet().iterator();
               Map.Entry entry = null;
               while(parameterIterator.hasNext()){
                   entry = (Map.Entry) parameterIterator.next();
                   String key = (String)entry.getKey();    
                   transformer.setParameter(key, entry.getValue());
               }
            }


         java.io.StringReader strReader = new java.io.StringReader(input_workflow_xml);
         java.io.StringWriter strWriter = new java.io.StringWriter();
         InputSource is = new InputSource(strReader);
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // No DTD validation, and entity references are kept as reference nodes rather than
         // expanded into their text.
         dbf.setValidating(false); 
         dbf.setExpandEntityReferences(false); 
         DocumentBuilder builder = dbf.newDocumentBuilder();  

         // external entities resolve to empty content
         builder.setEntityResolver(new EntityResolver() {
             public InputSource resolveEntity(String publicId, String systemId) throws SAXException,IOException {

                 StringReader stringInput = new StringReader("");
                 InputSource is = new InputSource(stringInput);
                 is.setPublicId(publicId);
                 is.setSystemId(systemId);
                 return is;
             }
         });

            // The stylesheet reads this parsed DOM, so the entity settings above shape what it
            // sees.
            Document document = builder.parse(is);
            DOMSource ds = new DOMSource(document);
            transformer.transform(ds, new javax.xml.transform.stream.StreamResult(strWriter));

         // Trimming first means leading whitespace cannot hide the declaration from the check
         // below.
         String result = ((StringWriter)strWriter).getBuffer().toString().trim();
         // strip the XML declaration
         int offset = result.indexOf("?>"); 
         // Everything through the first "?>" is dropped: "<?xml version=\"1.0\"?><a/>" becomes
         // "<a/>", and output with no "?>" is returned unchanged.
         if(offset >= 0){
              result = result.substring(offset + 2);
         }


      return result;
   }   

   /**
    * A null list gives an empty string. Otherwise each name i gets a cell with id "tab"+i,
    * appended as is, whose click runs showHideRowContent(divID+i, divID, count). For names
    * {"A","B"} and divID "d", the cells are tab0 and tab1, and the calls pass 'd0','d',2 and
    * 'd1','d',2.
    */
   public static String generateTabs(String[] nameList, String divID) {
     StringBuffer buf = new StringBuffer();

     if(nameList != null){ 
          buf.append("<table border=0 cellpadding=\"1\" cellspacing=\"0\" >");
          buf.append("<tr id=\"toprow\">");
          String id = "tab";
          for(int i=0; i<nameList.length; i++){ 

                buf.append("<td id=\"" + id + "" + i + "\" class=tabUnSelected nowrap onMouseOver=\"highlightTab(this);\" onMouseOut=\"unHighlightTab(this);\" onClick=\"selectTab(this);showHideRowContent('"+ divID+i+"','"+ divID+"',"+ nameList.length+")\" >"+nameList[i]+"</td>"); 
                // A one-pixel white cell follows every tab cell and separates neighbouring tabs.
                buf.append("<td width=1 bgcolor=#ffffff><img width=1 height=1 alt=\"\"></td> ");    
          }
          buf.append("</tr>");
          buf.append("</table>");
     }

     return buf.toString();
   }  

   /**
    * Parses one fixed workflow file with the same parser setup as transformInputXML and discards
    * the document, so it returns normally only if that file parses.
    */
   public static void main(String[] args) throws ParserConfigurationException, SAXException, IOException {
        FileReader fr = new FileReader(new File("C:/HP/OpenView/ServiceActivator/etc/workflows/ConfMng_upload_backup.xml"));
         InputSource is = new InputSource(fr);
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
           dbf.setValidating(false);
           dbf.setExpandEntityReferences(false);
           DocumentBuilder builder = dbf.newDocumentBuilder();
         builder.setEntityResolver(new EntityResolver() {
             public InputSource resolveEntity(String publicId, String systemId) throws SAXException,IOException {

                 StringReader stringInput = new StringReader("");
                 InputSource is = new InputSource(stringInput);
                 is.setPublicId(publicId);
                 is.setSystemId(systemId);
                 return is;
             }
         });

            builder.parse(is);
}


}
