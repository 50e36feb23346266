/*
 * Shows a hierarchy of order nodes in a JTree that sits in a styled scroll pane filling this
 * panel, with a right-click popup menu of actions. A constructor stores colours, font and actions,
 * then calls initialization, which builds the model, tree and popup; the live flag decides whether
 * the menu offers modify, remove and clear or only cancel, with print always last. All inserts and
 * removals go through the shared DefaultTreeModel so the JTree is notified, and each order added
 * through addOrderNode or modifyNode gets a "LEAF" child that copies the order's fields. The
 * current selection decides where new nodes go and what is removed, and a selected leaf stands for
 * its parent order.
 */
package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.util.PopupListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A JPanel with a JTree as a component (note that the tree is inside a JScrollPane, which is inside the panel)
 *
 */
public class DynamicTree extends JPanel {

   /**
    * Background used for the scroll bar UI, the menu items and the separators.
    */
   protected Color bgColor;

   protected Color fgColor;

   /**
    * Font applied to every popup menu item.
    */
   protected Font df;

   /** These are defined so that other classes can access them relative to this tree */
   protected DefaultMutableTreeNode rootNode;

   /**
    * Model wrapping rootNode; every structural change here goes through it so the JTree repaints.
    */
   protected DefaultTreeModel treeModel;

   protected JTree tree;

   /**
    * Used only to beep when a removal finds no selection or finds the root selected.
    */
   private Toolkit toolkit = Toolkit.getDefaultToolkit();

   // this is to bring the popup menu
   protected PopupListener popupListener;

   protected JPopupMenu popup;

   /**
    * Action that empties the tree; stays null when the tree is live.
    */
   protected DeleteAction clearAction;

   /**
    * Action that removes the selected order; stays null when the tree is live.
    */
   protected DeleteAction removeNodeAction;

   protected AbstractAction modifyNodeAction;

   protected AbstractAction printAction;

   protected AbstractAction cancelOrder;

   /**
    * Label copied from the renderer in initialization; used as the default root's user object and
    * by createNodes.
    */
   public String TOP_NAME;

   public String ORDER_NAME;

   public String TAKE_PROFIT_NAME;

   public String STOP_LOSS_NAME;

   public String DYNAMIC_ORDER_NAME;

   /**
    * When true, initialization skips the delete actions and builds a popup with only cancel and
    * print.
    */
   protected boolean isLive = false;

   /**
    * Constructor
    */
   public DynamicTree (TreeCellRendererDelegator renderer,
                       int rowHeight,
                       AbstractAction cancelOrder,
                       AbstractAction print,
                       String deleteAllName,
                       String removeOrderName,
                       Color bg,
                       Color fg,
                       Font f,
                       boolean isLiveTree) {
      // The only constructor that sets isLive; the other two leave it false and so always get the
      // modify, remove and clear items.
      super();
      modifyNodeAction = null;
      printAction = print;
      this.cancelOrder = cancelOrder;
      isLive = isLiveTree;
      bgColor = bg;
      fgColor = fg;
      df = f;
      isLive = isLiveTree;
      this.initialization(renderer, rowHeight, deleteAllName, removeOrderName,null);
   }

   /**
    * Non-live tree with a modify action and no cancel action; initialization creates a fresh root.
    */
   public DynamicTree (TreeCellRendererDelegator renderer, int rowHeight, AbstractAction modify, AbstractAction print, String deleteAllName, String removeOrderName, Color bg, Color fg, Font f) {
      super();
      modifyNodeAction = modify;
      printAction = print;
      cancelOrder = null;
      bgColor = bg;
      fgColor = fg;
      df = f;
      this.initialization(renderer, rowHeight, deleteAllName, removeOrderName, null);
   }

   /**
    * Constructor
    */
   public DynamicTree (TreeCellRendererDelegator renderer,
                       int rowHeight,
                       AbstractAction modify,
                       AbstractAction print,
                       String deleteAllName,
                       String removeOrderName,
                       Color bg,
                       Color fg,
                       Font f,
                       DefaultMutableTreeNode r) {
      // Same as the previous constructor but uses the given node as the root, so a tree can be
      // shown over an existing hierarchy.
      super();
      modifyNodeAction = modify;
      printAction = print;
      cancelOrder = null;
      bgColor = bg;
      fgColor = fg;
      df = f;
      this.initialization(renderer, rowHeight, deleteAllName, removeOrderName, r);
   }

