package it.milevo.util.trees;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * This is an adapter class used to wrap GenericNode, for direct use with a standard
 * Swing JTree.
 * 
 */
public class GenericToSwingNode implements TreeNode {

  /**
   * Holds the original GenericNode.
   */
  protected GenericNode genericNode;

  /**
   * Contains a cached 1-to-1 list of my subnodes, in turn wrapped around the
   * original GenericNode subnodes.
   */
  Vector childNodes;

  /**
   * The wrapper whose cache created this node, or null for a node constructed directly.
   */
  GenericToSwingNode parentNode;

  /**
   * Construct a new instance.
   *
   * @param genericNode - a GenericNode to wrap around.
   */
  public GenericToSwingNode(GenericNode genericNode) {
    this.genericNode = genericNode;
  }

  public GenericNode getGenericNode() {
    return genericNode;
  }

  public TreeNode getChildAt(int childIndex) {
    return (TreeNode)getChildNodes().elementAt(childIndex);
  }

  /**
   * Counted from the underlying children rather than the cache, so the count is current without
   * rebuilding wrappers.
   */
  public int getChildCount() {
    Vector v = genericNode.getChildren();
    return  v == null ? 0 : v.size();
  }

  public TreeNode getParent() {
    GenericNode p = genericNode.getParent();
    if (p == null)
      return null;
    if (parentNode != null && parentNode.genericNode == p)
      return parentNode;
    return new GenericToSwingNode(p);
  }

  /**
   * indexOf uses identity here, so only wrappers taken from this node's current cache are found; a
   * rebuild replaces them all.
   */
  public int getIndex(TreeNode node) {
    Vector v = getChildNodes();
    return  v == null ? -1 : v.indexOf(node);
  }

  public boolean getAllowsChildren() {
    return true;
  }

  public boolean isLeaf() {
    Vector v = genericNode.getChildren();
    return  v == null || v.size() == 0;
  }

  public Enumeration children() {
    return getChildNodes().elements();
  }

  /**
   * Returns null when the node has no children Vector. Otherwise keeps childNodes aligned
   * one-to-one with the current children, rebuilding every wrapper only when the size or any
   * element differs.
   */
  Vector getChildNodes() {
    boolean doIt = false;

    Vector children = genericNode.getChildren();
    if (children == null)
      return null;

    if (childNodes == null)
      childNodes = new Vector();

    // Compared by identity, so an equal but distinct child object still forces a rebuild.
    if (children.size() == childNodes.size()) {
      for (int i = 0; i < children.size(); i++) {
        if (children.elementAt(i) !=
            ((GenericToSwingNode)childNodes.elementAt(i)).genericNode) {
          doIt = true;
          break;
        }
      }
    } else {
      doIt = true;
    }

    if (doIt) {
      // rebuild the cache from the current children
      childNodes.removeAllElements();
      Enumeration e = genericNode.getChildren().elements();
      while (e.hasMoreElements()) {
        GenericToSwingNode child = new GenericToSwingNode((GenericNode)e.nextElement());
        child.parentNode = this;
        childNodes.addElement(child);
      }
    }

    return childNodes;
  }

  public String toString() {
    return genericNode.getType();
  }

}
