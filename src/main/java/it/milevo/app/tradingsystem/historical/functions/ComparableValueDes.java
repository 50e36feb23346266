package it.milevo.app.tradingsystem.historical.functions;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a descriptor of a Comparable Value.
 * As you know there are different types of comparable values. i.e. Price, Volume, Macd Value, etc.
 * A generic descriptor has a type, a list of parameters and a set of comparable values.
 *
 */
public class ComparableValueDes implements Cloneable{
	private Param []params = new Param[]{}; 
	private String className;
	private String shortName;
	/**
	 * Short names of the descriptors this one may be compared with. Duplicates are allowed.
	 */
	private List comparableValues = new ArrayList(3);
	
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public void addComparableValue(String cValue){
		comparableValues.add(cValue);
	}
	
	/**
	 * Returns true if this descriptor can be used within a ValueThresholdCondition whose threshold is described
	 * by the ComparableValueDes parameter. 
	 * @param cValue
	 * @return
	 */
	public boolean isComparableWith(ComparableValueDes cValue){
		// Matches on the argument's short name only, so the argument must not be null.
		return comparableValues.contains(cValue.getShortName());
	}
	
	/**
	 * Returns the name of the concrete ComparableValue class.
	 *  
	 * @return
	 */
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public Param[] getParams() {
		return params;
	}
	public void setParams(Param[] params) {
		this.params = params;
	}
	
	
	/**
	 * Returns the xml use of this description tag.
	 * 
	 * @return
	 */
	
	public String toXML() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("\t<ObjectDef class=\"" + getClassName() + "\"  >\n");
		// Every parameter becomes one property element with isArray fixed to FALSE. Names and
		// values are written exactly as given.
		for (int ii = 0; ii < getParams().length; ii++) {
			stringBuffer.append("\t\t<property name=\"" + getParams()[ii].getName() + "\" value=\"" + getParams()[ii].getValue() + 
				                "\" objectType=\"" + getParams()[ii].getType() + "\" isPrimitive=\"" + getParams()[ii].isPrimitive() +
				                "\"  isArray=\"FALSE\" />\n");
		}
		stringBuffer.append("\t</ObjectDef>\n");
		return stringBuffer.toString();
	}
		
	/**
	 * super.clone copies field references, so the comparableValues list is shared: adding to one
	 * descriptor's list also adds to the clone's.
	 */
	public Object clone() throws CloneNotSupportedException {
		ComparableValueDes cloned;
		cloned = (ComparableValueDes)super.clone();
		// Each Param is cloned separately, so editing a cloned parameter leaves this descriptor
		// untouched. Params must not be null here or in toXML.
		Param[] cpParams = new Param[params.length];
		for (int i=0; i<params.length; i++) {
			cpParams[i] = (Param)(params[i]).clone();
		}
		cloned.setParams(cpParams);
		return cloned;
	}
	
}
