// Stand-in for ILOG JViews Charts: own code written from the project's callers, not the vendor's.
package ilog.views.chart.beans.editor;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Field;

/**
 * Property editor of an int chosen among constants. The subclass declares the parallel public
 * static arrays ENUM_INT_VALUES (the ints), ENUM_TAGS (the texts shown) and ENUM_STRING_VALUES
 * (the Java initialisation strings); they are found by reflection on the subclass.
 */
public class IlvIntEnumEditor extends PropertyEditorSupport {
  public IlvIntEnumEditor() {
  }

  private Object array(String name) {
    for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        return null;
      }
    }
    return null;
  }

  protected int[] getIntValues() {
    int[] v = (int[]) array("ENUM_INT_VALUES");
    return v != null ? v : new int[0];
  }

  protected String[] getEnumTags() {
    String[] v = (String[]) array("ENUM_TAGS");
    return v != null ? v : new String[0];
  }

  protected String[] getStringValues() {
    String[] v = (String[]) array("ENUM_STRING_VALUES");
    return v != null ? v : getEnumTags();
  }

  private int indexOfValue() {
    Object v = getValue();
    if (!(v instanceof Number)) return -1;
    int[] ints = getIntValues();
    for (int i = 0; i < ints.length; i++) {
      if (ints[i] == ((Number) v).intValue()) return i;
    }
    return -1;
  }

  public String[] getTags() {
    return getEnumTags().clone();
  }

  public String getAsText() {
    int i = indexOfValue();
    String[] tags = getEnumTags();
    return i >= 0 && i < tags.length ? tags[i] : null;
  }

  public void setAsText(String text) throws IllegalArgumentException {
    String[] tags = getEnumTags();
    int[] ints = getIntValues();
    for (int i = 0; i < tags.length && i < ints.length; i++) {
      if (tags[i].equals(text)) {
        setValue(Integer.valueOf(ints[i]));
        return;
      }
    }
    throw new IllegalArgumentException(text);
  }

  public String getJavaInitializationString() {
    int i = indexOfValue();
    String[] s = getStringValues();
    return i >= 0 && i < s.length ? s[i] : String.valueOf(getValue());
  }
}
