/*
 * Keeps named parameters of any type in a map and returns them by name, throwing
 * GenericValuesException when the name was never added; the string getter reads through the object
 * getter.
 */
package it.milevo.app.charting.util;

import java.io.Serializable;
import java.util.HashMap;

public class GenericValues implements Serializable {

	private HashMap parameters = new HashMap();

	public GenericValues() {
	}

	public Object getParamAsObject(String paramName)
			throws GenericValuesException {

		// The key check separates a name that was never added from one stored with a null value,
		// which is returned as null.
		boolean bPresent = parameters.containsKey(paramName);

		if (!bPresent)
			throw new GenericValuesException("param with name " + paramName
					+ "doesn't exist");

		Object value = parameters.get(paramName);

		return value;
	}

	public String getParamAsString(String paramName)
			throws GenericValuesException {

		Object value = getParamAsObject(paramName);

		return value.toString();
	}

	public void addParam(String paramName, Object param) {

		// Adding the same name again replaces the earlier value.
		parameters.put(paramName, param);
	}

	public boolean contains(String name) {
		return parameters.containsKey(name);
	}

	@Override
	public String toString() {
		return "it.milevo.app.charting.util.GenericValues{"
				+ "parameters="
				+ (parameters == null ? null : "size:" + parameters.size()
						+ parameters) + '}';
	}
}
