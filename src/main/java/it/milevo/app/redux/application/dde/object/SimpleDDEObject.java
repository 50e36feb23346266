/*
 * Holds a keyed value whose identity is the key alone. equals and hashCode use only the key, so
 * two objects with the same key but different value or count are equal and land in the same hash
 * slot. Ordering follows the key's hash code.
 */
package it.milevo.app.redux.application.dde.object;

public class SimpleDDEObject implements Comparable {

  private String key;
  private String partialKey;
  private int count;
  private String value;

  /**
   * A new object starts with count 1 and an empty value.
   */
  public SimpleDDEObject(String IN_key) {
    this.key = IN_key;
    this.count = 1;
    this.value = "";
  }

  public void setKey(String IN_key) {
    key = IN_key;
  }

  public String getKey() {
    return key;
  }

  public void setCount(int IN_count) {
    count = IN_count;
  }

  public int getCount() {
    return count;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String IN_value) {
    value = IN_value;
  }

  public boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }

    if (!(obj instanceof SimpleDDEObject)) {
      return false;
    }

    SimpleDDEObject sdo = (SimpleDDEObject) obj;

    // Value and count are ignored here.
    if (sdo.getKey().equals(this.getKey())) {
      return true;
    }

    return false;

  }

  /**
   * Equal keys give 0; otherwise the key hash codes decide, so hashes 5 and 9 give -1. A
   * non-SimpleDDEObject argument fails the cast with ClassCastException.
   */
  public int compareTo(Object obj) {
    if (this.equals(obj)) {
      return 0;
    }

    SimpleDDEObject sdo = (SimpleDDEObject) obj;

    if (this.hashCode() < sdo.hashCode()) {
      return -1;
    }

    if (this.hashCode() > sdo.hashCode()) {
      return 1;
    }
    return 0;

  }

  public int hashCode() {
    return key.hashCode();
  }

  /**
   * Shows value and count but not the key, while toString shows key and value but not count.
   */
  public String getObjectSnapshot() {
    return "[value] [" +value + "] [count] ["+count+"]";
  }

  public String toString() {
    return "[SimpleDDEObject key = #" + this.getKey() + "# - value #"
        + this.getValue() + "#]";
  }

}
