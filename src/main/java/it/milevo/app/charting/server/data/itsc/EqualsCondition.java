/*
 * Tests one request parameter against a list of values by equality, prefix or suffix, with
 * equality optionally negated. The public string constant picks the mode in isValid, which hands
 * contains the matching byte code.
 */
package it.milevo.app.charting.server.data.itsc;

import it.milevo.app.charting.data.ChartRequest;

public class EqualsCondition
	implements Condition
{
	public static final String CONTAINS = "CONTAINS";
	public static final String NOT_CONTAINS = "NOT_CONTAINS";
	public static final String END_WITH = "END_WITH";
	public static final String START_WITH = "START_WITH";
	
	public static final byte START_WITH_COND = 0;
	public static final byte END_WITH_COND = 1;
	public static final byte CONTAINS_COND = 2;
	
	/**
	 * Matched by identity in contains: only this exact array accepts every value, null included; a
	 * new array holding the same string is compared normally.
	 */
	public static final Object[] ALL_VALUES = new Object[] {"****"};
	
	private String fieldName;
	private Object[] values;
	private String conditionType;
	
	public EqualsCondition(String fieldName, Object[] values, String conditionType) {
		this.fieldName = fieldName;
		this.values = values;
		this.conditionType = conditionType;
	}
	
	public boolean isValid(ChartRequest request) {
		boolean result = false;
		
		Object value = request.getParameter(fieldName);
		
		// NOT_CONTAINS negates the equality test, so a null parameter makes it true.
		if (conditionType.equals(CONTAINS)) 
			result = contains(value, CONTAINS_COND);
		else if(conditionType.equals(NOT_CONTAINS))
			result = !contains(value, CONTAINS_COND);
		else if(conditionType.equals(END_WITH))
				result = contains(value, END_WITH_COND);
		else if(conditionType.equals(START_WITH)) 
			result = contains(value, START_WITH_COND);
		else
			throw new IllegalArgumentException("Wrong condition type = " + conditionType);
		
		return result;
	}
	
	protected String getFieldName() {
		return fieldName;
	}
	
	protected String getConditionType() {
		return conditionType;
	}
	protected boolean contains(Object value, byte conditionType) {
		
		if (values == ALL_VALUES)
			return true;
		//NOT NULL PROTECTION
		if (value == null)
			return false;
	
		// The equality mode uses equals, so types must agree: a BigDecimal 6 is not equal to the
		// string "6". Prefix and suffix modes compare toString forms, e.g. "ABC.O" ends with ".O".
		for (int ii=0; ii<values.length; ii++) {
			if (conditionType == END_WITH_COND) {
				if (value.toString().endsWith(values[ii].toString()))
					return true;
			}
			else if (conditionType == START_WITH_COND) {
				if (value.toString().startsWith(values[ii].toString()))
					return true;
			}
			else if (value.equals(values[ii])) 
				return true;
		}
		return false;
	}
}
