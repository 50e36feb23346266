// Stand-in for ATG Dynamo (atg.rview.definitionfile.SubviewDefinition): a named subview of a
// relational view, a WHERE clause with its parameters.
package atg.rview.definitionfile;

public class SubviewDefinition {

	private final String name;
	private final String where;
	private final SubviewParameter[] parameters;

	public SubviewDefinition(String pName, String pWhere, SubviewParameter[] pParameters) {
		name = pName;
		where = pWhere;
		parameters = pParameters;
	}

	public String getName() {
		return name;
	}

	/** The SQL condition, with one ? for each parameter. */
	public String getWhere() {
		return where;
	}

	public SubviewParameter[] getParameters() {
		return parameters;
	}
}
