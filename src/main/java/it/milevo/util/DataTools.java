/*
 * Two static helpers: arrayToString renders nested arrays, collections, dictionaries and maps as
 * text by recursing through one private append, and normalizeObjectsType coerces a value to a
 * column class by trying, in order, identity, String, number and date conversions, Boolean parsing
 * and last a String constructor.
 */
package it.milevo.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;

/**
 * Static helpers over the values that travel through datastore tables, homes and agents.
 */
public class DataTools {

	/**
	 * Readable text of a value for logs: arrays (also of primitives) give "{a,b}", an empty one
	 * "{EMPTY}", a Dictionary or Map "{k=v,...}", a Vector or other Collection "[a,b]"; nested values are expanded the
	 * same way. Null gives "null", any other value its toString().
	 */
	public static String arrayToString(Object obj) {
		StringBuffer sb = new StringBuffer();
		append(sb, obj);
		return sb.toString();
	}

	private static void append(StringBuffer sb, Object obj) {
		if (obj == null) {
			sb.append("null");
		} else if (obj.getClass().isArray()) {
			// Array.get boxes primitive elements, so new int[]{1, 2} gives "{1,2}" and an Object[]
			// holding an empty array and null gives "{{EMPTY},null}".
			int len = Array.getLength(obj);
			if (len == 0) {
				sb.append("{EMPTY}");
				return;
			}
			sb.append('{');
			for (int i = 0; i < len; i++) {
				if (i > 0)
					sb.append(',');
				append(sb, Array.get(obj, i));
			}
			sb.append('}');
		} else if (obj instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection) obj) {
				if (!first)
					sb.append(',');
				first = false;
				append(sb, o);
			}
			sb.append(']');
		} else if (obj instanceof Dictionary) {
			Dictionary d = (Dictionary) obj;
			sb.append('{');
			boolean first = true;
			// Entries come in the table's own enumeration order.
			for (Enumeration e = d.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (!first)
					sb.append(',');
				first = false;
				append(sb, key);
				sb.append('=');
				append(sb, d.get(key));
			}
			sb.append('}');
		} else if (obj instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Object o : ((Map) obj).entrySet()) {
				Map.Entry en = (Map.Entry) o;
				if (!first)
					sb.append(',');
				first = false;
				append(sb, en.getKey());
				sb.append('=');
				append(sb, en.getValue());
			}
			sb.append('}');
		} else {
			sb.append(obj);
		}
	}

	/**
	 * Converts a value to the class of its column. Null, a null class or a value already of that
	 * class are returned as they are. Numbers and dates convert between each other (a Date in a
	 * numeric column gives its epoch milliseconds); text is parsed through Double for numeric
	 * columns (so "12.7" in an Integer column gives 12) and through the class's String constructor
	 * otherwise. A value that cannot be converted throws, and the callers keep the raw value.
	 */
	public static Object normalizeObjectsType(Object value, Class classType) throws Exception {
		// isInstance also accepts subclasses, so a java.sql.Timestamp in a Date column is returned
		// unchanged.
		if (value == null || classType == null || classType.isInstance(value))
			return value;
		if (classType == String.class)
			return value.toString();
		if (Number.class.isAssignableFrom(classType)) {
			Number n;
			if (value instanceof Number)
				n = (Number) value;
			else if (value instanceof Date)
				n = new Long(((Date) value).getTime());
			else
				n = new Double(value.toString().trim());
			// Narrowing follows Java's primitive conversions: 12.7 gives Integer 12, Integer 300
			// gives Byte 44 and a Double beyond the int range gives Integer.MAX_VALUE.
			if (classType == Integer.class)
				return new Integer(n.intValue());
			if (classType == Long.class)
				return new Long(n.longValue());
			// A column typed as Number itself receives a Double.
			if (classType == Double.class || classType == Number.class)
				return new Double(n.doubleValue());
			if (classType == Float.class)
				return new Float(n.floatValue());
			if (classType == Short.class)
				return new Short(n.shortValue());
			if (classType == Byte.class)
				return new Byte(n.byteValue());
			// Other Number classes are built from the value's text, so Double 1.5 into a
			// BigDecimal column gives new BigDecimal("1.5"); a class with no public String
			// constructor throws NoSuchMethodException.
			return classType.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value.toString() });
		}
		// Needs a public (long) constructor, as java.util.Date and java.sql.Timestamp have.
		if (Date.class.isAssignableFrom(classType) && value instanceof Number)
			return classType.getConstructor(new Class[] { long.class }).newInstance(new Object[] { new Long(((Number) value).longValue()) });
		if (classType == Boolean.class)
			return Boolean.valueOf(value.toString().trim());
		Constructor c = classType.getConstructor(new Class[] { String.class });
		return c.newInstance(new Object[] { value.toString() });
	}
}
