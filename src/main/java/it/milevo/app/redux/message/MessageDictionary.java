/*
 * Looks up generated Field entries by id through the map, or by nid as an array index; the count
 * is the array length, the largest nid plus one.
 */
package it.milevo.app.redux.message;

public class MessageDictionary extends MessageDictionarySource {

      public static Field getField(String name) {return (Field)idToField.get(name);}
      public static Field getField(Integer id) {
         return getField(id.intValue());
      }
      public static Field getField(int id) {return fields[id];}
      public static int   getFieldCount() {return fields.length;}

}
