/*
 * Parses one or more XML files or URLs into a tree of XmlNode objects and can merge later
 * documents into earlier ones. load() resets state and parses each configured path in turn. Each
 * document goes through a DOM parser and is then walked recursively by loadNode, which turns
 * attributes into Dictionary objects and joins the direct text of each element. When uniqueKey is
 * set, each element is indexed by that attribute, so an element in a later document with the same
 * key can replace, merge into or remove the earlier node. The class also acts as the parser's
 * error handler.
 */
package it.milevo.util.xml;

import it.milevo.util.HashMapDictionary;
import it.milevo.util.logging.LoggingService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlLoader implements ErrorHandler{

	private String[] xmlPaths;
	private XmlNode 	xmlRoot;
	private String uniqueKey;
	/**
	 * Maps uniqueKey values to their XmlNode across all documents of one load(). It is created
	 * only by load(), so calling load(String) or load(InputStream) with a uniqueKey set needs
	 * load() to have run first.
	 */
	private Dictionary indexedNodes;
	
	
	
	
	public Dictionary getIndexedNodes() {
		return indexedNodes;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	/**
	 * When true, attribute names are stored upper-cased, so uniqueKey and the two flag attributes
	 * must be given in upper case to be found. With uniqueKey "ID", an attribute written id="a" is
	 * stored and found under "ID".
	 */
	private boolean keyToUpperCase = true;
	
	/**
	 * Instantiated by reflection for each element's attribute Dictionary. If instantiation fails,
	 * a HashMapDictionary is used instead.
	 */
	private Class dictionaryClass;

	/**
	 * Flag attributes read on keyed elements. A value of "true", in any case, asks either to copy
	 * the element's attributes onto the earlier node or to delete the earlier node.
	 */
	private static final String MERGE_ATTRIBUTES_ONLY = "_MERGEATTRIBUTESONLY";
	private static final String REMOVENODE            = "_REMOVENODE";

	public XmlLoader(){
		this(null,null);
	}
	public XmlLoader(Class dictionaryClass){
		this (null ,dictionaryClass);		
	}
	public XmlLoader(String uniqueKey){
		this (uniqueKey ,null);		
	}
	/**
	 * Costruttore NON statico
	 */
	public XmlLoader(String uniqueKey ,Class dictionaryClass) {
		super();		
		this.uniqueKey   = uniqueKey;
		// A null class, or one that is not a Dictionary, falls back to HashMapDictionary.
		if (dictionaryClass != null && Dictionary.class.isAssignableFrom(dictionaryClass)){
			this.dictionaryClass = dictionaryClass;
		}else{
			this.dictionaryClass = HashMapDictionary.class;
		}			
	}

	
	/**
	 * Carica il contenuto xml di tutti i path indicati in xmlPaths
	 * @return boolean true se tutti i path sono stati caricati
	 */
	public boolean load () {
		xmlRoot = null;
		indexedNodes  = new HashMapDictionary();
 		boolean allLoaded = true;
		// No configured paths counts as success, with an empty index and a null root.
		if (xmlPaths == null) return true;
		for (int i=0; i< xmlPaths.length; i++){
			// Non-short-circuit &, so every path is still parsed after a failure. The result is
			// true only if every path loaded.
			allLoaded = allLoaded & load (xmlPaths[i]);
		}
		return allLoaded;
	}
	/**
	 * Carica il contenuto xml a partire dal path indicato
	 * @param xmlPath String file path o URL
	 * @return boolean true se il caricamento e' riuscito
	 */
	protected boolean load(String xmlPath){
		
		InputStream fis = null;					
		try{
			if (xmlPath == null || xmlPath.length() == 0){
				LoggingService.getDefaultLogger().logError(this, "Empty xmlPath");
				return false;
			}
			// Anything with "://" after the first character is opened as a URL. Everything else,
			// including relative paths, is opened as a local file.
			if (xmlPath.indexOf("://")>0){					
				URL url = new URL(xmlPath);
				URLConnection con = url.openConnection();
				fis = con.getInputStream();
			} else {
				fis = new FileInputStream(xmlPath);
			}
			
			// The stream is closed in the finally block after parsing, whatever the outcome.
			return load(fis);
		}catch (FileNotFoundException e){
			LoggingService.getDefaultLogger().logError(this, "File not found: " + e.getMessage());
			return false;
		}catch(Exception e){
			LoggingService.getDefaultLogger().logError(this,e);
			return false;
		}finally{
			try{
			if   (fis!=null ) fis.close();								
			}catch(Exception e){
				LoggingService.getDefaultLogger().logError(this,e);
			}
		}			
	}
	
	
	/**
	 * Carica il contenuto xml a partire dallo stream indicato
	 * @param fis java.io.InputStream inputStream
	 * @return boolean true se il caricamento e' riuscito
	 */
	protected boolean load(InputStream fis ){
		try{
			// The parser reads the raw bytes, so the encoding declared in the XML prolog is used.
	        DOMParser parser = new DOMParser();
	        // Errors and warnings from the parser are routed to this object's handler methods.
	        parser.setErrorHandler(this);
	        // entita' esterne disabilitate
	        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        parser.parse(new InputSource (fis )); 
	        Document doc = parser.getDocument();
	        Element root = doc.getDocumentElement();
	        XmlNode parsedRoot = loadNode(root, null);	       
	        // Only the first root parsed after a reset becomes xmlRoot. Later roots affect the
	        // tree only when they share a key with an indexed node.
	        if (xmlRoot == null) xmlRoot = parsedRoot;
	        return true;	     
		}catch (SAXParseException e){
				LoggingService.getDefaultLogger().logError(this,  "----------->" +e.getMessage());					
				LoggingService.getDefaultLogger().logError(this, e);
		}catch (SAXException e){
				LoggingService.getDefaultLogger().logError(this,  "----------->" +e.getMessage());					
				LoggingService.getDefaultLogger().logError(this, e);
		}catch (Throwable t) {
				LoggingService.getDefaultLogger().logError(this,  "----------->" +t.getMessage());					
				LoggingService.getDefaultLogger().logError(this, t);
		}
		// Reached after any parse or tree-building failure, so callers see only false and the log.
		return false;
	}
	
	/**
	 * Builds the XmlNode for one element and its subtree. It returns null when the node must not
	 * be attached to the parent: the key is missing, the element removes an earlier node, or the
	 * merged node already sits under this parent.
	 */
	private XmlNode loadNode(Element element, XmlNode parentXmlNode){

		Dictionary attributes = getAtrributes(element);
		String text = getText(element);

		XmlNode xmlNode =  new XmlNode(element.getTagName(),attributes, text,parentXmlNode);
		// Set when the merged indexed node is already among the parent's children, so returning it
		// again would add it twice.
		boolean alreadyLinked = false;

		// With a uniqueKey set, an element without that attribute is skipped together with its
		// whole subtree.
		if (uniqueKey !=null && attributes ==null ){
			LoggingService.getDefaultLogger().logWarning(this, "Strano!");
			return null;
		}
		if (uniqueKey !=null && attributes !=null){
			String key = (String) attributes.get(uniqueKey);
			if (key == null) {
				LoggingService.getDefaultLogger().logWarning(this, "Strano!");
				return null;
			}
			String flagValue = (String) attributes.get(MERGE_ATTRIBUTES_ONLY);
			boolean mergeAttributesOnly = (flagValue != null && flagValue.equalsIgnoreCase("true"));
			flagValue = (String) attributes.get(REMOVENODE);
			boolean removeNode = (flagValue != null && flagValue.equalsIgnoreCase("true"));
			
			// Finds the earlier node by identity among its parent's children and drops it from the
			// index. This element's own children are not parsed.
			if (removeNode) {
				XmlNode indexedNode = (XmlNode)indexedNodes.get(key);
				if (indexedNode != null && indexedNode.getParent() != null) {
					Vector v = indexedNode.getParent().getChildren();
					for (int i= 0; i< v.size(); i++){
						if (v.elementAt(i)== indexedNode){
							v.removeElementAt(i);
							break;
						}
					}
					
				}
				indexedNodes.remove(key);				
				return null;
			}else {
				XmlNode indexedNode = (XmlNode)indexedNodes.get(key);
			
				if (indexedNode != null){
					// Attributes are copied key by key onto the earlier node, overwriting equal
					// keys and keeping the rest. This element still becomes a new node with its
					// own children and is returned.
					if (mergeAttributesOnly) {
						Dictionary newAttr = xmlNode.getAttributes();
						Dictionary oldAttr = indexedNode.getAttributes();
						Enumeration e = newAttr.keys();
						while (e.hasMoreElements()) {
							Object k = e.nextElement();
							oldAttr.put(k, newAttr.get(k));
						}
					}else {
						// merge gives the earlier node this element's attributes, text and child
						// list, which is still empty at this point, so the loop below refills the
						// earlier node. Example: a first file with <root ID="r"><item ID="a"
						// X="1"/></root> and a second with the same but X="2". Root r is emptied,
						// then item a gets X=2 and is added back once, because r no longer lists
						// it.
						indexedNode.merge(xmlNode);
						xmlNode = indexedNode;
						alreadyLinked = parentXmlNode != null && parentXmlNode.getChildren().contains(indexedNode);
					}
				}else {
					// The first sighting of a key registers the new node. A later element with the
					// same key, even in the same document, then merges into it.
					indexedNodes.put(key, xmlNode);
				}
			}
		}
	    NodeList childNodes = element.getChildNodes();
		for (int i=0; i< childNodes.getLength(); i++){
			Node childNode = childNodes.item(i);
			// Only element children become nodes. Text was already gathered by getText, and
			// comments and processing instructions are ignored.
			switch (childNode.getNodeType()){	
			case Node.ELEMENT_NODE: 
				//Element
				XmlNode childXmlNode = loadNode((Element)childNode, xmlNode);
				if (childXmlNode != null) xmlNode.getChildren().addElement(childXmlNode); 
				break;
			}
			
		}
		return alreadyLinked ? null : xmlNode;
	}
	
	/**
	 * Gets the list of atrributes for an Element
	 * @return Dictionary
	 */
	private Dictionary getAtrributes(Element element) {		
		Dictionary hash = null;
		
		try {		
			// A fresh Dictionary for each element, so separately parsed nodes do not share
			// attribute maps.
			hash = (Dictionary) dictionaryClass.newInstance();
		}catch (Exception ie) {
			ie.printStackTrace();
			hash = new HashMapDictionary();			
		}
		
		NamedNodeMap attributeMap = element.getAttributes();
		if(attributeMap == null)
			return null;
		for(int i = 0; i < attributeMap.getLength(); i++){
			Node attributeNode = attributeMap.item(i);
            // Values are stored as strings through concatenation. If two names collide after
            // upper-casing, such as id and Id, the later one wins.
            hash.put(keyToUpperCase?
            			attributeNode.getNodeName().toUpperCase():
            			attributeNode.getNodeName(),""+attributeNode.getNodeValue());
		}
		return hash;		
	}
	
	
	/**
	 * Gets the text for the node
	 * @param element The given element
	 * @return The node's text
	 */
	private String getText(Element element){
		// Joins all direct text and CDATA children in order, including whitespace between child
		// elements. Text inside nested elements is not included: <a>x<b>z</b>y</a> gives "xy".
		// With no text children the result is null.
		String text = null;
		NodeList nodesList = element.getChildNodes();		
		for(int i = 0; i < nodesList.getLength(); i++){
			Node elementNode = nodesList.item(i);
            switch(elementNode.getNodeType()){
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                	if (elementNode.getNodeValue() != null){
                		if (text ==null){
                			text = elementNode.getNodeValue();
                		}else{
                			text+=elementNode.getNodeValue();
                		}
                	}
                	break;
            }            
		}		
		return text;		
	}
	
    /**
     * Manual test. It loads three files keyed by "ID", logs the resulting tree, and logs free and
     * total heap before and after, with used memory as total minus free.
     */
    public static void main(String[] args) {    	
		System.gc();
		XmlLoader xmlLoader = new XmlLoader ("ID");
		xmlLoader.setXmlPaths(new String[]{"D:\\Shared\\pvcs\\projects\\wwwTree\\site1.xml", 
										  "D:\\Shared\\pvcs\\projects\\wwwTree\\site2.xml",
										  "D:\\Shared\\pvcs\\projects\\wwwTree\\site.xml"});
		
		LoggingService.getDefaultLogger().logDebug(XmlLoader.class,"--------->2");		
		System.gc();	
	    long freeMemBefore = Runtime.getRuntime().freeMemory();
	    long totalMemBefore = Runtime.getRuntime().totalMemory();		
	    
		xmlLoader.load();
		LoggingService.getDefaultLogger().logDebug(XmlLoader.class,"--------->3");		
		LoggingService.getDefaultLogger().logDebug(XmlLoader.class,xmlLoader.getXmlRoot().toString());		
		
		System.gc();
	    long freeMemAfter = Runtime.getRuntime().freeMemory();
	    long totalMemAfter = Runtime.getRuntime().totalMemory();		
		LoggingService.getDefaultLogger().logDebug(XmlLoader.class,"--------->000: " + freeMemBefore + " --- " + totalMemBefore  + " --> " +(totalMemBefore-freeMemBefore));
	    LoggingService.getDefaultLogger().logDebug(XmlLoader.class,"--------->000: " + freeMemAfter + " --- " + totalMemAfter  + " --> " +(totalMemAfter-freeMemAfter));
	}

	public String[] getXmlPaths() {
		return xmlPaths;
	}
	public void setXmlPaths(String[] xmlPaths) {
		this.xmlPaths = xmlPaths;
	}
	public XmlNode getXmlRoot() {
		return xmlRoot;
	}


	public void setXmlRoot(XmlNode xmlRoot) {
		this.xmlRoot = xmlRoot;
	}
	
	/**
	 * Errors and warnings are only logged, not rethrown, so they do not stop the parse by
	 * themselves.
	 */
	public void error(SAXParseException exception) throws SAXException {
		LoggingService.getDefaultLogger().logError(this,"ddddddddddddddddddddddddddddddddddddddddddddddddddddd");		
		LoggingService.getDefaultLogger().logError(this,"bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb"  + exception.getMessage());					
	}
	public void warning(SAXParseException exception) throws SAXException {
		LoggingService.getDefaultLogger().logError(this,"bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb"  + exception.getMessage());		
	}
	public void fatalError(SAXParseException exception) throws SAXException {
		LoggingService.getDefaultLogger().logError(this,exception.getMessage());		
	}


	public boolean getKeyToUpperCase() {
		return keyToUpperCase;
	}


	public void setKeyToUpperCase(boolean keyToUpperCase) {
		this.keyToUpperCase = keyToUpperCase;
	}
}
