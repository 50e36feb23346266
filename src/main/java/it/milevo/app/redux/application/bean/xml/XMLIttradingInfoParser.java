/*
 * Converts chart templates and workspaces between an XML file and an ITtradingTemplates object.
 * parse loads the file with a validating DOM parser and passes the root element to
 * createIttradingTemplates, which reads the default template name and the entries of the templates
 * and workspace sections. Each entry's Value attribute is turned back into an object by
 * ObjectToStringConverter. writeIttradingTemplates does the reverse: it stores each object as a
 * string in a Value attribute, keyed by a Name attribute. Neither direction throws: parsing
 * returns null on failure, and writing prints the stack trace and returns.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.ITtradingInfo;
import it.milevo.app.redux.application.bean.ITtradingTemplates;
import it.milevo.app.redux.misc.ObjectToStringConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * 
 * Parser per la configurazione di grafici del client
 * 
 */
public class XMLIttradingInfoParser {

	/**
	 * Written as the Version attribute of the root element on save.
	 */
	static protected final String		VERSION								= "0.0";
	static protected final String		NAME_ATTR							= "Name";
	static protected final String		VALUE_ATTR							= "Value";
	static protected final String		VERSION_ATTR						= "Version";
	static protected final String		DEFAULT_ATTR						= "Default";

	/**
	 * Root tag used on save; the reader does not check the root element's tag name.
	 */
	static protected final String		ITTRADING_CHART_INFO_TAG			= "ITtradingInfo";
	/**
	 * Tag of every entry written under both the templates and the workspace sections; the reader
	 * accepts entries with any tag name.
	 */
	static protected final String		ITTRADING_CHART_TAG					= "ITtradingChart";
	static protected final String		ITTRADING_DEFAULT_TEMPLATES_NAME_TAG= "ITTDefaultTemplateName";
	static protected final String		ITTRADING_TEMPLATES_TAG				= "ITtradingTemplates";
	static protected final String		ITTRADING_WORKSPACE_TAG				= "ITtradingWorkspace";
	

	/**
	 * Returns null if a parser feature cannot be set, if parsing throws (missing file, malformed
	 * XML) or if no document is produced; otherwise returns the result of
	 * createIttradingTemplates.
	 */
	public static ITtradingTemplates parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();

