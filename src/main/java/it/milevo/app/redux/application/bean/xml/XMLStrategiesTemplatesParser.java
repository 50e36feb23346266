/*
 * Stores strategy templates as XML: a Templates root with a Version attribute and one Template
 * element per StrategyInfo. Each element records a name, an integer Type and a Value string.
 * createStrategiesTemplates rebuilds a StrategiesTemplates from the root, and
 * writeStartegiesTemplates writes the dynamic group first, then the static group. The parse
 * overloads share the other parsers' setup and return null on setup or parse failure.
 */
package it.milevo.app.redux.application.bean.xml;

import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.StrategyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XMLStrategiesTemplatesParser {

	// Xml tages names
	protected static final String VERSION_TAG			= "Version";
	protected static final String TEMPLATES_TAG  		= "Templates";
	protected static final String TEMPLATE_TAG  		= "Template";
	protected static final String FATHER_NODE0_TAG  	= "FatherNode0";
	protected static final String FATHER_NODE1_TAG  	= "FatherNode1";
	protected static final String CHILD_NODE00_TAG  	= "ChildNode00";
	protected static final String CHILD_NODE01_TAG  	= "ChildNode01";
	protected static final String CHILD_NODE10_TAG  	= "ChildNode10";  
	protected static final String CHILD_NODE11_TAG  	= "ChildNode11";  
	protected static final String NAME_ATTR  			= "Name";
	protected static final String TYPE_ATTR  			= "Type";
	protected static final String VALUE_ATTR  			= "Value";


	/**
	 * Parse exceptions give null silently. Errors raised while building templates, such as a bad
	 * Type, propagate to the caller.
	 */
	public static StrategiesTemplates parse(String fileName) {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true); 
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}
		try {
			parser.parse(fileName);
		} catch (Exception e) {			
			// significa che tale file non esiste
			return null;
		}
		document = parser.getDocument();
		if (document != null) {
			try {
				parser.endDocument(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return createStrategiesTemplates(document.getDocumentElement());			
		}
		return null;
	}
	
	/**
	 * Parse errors are printed before returning null. After a successful parse the stream is
	 * closed, whatever the build produced.
	 */
	public static StrategiesTemplates parse(InputStream inputStream) {
		Document document = null;
		DOMParser parser = new DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/validation", true); 
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXNotRecognizedException nre) {
			return null;
		} catch (SAXNotSupportedException nse) {
			return null;
		}
		try {
			parser.parse(new InputSource(inputStream));
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}

		StrategiesTemplates st = null;
		document = parser.getDocument();
		if (document != null) {
			st = createStrategiesTemplates(document.getDocumentElement());			
		}
		try {
			parser.endDocument(null);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return st;
	}
	
	public static StrategiesTemplates createStrategiesTemplates(Element element) {
		StrategiesTemplates templates = new StrategiesTemplates();

		NodeList children = element.getChildNodes();	
		
		// The version is read through getAttribute, so a missing Version attribute is stored as ""
		// rather than null.
		String version		= element.getAttribute(VERSION_TAG);		
		templates.setVersion(version);

		for (int i=0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if(child instanceof Element) {
				Element childElement = (Element)child;
				String name = childElement.getTagName();

				if(name.equals(TEMPLATE_TAG)){

					String nameStr = getAttributeValue(childElement, NAME_ATTR);
					String rootStr = getAttributeValue(childElement, VALUE_ATTR);
					// Integer.decode accepts decimal, hex and octal text, so "0x1" gives 1 and
					// "010" gives 8. A missing Type passes null and throws NullPointerException,
					// and non-numeric text throws NumberFormatException. Either exception leaves
					// this method.
					int type 		= Integer.decode(getAttributeValue(childElement, TYPE_ATTR)).intValue();

					StrategyInfo sInfo	= new StrategyInfo(type, nameStr);					 
					sInfo.setStrategyRootStr(rootStr);

					templates.addTemplate(sInfo);

				}
			}
		}

		return templates;

	}

	private static String getAttributeValue(Element element, String name) {
		String value = null;
		Attr attr = element.getAttributeNode(name);
		if(attr != null){
			value = attr.getValue();		
		}				
		return value;
	}


	/**
	 * Rebuilds the file from scratch. Every exception, including a null argument or a second
	 * failed open, is printed and swallowed.
	 */
	public static void writeStartegiesTemplates(String configFolderPath, String clientStrategiesTemplateName, StrategiesTemplates st){
		try{
			Document docIn = new DocumentImpl();
			Element e= docIn.createElement(TEMPLATES_TAG);
			e.setAttribute(VERSION_TAG, st.getVersion());

			// Either name list may be null; that group then adds no elements.
			String []dynNames 		= st.getTemplatesNames(StrategiesTemplates.DYNAMIC_STR);
			String []staticNames 	= st.getTemplatesNames(StrategiesTemplates.STATIC_STR);			

			for(int i=0; dynNames!= null && i<dynNames.length; i++){
				Element template 	= docIn.createElement(TEMPLATE_TAG);
				StrategyInfo si 	= st.getTemplate(dynNames[i], StrategiesTemplates.DYNAMIC_STR);

				template.setAttribute(NAME_ATTR, dynNames[i]); 
				// The group constant is written as text and read back with Integer.decode. Its
				// text must therefore be an integer literal, or the file will not load again.
				template.setAttribute(TYPE_ATTR, StrategiesTemplates.DYNAMIC_STR+""); 
				template.setAttribute(VALUE_ATTR, si.getStrategyRootStr());
				e.appendChild(template);
			}

			for(int i=0; staticNames!= null && i<staticNames.length; i++){
				Element template 	= docIn.createElement(TEMPLATE_TAG);
				StrategyInfo si = st.getTemplate(staticNames[i], StrategiesTemplates.STATIC_STR);

				template.setAttribute(NAME_ATTR, staticNames[i]); 
				template.setAttribute(TYPE_ATTR, StrategiesTemplates.STATIC_STR +""); 
				template.setAttribute(VALUE_ATTR, si.getStrategyRootStr());

				e.appendChild(template);

			}	

			docIn.appendChild(e);			
			FileOutputStream output = null;
			// After a failed open, configFolderPath is created and the open is retried once. This
			// only helps if the target file lies inside that folder.
			try {
				output = new FileOutputStream(clientStrategiesTemplateName);	
			} catch (FileNotFoundException ex) {
				//ho l'eccezione perche' non c'e' la directory
				File temp = new File(configFolderPath);
				temp.mkdirs();	
				output = new FileOutputStream(clientStrategiesTemplateName);				
			}
			try {
				XMLSerializer ser = new XMLSerializer(output, null);
				ser.serialize(docIn);
			} finally {
				output.close();
			}

		}

		catch (Exception e){
			e.printStackTrace();
		}

	}
}
