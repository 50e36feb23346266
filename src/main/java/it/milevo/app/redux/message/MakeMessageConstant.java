/*
 * Generates Java source from a parsed tag list. Every object read from the XML file is treated as
 * a Field and written twice: once as a String constant named after its id plus _ID, and once as an
 * int constant plus _NID. Each field then becomes an entry in a static initializer that fills a
 * nid-indexed array and an id-to-Field map. The two output files are written one after the other
 * from the same parsed list, and any exception is only printed.
 */
package it.milevo.app.redux.message;

import it.milevo.app.redux.misc.XMLObjectsFramework;
import it.milevo.util.PrintfFormat;

import java.io.FileWriter;
import java.io.PrintWriter;

/***********************
Program for making a constant dictionary from an XML dictionary

1 - name of the file containing a tag list
2 - name of the file which will contain the interface MessageConstantSource containing only constants
3 - name of the file which will contain the class MessageDictionarySource containing all the elements for the tags (HashMap)
*************************/
public class MakeMessageConstant {
  public static void main(String[] args) {
    try {
      PrintWriter out = new PrintWriter(new FileWriter(args[1]));
      // %-30s left-aligns the constant name in a 30-character column so the generated assignments
      // line up.
      PrintfFormat formatS = new PrintfFormat("    public String %-30s = \"%s\";");
      PrintfFormat formatI = new PrintfFormat("    public int    %-30s = %s;");
      XMLObjectsFramework messageParser = new XMLObjectsFramework();
      messageParser.parseDocument(args[0]);
      out.println("package it.milevo.app.redux.message;\n");
      out.println("public interface MessageConstantSource {");
      int fieldCount = messageParser.getObjectCount();
      for (int f = 0; f < fieldCount; f++) {
         Field field = (Field)messageParser.getObject(f);
         out.println(formatS.sprintf(new Object[] {convertToConstantName(field.getId()) + "_ID", field.getId()}));
      }
      out.println();
      for (int f = 0; f < fieldCount; f++) {
         Field field = (Field)messageParser.getObject(f);
         out.println(formatI.sprintf(new Object[] {convertToConstantName(field.getId()) + "_NID", "" + field.getNid()}));
      }
      out.println("}");
      out.flush();
      out.close();
      out = new PrintWriter(new FileWriter(args[2]));
      out.println("package it.milevo.app.redux.message;\n");
      out.println("import  java.util.HashMap;\n");
      out.println("public class MessageDictionarySource implements MessageConstant {");
      out.println("    static HashMap idToField = null;");
      out.println("    static Field[] fields    = null;");
      int max_nid = 0;
      for (int f = 0; f < fieldCount; f++) {
         Field field = (Field)messageParser.getObject(f);
         // The array is sized by the largest nid, not by the field count: nids 1, 3 and 7 give a
         // size of 8, with the unused slots left null.
         max_nid = Math.max(max_nid, field.getNid());
      }
      out.println("    static {");
      out.println("        fields = new Field[" + (max_nid + 1) + "];");
      out.println("        idToField = new HashMap();");
      for (int f = 0; f < fieldCount; f++) {
         Field field = (Field)messageParser.getObject(f);
         out.println("        fields[" + field.getNid() + "] = new Field(");
         out.println("            \"" + field.getId() + "\",");
         out.println("            " + field.getNid());
         out.println("        );");
         // Fields sharing a nid overwrite each other's array slot, while both stay in the map
         // under their own ids.
         out.println("        idToField.put(\"" + field.getId() + "\",fields[" + field.getNid() + "]); ");
      }
      out.println("    }");
      out.println("    static Field[] getFields() { return fields; }");
      out.println("}");
      out.flush();
      out.close();

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected static String convertToConstantName(String name) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < name.length(); i++) {
      char nameChar = name.charAt(i);
      char upperChar = Character.toUpperCase(name.charAt(i));
      // Any character unchanged by upper-casing, other than a digit, gets an underscore before it:
      // bidPrice becomes BID_PRICE, and a leading capital or an underscore in the id also gains
      // one.
      if (nameChar == upperChar && !Character.isDigit(nameChar))
        sb.append('_');
      sb.append(upperChar);
    }
    return sb.toString();
  }
}