   /**
    * Must run after the colour, font and action fields are set, because the scroll bars, menu
    * items and popup read them here.
    */
   protected void initialization (TreeCellRendererDelegator renderer, int rowHeight, String deleteAllName, String removeOrderName,DefaultMutableTreeNode r) {

      TOP_NAME = renderer.TOP_NAME;
      ORDER_NAME = renderer.ORDER_NAME;
      TAKE_PROFIT_NAME = renderer.TAKE_PROFIT_NAME;
      STOP_LOSS_NAME = renderer.STOP_LOSS_NAME;
      DYNAMIC_ORDER_NAME = renderer.DYNAMIC_ORDER_NAME;
      // A null root means a fresh node labelled with the renderer's top name.
      if (r == null) {
         rootNode = new DefaultMutableTreeNode(TOP_NAME);
      } else {
         rootNode = r;
      }
      treeModel = new DefaultTreeModel(rootNode);
      // The listener is attached before the JTree is built, so it sees every later model event.
      treeModel.addTreeModelListener(new MyTreeModelListener());
      tree = new JTree(treeModel);
      tree.setRowHeight(rowHeight);
      tree.setCellRenderer(renderer);
      tree.setEditable(false);
      // With single selection there is at most one selected path, which the add, remove and popup
      // code all read.
      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

      tree.setShowsRootHandles(true); // this just changes the little icons

      JScrollPane scrollPane = new JScrollPane(tree);
      // Both scroll bars get the gradient UI built from the background colour; the casts rely on
      // createUI returning a ScrollBarUI.
      scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bgColor));
      scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bgColor));
      scrollPane.setBorder(BorderFactory.createEmptyBorder());

      // One row with any number of columns, so the single scroll pane fills the whole panel.
      setLayout(new GridLayout(1,0));
      add(scrollPane); // Add the scroll pane to this panel.
      if (! isLive) {
         clearAction = new DeleteAction(deleteAllName, true);
         removeNodeAction = new DeleteAction(removeOrderName, false);
      }

      // Overrides show so that action states are refreshed right before the menu opens, not when
      // the selection changes.
      popup = new JPopupMenu() {
         public void show (Component invoker, int x, int y) {
            // enable the menu item, if the current selection is not root
            boolean enable = false;
            TreePath currentSelection = tree.getSelectionPath();
            // Only a selected node with a parent enables the node actions; no selection or the
            // root leaves them disabled, including clear.
            if (currentSelection != null) {
               DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
               currentSelection.getLastPathComponent();
               MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
               if (parent != null) {
                  enable = true;
               }
            }
            if (clearAction != null) {
               clearAction.setEnabled(enable);
            }
            if (removeNodeAction != null) {
               removeNodeAction.setEnabled(enable);
            }
            if (modifyNodeAction != null) {
               modifyNodeAction.setEnabled(enable);
            }
            if (cancelOrder != null) {
               cancelOrder.setEnabled(enable);
            }
            // Print is enabled only when the root has at least one child; an empty tree disables
            // it.
            printAction.setEnabled(getRootNode().getChildCount() > 0);
            super.show (invoker, x, y);
         }
      };

      JMenuItem menuItem = null;
      // Non-live menu: modify, remove, separator, clear; live menu: cancel and a separator; print
      // is appended to both.
      if (! isLive) {
         //Construct the modify menu item.
         menuItem = new JMenuItem(modifyNodeAction);
         menuItem.setBackground(bgColor);
         menuItem.setForeground(fgColor);
         menuItem.setFont(df);
         popup.add(menuItem);
         // Construct the remove menu item.
         menuItem = new JMenuItem(removeNodeAction);
         menuItem.setBackground(bgColor);
         menuItem.setForeground(fgColor);
         menuItem.setFont(df);
         popup.add(menuItem);
         popup.add(new MySeparator(bgColor));
         // Construct the delete menu item.
         menuItem = new JMenuItem(clearAction);
         menuItem.setBackground(bgColor);
         menuItem.setForeground(fgColor);
         menuItem.setFont(df);
         popup.add(menuItem);
      } else {
         //Construct the cancel menu item.
         menuItem = new JMenuItem(cancelOrder);
         menuItem.setBackground(bgColor);
         menuItem.setForeground(fgColor);
         menuItem.setFont(df);
         popup.add(menuItem);
         popup.add(new MySeparator(bgColor));
      }
         //Construct the print menu item.
         menuItem = new JMenuItem(printAction);
         menuItem.setBackground(bgColor);
         menuItem.setForeground(fgColor);
         menuItem.setFont(df);
         popup.add(menuItem);

      // Add the listener.
      popupListener = new PopupListener(popup);
      // The popup listener is added to the tree, not the panel, so right-clicks are taken over
      // rows.
      tree.addMouseListener(popupListener);
      // Selection is set to root
      tree.setSelectionRow(0);
   }

   /**
    * Builds a sample hierarchy: an order with a leaf, a stop-loss child holding its own leaf plus
    * nested stop-loss and take-profit nodes each with a leaf, then a take-profit child built the
    * same way.
    */
   private void createNodes(DefaultMutableTreeNode top) {
      DefaultMutableTreeNode order    = null;
      DefaultMutableTreeNode stopLoss   = null;
      DefaultMutableTreeNode takeProfit = null;

      order = new DefaultMutableTreeNode(ORDER_NAME);
      DefaultMutableTreeNode leaf1 = new DefaultMutableTreeNode("LEAF");
      order.add(leaf1);
      top.add(order);

      stopLoss = new DefaultMutableTreeNode(STOP_LOSS_NAME);
      DefaultMutableTreeNode leaf2 = new DefaultMutableTreeNode("LEAF");
      stopLoss.add(leaf2);
      order.add(stopLoss);

      DefaultMutableTreeNode temp = new DefaultMutableTreeNode(STOP_LOSS_NAME);
      DefaultMutableTreeNode leaf3 = new DefaultMutableTreeNode("LEAF");
      temp.add(leaf3);
      stopLoss.add(temp);

      temp = new DefaultMutableTreeNode(TAKE_PROFIT_NAME);
      DefaultMutableTreeNode leaf4 = new DefaultMutableTreeNode("LEAF");
      temp.add(leaf4);
      stopLoss.add(temp);

      takeProfit = new DefaultMutableTreeNode(TAKE_PROFIT_NAME);
      DefaultMutableTreeNode leaf5 = new DefaultMutableTreeNode("LEAF");
      takeProfit.add(leaf5);
      order.add(takeProfit);

      temp = new DefaultMutableTreeNode(STOP_LOSS_NAME);
      DefaultMutableTreeNode leaf6 = new DefaultMutableTreeNode("LEAF");
      temp.add(leaf6);
      takeProfit.add(temp);

      temp = new DefaultMutableTreeNode(TAKE_PROFIT_NAME);
      DefaultMutableTreeNode leaf7 = new DefaultMutableTreeNode("LEAF");
      temp.add(leaf7);
      takeProfit.add(temp);
   }

   /** Remove all nodes except the root node. */
   public void clear() {
      // removeAllChildren works on the node directly and fires no model event, so reload is needed
      // for the JTree to refresh.
      rootNode.removeAllChildren();
      treeModel.reload();
      // Reselects the root, which is row 0 after the reload.
      setSelectionRow(0);
   }

   /** Remove the currently selected node. */
   public void removeCurrentNode() {
      // Removes exactly the selected node, so selecting a "LEAF" removes only that leaf and leaves
      // its order in place.
      TreePath currentSelection = tree.getSelectionPath();
      if (currentSelection != null) {
         DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)
         (currentSelection.getLastPathComponent());
         MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
         if (parent != null) {
            treeModel.removeNodeFromParent(currentNode);
            return;
         }
      }
      // Either there was no selection, or the root was selected.
      toolkit.beep();
   }

   /** Re-insert the given order node under its parent and rebuild its leaf. */
   public void modifyNode (OrderTreeNode modifyNode) {

      // A node already detached from the tree has no parent and is left untouched.
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) modifyNode.getParent();
      if (parentNode == null) {
         return;
      }
      // Removing and then re-adding with addOrderObject appends the node at the end of the same
      // parent, so a modified order moves to the last position among its siblings.
      treeModel.removeNodeFromParent(modifyNode);
      modifyNode.clearReferences();
      OrderTreeNode node = (OrderTreeNode) addOrderObject(parentNode, modifyNode, true);
      OrderTreeNode leaf = null;
      // LiveOrderTreeNode is tested before DynamicTreeNode, so a node that matches both gets the
      // live leaf; the leaf copies trigger, sign, quantity and price data plus the subtype's own
      // fields.
      if (node instanceof LiveOrderTreeNode) {
         leaf = new LiveOrderTreeNode("LEAF", tree.getModel(), 3,
            node.getTrigerParam(), node.getTrigerDBParam(), node.getTrigerPrice(), node.getTrigerSymbol(),
            node.getTrigerInstrument(), node.getSign(), node.getQuantity(),
            node.getQuantityParam(), node.getPrice(), node.getPriceParam(), ((LiveOrderTreeNode)node).getStatus(),
            ((LiveOrderTreeNode)node).getStatusDB(), ((LiveOrderTreeNode)node).getCancelStatus(), node.getOrderId(),
            node.getOrderNum(), ((LiveOrderTreeNode)node).getDynamicConditions());
      } else if (node instanceof DynamicTreeNode) {
         leaf = new DynamicTreeNode("LEAF", tree.getModel(), 3,
            node.getTrigerParam(), node.getTrigerDBParam(), node.getTrigerPrice(), node.getTrigerSymbol(),
            node.getTrigerInstrument(), node.getSign(), node.getQuantity(),
            node.getQuantityParam(), node.getPrice(), node.getPriceParam(), ((DynamicTreeNode)node).getDynamicConditions(),
            ((DynamicTreeNode)node).getFindType(), ((DynamicTreeNode)node).getDynSign1(), ((DynamicTreeNode)node).getDynLimit1(),
            ((DynamicTreeNode)node).getDynTicks1(), ((DynamicTreeNode)node).getDynSign2(), ((DynamicTreeNode)node).getDynLimit2(),
            ((DynamicTreeNode)node).getDynTicks2(), ((DynamicTreeNode)node).getForceToMkt());
         if (node.isExample()) {
            leaf.setIsExample(true);
         }
      } else {
         leaf = new OrderTreeNode("LEAF", tree.getModel(), 3,
            node.getTrigerParam(), node.getTrigerDBParam(), node.getTrigerPrice(), node.getTrigerSymbol(),
            node.getTrigerInstrument(), node.getSign(), node.getQuantity(),
            node.getQuantityParam(), node.getPrice(), node.getPriceParam());
         if (node.isExample()) {
            leaf.setIsExample(true);
         }
      }
      // The rebuilt leaf goes in at index 0, ahead of any children the node still holds, unlike
      // addOrderNode which appends it.
      addOrderObject(node, leaf, true, 0);
   }

   /**
    * Depth-first, pre-order: each child is tested before its own subtree, so the first match in
    * display order wins; children are cast to OrderTreeNode.
    */
   private OrderTreeNode findNode (DefaultMutableTreeNode node, Number orderId) {
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
         OrderTreeNode child = (OrderTreeNode) e.nextElement();
         Number id = child.getOrderId();
         if (id != null) {
            // Ids are compared by intValue, so an Integer 7 and a Long 7 match; children with a
            // null id are skipped but their subtrees are still searched.
            if (id.intValue() == orderId.intValue()) {
               return child;
            }
         }
         OrderTreeNode temp = findNode (child, orderId);
         if (temp != null) {
            return temp;
         }
      }
      return null;
   }

   /**
    * Searches the whole tree below the root; returns null when no node has the id.
    */
   public OrderTreeNode findNode (Number orderId) {
      return findNode (rootNode, orderId);
   }

   /** Return the currently selected node. */
   public DefaultMutableTreeNode getSelectedOrderNode() {
      DefaultMutableTreeNode currentNode = null;
      TreePath currentSelection = tree.getSelectionPath();

      if (currentSelection != null) {
         currentNode = (DefaultMutableTreeNode)
         (currentSelection.getLastPathComponent());
         // A selected "LEAF" is mapped to its parent order; the root is never mapped up even when
         // it has no children.
         if (currentNode.isLeaf() && ! currentNode.isRoot()) {
            currentNode = (DefaultMutableTreeNode) (currentNode.getParent());
         }
         return currentNode;
      }
      return null;
   }

   /** Remove the currently selected order node. */
   public DefaultMutableTreeNode removeCurrentOrderNode() {
      TreePath currentSelection = tree.getSelectionPath();
      DefaultMutableTreeNode currentNode = null;
      if (currentSelection != null) {
         currentNode = (DefaultMutableTreeNode)
         (currentSelection.getLastPathComponent());
         // Same leaf-to-order mapping as getSelectedOrderNode, so the whole order, including its
         // leaf, is removed.
         if (currentNode.isLeaf() && ! currentNode.isRoot()) {
            currentNode = (DefaultMutableTreeNode) (currentNode.getParent());
         }
         MutableTreeNode parent = (MutableTreeNode) (currentNode.getParent());
         if (parent != null) {
            treeModel.removeNodeFromParent(currentNode);
            // The old selection is gone, so the root is reselected for the next add or removal.
            setSelectionRow(0);
            return currentNode;
         }
      }
      // Either there was no selection, or the root was selected.
      toolkit.beep();
      return null;
   }

   /**
    * @return The number of rows displayed on the tree
    */
   public int getRowCount() {
      // Counts only visible rows, so it changes as nodes are expanded or collapsed.
      return tree.getRowCount();
   }

   /**
    * Print the row found at the (x,y) coordinates.
    */
   public void addToNode(int x, int y) {
      // getRowForLocation gives -1 when the point is not over a row.
      System.out.println(" !!!!! ----> " + tree.getRowForLocation(x,y));
   }

   public DefaultMutableTreeNode getRootNode() {
      return rootNode;
   }

   public TreeModel getModel() {
      return tree.getModel();
   }

   public void addMouseListenerToTree(MouseListener listener) {
      tree.addMouseListener(listener);
   }

   /**
    * Uses the selection as the parent, or the root when nothing is selected; a selected leaf is
    * replaced by its parent so the new order sits beside it, e.g. selecting an order's "LEAF" adds
    * the new order as a sibling of that order.
    */
   public void addOrderNode(OrderTreeNode child) {
      DefaultMutableTreeNode parentNode = null;
      TreePath parentPath = tree.getSelectionPath();
      if (parentPath == null) {
         parentNode = rootNode;
      } else {
         parentNode = (DefaultMutableTreeNode)
                      (parentPath.getLastPathComponent());
         // The selected node was a leaf (the order).
         if (parentNode.isLeaf()) {
            parentNode = (DefaultMutableTreeNode) (parentNode.getParent());
         }
      }
      // The new order is appended to the parent and scrolled into view before its leaf is built
      // from its fields.
      OrderTreeNode node = (OrderTreeNode) addOrderObject(parentNode, child, true);
      OrderTreeNode leaf = null;
      if (node instanceof LiveOrderTreeNode) {
         leaf = new LiveOrderTreeNode("LEAF", tree.getModel(), 3,
            node.getTrigerParam(), node.getTrigerDBParam(), node.getTrigerPrice(), node.getTrigerSymbol(),
            node.getTrigerInstrument(), node.getSign(), node.getQuantity(),
            node.getQuantityParam(), node.getPrice(), node.getPriceParam(), ((LiveOrderTreeNode)node).getStatus(),
            ((LiveOrderTreeNode)node).getStatusDB(), ((LiveOrderTreeNode)node).getCancelStatus(), node.getOrderId(),
            node.getOrderNum(), ((LiveOrderTreeNode)node).getDynamicConditions());
      } else if (node instanceof DynamicTreeNode) {
         leaf = new DynamicTreeNode("LEAF", tree.getModel(), 3,
            node.getTrigerParam(), node.getTrigerDBParam(), node.getTrigerPrice(), node.getTrigerSymbol(),
            node.getTrigerInstrument(), node.getSign(), node.getQuantity(),
            node.getQuantityParam(), node.getPrice(), node.getPriceParam(), ((DynamicTreeNode)node).getDynamicConditions(),
            ((DynamicTreeNode)node).getFindType(), ((DynamicTreeNode)node).getDynSign1(), ((DynamicTreeNode)node).getDynLimit1(),
            ((DynamicTreeNode)node).getDynTicks1(), ((DynamicTreeNode)node).getDynSign2(), ((DynamicTreeNode)node).getDynLimit2(),
            ((DynamicTreeNode)node).getDynTicks2(), ((DynamicTreeNode)node).getForceToMkt());
         if (node.isExample()) {
            leaf.setIsExample(true);
         }
      } else {
         leaf = new OrderTreeNode("LEAF", tree.getModel(), 3,
            node.getTrigerParam(), node.getTrigerDBParam(), node.getTrigerPrice(), node.getTrigerSymbol(),
            node.getTrigerInstrument(), node.getSign(), node.getQuantity(),
            node.getQuantityParam(), node.getPrice(), node.getPriceParam());
         if (node.isExample()) {
            leaf.setIsExample(true);
         }
      }
      // Unlike modifyNode, the leaf is appended after any existing children.
      addOrderObject(node, leaf, true);
   }
   /**
    * Unlike addOrderNode, a selected leaf is used as the parent as it is, and the child is wrapped
    * in a plain DefaultMutableTreeNode.
    */
   public DefaultMutableTreeNode addObject (Object child) {
      DefaultMutableTreeNode parentNode = null;
      TreePath parentPath = tree.getSelectionPath();
      if (parentPath == null) {
         parentNode = rootNode;
      } else {
         parentNode = (DefaultMutableTreeNode)
                      (parentPath.getLastPathComponent());
      }
      return addObject(parentNode, child, true);
   }

   /**
    * Adds without scrolling the new node into view.
    */
   public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
                                           Object child) {
      return addObject(parent, child, false);
   }

   public DefaultMutableTreeNode addOrderObject(DefaultMutableTreeNode parent,
                                           OrderTreeNode childNode,
                                           boolean shouldBeVisible) {
      // A null parent falls back to the root; the node is appended after the last existing child.
      if (parent == null) {
         parent = rootNode;
      }
      treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
      if (shouldBeVisible) {
         // Scrolling to the new path also expands its ancestors so the node is displayed.
         tree.scrollPathToVisible(
            new TreePath(childNode.getPath()));
      }
     return childNode;
   }

   /**
    * Same as the three-argument form but inserts at the given index, which must lie between 0 and
    * the parent's child count.
    */
   public DefaultMutableTreeNode addOrderObject (DefaultMutableTreeNode parent, OrderTreeNode childNode, boolean shouldBeVisible, int index) {
      if (parent == null) {
         parent = rootNode;
      }
      treeModel.insertNodeInto(childNode, parent, index);

      if (shouldBeVisible) {
         tree.scrollPathToVisible(new TreePath(childNode.getPath()));
      }
     return childNode;
   }

   public DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
                                           Object child,
                                           boolean shouldBeVisible) {
      // The argument becomes the user object of a new node, so the renderer sees it as a value
      // rather than a node.
      DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
      if (parent == null) {
         parent = rootNode;
      }
      treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
      // Make sure the user can see the lovely new node.
      if (shouldBeVisible) {
         tree.scrollPathToVisible(
            new TreePath(childNode.getPath()));
      }
     return childNode;
   }

   public void setSelectionRow(int row) {
      tree.setSelectionRow(row);
   }

	/**
	 * Reports changed nodes on the console; inserts, removals and structure changes are ignored.
	 */
	class MyTreeModelListener implements TreeModelListener {
		public void treeNodesChanged(TreeModelEvent e) {
			DefaultMutableTreeNode node;
			node = (DefaultMutableTreeNode)
				(e.getTreePath().getLastPathComponent());
			/*
			 * If the event lists children, then the changed node is the child of the node we have already gotten.
			 * Otherwise, the changed node and the specified node are the same.
			 */
			try {
				// When the event lists child indices the changed node is the first listed child;
				// getChildIndices can return null, and the resulting exception leaves node as the
				// path's last component.
				int index = e.getChildIndices()[0];
				node = (DefaultMutableTreeNode) (node.getChildAt(index));
			} catch (NullPointerException exc) {}

			System.out.println("The user has finished editing the node.");
			System.out.println("New value: " + node.getUserObject());
		}

     public void treeNodesInserted(TreeModelEvent e) {
      }
      public void treeNodesRemoved(TreeModelEvent e) {
      }
      public void treeStructureChanged(TreeModelEvent e) {
      }
	}

   /**
    * One class serves both menu items; the flag given to the constructor picks between clearing
    * everything and removing the selected order.
    */
   public class DeleteAction extends AbstractAction {
      protected KeyStroke keyStroke = null;
      protected boolean clear = false;

      public DeleteAction(String name, boolean _clear) {
         super(name);
         clear = _clear;
      }

      /**
       * Returns null unless a subclass assigns keyStroke.
       */
      public KeyStroke getKeyStroke() {
         return keyStroke;
      }

      /**
       * Changing NAME fires a property change, so the menu item built on this action updates its
       * text.
       */
      public void setName(String newName) {
         putValue(NAME, newName);
      }

      public void actionPerformed(ActionEvent e) {
         // Calls the enclosing tree's clear, not an action method, since this class declares none
         // of that name.
         if (clear) {
            clear();
         } else {
            removeCurrentOrderNode();
         }
      }
   }
}
