/*
 * Lets Swing edit a GenericNode tree by changing the wrapped node's child Vector in place. The
 * inherited child-wrapper cache compares against that Vector, so it sees the change on its next
 * read and rebuilds.
 */
package it.milevo.util.trees;

import javax.swing.tree.MutableTreeNode;

/**
 * This is an adapter class used to wrap GenericNode.
 *
 */
public class GenericToMutableSwingNode extends GenericToSwingNode
  implements MutableTreeNode {

  /**
   * Construct a new instance.
   *
   * @param genericNode - a GenericNode to wrap around.
   */
  public GenericToMutableSwingNode(GenericNode genericNode) {
    super(genericNode);
  }


  /**
   * The child must be a GenericToMutableSwingNode, because it is cast to unwrap its GenericNode;
   * index follows Vector.insertElementAt, so it may range from 0 to the current child count.
   */
  public void insert(MutableTreeNode child, int index) {
    genericNode.getChildren().
      insertElementAt(((GenericToMutableSwingNode)child).getGenericNode(), index);
  }

  public void remove(int index) {
    genericNode.getChildren().removeElementAt(index);
  }

  /**
   * Matches the unwrapped GenericNode by equals(); if no child matches, the Vector is left
   * unchanged.
   */
  public void remove(MutableTreeNode node) {
    genericNode.getChildren().
      removeElement(((GenericToMutableSwingNode)node).getGenericNode());
  }

  public void setUserObject(Object object) {
    System.out.println("Not implemented!");
  }

  public void removeFromParent() {
    System.out.println("Not implemented!");
  }

  public void setParent(MutableTreeNode newParent) {
    System.out.println("Not implemented!");
  }
}
