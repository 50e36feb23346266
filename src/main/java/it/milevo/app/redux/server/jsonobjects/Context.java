/*
 * Plain bean for one name/type/value triple. The empty constructor lets a JSON mapper create the
 * object before calling the setters, and the three-argument constructor builds a complete entry in
 * one step.
 */
package it.milevo.app.redux.server.jsonobjects;

/**
 * One entry of the context list sent with every middle-tier request: name, Java type name of the
 * value, and the value as text.
 */
public class Context {

	private String name;
	private String type;
	private String value;

	public Context() {
	}

	public Context(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
