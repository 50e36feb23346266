// Stand-in for ATG Dynamo (atg.naming.NameContext): only the members the project calls.
package atg.naming;

/**
 * A node of the Nucleus naming tree: the Nucleus itself, a session, or a component.
 */
public interface NameContext {

	/** The parent context, or null at the root. */
	NameContext getNameContext();
}
