/*
 * Turns XML text into a tree of trading conditions and turns such a tree, or its runtime state,
 * back into XML. On the read side, getRootConditionGroup parses the text and walks the nodes:
 * group elements build ConditionGroup objects, condition elements create the named Condition class
 * by reflection, and property-like child elements become values passed to matching setters. On the
 * write side, getXmlInfos and getXmlState walk the tree and emit the same element and attribute
 * names, so their output can be read back. setCurrentState applies a state document to an existing
 * tree, matching state nodes to children by position. Static logging flags, shared by all callers,
 * decide what gets logged on failure.
 */
package it.milevo.app.tradingsystem.conditions;

import it.milevo.app.tradingsystem.util.Tools;
import it.milevo.util.DataTools;
import it.milevo.util.IWException;
import it.milevo.util.OrderedDictionary;
import it.milevo.util.logging.LoggingService;
import it.milevo.util.xml.XmlLoader;
import it.milevo.util.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class XmlConditionsTools {
	/**
	 * Element and attribute names shared by the reader and the writer. The reader looks attributes
	 * up by the upper-cased name and compares element types ignoring case, while the writer emits
	 * them as spelled here.
	 */
	public static class XmlFields {
		public static final String ROOT="xml";
		public static final String TYPE="type";
		public static final String TRUEONCETRUEALWAYS="trueOnceTrueAlways";
		public static final String CONDITION="Condition";
		public static final String CONDITIONGROUP="ConditionGroup";
		public static final String CONDITIONSTATE="ConditionState";
		public static final String CONDITIONGROUPSTATE="ConditionGroupState";
		public static final String CLASS="class";
		public static final String PROPERTY="property";
		public static final String ATTRIBUTE="attribute";
		public static final String FIELD="field";
		public static final String NAME="name";
		public static final String ISNULL="isNull";
		public static final String VALUE="value";
		public static final String OBJECTTYPE="objectType";
		public static final String SEPARATOR="separator";
		public static final String ISARRAY="isArray";
		public static final String SERVICE="service";
		public static final String ISPRIMITIVE="isPrimitive";
	}

/**
 * Load the xml and create the ConditionGroup:root.
 * @param xmlCode - The xml that configure the ConditionGroup.
 * @return The ConditionGroup:root
 * @throws IWException
 */
	public static ConditionGroup getRootConditionGroup(String xmlCode) throws IWException {
		// A compressed payload is expanded first; if expansion fails the text is used as is.
		xmlCode=unzipIfNecessary(xmlCode);
		BufferedInputStream bis=new BufferedInputStream(new ByteArrayInputStream(xmlCode.getBytes(StandardCharsets.UTF_8)));
		YoXmlLoader xl=new YoXmlLoader();
		try {
			// A false return from the loader and any thrown exception both end as IWException, so
			// callers see a single failure type.
			if(!xl.load( bis ))throw new IWException("Invalid xml.");
		}catch(IWException iwe){
			throw iwe;
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,e);
			throw new IWException("Unable to load xml: " + e.getMessage());
		}
		XmlNode node=xl.getXmlRoot();
		Vector children=node.getChildren();
		if(children==null)return null;
		// Only the first ConditionGroup child of the root is built and returned; children of any
		// other type before it are logged and skipped, and null is returned when none is found.
		for(int i=0;i<children.size();i++){
			if(children.elementAt(i)==null)continue;
			String type=((XmlNode)children.elementAt(i)).getType();
			if(type!=null && type.equalsIgnoreCase(XmlConditionsTools.XmlFields.CONDITIONGROUP)){
				return getConditionGroup((XmlNode)children.elementAt(i));
			}else{
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"Invalid Type: [" + type + "] expecting: [" + XmlConditionsTools.XmlFields.CONDITIONGROUP + "]");
			}
		}
		return null;
	}
	static ConditionGroup getConditionGroup(XmlNode node)throws IWException{
		if(node==null)return null;
		// The separator "OR" or "||" (case and surrounding spaces ignored) makes an OR group; any
		// other value, or no attribute at all, gives an AND group.
		String s=(String) node.getAttributes().get(XmlFields.TYPE.toUpperCase());
		boolean ANDGroup;
		if(s!=null && (s.trim().toUpperCase().equals("OR") || s.trim().toUpperCase().equals("||")))
			ANDGroup=false;
		else
			ANDGroup=true;
		s=(String) node.getAttributes().get(XmlFields.SERVICE.toUpperCase());
		boolean isForex;
		// Only the service code "C" marks the group as forex; everything else leaves it false.
		if(s!=null && s.trim().toUpperCase().equals("C"))
			isForex=true;
		else
			isForex=false;
		s=(String) node.getAttributes().get(XmlFields.TRUEONCETRUEALWAYS.toUpperCase());
		boolean trueOnceTrueAlways;
		if(s!=null && s.trim().equalsIgnoreCase("TRUE"))
			trueOnceTrueAlways=true;
		else
			trueOnceTrueAlways=false;
		// load childs
		Vector xmlNodeChildrenV=node.getChildren();
		Vector<Condition> childrenV=new Vector<Condition>();
		if(xmlNodeChildrenV!=null){
			// Children are kept in document order; elements that are neither groups nor
			// conditions, such as property or attribute nodes, are ignored here and read by
			// getAttributes and fillProperties below.
			for(int i=0;i<xmlNodeChildrenV.size();i++){
				XmlNode child=(XmlNode) xmlNodeChildrenV.elementAt(i) ;
				if(child==null)continue;
				if(child.getType().equalsIgnoreCase(XmlFields.CONDITIONGROUP)){
					Condition oper=getConditionGroup(child);
					if(oper!=null)childrenV.add(oper);
				}else if(child.getType().equalsIgnoreCase(XmlFields.CONDITION)){
					Condition oper=getCondition(child);
					if(oper!=null)childrenV.add(oper);
				}
			}
		}
		// Flags and attributes are set after construction, and the group's own property nodes are
		// applied last through its setters.
		ConditionGroup operG=new ConditionGroup(childrenV.toArray(new Condition[childrenV.size()]));
		operG.setANDGroup(ANDGroup);
		operG.setForex(isForex);
		operG.setTrueOnceTrueAlways(trueOnceTrueAlways);
		operG.setInitialAttributes(getAttributes(node.getChildren()));
		fillProperties(node, operG);
		return operG;
	}
	static Condition getCondition(XmlNode node)throws IWException{
		if(node==null)return null;
		Class clazz=null;
		Constructor constructor;
		String s=(String) node.getAttributes().get(XmlFields.CLASS.toUpperCase());
		if(s!=null){
			try{
				// The class is loaded without running its static initializers; loading happens
				// later, when the constructor is called.
				clazz=Class.forName(s, false, XmlConditionsTools.class.getClassLoader());
			}catch(Exception e){
				if(loggingError){
					LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"Invalid Class Name: " + s);
				}
				throw new IWException("Invalid Class Name: " + s, 111000);
			}
		}
		if(clazz==null){
			if(loggingError){
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"No Class defined.");
			}
			throw new IWException("No Class defined: " + s, 111000);
		}
		// The class must be a Condition or a subtype, since the result is cast to Condition and
		// added to a group.
		if(!Condition.class.isAssignableFrom(clazz)){
			if(loggingError){
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"Invalid Class Name: " + s);
			}
			throw new IWException("Invalid Class Name: " + s, 111000);
		}
		s=(String) node.getAttributes().get(XmlFields.TRUEONCETRUEALWAYS.toUpperCase());
		Boolean trueOnceTrueAlways;
		if(s!=null && s.trim().toUpperCase().equals("TRUE"))
			trueOnceTrueAlways=Boolean.TRUE;
		else
			trueOnceTrueAlways=Boolean.FALSE;
		try{
			// The class needs a no-argument constructor and a public
			// setTrueOnceTrueAlways(boolean); the flag is set before the property setters run.
			constructor=clazz.getDeclaredConstructor(null);
			Object inst=constructor.newInstance(null);
			Method method0=clazz.getMethod("setTrueOnceTrueAlways"	,new Class[]{Boolean.TYPE});
			method0.invoke(inst,trueOnceTrueAlways);
			fillProperties(node, inst);
			return (Condition)inst;
		}catch(IWException iwe){
			throw iwe;
		} catch (Exception e) {
			if(loggingError){
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,e);
			}
			throw new IWException("Invalid Condition.",111000,e);
		}
	}

	static void fillProperties(XmlNode node, Object inst) throws IWException {
		Vector childrenV=node.getChildren();
		// Only children of type property are collected; null is passed on when the node has no
		// children.
		Dictionary properties=getProperties(childrenV);
		if(loggingDebug){
			LoggingService.getDefaultLogger().logDebug(XmlConditionsTools.class, ">>>" + DataTools.arrayToString(properties));
		}
		XmlConditionsTools.fillProperties(properties, inst);
	}
	/**
	 * Calls one setter per dictionary entry, in the dictionary's key order. For each key the first
	 * letter is upper-cased and prefixed with "set", so "fixedPriceLevel" calls
	 * setFixedPriceLevel. A plain value uses its own runtime class as the parameter type, while an
	 * ObjectInfo supplies its declared type. Any failure, including a missing setter, becomes
	 * IWException code 111000.
	 */
	public static void fillProperties(Dictionary properties,Object inst)throws IWException{
		Class clazz=inst.getClass();
		try{
			if(properties!=null){
				Enumeration e=properties.keys();
				while(e.hasMoreElements()){
					String name=(String) e.nextElement();
					Object prop=properties.get(name);
					ObjectInfo oi;
					if(prop instanceof ObjectInfo){
						oi=(ObjectInfo) prop;
					}else{
						oi= new ObjectInfo(prop, prop.getClass());
					}
					name=name.substring(0, 1).toUpperCase() + name.substring(1);
					Method method=null;
					// If no setter takes the declared type, the wrapper's static TYPE field gives
					// the primitive type to try instead: for Double.class it looks for
					// setX(double). A type without TYPE, such as String, makes this throw, which
					// the outer catch wraps.
					try{
						method=clazz.getMethod("set" + name	,new Class[]{oi.type});
					}catch(Exception eee){
						// fall back to the setter taking the primitive type
						method=clazz.getMethod("set" + name	,new Class[]{(Class) oi.type.getField("TYPE").get(oi.type)});
					}
					method.invoke(inst, oi.value);
				}
			}
		}catch(Exception e){
			if(loggingError){
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,e);
			}
			throw new IWException("Invalid Condition.",111000,e);
		}
	}
	/**
	 * Convenience overloads: the single-argument forms pass onlyObjects false, except
	 * getAttributes, which passes true so attribute values are stored as plain objects.
	 */
	static Dictionary getFields(Vector argsNodes) throws IWException{
		return getProperties(argsNodes, false);
	}
	static Dictionary getProperties(Vector argsNodes) throws IWException{
		return getProperties(argsNodes, false);
	}
	static Dictionary getAttributes(Vector argsNodes) throws IWException{
		return getAttributes(argsNodes, true);
	}
	static Dictionary getFields(Vector argsNodes,boolean onlyObjects) throws IWException{
		return getProperties(argsNodes,  XmlFields.FIELD, onlyObjects);

	}
	public static Dictionary getProperties(Vector argsNodes,boolean onlyObjects) throws IWException{
		return getProperties(argsNodes, XmlFields.PROPERTY, onlyObjects);
	}
	static Dictionary getAttributes(Vector argsNodes,boolean onlyObjects) throws IWException{
		return getProperties(argsNodes, XmlFields.ATTRIBUTE, onlyObjects);
	}
	/**
	 * Collects children whose element type equals nodeName, ignoring case, into an
	 * OrderedDictionary keyed by the trimmed name attribute. A null or empty vector returns null;
	 * a vector with no matching nodes returns an empty dictionary. With onlyOjects true the values
	 * are stored as converted objects and nulls are left out; with it false each value is wrapped
	 * in ObjectInfo with the type the setter must declare.
	 */
	static Dictionary getProperties(Vector argsNodes,String nodeName,boolean onlyOjects) throws IWException{
		if(argsNodes==null || argsNodes.size()==0)return null;
		Dictionary dictionary=new OrderedDictionary();
		int k=0;
		for(int j=0;j<argsNodes.size();j++){
			XmlNode argNode=(XmlNode) argsNodes.elementAt(j);
			if(!argNode.getType().equalsIgnoreCase(nodeName))continue;
			String name = (String) argNode.getAttributes().get(XmlFields.NAME.toUpperCase());
			String isNull = (String) argNode.getAttributes().get(XmlFields.ISNULL.toUpperCase());
			String value = (String) argNode.getAttributes().get(XmlFields.VALUE.toUpperCase());
			String objectType = (String) argNode.getAttributes().get(XmlFields.OBJECTTYPE.toUpperCase());
			String separator = (String) argNode.getAttributes().get(XmlFields.SEPARATOR.toUpperCase());
			String isArrayVar = (String) argNode.getAttributes().get(XmlFields.ISARRAY.toUpperCase());
			String primitive = (String) argNode.getAttributes().get(XmlFields.ISPRIMITIVE.toUpperCase());
			boolean isArray = false;
			boolean isPrimitive = false;
			// isArray accepts "TRUE" or "1", but isPrimitive accepts only "TRUE".
			if(isArrayVar!=null && (isArrayVar.equalsIgnoreCase("TRUE") || isArrayVar.equalsIgnoreCase("1")))isArray=true;
			if(primitive!=null && primitive.equalsIgnoreCase("TRUE"))isPrimitive=true;
			// A matching node without a name cannot be mapped to a setter, so parsing stops with
			// an error.
			if (name == null) {
				if( loggingError)
					LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"No name for defined property:" + argNode);
				throw new IWException("No name for defined property",111000);
			}
			name = name.trim();
			Object val;
			Class fullTypeClass,objectTypeClass;
			try {
				// Without objectType the value is a String. objectTypeClass stays the boxed class
				// used for conversion, while fullTypeClass becomes the setter's parameter type:
				// objectType java.lang.Double with isPrimitive true gives double, and isArray then
				// turns it into double[].
				fullTypeClass=objectTypeClass=(objectType==null?String.class:Class.forName(objectType));
				if(isPrimitive){
					fullTypeClass=(Class) fullTypeClass.getField("TYPE").get(objectTypeClass);
				}
				if(isArray){
					fullTypeClass=Array.newInstance(fullTypeClass, 0).getClass();
				}
			} catch (Exception e) {
				if(loggingError)LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,e);
				throw new IWException("Invalid Porperty definitio: " + e.getMessage(),111000,e);
			}
			// In object mode an isNull node adds no entry at all, and a node without a value also
			// adds nothing.
			if(onlyOjects){
				if ((isNull != null) && (isNull.equalsIgnoreCase("TRUE") || isNull.equalsIgnoreCase("1"))) {
				}else{
					if(isArray){
						val=convArrayObject(value, objectTypeClass, separator);
					}else{
						val=convObject(value, objectTypeClass);
					}
					if(val!=null){
						dictionary.put(name, val);
					}
				}
			}else{
				if ((isNull != null) && (isNull.equalsIgnoreCase("TRUE") || isNull.equalsIgnoreCase("1"))) {
					// In ObjectInfo mode an isNull node still adds an entry so the setter is
					// called with null; its type is the boxed class, not the primitive or array
					// form.
					dictionary.put(name, new ObjectInfo(null,objectTypeClass));
				}else{
					if(isArray){
						val=new ObjectInfo(convArrayObject(value, objectTypeClass, separator),fullTypeClass);
					}else{
						val=new ObjectInfo(convObject(value, objectTypeClass),fullTypeClass);
					}
					dictionary.put(name,val);
				}
			}
		}
		return dictionary;
	}


	/**
	 * Splits the text and converts each token to arrClass. StringTokenizer treats every character
	 * of the separator as a delimiter and drops empty tokens, so "331,,332" gives two elements;
	 * with the default "," and String, "331,332,333" gives {"331","332","333"}. A null value gives
	 * null, and the caller passes the boxed class, so the cast to Object[] matches the array
	 * created.
	 */
	static Object convArrayObject(String value, Class arrClass, String separator) throws IWException{
		if(value==null)return null;
		if(separator==null || separator.length()==0)separator=",";
		if(arrClass==null)arrClass=String.class;
		StringTokenizer tokenizer = new StringTokenizer(value,separator);
		Object[] objArr=(Object[]) Array.newInstance(arrClass,tokenizer.countTokens());
		for(int i=0;i<objArr.length;i++){
			objArr[i]=convObject((String)tokenizer.nextElement(), arrClass);
		}
		return objArr;
	}
	/**
	 * Converts text to the requested class: String returns the text unchanged, Number yields a
	 * BigDecimal, and any other class must have a public constructor taking one String, so Double
	 * with "5" gives 5.0. A null value returns null before any class check.
	 */
	static Object convObject(String value,Class yoClass) throws IWException{
		if (value == null)
			return null;
		try {
			if (yoClass == null)
				yoClass = String.class;
			if (yoClass == String.class){
				return value;
			}
			if(yoClass == Number.class){
				return new BigDecimal(value);
			}
			Constructor constructor = yoClass.getConstructor(new Class[]{String.class});
			return constructor.newInstance(new String[]{value});
		} catch (Exception e) {
			if(loggingError){
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"Class: "+yoClass+", value: "+value);
			}
			// The exception itself is logged whatever loggingError says; only the class and value
			// detail obeys the flag.
			LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,e);
			throw new IWException(e.getMessage(),111000);
		}
	}
	/**
	 * Overrides load only to call the XmlLoader version.
	 */
	static class YoXmlLoader extends XmlLoader{
		@Override
		public boolean load(InputStream fis) {
			return super.load(fis);
		}
	}
	/**
	 * Pairs a value with the parameter type its setter declares, which can differ from the value's
	 * class, for example a Double value with type double, or a null value that still needs a type.
	 */
	public static class ObjectInfo{
		Object value;
		Class type;
		public ObjectInfo(Object value,Class type){
			this.value=value;
			this.type=type;
		}
	}
	
	// //////////////////////////////////
	// Write Methodes.
	// //////////////////////////////////
	/**
	 * Get the ConditionsXml that describe the configuration of the ConditionGroup
	 * @param condGroup
	 * @param tab
	 * @param eol
	 * @return
	 */
	public static String getXmlInfos(ConditionGroup condGroup,String tab,String eol){
		// Null tab or eol become empty strings, which yields the XML on one line with no
		// indentation; the root group is written at level 1 inside the root element.
		if(condGroup==null)return null;
		if(eol==null)eol="";
		if(tab==null)tab="";
		String text="<" +XmlFields.ROOT+">"+eol;
		text+=getConditionGroupXmlInfos(condGroup, tab, eol, 1);
		text=text + eol + "</" +XmlFields.ROOT+">";
		return text;
	}
	public static String getConditionGroupXmlInfos(ConditionGroup condGroup,String tab,String eol,int level){
		if(condGroup==null)return null;
		if(eol==null)eol="";
		if(tab==null)tab="";
		String text;
		String prepend="";
		// Indentation is the tab string repeated level times, so level 2 with a tab of two spaces
		// gives four spaces.
		for(int i=0;i<level;i++)prepend+=tab;
		ConditionConfig conf=condGroup.getConfig();
		text=prepend + "<"+XmlFields.CONDITIONGROUP+" " +
				XmlFields.TYPE+"=\"" + (condGroup.isANDGroup()?"AND":"OR")+"\" ";
		// The service attribute is written only for forex groups, which matches the reader
		// treating a missing attribute as non-forex.
		if(condGroup.isForex())text+=XmlFields.SERVICE+"=\"C\" ";
		text+=XmlFields.TRUEONCETRUEALWAYS+"=\"" + (condGroup.isTrueOnceTrueAlways()?"true":"false")+"\">"+eol;
		String val;
		// Config properties come first, then the initial attributes, then the children in array
		// order at one level deeper.
		if(conf!=null && conf.getProperties()!=null){
			val=getPropertiesXmlInfos(conf.getProperties(),tab, eol,level+1);
			if(val!=null)
				text=text + val + eol;
		}
		if(condGroup.getInitialAttributes()!=null){
			val=getAttributesXmlInfos(condGroup.getInitialAttributes(),tab, eol,level+1);
			if(val!=null)
				text=text + val + eol;
		}
		if(condGroup.getChildren()!=null){
			for(int i=0;i<condGroup.getChildren().length;i++){
				if(condGroup.getChildren()[i] instanceof ConditionGroup){
					text+=getConditionGroupXmlInfos((ConditionGroup)condGroup.getChildren()[i], tab, eol,level+1) + eol;
				}else{
					text+=getConditionXmlInfos((Condition)condGroup.getChildren()[i], tab, eol,level+1) + eol;
				}
			}
		}
		text=text + prepend + "</"+XmlFields.CONDITIONGROUP+">";
		return text;
	}
	
	public static String getFieldsXmlInfos(Dictionary props,String tab,String eol,int level){
		return getPropertiesXmlInfos(props, XmlFields.FIELD, tab, eol, level);
	}
	public static String getAttributesXmlInfos(Dictionary props,String tab,String eol,int level){
		return getPropertiesXmlInfos(props, XmlFields.ATTRIBUTE, tab, eol, level);
	}
	public static String getPropertiesXmlInfos(Dictionary props,String tab,String eol,int level){
		return getPropertiesXmlInfos(props, XmlFields.PROPERTY, tab, eol, level);
	}
	/**
	 * Returns null for a null or empty dictionary so callers append nothing. Otherwise each entry
	 * becomes one self-closing element with name and escaped value, separated by eol but with no
	 * eol after the last, since callers add their own.
	 */
	static String getPropertiesXmlInfos(Dictionary props,String nodeName,String tab,String eol,int level){
		if(props==null || props.size()==0)return null;
		String text="";
		if(eol==null)eol="";
		if(tab==null)tab="";
		String prepend="";
		for(int i=0;i<level;i++)prepend+=tab;
		Enumeration e=props.keys();
		while(e.hasMoreElements()){
			String name=(String) e.nextElement();
			Object value=(Object)props.get(name);
			text+=prepend+"<"+nodeName+" "+XmlFields.NAME+"=\"" + name + "\"";
			text+=" "+XmlFields.VALUE+"=\"" + getXmlValue(value) + "\"";
			// For arrays the component type is written as objectType unless it is String, plus
			// isArray, so the reader rebuilds the same array type.
			if(value.getClass().isArray()){
				String newVal="";
				for(int i=0;i<((Object[])value).length;i++){
					newVal=((Object[])value)[i] + (i<((Object[])value).length-1?",":"");
				}
				if(value.getClass().getComponentType()!=String.class){
					text+=" " + XmlFields.OBJECTTYPE+"=\"" + value.getClass().getComponentType().getName() + "\"";
				}
				text+=" " + XmlFields.ISARRAY+"=\""+value.getClass().isArray()+"\"";
			}else{
				// objectType is left out for String values because the reader defaults to String.
				if(value.getClass()!=String.class){
					text+=" " + XmlFields.OBJECTTYPE+"=\"" + value.getClass().getName() + "\"";
				}
			}
			if(value.getClass().isPrimitive()){
				text+=" "+XmlFields.ISPRIMITIVE+"=\""+value.getClass().isPrimitive()+"\"";
			}
			text+="/>"+(e.hasMoreElements()?eol:"");
		}
		return text;
	}
	/**
	 * Renders a value as attribute text: arrays are joined with commas, so {331, 332, 333} becomes
	 * "331,332,333"; other values use toString. The result is escaped with the repl table; null
	 * returns null.
	 */
	public static String getXmlValue(Object value){
		if(value==null)return null;
		String text;
		if(value.getClass().isArray()){
			String newVal="";
			for(int i=0;i<((Object[])value).length;i++){
				newVal+=((Object[])value)[i] + (i<((Object[])value).length-1?",":"");
			}
			text=newVal;
		}else{
			text=value.toString();
		}
		text=replace(text,repl);
		return text;
	}
	/**
	 * Writes the class name and the flag that getCondition reads, followed by the condition's
	 * config properties one level deeper.
	 */
	public static String getConditionXmlInfos(Condition cond,String tab,String eol,int level){
		if(cond==null)return null;
		if(eol==null)eol="";
		if(tab==null)tab="";
		String text;
		String prepend="";
		for(int i=0;i<level;i++)prepend+=tab;
		ConditionConfig conf=cond.getConfig();
		text=prepend + "<"+XmlFields.CONDITION+" " +
				XmlFields.CLASS+"=\"" + cond.getClass().getName()+"\" ";
		text+=XmlFields.TRUEONCETRUEALWAYS+"=\"" + (cond.isTrueOnceTrueAlways()?"true":"false")+"\">"+eol;
		String val;
		if(conf!=null && conf.getProperties()!=null){
			val=getPropertiesXmlInfos(conf.getProperties(),tab, eol,level+1);
			if(val!=null)
				text+=getPropertiesXmlInfos(conf.getProperties(),tab, eol,level+1) + eol;
		}
		text=text + prepend + "</"+XmlFields.CONDITION+">";
		return text;
	}
	/**
	 * Return the xml representation of the state of the ConditionGroup
	 * @param condGroup
	 * @param tab
	 * @param eol
	 * @return
	 */
	public static String getXmlState(ConditionGroup condGroup,String tab,String eol){
		// Same wrapping as getXmlInfos, but the content is the runtime state of every node instead
		// of its configuration.
		if(condGroup==null)return null;
		if(eol==null)eol="";
		if(tab==null)tab="";
		String text="<" +XmlFields.ROOT+">"+eol;
		text+=getConditionXmlState(condGroup, tab, eol, 1);
		text=text + eol + "</" +XmlFields.ROOT+">";
		return text;
	}
	public static String getConditionXmlState(Condition cond,String tab,String eol,int level){
		if(cond==null)return null;
		if(eol==null)eol="";
		if(tab==null)tab="";
		String text;
		String prepend="";
		for(int i=0;i<level;i++)prepend+=tab;
		ConditionState state=cond.getCurrentState();
		// Groups are written as ConditionGroupState with their AND or OR type; plain conditions as
		// ConditionState with their class name. Both carry the current truth value.
		if(cond instanceof ConditionGroup ){
			text=prepend + "<"+XmlFields.CONDITIONGROUPSTATE+" " +
					XmlFields.VALUE + "=\"" + (state.isTrue()?"true":"false")+"\" ";
			text+=XmlFields.TYPE+"=\"" + (((ConditionGroup)cond).isANDGroup()?"AND":"OR")+"\" ";
			text+=XmlFields.TRUEONCETRUEALWAYS+"=\"" + (cond.isTrueOnceTrueAlways()?"true":"false")+"\">"+eol;
		}else{
			text=prepend + "<"+XmlFields.CONDITIONSTATE+" " +
					XmlFields.VALUE + "=\"" + (state.isTrue()?"true":"false")+"\" ";
			text+=XmlFields.CLASS+"=\"" + cond.getClass().getName()+"\" ";
			text+=XmlFields.TRUEONCETRUEALWAYS+"=\"" + (cond.isTrueOnceTrueAlways()?"true":"false")+"\">"+eol;
		}
		String val;
		if(state!=null && state.getProperties()!=null){
			val=getPropertiesXmlInfos(state.getProperties(),tab, eol,level+1);
			if(val!=null)
				text=text + val + eol;
		}
		if(state!=null && state.getFields()!=null){
			val=getFieldsXmlInfos(state.getFields(),tab, eol,level+1);
			if(val!=null)
				text+=val + eol;
		}
		// Children are written in array order; setConditionGroupCurrentState depends on that order
		// because it matches state nodes to children by position.
		if(cond instanceof ConditionGroup ){
			ConditionGroup condGroup=(ConditionGroup)cond;
			if(condGroup.getChildren()!=null){
				for(int i=0;i<condGroup.getChildren().length;i++){
					text+=getConditionXmlState(condGroup.getChildren()[i], tab, eol,level+1) + eol;
				}
			}
		}
		if(cond instanceof ConditionGroup ){
			text=text + prepend + "</"+XmlFields.CONDITIONGROUPSTATE+">";
		}else{
			text=text + prepend + "</"+XmlFields.CONDITIONSTATE+">";
		}
		return text;
	}
	/**
	 * Parses a state document and applies each top-level ConditionGroupState to the root group;
	 * other top-level nodes are logged and skipped. Unlike getRootConditionGroup, the text is not
	 * decompressed first.
	 */
	public static void setCurrentState(ConditionGroup rootCG,String xmlStateCode) throws IWException{
		BufferedInputStream bis=new BufferedInputStream(new ByteArrayInputStream(xmlStateCode.getBytes(StandardCharsets.UTF_8)));
		YoXmlLoader xl=new YoXmlLoader();
		try {
			if(!xl.load( bis ))throw new IWException("Invalid xml.");
		}catch(IWException iwe){
			throw iwe;
		} catch (Exception e) {
			LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,e);
			throw new IWException("Unable to load xml: " + e.getMessage());
		}
		XmlNode node=xl.getXmlRoot();
		Vector children=node.getChildren();
		if(children==null)return;
		for(int i=0;i<children.size();i++){
			if(children.elementAt(i)==null)continue;
			String type=((XmlNode)children.elementAt(i)).getType();
			if(type!=null && type.equalsIgnoreCase(XmlConditionsTools.XmlFields.CONDITIONGROUPSTATE)){
				setConditionGroupCurrentState(rootCG,(XmlNode)children.elementAt(i));
			}else{
				LoggingService.getDefaultLogger().logError(XmlConditionsTools.class,"Invalid Type: [" + type + "] expecting: [" + XmlConditionsTools.XmlFields.CONDITIONGROUPSTATE + "]");
			}
		}
	}

	static void setConditionCurrentState(Condition cond,XmlNode node) throws IWException{
		String s=(String) node.getAttributes().get(XmlFields.VALUE.toUpperCase());
		boolean value=false;
		// Only "TRUE", ignoring case, makes the state true; a missing value counts as false.
		if(s!=null && s.equalsIgnoreCase("TRUE"))value=true;
		Dictionary props,fields;
		if(node.getChildren()!=null){
			// Both dictionaries are built in object mode, so they hold plain values and isNull
			// entries are left out.
			props=getProperties(node.getChildren(),true);
			fields=getFields(node.getChildren(),true);
		}else{
			props=null;
			fields=null;
		}
		// A new ConditionState object replaces the condition's current state.
		ConditionState cs=new ConditionState(value,props,fields);
		cond.setCurrentState(cs);
	}
	/**
	 * Sets the group's own state, then pairs the child state nodes with the group's children by
	 * position. Property and field nodes do not advance the counter, so only state nodes count.
	 * Each node's kind must match its child: a group child needs ConditionGroupState and a plain
	 * condition needs ConditionState. For children [Condition, ConditionGroup] the node must hold
	 * a ConditionState followed by a ConditionGroupState.
	 */
	static void setConditionGroupCurrentState(ConditionGroup cg,XmlNode node) throws IWException{
		setConditionCurrentState((Condition) cg,node);
		if(cg.getChildren()==null && node.getChildren()==null)return;
		
		// match the state nodes to the group's children by position
		XmlNode[] nodesArr=new XmlNode[cg.getChildren().length];
		int k=0;
		for(int i=0;i<node.getChildren().size();i++){
			XmlNode childNode=(XmlNode)node.getChildren().elementAt(i);
			if(childNode.getType().equalsIgnoreCase(XmlFields.CONDITIONGROUPSTATE)){
				// More state nodes than children is rejected as soon as the extra one is seen.
				if(k>=nodesArr.length)throw new IWException("Incompatible StateXml: "+node);
				if(!(cg.getChildren()[k] instanceof ConditionGroup))throw new IWException("Incompatible StateXml, expecting ConditionGroup: "+node);
				nodesArr[k++]=childNode;
			}else if(childNode.getType().equalsIgnoreCase(XmlFields.CONDITIONSTATE)){
				if(k>=nodesArr.length)throw new IWException("Incompatible StateXml: "+node);
				if(cg.getChildren()[k] instanceof ConditionGroup)throw new IWException("Incompatible StateXml, expecting Condition: "+node);
				nodesArr[k++]=childNode;
			}
		}
		// Fewer state nodes than children leaves the last slot empty, which is rejected before
		// anything is applied to the children.
		if(nodesArr.length>0 && nodesArr[nodesArr.length-1]==null)throw new IWException("Incompatible StateXml [b]: "+node);
		for(int i=0;i<cg.getChildren().length;i++){
			if(cg.getChildren()[i] instanceof ConditionGroup ){
				setConditionGroupCurrentState((ConditionGroup)cg.getChildren()[i],nodesArr[i]);
			}else{
				setConditionCurrentState(cg.getChildren()[i],nodesArr[i]);
			}
		}
	}
	/**
	 * Escape pairs applied in order. The ampersand must come first, otherwise the ampersands
	 * inserted by the later pairs would be escaped again, so "<" would end up as "&amp;lt;".
	 */
	static final String[][] repl={{"&","&amp;"},{"<","&lt;"},{">","&gt;"},{"\"","&#34;"},{"\n","&#10;"}};
	/**
	 * Replaces every occurrence of each pattern in turn. The search resumes after the inserted
	 * replacement, so the new text is not matched again: "a<b" becomes "a&lt;b", and "&" becomes
	 * "&amp;" only once.
	 */
	public static String replace(String text,String[][] repl){
		String result=text;
		for(int i=0;i<repl.length;i++){
			int pos=0;
			while((pos=(result.indexOf(repl[i][0],pos)))>=0){
				result=result.substring(0,pos)+repl[i][1]+result.substring(pos+repl[i][0].length());
				pos+=repl[i][1].length();
			}
		}
		return result;
	}
	/**
	 * Logging switches are static, so the instance getters and setters below change them for every
	 * caller. Debug is off by default and the others are on; loggingError governs most error logs
	 * and loggingDebug the property dump in fillProperties.
	 */
	static boolean loggingDebug;
	static boolean loggingWarning=true;;
	static boolean loggingError=true;
	static boolean loggingInfo=true;;
	public boolean isLoggingDebug() {
		return loggingDebug;
	}
	public void setLoggingDebug(boolean loggingDebug) {
		XmlConditionsTools.loggingDebug = loggingDebug;
	}
	public boolean isLoggingWarning() {
		return loggingWarning;
	}
	public void setLoggingWarning(boolean loggingWarning) {
		XmlConditionsTools.loggingWarning = loggingWarning;
	}
	public boolean isLoggingError() {
		return loggingError;
	}
	public void setLoggingError(boolean loggingError) {
		XmlConditionsTools.loggingError = loggingError;
	}
	public boolean isLoggingInfo() {
			return loggingInfo;
		}
	public void setLoggingInfo(boolean loggingInfo) {
		XmlConditionsTools.loggingInfo = loggingInfo;
	}
	public static void main(String[] args)throws Exception{
		String bau="<xml><ConditionGroup type=\"OR\">" +
				"<property name=\"instrumentIds\" value=\"331,332,333\" isArray=\"true\" />" +
				"<ConditionGroup type=\"AND\" trueOnceTrueAlways=\"true\">" +
				"<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"+
				"<property name=\"fixedPriceLevel\" value=\"5\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
				"<property name=\"type\" value=\"&lt;\" />" +
				"</Condition>" +
				"<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"+
				"<property name=\"fixedPriceLevel\" value=\"4\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
				"<property name=\"type\" value=\"&gt;=\" />" +
				"<property name=\"instrumentIds\" value=\"331\" isArray=\"true\" />" +
				"</Condition>" +
				"</ConditionGroup>" +
				"<ConditionGroup type=\"OR\">" +
				"<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"+
				"<property name=\"fixedPriceLevel\" value=\"3\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
				"<property name=\"type\" value=\"==\" />" +
				"<property name=\"instrumentIds\" value=\"401\" isArray=\"true\" />" +
				"</Condition>" +
				"<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">"+
				"<property name=\"fixedPriceLevel\" value=\"2\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
				"<property name=\"type\" value=\"==\" />" +
				"</Condition>" +
				"</ConditionGroup>" +
				"</ConditionGroup></xml>";
		// The second assignment replaces the first sample, so only the single DynamicStopCondition
		// group is parsed and then written back out.
		bau="<xml><ConditionGroup type=\"AND\" trueOnceTrueAlways=\"false\">" +
				"<Condition class=\"it.milevo.app.tradingsystem.conditions.DynamicStopCondition\" trueOnceTrueAlways=\"true\">"+
				"<property name=\"delta\" value=\"-7.0\" objectType=\"java.lang.Double\" isPrimitive=\"false\"/>" +
				"</Condition>" +
				"</ConditionGroup></xml>";
		ConditionGroup root=getRootConditionGroup(bau);
		getXmlInfos(root,null,null);
	}

	/**
	 * Failed decompression is logged as a warning and the input is returned unchanged, so plain
	 * XML still gets parsed.
	 */
	private static String unzipIfNecessary(String xmlCode){
		try{
			xmlCode=Tools.unzipIfNecessary(xmlCode);
		}catch(IWException iwe){
			LoggingService.getDefaultLogger().logWarning(XmlConditionsTools.class,"unzipIfNecessary: Uncompression Failed.");
		}
		return xmlCode;
	}

}
