// Stand-in for ATG Dynamo (atg.rview.definitionfile.SubviewParameter): the type of one subview parameter.
package atg.rview.definitionfile;

public class SubviewParameter {

	private final Class type;

	public SubviewParameter(Class pType) {
		type = pType;
	}

	public Class getType() {
		return type;
	}
}
