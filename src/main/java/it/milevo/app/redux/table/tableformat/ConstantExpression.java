/*
 * Holds a fixed value for a table-format expression, converting it once in the constructor;
 * evaluate returns that same value for every row, ignoring the row data, and init has nothing to
 * prepare.
 */
package it.milevo.app.redux.table.tableformat;

import it.milevo.app.redux.data.DataI;

import java.lang.reflect.Method;

public class ConstantExpression extends Expression {

	private Object constant;
	private String className;

  /**
   *
   * @param constant the expression constant
   * @param className the constant class
   */

	public ConstantExpression(Object constant, String className) {
		if (className == null || className.equals("java.lang.String")) {
			this.className = "java.lang.String";
			this.constant = constant;
		} else {
			// Any other class must have a public static valueOf(String); for example
			// java.lang.Integer with "42" gives the Integer 42. On this branch className stays
			// null, and if loading or the call fails, constant stays null too.
			try {
				Class exprClass = Class.forName(className);
				Method method = exprClass.getMethod("valueOf", String.class);
				this.constant = method.invoke(null, constant);
			} catch (Exception ex) {
        System.out.println("[ConstantExpression] descrizione eccezione: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @return the constant class
	 */
	public String getClassName() {
		return className;
	}

	/**
	 *
	 * @return the Expression constant
	 */
	public Object getConstant() {
		return constant;
	}

	@Override
	public void init(Object localParameters, String dataFormatId) {
		// Empty body
	}

	@Override
	public Object evaluate(DataI rowData) {
		return constant;
	}
}
