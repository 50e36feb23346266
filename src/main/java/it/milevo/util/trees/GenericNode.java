package it.milevo.util.trees;

import java.util.Dictionary;
import java.util.Vector;

/**
 * A generic tree node.
 */
public interface GenericNode {

	/**
	 * Immutable id for this node.
	 */
	public String getNodeId();

	/**
	 * Data type that this node holds.
	 */
	public String	 getType();

	/**
	 * Root node should have this property null.
	 */
	public GenericNode getParent();

	/**
	 * Get child nodes. The order of nodes(in the list) should
	 * always be same and should be specified by the
	 * corresponding implementation.
	 */
	public Vector getChildren();

	/**
	 * Get first of the children. The order of the children
	 * should be specified by the corresponding implementation.
	 */
	public GenericNode getFirstChild();

	/**
	 * Get attributes of this node as Dictionary.
	 */
	public Dictionary getAttributes();
}
