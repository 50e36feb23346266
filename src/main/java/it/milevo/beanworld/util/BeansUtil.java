/*
 * Walks a dotted or slashed path one token at a time over maps, dictionaries and bean getters,
 * each step's result becoming the object of the next; a missing getter, a getter that throws or a
 * null met before a step becomes an IWException.
 */
package it.milevo.beanworld.util;

import it.milevo.util.IWException;

import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utilities over JavaBeans.
 */
public class BeansUtil {

	/**
	 * Resolves a property path such as "cityHall.cityMap.userHome" (also written with '/') starting
	 * from root: each step reads the named key of a Dictionary or Map, or else the bean property
	 * through its public getter (getX or isX). An empty path gives root.
	 * 
	 * @throws IWException when a step finds a null value or no such property
	 */
	public static Object resolveValueIW(Object root, String path) throws IWException {
		Object current = root;
		// Both '.' and '/' split tokens and empty tokens are skipped, so "a//b" reads like "a.b"
		// and "" or "." return root.
		StringTokenizer tokenizer = new StringTokenizer(path, "./");
		while (tokenizer.hasMoreTokens()) {
			String name = tokenizer.nextToken();
			// Checked before each step, not after the last: a path whose final value is null
			// returns null, and a missing map key throws only when a step follows it.
			if (current == null)
				throw new IWException("Cannot resolve [" + name + "] of [" + path + "]: null value", IWException.CODE_INVALID_ARGUMENTS);
			// A Hashtable is both a Dictionary and a Map and takes this branch.
			if (current instanceof Dictionary) {
				current = ((Dictionary) current).get(name);
			} else if (current instanceof Map) {
				current = ((Map) current).get(name);
			} else {
				Method getter = findGetter(current.getClass(), name);
				if (getter == null)
					throw new IWException("Property [" + name + "] of [" + path + "] not found in " + current.getClass().getName(), IWException.CODE_INVALID_ARGUMENTS);
				try {
					current = getter.invoke(current, new Object[0]);
				} catch (Exception e) {
					throw new IWException("Cannot read property [" + name + "] of [" + path + "]", IWException.CODE_INVALID_ARGUMENTS, e);
				}
			}
		}
		return current;
	}

	private static Method findGetter(Class cls, String name) {
		// StringTokenizer never yields an empty token, so charAt(0) exists: "userHome" is looked
		// up as getUserHome() or, returning primitive boolean, isUserHome().
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method[] methods = cls.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getParameterTypes().length == 0
					&& (m.getName().equals("get" + cap) || (m.getName().equals("is" + cap) && m.getReturnType() == boolean.class)))
				return m;
		}
		return null;
	}
}
