package it.milevo.app.redux.table.tableformat;

/**
 * Wrapper of the string shown for an empty value; all EmptyValue instances
 * are considered equal.
 */

public class EmptyValue {

	protected String emptyValue;

    public EmptyValue(String emptyValue) {
		this.emptyValue = emptyValue;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException when the instance was built with a null string.
		return emptyValue.hashCode();
	}

  /**
   * Overrides toString method
   * @return the EmptyValue String
   */
	@Override
	public String toString() {
		return emptyValue;
	}

  /**
   * Overrides equals method
   * @param obj the Object to check
   * @return true if obj is null or an EmptyValue
   */
  @Override
	public boolean equals(Object obj) {
		// Equality ignores the wrapped text: any two EmptyValue instances are equal, and so is
		// null.
		if (obj == null || obj instanceof EmptyValue){
			return true;
		} else {
			return false;
		}
	}

  /**
   * Return the object emptyValue variable value
   * @return a string instance
   */
	public Object getData(){
		return emptyValue;
	}

  /**
   * Set data variable (ignored)
   * @param data the data
   */
	public void setData(Object data) {
		// Empty body
	}
}
