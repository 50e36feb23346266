/*
 * Command-line generator that loads the configured data formats and writes one Java interface per
 * format. Each interface holds the format's ID, NID and FIELD_COUNT, then one <FIELD>_INDEX
 * constant per field, numbered in field order. convertToConstantName turns each field name into
 * its constant name.
 */
package it.milevo.app.redux.application.data;

import it.milevo.app.redux.application.ConfigurationDataLoader;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.misc.Properties;
import it.milevo.util.PrintfFormat;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

public class MakeDataFormatConstant {

    public static void main(String[] args) {
        try {
            // With no arguments, it reads ConfigurationData.xml from the working directory and
            // writes to a relative path that uses backslash separators.
            if (args == null || args.length == 0) {
                args = new String[] { "ConfigurationData.xml", "src\\it\\imiweb\\app\\redux\\application\\data" }; 
            }

            // %-30s pads the constant name to 30 columns so the '=' signs line up; the emitted
            // lines omit static final, which interface fields get implicitly.
            PrintfFormat formatS = new PrintfFormat("    public String %-30s = \"%s\";");
            PrintfFormat formatI = new PrintfFormat("    public int    %-30s = %s;");

            Properties dataFormats = new ConfigurationDataLoader(args[0], "", "IT").loadDataFormats(false);
            
            Enumeration dfE = dataFormats.getNames(); 
            while( dfE.hasMoreElements() ) { 
                String dataFormatId = (String)dfE.nextElement();
                DataFormatI dataFormat = (DataFormatI)dataFormats.getProperty(dataFormatId);
                
                String dataFormatName = dataFormat.getId();
                System.out.println(" dataFormatName = " + dataFormatName);
                // FileWriter replaces any existing file of that name; any exception ends the whole
                // run in the catch below, and files already written stay in place.
                PrintWriter out = new PrintWriter(new FileWriter(args[1] + System.getProperty("file.separator") + dataFormatName + "DataFormatConstant.java"));
                
                out.println("package it.milevo.app.redux.application.data;\n");
                out.println("public interface " + dataFormatName + "DataFormatConstant {");
                out.println(formatS.sprintf( new Object[] { "ID", dataFormat.getId() } ));
                out.println(formatI.sprintf( new Object[] { "NID", dataFormat.getNid().toString() } ));
                out.println(formatI.sprintf( new Object[] { "FIELD_COUNT", new Integer(dataFormat.getFieldCount()).toString() } ));

                // Each constant takes the loop counter as its value, so indices follow
                // getFieldName order from 0 to getFieldCount()-1.
                for( int i=0; i<dataFormat.getFieldCount(); i++ ) {
                    String name = dataFormat.getFieldName(i);
                    out.println(formatI.sprintf( new Object[] { convertToConstantName(name) + "_INDEX", String.valueOf(i) } ));
                }
                out.println("}");
                out.close();
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uppercases each character and puts '_' before every one that was already uppercase or has no
     * case, except digits. For example, "bidPrice1" gives "BID_PRICE1", while a leading capital or
     * an '_' in the input gains an extra underscore.
     */
    protected static String convertToConstantName( String name ) {
        StringBuffer sb = new StringBuffer();
        
        for( int i=0; i<name.length(); i++ ) {
            char nameChar = name.charAt(i);
            char upperChar = Character.toUpperCase(name.charAt(i));
            
            if( nameChar == upperChar && !Character.isDigit(nameChar) )
                sb.append('_');
            
            sb.append(upperChar);
        }
        return sb.toString();
    }
}
