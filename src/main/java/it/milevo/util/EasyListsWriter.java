/*
 * Builds a list document in memory and writes it to a file in the layout EasyListsLoader reads
 * back. The constructor creates an empty document holding only the root element; a subclass fills
 * it in populateDocument by calling addDOMListElement for each list and then addDOMCodeElement for
 * each code. The caller must run populateDocument and setXmlFilename before generateListsFile,
 * which serializes whatever the document holds at that moment.
 */
package it.milevo.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * EasyListsWriter: abstract class to manage generation of xml list files, meant to be
 * loaded by EasyListsLoader
 */
public abstract class EasyListsWriter {
    protected static final String DOC_NODE_NAME  = "Messagges";
    protected static final String LIST_NODE_NAME = "list";
    protected static final String ATTR_NODE_NAME = "id";
    protected static final String CODE_NODE_NAME = "element";
    /**
     * Each label is written under a single language tag with this name; the loader only finds it
     * when asked for the same tag.
     */
    protected static final String LANG_NAME = "ITA";
    protected static final String DOC_TYPE_SYS = "http://www.bank.example/common/xml/Messagges.dtd";
    protected static final String DOC_ENCODING = "ISO-8859-1";

    protected Document document = null;
    protected String xmlFilename = null;

    public EasyListsWriter() {
      
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      try {
        
        DocumentBuilder builder = factory.newDocumentBuilder();
        // If the parser factory cannot be configured, the trace is printed and document stays
        // null, so every later method fails with a NullPointerException.
        document = builder.newDocument();
    
        // add root element
        Element messagges = document.createElement(DOC_NODE_NAME);
        document.appendChild(messagges);
      
      } 
      catch (ParserConfigurationException pce) {
        pce.printStackTrace();
      }
    }

  public abstract void populateDocument();

  public void generateListsFile() {

    try {
      TransformerFactory tFactory =
          TransformerFactory.newInstance();
      Transformer transformer =
          tFactory.newTransformer();

      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, DOC_ENCODING);
      // The DOCTYPE system id is written so that a loader running with validation can locate the
      // DTD.
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, DOC_TYPE_SYS);
      
      DOMSource source = new DOMSource(document);
      // xmlFilename is used as the StreamResult system id, so it must be set before this call.
      StreamResult result = new StreamResult(xmlFilename);
      
      transformer.transform(source, result);

    } catch (TransformerConfigurationException tce) {
      System.out.println("\n** Transformer Factory error");
      System.out.println("   " + tce.getMessage() );

      // Configuration failures are only printed, so the method returns normally without writing a
      // file; transformation failures below are printed and then rethrown as RuntimeException.
      Throwable x = tce;
      if (tce.getException() != null)
        x = tce.getException();
      x.printStackTrace();
    } catch (TransformerException te) {
      System.out.println("\n** Transformation error");
      System.out.println("   " + te.getMessage());

      Throwable x = te;
      if (te.getException() != null)
        x = te.getException();
      x.printStackTrace();
      throw new RuntimeException("Unable to write lists file " + xmlFilename, te);

    }
  }



   public void addDOMListElement(String listName) {
        // item(0) is the root element appended by the constructor.
        Node messagges = document.getElementsByTagName(DOC_NODE_NAME).item(0);
        
        Element listElement = document.createElement(LIST_NODE_NAME);
        listElement.setAttribute(ATTR_NODE_NAME,listName);

        // aggiungo un comment di inizio lista per una piu' agevole lettura del xml
        Comment comment = document.createComment("List of codes: "+listName);
       
        // inserisco il commento e la lista nel nodo radice
        messagges.appendChild(comment);
        messagges.appendChild(listElement);
    }

   /**
    * The code goes into the first list in document order whose id equals listName; if none
    * matches, nothing is added and no error is reported, so the list must be added first.
    */
   public void addDOMCodeElement(String listName, String code, String label) {
     // recupero nodo appartenenza
    NodeList lists = document.getElementsByTagName(LIST_NODE_NAME); 
    Element codeElement = null;
    Element itaNode = null;
    Node listElement = null;
    CDATASection descNode = null;
    NamedNodeMap attributes = null;
    boolean found = false;
    
    for (int i=0; i<lists.getLength() && !found; i++) {

      listElement = lists.item(i);
      attributes = listElement.getAttributes();
         
      if(attributes.getNamedItem(ATTR_NODE_NAME).getNodeValue().equals(listName)) {

         // creo element per il codice
         codeElement = document.createElement(CODE_NODE_NAME);
         codeElement.setAttribute(ATTR_NODE_NAME,code);
         
         // creo elemento-lingua per il codice
         itaNode = document.createElement(LANG_NAME);
         codeElement.appendChild(itaNode);
       
         // aggiungo il testo del codice
         descNode = document.createCDATASection(label);
         itaNode.appendChild(descNode);
         
         // inserisco in lista il codice appena creato
         listElement.appendChild(codeElement);
         
         found = true;
      }
    }//for lists
      
   }

  public void setXmlFilename(String filename) {
    this.xmlFilename = filename;
  }

  /**
	* Gets the xmlFilename
	*/
	public String getXmlFilename() {
		return xmlFilename;
	}
}
