/*
 * Describes one strategy template by type code, name and an order tree. The tree is copied deeply
 * on the way in and again on the way out, so the stored tree and the trees held by callers never
 * share nodes. The tree can also be set and read as a string through ObjectToStringConverter.
 */
package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.misc.ObjectToStringConverter;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public class StrategyInfo {
	protected int strategyType;
	protected String startegyName;
	protected DefaultMutableTreeNode root;
	
	public StrategyInfo(int type, String name){
		strategyType = type;
		startegyName = name;
	}
	
	public int getStrategyType(){
		return strategyType;
	}
	
	public String getTemplateName(){
		return startegyName;
	}
	
	/**
	 * Stores a deep copy, so later changes to the caller's node do not reach the stored tree.
	 */
	public void setStrategyRoot(DefaultMutableTreeNode node){
		root = cloneTree(node);
	}
	
	// clone() di DefaultMutableTreeNode non copia i figli: vengono clonati ricorsivamente
	protected DefaultMutableTreeNode cloneTree(DefaultMutableTreeNode node){
		// Copies this node alone, then rebuilds its subtree from recursive copies of each child.
		DefaultMutableTreeNode newRoot = (DefaultMutableTreeNode) ((DefaultMutableTreeNode)node).clone();
		Enumeration e = node.children();
		int i = 0;
		while(e.hasMoreElements()){
			Object child = e.nextElement();
			if(child instanceof DefaultMutableTreeNode){
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)child;
				DefaultMutableTreeNode newNode = cloneTree(childNode);
				// The child is inserted at the position it had among the source's children, which
				// keeps the child order.
				newRoot.insert(newNode, i);
			}
			i++;
				
		}
		return newRoot;
	}
	
	/**
	 * A string that cannot be decoded leaves the root null, because the error is printed and null
	 * is returned.
	 */
	public void setStrategyRootStr(String rootStr){
		root = stringToOrderTreeNode(rootStr);
	}
	
	public String getStrategyRootStr(){		
		return root!=null?OrderTreeNodeToString(root):null;
	}
	
	/**
	 * Returns a new copy on each call, so callers can edit the tree without changing the stored
	 * template.
	 */
	public DefaultMutableTreeNode getStrategyRoot(){
		return cloneTree(root);
	}
	
	private DefaultMutableTreeNode stringToOrderTreeNode(String orderNodeStr){
		DefaultMutableTreeNode orderNode = null;
		try {			
			orderNode = (DefaultMutableTreeNode)ObjectToStringConverter.stringToObject(orderNodeStr);
		} catch (Exception e) {
			e.printStackTrace();
			orderNode = null;
		}		
		return orderNode;
	}
	
	private String OrderTreeNodeToString(DefaultMutableTreeNode orderNode){
		return orderNode==null ? null : ObjectToStringConverter.objectToString(orderNode);
	}
}