		try {
			parser.setFeature("http://xml.org/sax/features/validation", true);
			// Validation is switched on and external general entities are not expanded.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}

		try {
			parser.parse(fileName);
		} catch (Exception e) {
			return null;
		}

		document = parser.getDocument();
		if (document != null) {
			try {
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createIttradingTemplates(document.getDocumentElement());
		} else
			return null;
	}

	/**
	 * Only direct children of the root are inspected, matched by tag name; children with other
	 * tags are ignored. Sections are not required, so a root with no children yields an empty
	 * ITtradingTemplates.
	 */
	public static ITtradingTemplates createIttradingTemplates(Element element) {
		Node child;
		Element childElement;
		ITtradingTemplates info;

		info = new ITtradingTemplates();
		

		getAttributeValue(element, VERSION);
		NodeList children = element.getChildNodes();
		for (int e = 0; e < children.getLength(); e++) {
			child = children.item(e);
			if (child instanceof Element) {
				childElement = (Element) child;
				final String name= childElement.getTagName();
				              
		
				
					if(name.equals(ITTRADING_DEFAULT_TEMPLATES_NAME_TAG)){
						// Yields null when the element has no Name attribute, which is what
						// writeIttradingTemplates produces for a null default template name.
						info.setDefaultTemplateName(getAttributeValue(childElement, NAME_ATTR));
						
					}else if(name.equals(ITTRADING_TEMPLATES_TAG)){
						NodeList childrens = childElement.getChildNodes();
						
						for (int i= 0;i<childrens.getLength();i++){
							
							Node childs= childrens.item(i);
							if(childs instanceof Element){
								
								Element childsElement= (Element)childs;
								// The key is the Name attribute if present, otherwise the tag
								// name; for example, an entry written as ITtradingChart with no
								// Name attribute is stored under "ITtradingChart".
								final String names= childsElement.hasAttribute(NAME_ATTR) ? getAttributeValue(childsElement,NAME_ATTR) : childsElement.getTagName();
								// The Value string is decoded and cast to HashMap; a value of
								// another type makes the cast throw, and this method does not
								// catch it.
								HashMap map=(HashMap)ObjectToStringConverter.stringToObject(getAttributeValue(childsElement,VALUE_ATTR));
								
								info.addTemplate(names, map);
								
							
							}
							
							
						}
					}else if(name.equals(ITTRADING_WORKSPACE_TAG)){
						NodeList childrens = childElement.getChildNodes();
						
						for (int i= 0;i<childrens.getLength();i++){
							
							Node childs= childrens.item(i);
							if(childs instanceof Element){
								
								Element childsElement= (Element)childs;
								final String names= childsElement.hasAttribute(NAME_ATTR) ? getAttributeValue(childsElement,NAME_ATTR) : childsElement.getTagName();
								// Same decoding as for templates, but the result must be an
								// ITtradingInfo.
								ITtradingInfo map=(ITtradingInfo)ObjectToStringConverter.stringToObject(getAttributeValue(childsElement,VALUE_ATTR));
								
								info.addWorkspace(names, map);
								
							
							}
							
							
						}
					}
				
			}
		
		}

		return info;
	}

	/**
	 * Returns null when the attribute is absent rather than the empty string that getAttribute
	 * would give.
	 */
	private static String getAttributeValue(Element element, String name) {
		String value;
		Attr attr;

		value = null;
		attr = element.getAttributeNode(name);
		if (attr != null)
			value = attr.getValue();
		return value;
	}



	/**
	 * 
	 * @param configFolderPath folder created when the file cannot be opened
	 * @param clientIttradingInfoName file where the information will be stored
	 * @param info templates and workspaces to store
	 */
	public static void writeIttradingTemplates(String configFolderPath, String clientIttradingInfoName,
			ITtradingTemplates info) {

		try {
			final Document docIn = new DocumentImpl();
			final Element e = docIn.createElement(ITTRADING_CHART_INFO_TAG);
			e.setAttribute(VERSION_ATTR, VERSION);
			final Element defTemplateName = docIn.createElement(ITTRADING_DEFAULT_TEMPLATES_NAME_TAG);
			final String defaultTempName=info.getDefaultTemplateName();
			// The default-name element is always written; the Name attribute is omitted when there
			// is no default.
			if (defaultTempName!=null)
				defTemplateName.setAttribute(NAME_ATTR, defaultTempName);	
			e.appendChild(defTemplateName);
			
			final Element itTemplates = docIn.createElement(ITTRADING_TEMPLATES_TAG);
			final Hashtable<String, HashMap> templates= info.getTemplates();
			// Hashtable enumeration order is unspecified, so entry order in the file can differ
			// between saves.
			Enumeration tkeys=templates.keys();
			while(tkeys.hasMoreElements()){
				final String key=(String)tkeys.nextElement();
				
				final HashMap  map=templates.get(key);
				final Element tName= docIn .createElement(ITTRADING_CHART_TAG);
				tName.setAttribute(NAME_ATTR,key);
				tName.setAttribute(VALUE_ATTR,ObjectToStringConverter.objectToString(map));
				itTemplates.appendChild(tName);
				
			}
			
			e.appendChild(itTemplates);
			final Element itWorkspaces = docIn.createElement(ITTRADING_WORKSPACE_TAG);
			final Hashtable<String, ITtradingInfo> workspaces= info.getWorkspaces();
			Enumeration wkeys=workspaces.keys();
			while(wkeys.hasMoreElements()){
				final String key=(String)wkeys.nextElement();
				
				final ITtradingInfo  iTTinfo=workspaces.get(key);
				final Element wName= docIn .createElement(ITTRADING_CHART_TAG);
				wName.setAttribute(NAME_ATTR,key);
				wName.setAttribute(VALUE_ATTR,ObjectToStringConverter.objectToString(iTTinfo));
				itWorkspaces.appendChild(wName);
				
			}
			
			
			e.appendChild(itWorkspaces);
			docIn.appendChild(e);
			
			FileOutputStream output = null;
			// If the file cannot be opened, the configuration folder is created and the open is
			// retried once; a second failure falls to the outer catch and nothing is written.
			try {
				output = new FileOutputStream(clientIttradingInfoName);
			} catch (FileNotFoundException ex) {

				File temp = new File(configFolderPath);
				temp.mkdirs();
				output = new FileOutputStream(clientIttradingInfoName);
			}

			final XMLSerializer ser = new XMLSerializer(output, null);
			// The stream is closed even if serialization fails.
			try {
				ser.serialize(docIn);
			} finally {
				output.close();
			}
		} catch (Exception e) {
			// Every failure is only printed, so callers cannot tell whether the file was saved.
			e.printStackTrace();
		}
	}
}
