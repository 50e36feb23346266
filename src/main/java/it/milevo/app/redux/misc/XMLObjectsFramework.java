/*
 * Builds and registers objects described in an XML configuration document, then initializes them.
 * parseDocument reads each element under the root. Elements without a used attribute are
 * instantiated by class name and get their bean properties set from their attributes through
 * reflection; elements marked used="true" for the Field class become Field objects. Every object
 * is stored under its id and aliases and also once in a list kept in creation order, so attributes
 * ending in "." can refer to objects defined earlier. init should follow parsing, to run each
 * object's public no-argument init method in that order.
 */
package it.milevo.app.redux.misc;

import it.milevo.app.redux.message.Field;
import it.milevo.util.logging.LoggingService;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * XMLObjectsFramework
 *
 */
public class XMLObjectsFramework {
	/**
	 * Attribute value meaning that the property value comes from the element's text child instead
	 * of from the attribute.
	 */
	protected static final String CONTENT_PLACEHORDER = ".CONTENT.";
	protected static final String CLASS_NAME_ATTR = "className";
	protected static final String ID_ATTR = "id";
	protected static final String ALIASES_ATTR = "aliases";
	/**
	 * An attribute name ending in this suffix marks its value as the id of a registered object, so
	 * listener.="main" sets the property listener to the object registered as main.
	 */
	protected static final String IDREF_SUFFIX = ".";
	protected static final String USED_ATTR = "used";
	protected static final String NID_ATTR = "nid";
	protected static final String INIT_METHOD_NAME = "init";
	protected static final String VALUE_OF_METHOD_NAME = "valueOf";
	/**
	 * Parameter list of the static valueOf(String) used to convert attribute text to property
	 * types other than String.
	 */
	protected static final Class[] VALUE_OF_METHOD_PARAMETERS = new Class[] {String.class};
	/**
	 * Lookup by id and by every alias; several keys can point to the same object, and a later
	 * registration under the same key replaces the earlier one.
	 */
	protected Hashtable objectsH = new Hashtable();
	/**
	 * Holds each registered object once, in registration order; init and getObject(int) follow
	 * this order.
	 */
	protected Vector objectsV = new Vector();	

	public XMLObjectsFramework() {
	}

	/**
	 * id and each alias must be non-null, since Hashtable rejects null keys; aliases may be null
	 * when there are none.
	 */
	public void putObject(String id, String[] aliases, Object object) {
		this.objectsH.put(id, object);
		if (aliases != null) {
			for (int i = 0; i < aliases.length; i++) {
				this.objectsH.put(aliases[i], object);
			}
		}
		this.objectsV.add(object);		
	}
	
	public Object getObject(String id) {
		return this.objectsH.get(id);
	}
	
	/**
	 * Counts registrations, not keys, so aliases do not add to the count.
	 */
	public int getObjectCount() {
		return this.objectsV.size();
	}
	
	public Object getObject(int index) {
		return this.objectsV.get(index);
	}
	
	/**
	 *  <p>Metodo per il parsing dell'XML di configurazione</p>
	 */
	public void parseDocument(InputStream inputSream) throws Exception {
		parseDocument(inputSream, false);
	}	
	
	/**
	 *  <p>Metodo per il parsing dell'XML di configurazione</p>
	 */
	public void parseDocument(InputStream inputSream, boolean validationEnabled) throws Exception {
		String codePos = "XMLObjectsFramework.parseDocument";
			
		try {
			org.w3c.dom.Document document = XMLUtil.parseDocument(inputSream, validationEnabled);
			NodeList children = document.getDocumentElement().getChildNodes();
			
			// Only the direct element children of the root are processed, in document order, and
			// other node types are skipped. The order matters because a link can refer only to an
			// object created by an earlier element.
			for (int e = 0; e < children.getLength(); e++) {
				Node child = children.item(e);
				if (child instanceof Element) {
					Element element = (Element) child;
					parseObjectElement(element);
				}
			}	
		} catch (org.xml.sax.SAXException se) {
			System.out.println(se);
			throw se;
		} catch (IOException ioe) {
			System.out.println(ioe);
			throw ioe;
		} 		
	}
	
	/**
	 *  <p>Metodo per il parsing dell'XML di configurazione</p>
	 */
	public void parseDocument(String fileName) throws Exception {
		parseDocument(fileName, false);
	}	
	
