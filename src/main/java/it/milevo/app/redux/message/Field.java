/*
 * Pairs a field's string id with its numeric nid, the index that MessageDictionary looks fields up
 * by; getClassInstance reports Object as its value type.
 */
package it.milevo.app.redux.message;

import java.io.Serializable;

public class Field implements Serializable {
   protected String id;
   protected int    nid;

   public Field() {
   }

   public Field(String id, int nid) {
      setId(id);
      setNid(nid);
   }

   public Class getClassInstance() {
      return Object.class;
   }

   public String getId() {
      return id;
   }

   public void setId(String newId) {
      id = newId;
   }

   public void setNid(int newNid) {
      nid = newNid;
   }

   public int getNid() {
      return nid;
   }
}
