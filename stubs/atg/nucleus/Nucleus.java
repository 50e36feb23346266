// Stand-in for ATG Dynamo (atg.nucleus.Nucleus): the registry of components by absolute path, and
// the host's start (main).
//
// A component /a/b/C is built from a/b/C.properties, read from each directory of the config path
// in turn (a later directory overrides an earlier one; with no config path, from the classpath):
//   $class=full.class.Name      the bean's class (public no-argument constructor)
//   $scope=global|session|request   default global
//   name=value                  set through the bean setter setName; comma lists for arrays,
//                               key=value comma lists for Properties/Map/Dictionary, and for any
//                               other type the path of another component (absolute, or relative to
//                               this component's folder)
//   name^=/other/Component.prop the value of another component's property
// Once configured, a ServiceListener (GenericService) gets startService. Session components live in
// the SessionDataService of their HTTP session and are stopped when it ends.
// main(configPath) resolves /Initial (an InitialService), which starts the initial services, the
// HTTP server among them.
package atg.nucleus;

import java.lang.invoke.MethodType;
import atg.naming.NameContext;
import atg.servlet.sessiontracking.SessionDataService;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class Nucleus extends GenericService implements NameContext {

	private static Nucleus globalNucleus;

	private final List<File> configPath = new ArrayList<File>();
	private final Map<String, Object> globals = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
	/** Held while a global component is built, so that it is built once; lookups don't wait for it. */
	private final Object creationLock = new Object();

	/** @param pConfigPath config directories separated by the path separator; null: the classpath */
	public Nucleus(String pConfigPath) {
		if (pConfigPath != null) {
			for (String dir : pConfigPath.split(File.pathSeparator)) {
				if (dir.trim().length() > 0)
					configPath.add(new File(dir.trim()));
			}
		}
		globalNucleus = this;
	}

	public static Nucleus getGlobalNucleus() {
		return globalNucleus;
	}

	public NameContext getNameContext() {
		return null;
	}

	public String getAbsoluteName() {
		return "/";
	}

	/** Resolves a global component, creating it from its settings when it does not exist yet. */
	public Object resolveName(String pName) {
		return resolveName(pName, true);
	}

	public Object resolveName(String pName, boolean pCreate) {
		return resolveName(pName, pCreate, null, null);
	}

	/**
	 * Resolves pName (absolute, possibly URL-encoded) in the request scope, then the session, then
	 * the global scope; with pCreate a missing component is built in the scope its settings name.
	 */
	public Object resolveName(String pName, boolean pCreate, SessionDataService pSession,
			Map<String, Object> pRequestScope) {
		String name = normalize(decode(pName));
		if (name == null)
			return null;
		if (pRequestScope != null && pRequestScope.containsKey(name))
			return pRequestScope.get(name);
		if (pSession != null) {
			synchronized (pSession.getComponents()) {
				Object c = pSession.getComponents().get(name);
				if (c != null)
					return c;
			}
		}
		Object existing = globals.get(name);
		if (existing != null || !pCreate)
			return existing;
		Properties props = loadProperties(name);
		if (props == null)
			return null;
		String scope = props.getProperty("$scope", "global").trim();
		if ("session".equals(scope)) {
			if (pSession == null) {
				logError("session-scoped component " + name + " resolved outside of a session");
				return null;
			}
			synchronized (pSession.getComponents()) {
				Object c = pSession.getComponents().get(name);
				if (c == null)
					c = create(name, props, pSession.getComponents(), pSession, pSession, pRequestScope);
				return c;
			}
		} else if ("request".equals(scope)) {
			if (pRequestScope == null) {
				logError("request-scoped component " + name + " resolved outside of a request");
				return null;
			}
			return create(name, props, pRequestScope, pSession != null ? pSession : this, pSession,
					pRequestScope);
		} else {
			// Every scope other than session or request, prototype included, lands here and is
			// built once; Dynamo builds a new prototype-scoped instance on every resolve.
			synchronized (creationLock) {
				Object c = globals.get(name);
				if (c == null)
					c = create(name, props, globals, this, null, null);
				return c;
			}
		}
	}

	/** Stops the global components, the last built first (it stays the global Nucleus, for the logs). */
	public void stopService() {
		List<Object> toStop;
		synchronized (globals) {
			toStop = new ArrayList<Object>(globals.values());
			globals.clear();
		}
		Collections.reverse(toStop);
		for (Object c : toStop) {
			if (c instanceof Service) {
				try {
					((Service) c).stopService();
				} catch (Throwable e) {
					logWarning("stopping " + c, e);
				}
			}
		}
	}

	// ---------------------------------------------------------------- building

	private Object create(String pName, Properties pProps, Map<String, Object> pScope,
			NameContext pParent, SessionDataService pSession, Map<String, Object> pRequestScope) {
		String className = pProps.getProperty("$class");
		if (className == null) {
			logError("no $class for component " + pName);
			return null;
		}
		Object component;
		try {
			Class<?> c = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader() != null
					? Thread.currentThread().getContextClassLoader() : Nucleus.class.getClassLoader());
			Constructor<?> ctor = c.getDeclaredConstructor();
			ctor.setAccessible(true);
			component = ctor.newInstance();
		} catch (Throwable e) {
			logError("cannot create component " + pName + " of class " + className, e);
			return null;
		}
		// registered before it is configured, so that references between components may loop
		pScope.put(pName, component);
		if (isLoggingDebug())
			logDebug("creating " + pName + " (" + className + ")");
		// A key written as name+= in a later layer arrives here as "name+", matches no setter and
		// is only logged as an error; Dynamo would append that value to the array from the earlier
		// layers.
		for (String key : ((OrderedProperties) pProps).keys) {
			if (key.startsWith("$"))
				continue;
			String value = pProps.getProperty(key).trim();
			try {
				if (key.endsWith("^"))
					setLinkedProperty(component, key.substring(0, key.length() - 1).trim(), value, pName,
							pSession, pRequestScope);
				else
					setProperty(component, key.trim(), value, pName, pSession, pRequestScope);
			} catch (Throwable e) {
				logError("cannot set property " + key + " of " + pName, e);
			}
		}
		if (component instanceof ServiceListener) {
			try {
				((ServiceListener) component).startService(new ServiceEvent(this, this,
						new Configuration(pName, pProps), pName, pParent));
			} catch (Throwable e) {
				logError("cannot start " + pName, e);
			}
		}
		return component;
	}

	/** Settings that keep the order of their keys: properties are set in the order of the file. */
	private static class OrderedProperties extends Properties {
		final java.util.Set<String> keys = new java.util.LinkedHashSet<String>();

		public synchronized Object put(Object pKey, Object pValue) {
			keys.add((String) pKey);
			return super.put(pKey, pValue);
		}
	}

	/** The settings of a component, merged over the config path; null if there are none. */
	Properties loadProperties(String pName) {
		// Only the component's own file is read; Dynamo also applies the GLOBAL.properties of each
		// folder above the component, which this stub never loads.
		String file = pName.substring(1) + ".properties";
		Properties props = null;
		try {
			if (configPath.isEmpty()) {
				ClassLoader loader = Nucleus.class.getClassLoader();
				for (URL url : Collections.list(loader.getResources(file))) {
					if (props == null)
						props = new OrderedProperties();
					try (InputStream in = url.openStream()) {
						props.load(in);
					}
				}
			} else {
				for (File dir : configPath) {
					File f = new File(dir, file);
					if (f.isFile()) {
						if (props == null)
							props = new OrderedProperties();
						try (InputStream in = new FileInputStream(f)) {
							props.load(in);
						}
					}
				}
			}
		} catch (IOException e) {
			logError("cannot read the settings of " + pName, e);
		}
		return props;
	}

	private void setProperty(Object pBean, String pProperty, String pValue, String pName,
			SessionDataService pSession, Map<String, Object> pRequestScope) throws Exception {
		Method setter = findSetter(pBean.getClass(), pProperty);
		if (setter == null) {
			logError("no property " + pProperty + " in " + pName + " (" + pBean.getClass().getName() + ")");
			return;
		}
		Object value = convert(pValue, setter.getParameterTypes()[0], pName, pSession, pRequestScope);
		setter.invoke(pBean, value);
	}

	private void setLinkedProperty(Object pBean, String pProperty, String pValue, String pName,
			SessionDataService pSession, Map<String, Object> pRequestScope) throws Exception {
		int dot = pValue.lastIndexOf('.');
		Object other = resolveReference(pValue.substring(0, dot), pName, pSession, pRequestScope);
		if (other == null) {
			logError("cannot resolve " + pValue + " for property " + pProperty + " of " + pName);
			return;
		}
		Object value = null;
		for (PropertyDescriptor pd : Introspector.getBeanInfo(other.getClass()).getPropertyDescriptors()) {
			if (pd.getName().equals(pValue.substring(dot + 1)) && pd.getReadMethod() != null)
				value = pd.getReadMethod().invoke(other);
		}
		Method setter = findSetter(pBean.getClass(), pProperty);
		if (setter == null) {
			logError("no property " + pProperty + " in " + pName);
			return;
		}
		Class<?> type = setter.getParameterTypes()[0];
		if (value != null && !wrap(type).isInstance(value))
			value = convert(String.valueOf(value), type, pName, pSession, pRequestScope);
		setter.invoke(pBean, value);
	}

	private static Method findSetter(Class<?> pClass, String pProperty) {
		String name = "set" + Character.toUpperCase(pProperty.charAt(0)) + pProperty.substring(1);
		List<Method> found = new ArrayList<Method>();
		for (Method m : pClass.getMethods()) {
			if (m.getParameterTypes().length == 1 && m.getName().equals(name))
				found.add(m);
		}
		if (found.isEmpty()) {
			for (Method m : pClass.getMethods()) {
				if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + pProperty))
					found.add(m);
			}
		}
		if (found.size() <= 1)
			return found.isEmpty() ? null : found.get(0);
		// overloaded: the type of the getter, else the String form
		for (Method m : found) {
			for (String prefix : new String[] { "get", "is" }) {
				try {
					Method getter = pClass.getMethod(prefix + m.getName().substring(3));
					if (getter.getReturnType() == m.getParameterTypes()[0])
						return m;
				} catch (NoSuchMethodException e) {
					// next
				}
			}
		}
		for (Method m : found) {
			if (m.getParameterTypes()[0] == String.class)
				return m;
		}
		return found.get(0);
	}

	private Object convert(String pValue, Class<?> pType, String pName, SessionDataService pSession,
			Map<String, Object> pRequestScope) throws Exception {
		Class<?> type = wrap(pType);
		if (type == String.class)
			return pValue;
		if (pValue.length() == 0 && !pType.isArray() && !Map.class.isAssignableFrom(type)
				&& !Dictionary.class.isAssignableFrom(type))
			return pType.isPrimitive() ? convert("0", pType, pName, pSession, pRequestScope) : null;
		if (type == Boolean.class)
			return Boolean.valueOf(pValue);
		if (type == Integer.class)
			return Integer.valueOf(pValue);
		if (type == Long.class)
			return Long.valueOf(pValue);
		if (type == Short.class)
			return Short.valueOf(pValue);
		if (type == Byte.class)
			return Byte.valueOf(pValue);
		if (type == Double.class)
			return Double.valueOf(pValue);
		if (type == Float.class)
			return Float.valueOf(pValue);
		if (type == Character.class)
			return Character.valueOf(pValue.charAt(0));
		if (type.isArray()) {
			String[] items = pValue.length() == 0 ? new String[0] : pValue.split(",");
			Object array = Array.newInstance(type.getComponentType(), items.length);
			for (int i = 0; i < items.length; i++)
				Array.set(array, i, convert(items[i].trim(), type.getComponentType(), pName, pSession, pRequestScope));
			return array;
		}
		if (Map.class.isAssignableFrom(type) || Dictionary.class.isAssignableFrom(type)) {
			Object map;
			if (type == Map.class)
				map = new HashMap<Object, Object>();
			else if (type == Dictionary.class)
				map = new Hashtable<Object, Object>();
			else
				map = type.getDeclaredConstructor().newInstance();
			for (String item : pValue.split(",")) {
				int eq = item.indexOf('=');
				if (eq <= 0)
					continue;
				String key = item.substring(0, eq).trim();
				String value = item.substring(eq + 1).trim();
				if (map instanceof Map)
					((Map<Object, Object>) map).put(key, value);
				else
					((Dictionary<Object, Object>) map).put(key, value);
			}
			return map;
		}
		if (type == Locale.class) {
			String[] parts = pValue.split("_");
			return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
		}
		if (type == java.awt.Color.class) {
			String[] rgb = pValue.split(",");
			if (rgb.length >= 3)
				return new java.awt.Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
						Integer.parseInt(rgb[2].trim()));
			return java.awt.Color.decode(pValue);
		}
		if (type == java.util.Date.class)
			return new SimpleDateFormat(pValue.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(pValue);
		if (type == File.class)
			return new File(pValue);
		if (type == Class.class)
			return Class.forName(pValue);
		if (type.isEnum())
			return Enum.valueOf((Class<Enum>) type, pValue);
		boolean pathLike = pValue.startsWith("/") || pValue.startsWith(".");
		if (type != Object.class || pathLike) {
			Object ref = resolveReference(pValue, pName, pSession, pRequestScope);
			if (ref != null)
				return ref;
		}
		if (type == Object.class)
			return pValue;
		try {
			return type.getConstructor(String.class).newInstance(pValue);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("cannot resolve component " + pValue + " (" + type.getName() + ")");
		}
	}

	/** A component named by a property value, absolute or relative to the folder of pFrom. */
	private Object resolveReference(String pPath, String pFrom, SessionDataService pSession,
			Map<String, Object> pRequestScope) {
		String path = pPath.startsWith("/") ? pPath : pFrom.substring(0, pFrom.lastIndexOf('/') + 1) + pPath;
		return resolveName(path, true, pSession, pRequestScope);
	}

	private static Class<?> wrap(Class<?> pType) {
		return MethodType.methodType(pType).wrap().returnType();
	}

	private static String decode(String pName) {
		if (pName == null || pName.indexOf('%') < 0)
			return pName;
		try {
			return URLDecoder.decode(pName, "UTF-8");
		} catch (Exception e) {
			return pName;
		}
	}

	/** An absolute path without "." and ".." steps, or null. */
	private static String normalize(String pName) {
		if (pName == null || pName.trim().length() == 0)
			return null;
		List<String> steps = new ArrayList<String>();
		for (String step : pName.trim().split("/")) {
			if (step.length() == 0 || step.equals("."))
				continue;
			if (step.equals("..")) {
				if (!steps.isEmpty())
					steps.remove(steps.size() - 1);
			} else
				steps.add(step);
		}
		if (steps.isEmpty())
			return null;
		return "/" + String.join("/", steps);
	}

	// ---------------------------------------------------------------- the host's start

	/**
	 * Starts the host: args[0] (or the system property atg.configpath) is the config path, directories
	 * separated by the path separator. The component /Initial starts the initial services.
	 */
	public static void main(String[] args) {
		String configPath = args.length > 0 ? args[0] : System.getProperty("atg.configpath");
		final Nucleus nucleus = new Nucleus(configPath);
		nucleus.logInfo("Nucleus starting, config path: " + (configPath == null ? "(classpath)" : configPath));
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				nucleus.stopService();
			}
		});
		if (nucleus.resolveName("/Initial") == null)
			nucleus.logError("no /Initial component in the config path");
		else
			nucleus.logInfo("Nucleus running");
	}
}
