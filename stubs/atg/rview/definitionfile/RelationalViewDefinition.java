// Stand-in for ATG Dynamo (atg.rview.definitionfile.RelationalViewDefinition): the subviews a
// relational view defines.
package atg.rview.definitionfile;

public class RelationalViewDefinition {

	private final SubviewDefinition[] subviewDefinitions;

	public RelationalViewDefinition(SubviewDefinition[] pSubviewDefinitions) {
		subviewDefinitions = pSubviewDefinitions;
	}

	public SubviewDefinition[] getSubviewDefinitions() {
		return subviewDefinitions;
	}

	public SubviewDefinition getSubviewDefinition(String pName) {
		for (SubviewDefinition d : subviewDefinitions) {
			if (d.getName().equals(pName))
				return d;
		}
		return null;
	}
}
