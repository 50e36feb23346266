/*
 * Binds a target object, a reflected method and an argument array so the call can be run later
 * through callJob. The String constructor first looks the method up by the exact runtime classes
 * of the arguments; if that fails, it scans the public methods with the same name and argument
 * count, using acceptsArgument. The Method constructor takes the method as given. AsyncJobExecutor
 * threads call callJob and pass its result or exception to a listener.
 */
package it.milevo.util.asyncjobs;

import it.milevo.util.DataTools;
import it.milevo.util.logging.LoggingService;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * This class implements a job to be performed by a AsyncJobExecutor
 * 
 * 
 */

public class JobUnit {
  private Object object;
  private Method method;
  private Object[] params;

  public JobUnit(Object object, String method, Object[] params) throws Exception {
    Method methodVar = null;
    if ((object == null) || (method == null)) {
      new NullPointerException();
    }
    // A null params array yields null types, which getMethod treats as a lookup for a method with
    // no arguments.
    Class[] paramsTypes = getParamsClasses(params);
    try {
      methodVar = object.getClass().getMethod(method, paramsTypes);
    } catch (NoSuchMethodException no_me) {
      // Without arguments there is nothing to match loosely, so the failure of the exact lookup
      // stands.
      if (paramsTypes == null) {
        throw no_me;
      } else {
        Method[] methods = object.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
          Class[] dummyTypes = methods[i].getParameterTypes();
          // The exact lookup fails when, for example, an Integer argument meets an int parameter;
          // the first method found whose parameters all accept their arguments is used.
          if ((methods[i].getName().equals(method)) && (dummyTypes != null)
              && (dummyTypes.length == paramsTypes.length)) {

            boolean matches = true;
            for (int j = 0; j < dummyTypes.length; j++) {
              if (!acceptsArgument(dummyTypes[j], params[j])) {
                matches = false;
                break;
              }
            }
            if (matches) {
              methodVar = methods[i];
              break;
            }
          }
        }
        if (methodVar == null) {
          throw no_me;
        }
      }
    }
    this.method = methodVar;
    this.object = object;
    this.params = params;
  }

  public JobUnit(Object object, Method method, Object[] params) throws Exception {
    // directly the method
    if ((object == null) || (method == null)) {
      new NullPointerException();
    }
    this.method = method;

    this.object = object;
    this.params = params;
  }

  /**
   * Reference parameters take null or any instance; primitive ones are tested by storing the
   * argument into a one-element array of that type.
   */
  private static boolean acceptsArgument(Class paramType, Object arg) {
    if (!paramType.isPrimitive()) {
      return arg == null || paramType.isInstance(arg);
    }
    try {
      // same unwrapping and widening as Method.invoke: an Integer fits int or long, null fits none
      Array.set(Array.newInstance(paramType, 1), 0, arg);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  private Class[] getParamsClasses(Object[] params) {
    if (params != null) {
      Class[] paramsTypes = new Class[params.length];

      for (int i = 0; i < paramsTypes.length; i++) {
        if (params[i] != null) {
          paramsTypes[i] = params[i].getClass();
          if (LoggingService.getDefaultLogger().isLoggingDebug()) {
            LoggingService.getDefaultLogger().logDebug(this, DataTools.arrayToString(paramsTypes[i]));
          }
        }
      }
      return paramsTypes;
    } else {
      return null;
    }
  }

  /**
   * Exceptions thrown by the target arrive wrapped in InvocationTargetException.
   */
  public Object callJob() throws Exception {
    return method.invoke(object, params);
  }

  public static void main(String[] args) throws Exception {
    JobUnit jd = new JobUnit(System.out, "println", new Object[] { "AAA" });
    jd.callJob();
  }
}
