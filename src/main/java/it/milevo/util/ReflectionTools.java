/*
 * Converts argument text to a target type: String and Object pass through, primitives and wrappers
 * are parsed, and any other class goes through a static valueOf(String) returning it or else a
 * public String constructor.
 */
package it.milevo.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Helpers over java.lang.reflect.
 */
public class ReflectionTools {

	/**
	 * Converts the text of an argument to the parameter type: String as is, primitives and their
	 * wrappers parsed ("true", "12", "1.5", the first character for char), any other class through
	 * its static valueOf(String) or its String constructor. Null stays null for object types.
	 * 
	 * @throws Exception when the text does not parse or the class has no way to build from text
	 */
	public static Object valueOf(Class type, String value) throws Exception {
		// Object also returns the text unchanged, null included, ahead of the null check below.
		if (type == String.class || type == Object.class)
			return value;
		if (value == null) {
			if (type.isPrimitive())
				throw new IllegalArgumentException("null for primitive type " + type.getName());
			return null;
		}
		// Number and boolean text is trimmed: " 12 " gives 12, and Boolean gives true only for
		// "true" in any case.
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(value.trim());
		if (type == long.class || type == Long.class)
			return Long.valueOf(value.trim());
		if (type == double.class || type == Double.class)
			return Double.valueOf(value.trim());
		if (type == float.class || type == Float.class)
			return Float.valueOf(value.trim());
		if (type == short.class || type == Short.class)
			return Short.valueOf(value.trim());
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(value.trim());
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value.trim());
		if (type == char.class || type == Character.class) {
			// Not trimmed: " a" counts as two characters and throws.
			if (value.length() != 1)
				throw new IllegalArgumentException("[" + value + "] is not a single character");
			return new Character(value.charAt(0));
		}
		try {
			Method m = type.getMethod("valueOf", new Class[] { String.class });
			// An instance method named valueOf, or one returning another type, is skipped; an enum
			// matches through its generated valueOf, so "RED" gives the constant RED.
			if (Modifier.isStatic(m.getModifiers()) && type.isAssignableFrom(m.getReturnType()))
				return m.invoke(null, new Object[] { value });
		} catch (NoSuchMethodException e) {
		}
		// Also reached when valueOf was not usable; exceptions thrown inside the constructor
		// arrive wrapped in InvocationTargetException.
		return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value });
	}
}
