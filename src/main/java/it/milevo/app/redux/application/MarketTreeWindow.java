/*
 * Shows an always-on-top popup with a tree of underlyings grouped by market, and hands the chosen
 * underlying to the owning drop target. The constructor builds the tree from the table and styles
 * it. It also registers listeners on the main frame and on the owner's internal frame that hide
 * the popup. Selecting an underlying leaf passes its instrument id to the owner's addItem and
 * hides the popup, while the inner renderer turns node keys into resource labels and market flag
 * icons. close() unhooks both listeners, which otherwise stay registered on frames that outlive
 * the popup.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.OptionUnderling;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class MarketTreeWindow extends Window implements TreeSelectionListener{

	private InternalFrameAdapter internalFrameAdapter;

	private String underlingLabel;
	private InternalWindowDropTarget owner;
	private Application application;
	/**
	 * When true, losing activation hides the popup; when false, a close button in the column
	 * header is the way to dismiss it.
	 */
	private boolean setInvisibleOnDeactivate = true;
	private JFrame mainFrame;
	private WindowListener windowListener;
	private InternalFrameListener internalFrameListener;
	private JTree tree;
	private Hashtable<String, Vector<OptionUnderling> > underlingTable;
	private Color bgColor;

	public MarketTreeWindow(JFrame frame, Application appl, InternalWindowDropTarget owner, Hashtable<String, Vector<OptionUnderling>> underling) {
		// The window's AWT owner is a fresh JFrame, not the frame argument; the frame argument is
		// only used to listen to its events.
		super(new JFrame());
		this.mainFrame = frame;
		this.application = appl;
		this.underlingTable = underling;
		this.underlingLabel = application.getResourceString("CC_underlyingName");

		this.owner = owner;
		this.bgColor = application.getConfBackgroundColor();
		String jv = System.getProperties().getProperty("java.version");
		// A version string starting with 1.5 switches off hide-on-deactivate, and that same flag
		// decides below whether the close button is built.
		if (jv != null && jv.startsWith("1.5")) {
			setInvisibleOnDeactivate = false;
		}
		setAlwaysOnTop(true);
		if (mainFrame != null) {
			// Iconifying the main frame or its loss of focus always hides the popup, while
			// deactivation hides it only when the flag allows.
			this.windowListener = new WindowAdapter() {
				@Override
				public void windowIconified(WindowEvent e) { setVisible(false); }
				@Override
				public void windowDeactivated(WindowEvent e) {
					if (setInvisibleOnDeactivate) {
						setVisible(false);
					}
				}
				@Override
				public void windowLostFocus(WindowEvent e) {
					setVisible(false);
				}
			};
			mainFrame.addWindowListener(windowListener);
		}
		// Same rule for the owning internal frame: iconifying or closing it always hides the
		// popup, deactivating it does so only when the flag allows.
		this.internalFrameListener = new InternalFrameAdapter() {
			@Override
			public void internalFrameIconified(InternalFrameEvent e) {
				setVisible(false);
			}

			@Override
			public void internalFrameDeactivated(InternalFrameEvent e) {
				if (setInvisibleOnDeactivate) {
					setVisible(false);
				}
			}

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				setVisible(false);
			}
		};
		this.owner.addInternalFrameListener(internalFrameListener);
		
		//Underling Tree
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(underlingLabel.toUpperCase());
		// The root is filled before the JTree is built on it, so the initial model already holds
		// every market; nodes added to the root later would not notify the model.
		createNodes(top);
		tree = new JTree(top);
		// Single selection means getLastSelectedPathComponent in valueChanged is the one node the
		// user picked.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		//Create a scroll pane and add the tree to it.
		JScrollPane treeView = new JScrollPane(tree);
		treeView.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(treeView.getHorizontalScrollBar()));
		treeView.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(treeView.getVerticalScrollBar()));
		
		// Only when deactivation cannot hide the popup does it get a header row with a close
		// button on the right that hides it.
		if (!setInvisibleOnDeactivate) {
			JPanel columnHeader = GraphicUtil.createPanelWithInsets();
			columnHeader.setLayout(new BorderLayout(0,0));
			columnHeader.setBackground(bgColor);
			columnHeader.add("Center", new JLabel(""));
			JButton btnClose = new JButton();
			btnClose.setIcon(application.getImage("closeSmall"));
			btnClose.setMargin(new Insets(0,0,0,0));
			btnClose.setBackground(bgColor);
			btnClose.setFocusable(false);
			btnClose.setBorder(BorderFactory.createEmptyBorder());
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			columnHeader.add("East", btnClose);
			treeView.setColumnHeaderView(columnHeader);
		}
		treeView.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.DARK_GRAY, Color.LIGHT_GRAY), BorderFactory.createRaisedBevelBorder()));
		
		tree.setBackground(bgColor);
		// One image serves as leaf, open and closed icon, although the renderer replaces non-leaf
		// icons with market flags.
		ImageIcon leafIcon = application.getImage("dummy");
		TreeMarketCellRenderer renderer = new TreeMarketCellRenderer();
		renderer.setFont(application.getDefaultFont());
		renderer.setLeafIcon(leafIcon);
		renderer.setOpenIcon(leafIcon);
		renderer.setClosedIcon(leafIcon);
		tree.setCellRenderer(renderer);
		tree.addTreeSelectionListener(this);

		setLayout(new BorderLayout(0, 0));
		add("Center", treeView);
		setPreferredSize(new Dimension(200, 300));
		
	}

	/**
	 * Builds a two-level tree: one child of the root per market key in ascending string order,
	 * each holding that market's underlyings sorted by toString text. Hashtable forbids null
	 * values, so each vector fetched here is non-null, and an empty vector leaves the market as a
	 * childless leaf. Two underlyings with equal toString text compare as equal, so the TreeSet
	 * keeps only the first added. Example: keys B and A produce market nodes A then B.
	 */
	private void createNodes(DefaultMutableTreeNode top) {
		Set<String> set = underlingTable.keySet();
		TreeSet<String> keys = new TreeSet<String>();
		keys.addAll(set);
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String market = iterator.next();
			DefaultMutableTreeNode category = new DefaultMutableTreeNode(market);
			top.add(category);
			Vector<OptionUnderling> nodes = underlingTable.get(market);
			TreeSet<OptionUnderling> descs = new TreeSet<OptionUnderling>(new ObjectComparatorByString());
			descs.addAll(nodes);
			Iterator<OptionUnderling> iterator2 = descs.iterator();
			while (iterator2.hasNext()) {
				OptionUnderling und = iterator2.next();
				DefaultMutableTreeNode descNode = new DefaultMutableTreeNode(und);
				category.add(descNode);
			}
		}
	}
	
	/**
	 * Reacts only to leaves holding an OptionUnderling: their instrument id goes to the owner's
	 * addItem and the popup hides. With a null owner, as after close(), the selection has no
	 * effect and the popup stays open.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
		tree.getLastSelectedPathComponent();
		if (node == null)   return;

		Object nodeInfo = node.getUserObject();
		// a market without underlyings is also a leaf, but holds only its name
		if (node.isLeaf() && nodeInfo instanceof OptionUnderling) {
			OptionUnderling info = (OptionUnderling)nodeInfo;
			if (owner!= null) {
				owner.addItem(info.getInstrumentId());
				setVisible(false);
			}
		}
	}

	/**
	 * Labels each node with the resource "MKT_" plus its key, where the key is an underlying's
	 * description or any other node's toString text; a missing resource or null description falls
	 * back to toString. Non-leaf nodes, the root included, take the image "MKT_FLAG_" plus the
	 * key. Example: a market keyed FOO shows label MKT_FOO and icon MKT_FLAG_FOO.
	 */
	public class TreeMarketCellRenderer extends DefaultTreeCellRenderer {
		public TreeMarketCellRenderer() {
			// A transparent renderer lets the tree's background show through, and the
			// non-selection background is set to that same colour.
			setOpaque(false);
 			java.awt.Color bg = bgColor;
 			setBackgroundNonSelectionColor(bg);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object node, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Object value = ((DefaultMutableTreeNode)node).getUserObject();
			String key = value instanceof OptionUnderling ? ((OptionUnderling)value).getDescription() : value.toString();
			String stringValue = (key != null ? application.getResourceString("MKT_"+key) : value.toString());
			if (stringValue == null) stringValue = value.toString();
			// hasFocus and selected are the inherited fields the DefaultTreeCellRenderer paint
			// code reads for the focus border and selection background, so both are set before
			// returning.
			this.hasFocus = hasFocus;
			setText(stringValue);
			if (sel) setForeground(getTextSelectionColor());
			else setForeground(getTextNonSelectionColor());

			// On a disabled tree only the disabled icon is set; a collapsed market keeps the
			// disabled icon left by the previous cell, since one renderer component serves every
			// cell.
			if (!tree.isEnabled()) {
				setEnabled(false);
				if (leaf) setDisabledIcon(getLeafIcon());
				else if (expanded) {
					String iconName = "MKT_FLAG_"+key;
					Icon icon = application.getImage(iconName);
					setDisabledIcon(icon);
				}
			} else {
				setEnabled(true);
				if (leaf) setIcon(getLeafIcon());
				else {
					// market nodes show the market flag
					String iconName = "MKT_FLAG_"+key;
					Icon icon = application.getImage(iconName);
					setIcon(icon);
				}
			}
			setComponentOrientation(tree.getComponentOrientation());
			selected = sel;
			return this;
		}
		/**
		 * Here tree is the enclosing window's field, which is assigned before this renderer is
		 * created.
		 */
		public Font getFont() {
			Font font = super.getFont();
			// The renderer may have no font of its own yet,
			if (font == null && tree != null) {
				// so fall back to the tree's font.
				font = tree.getFont();
			}
			return font;
		}
	}
	
	/**
	 * Orders any objects by their toString text, so distinct objects with equal text compare as 0;
	 * equals is plain identity.
	 */
	public class ObjectComparatorByString implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			return o1.toString().compareTo(o2.toString());
		}

		@Override
		public boolean equals(Object obj) {
			return this == obj;
		}
		
	}

	/**
	 * Unhooks both hide listeners, drops the owner so later selections do nothing, then disposes
	 * the window; the null checks cover a popup built without a main frame.
	 */
	public void close() {
		if (owner != null && internalFrameListener != null) {
			owner.removeInternalFrameListener(internalFrameListener);
		}
		if (mainFrame != null && windowListener != null) {
			mainFrame.removeWindowListener(windowListener);
		}
		owner = null;
		dispose();
	}

	
}
