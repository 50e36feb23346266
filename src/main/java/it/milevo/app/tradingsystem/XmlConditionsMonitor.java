/*
 * Builds a monitor whose behaviour is described by an XML conditions string passed as the info's
 * monitor arguments. The constructor trims and parses that string into a root condition group. If
 * the group names a "handler", the manager creates a monitor of that type with the same info. If
 * there is no handler, or the manager returns null, a ConditionsMonitor built from the parsed
 * group is used. The result is stored in the inherited monitor field.
 */
package it.milevo.app.tradingsystem;

import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

public class XmlConditionsMonitor
	extends PipedTsCalcMonitor
	{

	public XmlConditionsMonitor(TsCalcManager manager,
			TsCalcMonitorInfo info) throws IWException
	{
		super();

		// A null info or an argument that is not a String fails with code 111001 before any
		// parsing.
		if (info == null ||info.getMonitorArgs() == null ||  !(info.getMonitorArgs() instanceof String) || info.getMonitorArgs().getClass().isArray())
		{
				throw new IWException("Invalid monitor argument! ["+info+"]",111001);
		}

		String args =(String) info.getMonitorArgs();
		args = args.trim();

		ConditionGroup rootConditionGroup = XmlConditionsTools.getRootConditionGroup(args);
		String temp;
		
		// The handler attribute is cast to String and passed to the manager with the unchanged
		// info.
		if (rootConditionGroup!=null && (temp = (String)rootConditionGroup.getInitialAttribute("handler"))!=null)
		{ monitor = manager.createMonitor(temp, info); }

		// Falls back to evaluating the parsed groups directly, including when parsing returned a
		// null group.
		if (monitor==null)
		{ monitor = new ConditionsMonitor(manager,info,rootConditionGroup); }
	}

	
	/**
	 * Resolves a fully qualified class name to a new TsCalcMonitor through its no-argument
	 * constructor. A null or blank name returns null. A missing class, a type that is not a
	 * monitor, or a failed instantiation is logged at info level and rethrown as IWException with
	 * a bracketed code.
	 */
	private TsCalcMonitor handleMonitor(String handlerName) throws IWException
	{

	       if (handlerName==null || (handlerName=handlerName.trim()).length()==0 )
	        	return null;
			try {
				Class clazz = Class.forName(handlerName);

				if (!TsCalcMonitor.class.isAssignableFrom( clazz ))
				{ internalLogInfo("Unknown monitor [2]: "+handlerName); throw new IWException("Unknown Handler [2]!");}

				return (TsCalcMonitor)clazz.newInstance();

			} catch (ClassNotFoundException cnfe) {
				internalLogInfo("Unable to set handler, unknown type [3] class not found: "+handlerName);
				throw new IWException("Unknown Handler [3]!");
			} catch (InstantiationException ie) {
				internalLogInfo("Unable to add set handler, constructor error [7]TsCalcManager manager, TsCalcMonitorInfo info)  not found: "+handlerName);
				throw new IWException("Unknown Handler [7]!");
			} catch (IllegalAccessException iae) {
				internalLogInfo("Unable to set handler, constructor error [5]TsCalcManager manager, TsCalcMonitorInfo info)  not found: "+handlerName);
				throw new IWException("Unknown Handler [5]!");
			}
	}
	
    /**
     * Writes only when the default logger has info level enabled.
     */
    private void internalLogInfo(String msg)
    {
        if(LoggingService.getDefaultLogger().isLoggingInfo())
            LoggingService.getDefaultLogger().logInfo(this,msg);
    }
	
}
