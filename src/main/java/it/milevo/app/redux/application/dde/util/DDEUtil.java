package it.milevo.app.redux.application.dde.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * DDE Utility Class.
 */
public class DDEUtil
{

    /**
     * Get Stack Trace STACK of an exception
     * @param ex the Exception
     * @return the STACK printStackTrace
     */
    public static String getStack(final Exception ex)
    {
        // Captures the whole printed stack trace, causes included, as one string for log messages.
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * @param   firstValue  first value
     * @param   secondValue second value
     * @return firstValue, or secondValue if firstValue is null
     */
    public static Object nvl(final Object firstValue, final Object secondValue)
    {
        if (firstValue == null)
        {
            // secondValue is returned even when it is null as well.
            return secondValue;
        }
        return firstValue;
    }
    
    /**
     * Return the data of an Object in String format. <br>
     * Suitable for the Object [] object <br>
     * @param IN_values
     * @return
     */
    public static String parseObject(final Object[] IN_values)
    {
        // A null array yields a message instead of throwing; an empty array yields "".
        if(IN_values==null)
            return "Object [] passed as parameter is null";
        String result="";
        // For example, {"a", null} gives " idx [0] value [a] idx [1] value [null]".
        for(int x=0;x<IN_values.length;x++)
            result+=" idx ["+x+"] value ["+nvl(IN_values[x],"null")+"]";
        return result;
    }

    /**
     * Return the data of an Object in String format. <br>
     * Suitable for the Object [][] object <br>
     * @param IN_values
     * @return
     */
    public static String parseObject(final Object[][] IN_values)
    {
        // Each row goes through the one-dimensional form, so a null row shows that form's null
        // message.
        if(IN_values==null)
            return "Object [][] passed as parameter is null";
        String result="";
        for(int x=0;x<IN_values.length;x++)
            result+=" base element idx ["+x+"] value ["+parseObject(IN_values[x])+"]";
        return result;
    }
    
    /**
     * Return the data of an Object in String format. <br>
     * Suitable for the byte [] object <br>
     * @param IN_values
     * @return
     */
    public static String parseArraybyte(final byte[] IN_values)
    {
        if(IN_values==null)
            return "byte [] passed as parameter is null";
        String result="";
        for(int x=0;x<IN_values.length;x++)
            result+=" idx ["+x+"] value ["+nvl(new Byte(IN_values[x]),"null")+"]";
        return result;
    }
    
}