	/**
	 *  <p>Metodo per il parsing dell'XML di configurazione</p>
	 */
	public void parseDocument(String fileName, boolean validationEnabled) throws Exception {
		String codePos = "XMLObjectsFramework.parseDocument";
		
		// Logs the file name and validation flag at debug level, then follows the same steps as
		// the stream version.
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, codePos + " fileName: " + fileName + " validationEnabled: " + validationEnabled);
		}
		try {
			org.w3c.dom.Document document = XMLUtil.parseDocument(fileName, validationEnabled);
			NodeList children = document.getDocumentElement().getChildNodes();
			
			for (int e = 0; e < children.getLength(); e++) {
				Node child = children.item(e);
				if (child instanceof Element) {
					Element element = (Element) child;
					parseObjectElement(element);
				}
			}	
		} catch (org.xml.sax.SAXException se) {
			System.out.println(fileName + " " + se);
			throw se;
		} catch (IOException ioe) {
			System.out.println(fileName + " " + ioe);
			throw ioe;
		} 		
	}
	
	/**
	 * <p>Inizializza gli oggetti</p>
	 */	
	public void init() throws Exception {
		// The last failure seen is kept and thrown only after every object has been tried, so one
		// failing init does not stop the others.
		Exception exception = null;
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "--------------------------------------------------------");
			LoggingService.getDefaultLogger().logDebug(this, "Initializing");
		}		
		for (int o = 0; o < this.objectsV.size(); o++) {
			Object object = this.objectsV.elementAt(o);
			try {
				// An object without a public no-argument init method throws NoSuchMethodException
				// here, which is ignored, so that object is simply skipped.
				Method init = object.getClass().getMethod(INIT_METHOD_NAME, null);	
				if (LoggingService.getDefaultLogger().isLoggingDebug()) {
					LoggingService.getDefaultLogger().logDebug(this, "\t" + object);
				}					
				init.invoke(object, null);
			} catch (NoSuchMethodException e) {				
			} catch (java.lang.reflect.InvocationTargetException e) {			
				exception = e;
				System.out.println(e);
				System.out.println(e.getTargetException());
			} catch (IllegalAccessException e) {
				exception = e;
				System.out.println(e);
			}	
		}
		if (exception != null) {
			throw exception;
		}
	}	
	
	/**
	 * <p>Crea l'oggetto definito dall'elemento element e lo associa al nome id.</p>
	 */		
	protected void parseObjectElement(Element element) throws Exception {
		String used;
		String className;
		String id;		
		
		used = XMLUtil.getAttributeValue(element, USED_ATTR);
		className = XMLUtil.getAttributeValue(element, CLASS_NAME_ATTR);	
		id = XMLUtil.getAttributeValue(element, ID_ATTR);
			
		// Picks the handling from the used attribute. used="true" with the Field class name
		// creates a Field from id and nid. A missing used attribute creates a general object. Any
		// other used value, or used="true" with another class, leaves the element ignored.
		// className must be present whenever used is "true".
		if (used != null && used.equalsIgnoreCase("true") && className.equalsIgnoreCase("it.milevo.app.redux.message.Field")) {
			String nid;
			
			nid = XMLUtil.getAttributeValue(element, NID_ATTR);	
			// nid must be a decimal integer, otherwise new Integer throws NumberFormatException.
			parseField(element, id, new Integer(nid));
		} else if (used == null) {
			String[] aliases;
			
			aliases = XMLUtil.getAttributeValues(element, ALIASES_ATTR);
			if (LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "--------------------------------------------------------");
				LoggingService.getDefaultLogger().logDebug(this, "Creazione di " + className + " - INIZIO" );
			}
			try {
				// Top-level objects are created without an iterator value, so values written in
				// the value[i] style are used exactly as written.
				parseObjectElement(element, id, aliases, className, null);
			}
			finally {			
				if (LoggingService.getDefaultLogger().isLoggingDebug()) {	
					LoggingService.getDefaultLogger().logDebug(this, "Creazione di " + className + " - FINE" );
				}	
			}
		}
	}
	
	/**
	 * Crea un oggetto di tipo it.milevo.app.redux.message.Field.
	 */	
	protected void parseField(Element element, String id, int nid) {
		// Field objects are registered without aliases.
		putObject(id, null, new Field(id, nid));
	}
	
	/**
	 * Crea ul oggetto partendo dell'elemento i cui attributi/elementi contengono la definizione delle proprieta da assegnare.
	  */	
	protected void parseObjectElement(Element element, String id, String[] aliases, String className, Integer iteratorValue) throws Exception {		
		// Attributes map to bean properties of className; newInstance needs a public class with an
		// accessible no-argument constructor.
		NamedNodeMap attributes = element.getAttributes();
		try {			
			Object object = null;
			Class objectClass = Class.forName(className);
			// Property descriptors are cached per class name, so many elements of one class are
			// introspected only once.
			Hashtable propertiesHashtable = getPropertiesHashtable(className);
			
			object = objectClass.newInstance();
						
			if (LoggingService.getDefaultLogger().isLoggingDebug()) {
				LoggingService.getDefaultLogger().logDebug(this, "\t" + object);
			}
			
			// gli attributi presenti sono gli attributi/proprieta'
			int attributeCount = attributes.getLength();
			for (int i = 0; i < attributeCount; i++) {
				Attr attr = (Attr) attributes.item(i);
				String attrName = attr.getName();
				// className and used are never treated as properties. id and aliases are treated
				// as properties only when the class has a writable property of that name;
				// otherwise they serve only for registration.
				if (attrName.equals(CLASS_NAME_ATTR) || attrName.equals(USED_ATTR)
						|| ((attrName.equals(ID_ATTR) || attrName.equals(ALIASES_ATTR))
							&& (propertiesHashtable.get(attrName) == null
								|| ((PropertyDescriptor)propertiesHashtable.get(attrName)).getWriteMethod() == null))) {
				} else {
					boolean isLink = false;
					// A trailing "." marks a reference, and the name is cut at the first ".", so
					// "owner." sets the property owner from a registered object.
					if (attrName.endsWith(IDREF_SUFFIX)) {
						isLink = true;
						attrName = attrName.substring(0, attrName.indexOf(IDREF_SUFFIX));
					}					
					
					// cerco la "properties"
					PropertyDescriptor descriptor = (PropertyDescriptor)propertiesHashtable.get(attrName);
					Method setMethod = null;
					if (descriptor != null) {
						setMethod = descriptor.getWriteMethod();
					}
					// Any other attribute without a writable bean property aborts creation of the
					// element with an exception.
					if (setMethod == null) {
						throw new Exception("la proprietà " + attrName + " non esiste");
					}
					Class propertyClass = descriptor.getPropertyType();
					if (LoggingService.getDefaultLogger().isLoggingDebug()) {					
						LoggingService.getDefaultLogger().logDebug(this, "\t" + setMethod.getName());
					}
					Object arguments = null;
					
					// il valore del paramentro è contenuto nell'attributo
					String attrValue = null;
			
					attrValue = attr.getValue();
					// With the placeholder, the text is taken from the element's second child node
					// (index 1), which must be a Text node, and CDATA sections count as Text; the
					// first child is skipped.
					if (attrValue.equals(CONTENT_PLACEHORDER)) {
						attrValue = ((Text)element.getChildNodes().item(1)).getData();
					}					
					arguments = parsePropertyValue(propertyClass, attrValue, isLink, iteratorValue);
										
					// arguments has the static type Object, so it is passed as the single setter
					// argument even when it holds an array or null.
					setMethod.invoke(object, arguments);
				}
			}
			
			// associo l'oggetto al suo id e ai suoi alias.
			putObject(id, aliases, object);
		} catch (ClassNotFoundException e) {
			System.out.println(e);
			throw e;
		} catch (IntrospectionException e) {
			System.out.println(e);
			throw e;
		} catch (IllegalAccessException e) {
			System.out.println(e);
			throw e;
		} catch (InstantiationException e) {
			System.out.println(e);
			throw e;
		} catch (java.lang.reflect.InvocationTargetException e) {
			System.out.println(e);
			System.out.println(e.getTargetException());
			throw e;
		} catch (NoSuchMethodException e) {
			System.out.println(e);
			throw e;
		} catch (Exception e) {
			System.out.println(e);
			throw e;			
		}		
	}
	
	/**
	 * Crea un oggetto o un array di oggetti del tipo propertyType partendo da valueS. 
	*/
	protected Object parsePropertyValue(Class propertyType, 
		String valueS, boolean isLink, Integer iteratorValue)
		throws NoSuchMethodException, InstantiationException, IllegalAccessException, java.lang.reflect.InvocationTargetException, Exception {
			
		Object valueO;
	
		// Array properties take a whitespace-separated list, and each token is converted to the
		// component type, so "1 2 3" for an Integer[] property gives three Integers.
		if (propertyType.isArray()) {
			String[] values = getValues(valueS);
			valueO = Array.newInstance(propertyType.getComponentType(), values.length);
			Object[] valueA = (Object[])valueO;
			for (int v = 0; v < values.length; v++) {
				valueA[v] = parseValue(propertyType.getComponentType(), values[v], isLink, iteratorValue);
			}
		} else  {
			valueO = parseValue(propertyType, valueS, isLink, iteratorValue);
		}
		return valueO;
	}
	
	/**
	 * Parsa la stringa valueS e costruisce il corrispondente oggetto di tipo type.
	 * @param valueS la stringa che rappresanta l'oggetto.
	 * @param type la classe dell'oggetto.
	 * @param isLink true se valueS e' il riferimento ad un altro oggetto.
	 * @return l'oggetto costruito.
	 */
	protected Object parseValue(Class type, String valueS, boolean isLink, Integer iteratorValue)
		throws IllegalAccessException, NoSuchMethodException, InstantiationException, java.lang.reflect.InvocationTargetException, Exception {
			
		// With an iterator value, a value ending in [name] has its bracket part replaced by the
		// number, so "price[i]" with 3 becomes "price3".
		if (iteratorValue != null && getIteratorName(valueS) != null) {
			valueS = getVariableNameWithoutIterator(valueS) + iteratorValue;
		}
			
		Object value = valueS;
	
		if (isLink) {
			// riferimento ad un oggetto
			if (valueS.equals("null")) {
				value = null;
			} else {
				value = this.getObject(valueS);
				if (value == null) {
					throw new Exception("Riferimento non valido: " + valueS);
				}				
			}
		} else {
			// Non-String types are built by the static valueOf(String) of the type, or of its
			// wrapper for primitives, so "42" for an int property calls Integer.valueOf; a type
			// without such a method throws NoSuchMethodException.
			if (!type.equals(String.class)) { // imposto il valore con il convertitore standard
				Method valueOf =
					wrapperOf(type).getMethod(VALUE_OF_METHOD_NAME, VALUE_OF_METHOD_PARAMETERS);
				value = valueOf.invoke(null, new Object[] { valueS });
			}
		}
		if (LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "\t" + "\t" + value);
		}	

		return value;
	}	
	
	/**
	 * Maps primitive types to their wrappers so that valueOf can be looked up; char and
	 * non-primitive types are returned unchanged.
	 */
	private static Class wrapperOf(Class type) {
		if (type == Integer.TYPE) return Integer.class;
		if (type == Boolean.TYPE) return Boolean.class;
		if (type == Long.TYPE) return Long.class;
		if (type == Short.TYPE) return Short.class;
		if (type == Byte.TYPE) return Byte.class;
		if (type == Float.TYPE) return Float.class;
		if (type == Double.TYPE) return Double.class;
		return type;
	}
	
	/**
	 * Restituisce un array contenente i token contenuti in value divisi dal carattere ' '(spazio).
	 */
	protected static String[] getValues(String value) {
		// StringTokenizer splits on whitespace, and backquotes in each token become spaces, so
		// "New`York Rome" gives "New York" and "Rome".
		StringTokenizer st = new StringTokenizer(value);
		int valuesCount = st.countTokens();
		String[] values = new String[valuesCount];
		
		for (int v = 0; v < valuesCount; v++) {
			values[v] = ((String) st.nextElement()).replace(
				'`',
				' ');		
		}
		return values;
	}	
	
	/**
	 * Static cache of property tables keyed by class name, shared by all instances and never
	 * cleared.
	 */
	protected static Hashtable classPropertiesHastables = new Hashtable();
	/**
	 * Indexes the descriptors by property name, so attribute names can be looked up directly.
	 */
	protected static Hashtable getPropertiesHashtable(PropertyDescriptor[] properties) {
		Hashtable propertiesHashtable = new Hashtable();
		int propertiesCount = properties.length;
		for (int p = 0; p < propertiesCount; p++) {
			propertiesHashtable.put(properties[p].getName(), properties[p]);
		}
		return propertiesHashtable;
	}	
	
	protected static Hashtable getPropertiesHashtable(String className) throws ClassNotFoundException, IntrospectionException {
		Hashtable propertiesHashtable = (Hashtable)classPropertiesHastables.get(className);
		if (propertiesHashtable == null) {
			Class objectClass = Class.forName(className);
			BeanInfo beanInfo = Introspector.getBeanInfo(objectClass);
			PropertyDescriptor[] propertiesArray = beanInfo.getPropertyDescriptors();
			propertiesHashtable = getPropertiesHashtable(propertiesArray);
			classPropertiesHastables.put(className, propertiesHashtable);
		}
		return propertiesHashtable;
	}	
	
	/**
	 * Holds a named numeric range with its from and to bounds.
	 */
	public class Iterator {
		public int from;
		public int to;
		public String name;
		
		public Iterator(String name, int from, int to) {
			this.name = name;
			this.from = from;
			this.to = to;
		}
	}	

	/**
	 * Returns the text between the last '[' and a trailing ']', so "price[i]" gives "i", and
	 * returns null when the value does not end with ']'. A value ending in ']' with no '[' yields
	 * everything before the ']'.
	 */
	protected String getIteratorName(String variable) {
		String iteratorName = null;
		
		if (variable.endsWith("]")) {
			iteratorName = variable.substring(variable.lastIndexOf('[') + 1, variable.length() - 1);				
		}
	
		return iteratorName;
	}		
	
	/**
	 * Returns the part before the last '[', so "price[i]" gives "price", and returns null when the
	 * expression does not end with ']'.
	 */
	protected String getVariableNameWithoutIterator(String expression) {
		String variableName = null;
	
		if (expression.endsWith("]")) {
			variableName = expression.substring(0, expression.lastIndexOf('['));
		}
	
		return variableName;
	}			
}
