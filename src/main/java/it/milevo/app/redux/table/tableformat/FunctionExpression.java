/*
 * Applies a Function, loaded by class name, to values computed from child expressions. init must
 * run before evaluate: it initializes every child, evaluates the construct parameters once,
 * creates the function and passes it those values plus localParameters through setParameters.
 * evaluate then computes each parameter against the row and hands the array to the function's
 * execute, returning its result.
 */
package it.milevo.app.redux.table.tableformat;

import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.table.function.Function;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FunctionExpression extends Expression {

	private Expression[] constructParameters;
	private Expression[] parameters;
	private String functionName;
	private Class functionClass;
	private Method executeMethod;
	private Function function;


	public FunctionExpression(Expression[] constructParameters, Expression[] parameters, String functionName) {
		this.functionName = functionName;
		this.constructParameters = constructParameters;
		this.parameters = parameters;
	}

	@Override
	public void init(Object localParameters, String dataFormatId) {
		Object[] valueConstructParameters = null;
		if (constructParameters != null) {
			valueConstructParameters = new Object[constructParameters.length];
			for (int i = 0; i < constructParameters.length; i++) {
				constructParameters[i].init(localParameters, dataFormatId);
				// Evaluated with no row, so only row-independent expressions such as constants
				// give usable values here.
				valueConstructParameters[i] = constructParameters[i].evaluate(null);
			}
		}
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				parameters[i].init(localParameters, dataFormatId);
			}
		}
		// If loading or instantiation fails, evaluate later catches the resulting exception and
		// returns null.
		try {
			functionClass = Class.forName(functionName);
			function = (Function)functionClass.newInstance();
			Method setParametersMethod =
					functionClass.getMethod("setParameters", Object.class, Object.class);
			setParametersMethod.invoke(function, valueConstructParameters, localParameters);
		} catch (Exception ex) {
			System.out.println("[FunctionExpression: init] descrizione eccezione: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	@Override
	public Object evaluate(DataI rowData) {
		Object[] valueParameters = null;
		if (parameters != null) {
			valueParameters = new Object[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				valueParameters[i] = parameters[i].evaluate(rowData);
			}
		}
		try {
			// Looked up on the first evaluate and reused for later rows.
			if (executeMethod == null) {
				executeMethod = functionClass.getMethod("execute", Object.class);
			}
			// The values array is wrapped so reflection passes it as execute's single Object
			// argument instead of spreading its elements; it is null when there are no parameters.
			return executeMethod.invoke(function, new Object[] {valueParameters});
		} catch (Exception ex) {
			System.out.println("[FunctionExpression: evaluate] descrizione eccezione: " + ex.getMessage());
			// For a failure inside execute, the wrapped exception's trace is printed too.
			if (ex instanceof InvocationTargetException) {
				((InvocationTargetException) ex).getTargetException().printStackTrace();
			}
			ex.printStackTrace();
			return null;
		}
	}

	public Expression[] getConstructParameters() {
		return constructParameters;
	}

	public Expression[] getParameters() {
		return parameters;
	}

	public String getFunctionName() {
		return functionName;
	}
}
