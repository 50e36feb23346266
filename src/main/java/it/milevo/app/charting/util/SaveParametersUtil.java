/*
 * Builds parameter names qualified by a class name, and turns them back into plain names.
 */
package it.milevo.app.charting.util;

public class SaveParametersUtil {

	public static String getFullParamName(String paramName, Class klass) {
		return klass.getName() + "." + paramName;
	}

	public static String getFlatParamName(String paramName, Class klass) {
		int pos;
		if ((pos = paramName.indexOf(klass.getName())) == -1)
			throw new IllegalArgumentException("Wrong paramName - class name: " + paramName + " "+ klass.getName());
		// Drops the class name and the separator after it, so "a.B.width" for class a.B gives
		// "width".
		return paramName.substring(pos + klass.getName().length() + 1);
	}

}
