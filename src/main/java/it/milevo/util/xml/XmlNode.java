/*
 * Represents one parsed XML element as a tree node holding its tag name, attributes, joined text,
 * children and parent. XmlLoader creates these nodes, adds children through the live Vector
 * returned by getChildren, and calls merge to overwrite an earlier node with a later one's
 * content.
 */
package it.milevo.util.xml;

import it.milevo.util.trees.GenericNode;

import java.util.Dictionary;
import java.util.Vector;

public class XmlNode implements GenericNode{
	private String 		type;
	private Dictionary  attributes;
	private String 		text;
	private Vector 		children;
	private GenericNode parent;  

    /**
	 * @see it.milevo.util.trees.GenericNode#isDescendant(GenericNode)
	 */
	public boolean isDescendant(GenericNode nodeId)
	{
		return false;
	}


    public XmlNode(String type,
					Dictionary attributes, 
					String text, 
					GenericNode parent) {
		super();
		this.type       = type;
		this.attributes = attributes;
		this.parent     = parent;
		this.text       = text;
	}
	
    /**
     * @see it.milevo.util.trees.GenericNode#getNodeId()
	 * @return String
	 */
	public String getNodeId(){
		// The id comes from Object.toString, class name plus hash code, so two nodes with equal
		// content still get different ids.
		return super.toString();
	}	
        
        /**
	 * @return Returns the attributes.
	 */
	public Dictionary getAttributes() {
		return attributes;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
    

	public String getText() {
		return text;
	}


	public GenericNode getParent() {
		return parent;
	}


	protected void setParent(GenericNode parent) {
		this.parent = parent;
	}
	
	public Vector getChildren() {
		// Created on first request so callers can add children to the returned Vector directly.
		// getFirstChild does not create it.
		if (children == null) children = new Vector();
		return children;
	}


	public GenericNode getFirstChild() 
	{
		if (children!=null && children.size() != 0)				
			return (GenericNode)children.firstElement();
		else
			return null;
	}
	
	public void setChildren(Vector children) {
		this.children = children;
	}


	public String objectToString(){
		return super.toString();
	}

	public String toString() {
		String result = " ---------" + super.toString() + "------------------ \n";
		// The parent must be an XmlNode or the cast throws ClassCastException. Only the parent's
		// identity string is printed, which keeps the output from recursing back up the tree.
		result += " parent : " + ((parent == null) ? "ROOT":((XmlNode) parent).objectToString()) + "\n";
		result += " type : " + ((type == null) ? "<null>":type)  + "\n";
		result += " text : " + ((text == null) ? "<null>":text)  + "\n";
		result += " attributes : " + ((attributes == null) ? "<null>":attributes.toString())  + "\n";

		// Each child is printed recursively through its own toString.
		for (int i = 0; i< getChildren().size(); i++){
			result += " CHILD-"+ i +"-----" + super.toString() + "\n";
			result += getChildren().elementAt(i).toString();
		}
		return result;
	}
	
	/**
	 * Takes over the other node's attribute Dictionary, child Vector and text as shared
	 * references, not copies, and points each child's parent at this node. A null argument changes
	 * nothing.
	 */
	public boolean merge(XmlNode node) {
		if (node == null) return true;
		this.attributes = node.getAttributes();
		this.children   = node.getChildren();

		for(int i=0; i< getChildren().size(); i++){
			((XmlNode)getChildren().elementAt(i)).setParent(this);
		}
		
		this.text = node.getText();
		return true;
	}
}
