package it.milevo.app.redux.table.function;

import it.milevo.app.redux.util.FunctionsParametersI;

/**
 * Application function class.
 */
public abstract class Function
{
  /**
   * Both stay null until setParameters is called. Subclasses cast them to arrays without checking.
   */
  protected Object parameters = null;
  protected Object localParameters = null;

  /**
   * Text of an empty cell. Several functions also return it as a plain String.
   */
  public static final String EMPTY_VALUE = " --";

  /**
   * Retrieve application.
   * @return application.
   */
  public FunctionsParametersI getApplication()
  {
    // localParameters is either the application itself or an array whose first element is it.
    if (this.localParameters instanceof Object[])
      return ((FunctionsParametersI)((Object[])this.localParameters)[0]);
    else
      return (FunctionsParametersI)this.localParameters;
  }
  
  /**
   * Retrieve local parameter at specified index.
   * @param index parameter index.
   * @return local parameter.
   */
  public Object getLocalParameter(int index)
    {return (((Object[])localParameters)[index]);}

  /**
   * Execute function.
   * @param param function execution parameter.
   * @return result of function execution.
   */
  abstract public Object execute(Object param);

  /**
   * Set function parameters.
   */
  public void setParameters(Object parameters,Object localParameters)
  {
    this.parameters=parameters;
    this.localParameters=localParameters;
  }

  /**
   * Retrieve parameter at specified index.
   * @param index parameter index.
   * @return parameter.
   */
  public Object getParameter(int index)
    {return (((Object[])parameters)[index]);}
}
