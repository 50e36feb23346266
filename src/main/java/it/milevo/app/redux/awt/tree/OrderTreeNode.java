/*
 * Holds one order as a Swing tree node: the user object names the order, and the fields keep its
 * type, trigger, side, quantity and price data plus two ids, each reached by a plain getter and
 * setter. A TreeModel set on the node lets getNodeID derive a dotted position id by walking up
 * through the parents. clearReferences prunes leaf children and cuts the parent link, and clone
 * gives a detached shallow copy.
 */
package it.milevo.app.redux.awt.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

public class OrderTreeNode extends DefaultMutableTreeNode {
    /**
     * Set only by the full constructor, from the user object's toString(); it stays null when the
     * one-argument constructor is used.
     */
    protected String orderName = null;
    /**
     * Read only by getNodeID; while it is null the id is "-1".
     */
    protected TreeModel model;
    protected int orderType;
    
    protected String trigerParam = null;
    protected String trigerDBParam = null;
    protected Double trigerPrice = null;
    protected String trigerSymbol = null;
    protected String trigerInstrument = null;

    protected String sign = null;
    protected Integer quantity = null;
    protected String quantityParam = null;
    protected Double price = null;
    protected String priceParam = null;
    
    protected Number orderId = null;
    protected Number orderNum = null;

    /**
     * Plain flags; nothing in this class reads them except their own getters.
     */
    private boolean isExample = false;
    private boolean isFather = false;



    /**
     * Leaves orderName and model null, so getNodeID returns "-1" until setModel is called.
     */
    public OrderTreeNode(Object child) {
        super(child);
    }

    /**
     * child must be non-null, since its toString() becomes orderName; every other argument is
     * stored as given, null included.
     */
    public OrderTreeNode(Object child, TreeModel model, int ordType, String trigerParam, String trigerDBParam, Double trigerPrice, String trigerSymbol, String trigerInstrument, String sign, Integer quantity, String quantityParam, Double price, String priceParam) {
        super(child);
        this.orderName = child.toString();
        this.model = model;
        this.orderType = ordType;
        this.trigerDBParam = trigerDBParam;
        this.trigerParam = trigerParam;
        this.trigerPrice = trigerPrice;
        this.trigerSymbol = trigerSymbol;
        this.trigerInstrument = trigerInstrument;
        this.sign = sign;
        this.quantity = quantity;
        this.quantityParam = quantityParam;
        this.price = price;
        this.priceParam = priceParam;
    }


    public String getOrderName() {
        return orderName;
    }

    public void setOrderType(int value) {
        this.orderType = value;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setTrigerParam(String value) {
        this.trigerParam = value;
    }

    public String getTrigerParam() {
        return trigerParam;
    }

    public void setTrigerDBParam(String value) {
        this.trigerDBParam = value;
    }

    public String getTrigerDBParam() {
        return trigerDBParam;
    }

    public void setTrigerPrice(Double value) {
        this.trigerPrice = value;
    }

    public Double getTrigerPrice() {
        return trigerPrice;
    }

    public void setTrigerSymbol(String value) {
        this.trigerSymbol = value;
    }

    public String getTrigerSymbol() {
        return trigerSymbol;
    }

    public void setTrigerInstrument(String value) {
        this.trigerInstrument = value;
    }

    public String getTrigerInstrument() {
        return trigerInstrument;
    }

    public void setSign(String value) {
        this.sign = value;
    }

    public String getSign() {
        return sign;
    }

    public void setQuantity(Integer value) {
        this.quantity = value;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantityParam(String value) {
        this.quantityParam = value;
    }

    public String getQuantityParam() {
        return quantityParam;
    }

    public void setPrice(Double value) {
        this.price = value;
    }

    public Double getPrice() {
        return price;
    }

    public void setPriceParam(String value) {
        this.priceParam = value;
    }

    public String getPriceParam() {
        return priceParam;
    }


    public void setModel(TreeModel m) {
        this.model = m;
    }

    /**
     * Builds a dotted id from the node's position in the model. A child of the root gets its
     * 1-based index, and a deeper node gets its parent's id, a dot and its own 0-based index. For
     * example, the third child of the root's first child gets "1.2", and the parent itself gets
     * "1". The node must have a parent, because getParent() is cast and used at once.
     */
    public String getNodeID() {
        if (model == null)
            return "-1";
        String result = null;
        DefaultMutableTreeNode father = (DefaultMutableTreeNode) getParent();
        if (father.isRoot()) {
            int i = model.getIndexOfChild(father, this);
            // Top-level ids start at 1, unlike the 0-based suffixes of deeper levels.
            i++;
            result = "" + i;
        } else {
            // If the parent is not an OrderTreeNode the id is "-1", and any descendants then get
            // ids that start with "-1.".
            if (father instanceof OrderTreeNode) {
                String fatherId = ((OrderTreeNode) father).getNodeID();
                int j = model.getIndexOfChild(father, this);
                result = fatherId + "." + j;
            } else
                result = "-1";
        }
        return result;
    }

    public void setOrderId(Number num) {
        this.orderId = num;
    }

    public Number getOrderId() {
        return orderId;
    }

    public void setOrderNum(Number num) {
        this.orderNum = num;
    }

    public Number getOrderNum() {
        return orderNum;
    }



    /**
     * Drops only the leaf children and keeps those that have children of their own, then clears
     * this node's parent link. The parent's own child list still holds this node, because only the
     * field is set. For example, children A (leaf), B (leaf) and C (with children) leave just C.
     */
    public void clearReferences() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.elementAt(i);
                if (child.isLeaf()) {
                    children.remove(child);
                    // stay on the same index, the next child has shifted into it
                    i--;
                }
            }
        }
        parent = null;
    }


    /**
     * Reads the inherited field directly, returning the object passed to the constructor or set
     * later.
     */
    public Object getUserObject() {
        return userObject;
    }

    public void setIsExample(boolean flag) {
        this.isExample = flag;
    }

    public boolean isExample() {
        return isExample;
    }

    public boolean isFather() {
        return isFather;
    }

    public void setFather(boolean father) {
        isFather = father;
    }

    /**
     * Gives a shallow copy with no parent and no children; the model and the boxed values are
     * shared with this node, not copied.
     */
    public Object clone() {
        OrderTreeNode newNode = null;
        newNode = (OrderTreeNode) super.clone();
        newNode.children = null;
        newNode.parent = null;
        newNode.orderName = this.orderName;
        newNode.model = this.model;
        newNode.orderType = this.orderType;
        newNode.trigerDBParam = this.trigerDBParam;
        newNode.trigerParam = this.trigerParam;
        newNode.trigerPrice = this.trigerPrice;
        newNode.trigerSymbol = this.trigerSymbol;
        newNode.trigerInstrument = this.trigerInstrument;
        newNode.sign = this.sign;
        newNode.quantity = this.quantity;
        newNode.quantityParam = this.quantityParam;
        newNode.price = this.price;
        newNode.priceParam = this.priceParam;
        return newNode;
    }


}
