/*
 * Builds a Swing panel where the user picks which order entry bar items are shown and in what
 * order, using two lists: hidden items on the left and visible items on the right. Each list keeps
 * two parallel sequences: the localized labels in its DefaultListModel and the raw item names in
 * its internalItem vector. Every move or reorder here edits both at the same index so they stay
 * aligned. Arrow buttons move the selected entry between the lists or up and down the visible
 * list. The bottom buttons write the visible raw names back into the OrderEntryBarInfo, preview
 * them, or close through the parent configuration window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.application.bean.BookVerticalInfo;
import it.milevo.app.redux.application.bean.OrderEntryBarInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * Client class for AbstractConfigurationWindow for order entry columns' management
 * */
public class FCBookOeBarChooser extends GraphicUtil.JPanelWithInsets {

	/** prefix for translations of order entry columns */
	protected static String PREFIX = "BAR_";

	/** reference to parent window */
	protected AbstractConfigurationWindow configurationWindow;

	/** reference to book information (container of the current template) */
	protected OrderEntryBarInfo oeBarInfo;

	/** list containing the column that remain not visible */
	protected DNDColumnsList sourceList;

	/** list containing the visible columns */
	protected DNDColumnsList targetList;

	/** list model of targetList */
	protected DefaultListModel targetModel;

	/** list model of sourceList */
	protected DefaultListModel sourceModel;

	/** global background color */
	protected Color bg;

	/** secondary background color, usually used for widget containers */
	protected Color bg1;

	/** global configuration background color */
	protected Color bgConf;

	/** global label font color */
	protected Color fg;

	/** default font */
	protected Font df;

	/** String containing the main item of the order entry. The strings are items of resource file */
	protected String[] components;


	/**
	 * constructor
	 * @param configuration configuration window
	 * @param info order entry info, it contains the composition of the current template
	 * */
	public FCBookOeBarChooser(final AbstractConfigurationWindow configuration, final OrderEntryBarInfo info) {

		configurationWindow = configuration;
		oeBarInfo = info;

		// components is the full set of item names; the hidden list is built from it minus what
		// the visible list shows, so it must be read before both lists are filled.
		components = oeBarInfo.getAllOeBarComponent();

		// All three background fields receive the same configuration color, so bg, bg1 and bgConf
		// paint alike here.
		bgConf = configuration.getApplication().getConfBackgroundColor();
		bg = bgConf;
		bg1 = bgConf;
		fg = configuration.getApplication().getConfForegroundColor();
		df = configuration.getApplication().getDefaultFont();
		String title = "IwFcBook";

		// Let's create target list
		targetList = new DNDColumnsList(1, components.length);
		targetList.setFont(df);
		targetModel = new DefaultListModel();
		Vector targetItemsV = new Vector();
		// The visible list is filled in the stored template order. Each name is shown as the
		// resource string for PREFIX plus the name (an item named QTY looks up BAR_QTY, falling
		// back to QTY when that is null), and the raw name goes into internalItem at the same
		// index.
		String[] barComposition = oeBarInfo.getOeBarComposition();
		if (oeBarInfo != null) {
			for (int i = 0; i < barComposition.length; i++) {
				// localize column title
				String itemName = barComposition[i];
				// Null entries in the composition are skipped in both the model and internalItem,
				// so the two stay the same length.
				if (itemName != null) {
					String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					targetList.internalItem.addElement(itemName);
				}
			}
		} else {
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}
		JPanel targetPanel = getListPanel(targetList, configuration.getApplication().getResourceString("VISIBLE_FUNCTION_LABEL"), targetModel);
		// The up and down buttons sit on the east side of the visible list's panel and act on that
		// list alone.
		targetPanel.add(BorderLayout.EAST, createEastButtonPanel());
		targetPanel.setBackground(bg1);

		// Let's create source list
		sourceList = new DNDColumnsList(0, components.length - 1);
		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
		Vector sourceItemsV = new Vector();
		if (components != null) {
			for (int i = 0; i < components.length; i++) {
				String itemName = components[i];
				String str = null;
				// The lookup is wrapped so a missing resource key leaves str null, which then
				// falls back to the raw name below.
				try {
					str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
				} catch (MissingResourceException mre) {
					// do nothing
				}
				// localize column title, falling back to the item name when no translation is found
				if (str == null && itemName != null) {
					str = itemName;
				}
				// An item is hidden only when its displayed label is not already in the visible
				// model. The test compares labels rather than raw names, so the visible list must
				// be filled first, and two names sharing one label are both kept out once either
				// is visible.
				if (str != null && !targetModel.contains(str)) {
					sourceModel.addElement(str);
					sourceList.internalItem.addElement(itemName);
				}
			}
		} else {
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
		}
		JPanel sourcePanel = getListPanel(sourceList, configuration.getApplication().getResourceString("HIDDEN_FUNCTION_LABEL"), sourceModel);
		sourcePanel.setBackground(bg1);

		JPanel centralButtonPanel = createCentralButtonPanel();
		// The move buttons are added east of the hidden list's panel, which places them between
		// the two lists in the row.
		sourcePanel.add(BorderLayout.EAST, centralButtonPanel);

		// Let's create the panel that will host the two above defined list
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 4, 0));
		listPanel.setBackground(bg1);
		// X-axis BoxLayout places the hidden list first and the visible list second, left to
		// right.
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);

		// let's create the border around the list
		JPanel centralPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		centralPanel.setBackground(bg1);
		centralPanel.setLayout(new BorderLayout());
		centralPanel.add(BorderLayout.CENTER, listPanel);
		// Two nested one-pixel line borders give a two-color frame around the lists.
		centralPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(configuration.getApplication().getConfLine1Color(), 1), new LineBorder(configuration.getApplication().getConfLine2Color(), 1)));

		// size the two list panels
		Dimension dim = new Dimension(listPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width, listPanel.getPreferredSize().height);
		// The row width minus the move-button column is halved less 2, then the hidden side gets 5
		// pixels more and the visible side 5 less. For example, a 400 pixel row with a 40 pixel
		// button column gives 360 and halves of 178, so 183 and 173. Both use the hidden panel's
		// preferred height.
		Dimension dim2 = new Dimension(dim.width / 2 - 2, sourcePanel.getPreferredSize().height);
		sourcePanel.setPreferredSize(new Dimension(dim2.width + 5, dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width - 5, dim2.height));

		// The bottom inset is 0; the button panel added at SOUTH brings its own 5 pixel top and
		// bottom padding.
		setInsets(new Insets(5, 5, 0, 5));
		setBackground(bg);
		setLayout(new BorderLayout(0, 0));
		add(BorderLayout.CENTER, centralPanel);
		add(BorderLayout.SOUTH, createButtonPanel());
	}

	/**
	 * Gets the center button panel
	 * @return JPanel
	 * */
	protected JPanel createCentralButtonPanel() {

		// Left
		JButton btnMoveLeft = new JButton(configurationWindow.getApplication().getImage("moveleft"));
		// Margin and border are zeroed so the button is drawn at its icon size.
		btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveLeft.setBackground(bg1);
		// The left arrow returns the selected visible item to the hidden list.
		btnMoveLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveRightToLeft();
			}
		});

		// Right
		JButton btnMoveRight = new JButton(configurationWindow.getApplication().getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveRight.setBackground(bg1);
		// The right arrow makes the selected hidden item visible.
		btnMoveRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLeftToRight();
			}
		});

		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);

		gbc.insets = new Insets(0, 4, 0, 4);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Empty labels in rows 0 and 3 carry weighty 1.0 and absorb all spare height. The two
		// arrow buttons (weighty 0) therefore stay vertically centered between them.
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel1, btnMoveLeft, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveRight, gbc, 0, 2, 1, 1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);

		return buttonPanel1;
	}


	/**
	 * Return the panel containing the buttons that manage the position of the list elements
	 * @return JPanel
	 * */
	protected JPanel createEastButtonPanel() {

		// Up
		JButton btnUpTarget = new JButton(configurationWindow.getApplication().getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0, 0, 0, 0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnUpTarget.setBackground(bg1);
		// Up and down reorder the visible list, whose order is what configureOeBar and apply write
		// into the info.
		btnUpTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				targetItemUp();
			}
		});

		// Down
		JButton btnDownTarget = new JButton(configurationWindow.getApplication().getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0, 0, 0, 0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnDownTarget.setBackground(bg1);
		btnDownTarget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				targetItemDown();
			}
		});

		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);

		gbc.insets = new Insets(0, 2, 0, 2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// As in the central panel, the weighted empty labels above and below keep the up and down
		// buttons vertically centered.
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel1, btnUpTarget, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1, btnDownTarget, gbc, 0, 2, 1, 1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 3, 1, 1);
		return buttonPanel1;
	}


	/**
	 * Gets the bottom button panel
	 * @return JPanel
	 * */
	protected JPanel createButtonPanel() {

		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnPreview = null;
		JButton btnOk = null;

		// A non-vertical BookFcInfo gets a Preview button that calls apply and a Save button that
		// calls confirm on the parent. Any other info gets Apply, which stores the composition and
		// confirms, and OK, which does the same and then closes.
		if (oeBarInfo instanceof BookFcInfo && !(oeBarInfo instanceof BookVerticalInfo)) {
			btnPreview = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("ANTEPRIMA_LABEL"), bg);
			// Width grows with the font size: 73 plus the size, e.g. 85 pixels for size 12, at a
			// fixed height of 18.
			btnPreview.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
			btnPreview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			});

			btnOk = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("SAVE_LABEL"), bg);
			btnOk.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unlike the OK button of the other branch, this listener does not call
					// configureOeBar before confirm.
					configurationWindow.confirm();
				}
			});
		} else {
			btnPreview = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
			btnPreview.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
			btnPreview.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// configureOeBar runs before confirm, so oeBarInfo already holds the new
					// composition when the parent confirms.
					configureOeBar();
					configurationWindow.confirm();
				}
			});

			btnOk = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("OK_BTN_LABEL"), bg);
			btnOk.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					configureOeBar();
					configurationWindow.confirm();
					// close comes last, after the composition has been stored and confirmed.
					configurationWindow.close();
				}
			});
		}

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel closes without calling configureOeBar, so oeBarInfo keeps the composition
				// it had; moves and reorders only touch the lists.
				close();
			}
		});


		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);

		// Each button gets a 15 pixel right inset as spacing; the inset is reset to 0 for Cancel,
		// since only the filler follows it.
		gbc.insets = new Insets(0, 0, 0, 15);
		gbc.fill = GridBagConstraints.NONE;
		// GAP
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// Filler labels in columns 0 and 4 carry weightx 1.0 and split the spare width, centering
		// OK, Preview or Apply, and Cancel in that order.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		// BTN OK
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		// BTN APPLY
		GraphicUtil.gblAdd(buttonPanel, btnPreview, gbc, 2, 0, 1, 1);
		// BTN CANCEL
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		return buttonPanel;
	}


	/**
	 * Move selected item from left column to right source
	 * */
	protected void moveLeftToRight() {
		// getSelectedIndex returns -1 when nothing is selected, so the guard makes the call do
		// nothing then.
		int i = sourceList.getSelectedIndex();
		if (i >= 0) {
			Object selected = sourceList.getSelectedValue();
			// The raw name is read from internalItem at the selected label's index, so both travel
			// together.
			Object intSelected = sourceList.internalItem.get(i);
			// The source list changes only when the target's addElement returns true. The target
			// then scrolls to its last row and removeElement is called on the source.
			if (targetList.addElement(selected, intSelected)) {
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() - 1, targetList.internalItem.size() - 1));
				sourceList.removeElement();
			}
		}
	}


	/**
	 * Move selected item from right column to left source
	 * */
	protected void moveRightToLeft() {
		// This mirrors moveLeftToRight: the selected visible entry and its raw name are offered to
		// the hidden list. They are removed from the visible one only when that add returns true.
		int i = targetList.getSelectedIndex();
		if (i >= 0) {
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);
			if (sourceList.addElement(selected, intSelected)) {
				sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() - 1, sourceList.internalItem.size() - 1));
				targetList.removeElement();
			}
		}
	}


	/**
	 * Closes current window
	 * */
	protected void close() {
		configurationWindow.close();
	}


	/**
	 * Generate the component panel (for both source and target) with label and a scrollable list
	 * @param list DNDColumnList
	 * @param labelName String, the label name
	 * @param listModel DefaultListModel
	 * @return JPanel
	 * */
	private JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg1);

		// The list goes into a scroll pane whose scrollbars use the gradient UI in the
		// configuration background color.
		JScrollPane scrollPane = new JScrollPane(list);

		// Set scrollbars UI
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bgConf));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bgConf));

		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// The model is installed here, after the caller has filled it, so the list shows the
		// prepared entries at once.
		list.setModel(listModel);
		JLabel nameListName = new JLabel(labelName);
		nameListName.setForeground(fg);
		nameListName.setBackground(bg1);
		// The header uses the default font face and size in bold.
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(BorderLayout.NORTH, nameListName);
		listPanel.add(BorderLayout.CENTER, scrollPane);
		return listPanel;
	}


	/**
	 * Moves selected column item UP one position
	 * */
	protected void sourceItemUp() {
		// Index 0 cannot move up, and -1 (no selection) fails the same test.
		int i = sourceList.getSelectedIndex();
		if (i > 0) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);

			// The label and the raw name are both removed at i and reinserted at i - 1. For
			// example, index 3 ends at 2 and the former index 2 entry shifts to 3. Editing both
			// keeps the model and internalItem aligned.
			sourceModel.remove(i);
			sourceList.internalItem.remove(i);

			sourceModel.insertElementAt(obj1, i - 1);
			sourceList.internalItem.insertElementAt(item1, i - 1);

			// The selection follows the moved entry and the list scrolls to it, so repeated clicks
			// keep moving the same item.
			sourceList.setSelectedIndex(i - 1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i - 1, i - 1));
		}
	}


	/**
	 * Moves selected column item DOWN one position
	 * */
	protected void sourceItemDown() {
		int i = sourceList.getSelectedIndex();
		// The last index has no row below it and is refused; -1 fails the first test.
		if (i >= 0 && i < (sourceModel.size() - 1)) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);

			sourceModel.remove(i);
			sourceList.internalItem.remove(i);

			sourceModel.insertElementAt(obj1, i + 1);
			sourceList.internalItem.insertElementAt(item1, i + 1);

			sourceList.setSelectedIndex((i + 1));
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i + 1, i + 1));
		}
	}


	/**
	 * Moves selected column item towards UP one position
	 * */
	protected void targetItemUp() {
		// This is the same swap as sourceItemUp, applied to the visible list, whose order becomes
		// the stored composition.
		int i = targetList.getSelectedIndex();
		if (i > 0) {
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt(obj1, i - 1);
			targetList.internalItem.insertElementAt(item1, i - 1);

			targetList.setSelectedIndex(i - 1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i - 1, i - 1));
		}
	}


	/**
	 * Moves selected column item DOWN one position
	 * */
	protected void targetItemDown() {
		// This is the same as sourceItemDown on the visible list. With 5 entries, index 4 is
		// refused and index 1 moves to 2.
		int i = targetList.getSelectedIndex();
		if (i >= 0 && i < (targetModel.size() - 1)) {
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt(obj1, i + 1);
			targetList.internalItem.insertElementAt(item1, i + 1);

			targetList.setSelectedIndex((i + 1));
			targetList.scrollRectToVisible(targetList.getCellBounds(i + 1, i + 1));
		}
	}


	/**
	 * Updates the corresponding OrderEntryBarInfo object's information
	 * */
	protected void configureOeBar() {

		// The raw names in internalItem, not the localized labels, are copied in display order;
		// each element must be a String for the cast.
		String[] temp = new String[targetList.internalItem.size()];
		for (int i = 0; i < targetList.internalItem.size(); i++) {
			temp[i] = (String)targetList.internalItem.get(i);
		}
		oeBarInfo.setOeBarComposition(temp);

		// For a non-vertical BookFcInfo, each window found under the FCOrderEntryWindow class name
		// reloads its bar by this info's template name, and then writeBookFcTemplate is called
		// with null.
		if (oeBarInfo instanceof BookFcInfo && !(oeBarInfo instanceof BookVerticalInfo)) {

			// The lookup uses the fully qualified class name as a string, so renaming or moving
			// FCOrderEntryWindow requires changing this literal too.
			Vector windows = configurationWindow.getApplication().getWindowsManager().getWindowByClass("it.milevo.app.redux.application.FCOrderEntryWindow");
			for (int i = 0; i < windows.size(); i++) {
				FCOrderEntryWindow w = (FCOrderEntryWindow) windows.get(i);
				w.reloadOEBar(((BookFcInfo)oeBarInfo).getTemplateName());
			}

			configurationWindow.getApplication().writeBookFcTemplate(null);
		} else if (oeBarInfo instanceof BookVerticalInfo) {
			// A BookVerticalInfo is passed to the application through setBookVerticalInfo instead.
			configurationWindow.getApplication().setBookVerticalInfo((BookVerticalInfo)oeBarInfo);
		}
	}


	/**
	 * Apply current setting to the preview
	 * */
	protected void apply() {
		// For a BookFcInfo, the composition goes into the preview's own info, or into a clone of
		// oeBarInfo when the preview has none. oeBarInfo itself is therefore left unchanged until
		// configureOeBar runs.
		if (oeBarInfo instanceof BookFcInfo) {
			FCOrderEntryWindow p = (FCOrderEntryWindow)configurationWindow.getPreview();
			BookFcInfo preInfo = p.getBookInfoPreview();
			// The preview window is shown before its info is rebuilt and reloaded.
			p.show();
			if (preInfo == null) {
				preInfo = (BookFcInfo) ((BookFcInfo)oeBarInfo).clone();
			}

			// This builds the same String array as configureOeBar, from the visible list's raw
			// names.
			String[] temp = new String[targetList.internalItem.size()];
			for (int i = 0; i < targetList.internalItem.size(); i++) {
				temp[i] = (String)targetList.internalItem.get(i);
			}
			preInfo.setOeBarComposition(temp);
			p.reloadBookInfoPreview(preInfo);
		} else {
			// Other info types get no preview window; confirm is called on the parent instead.
			configurationWindow.confirm();
		}
	}


	/**
	 * Reloads the panel with current data
	 * */
	public void reload() {
		// reload target list
		String[] barComposition = oeBarInfo.getOeBarComposition();
		// Both lists are cleared and rebuilt from oeBarInfo and components as in the constructor.
		// The visible list is refilled first because the hidden list's filter checks labels
		// against targetModel.
		targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();
		if (oeBarInfo != null) {
			for (int i = 0; i < barComposition.length; i++) {
				// localize column title
				String itemName = barComposition[i];
				if (itemName != null) {
					String label = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
					targetModel.addElement(label != null ? label : itemName);
					targetList.internalItem.addElement(itemName);
				}
			}
		} else {
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}

		// reload source list
		sourceModel.removeAllElements();
		sourceList.internalItem.removeAllElements();
		// components was read once in the constructor, so reload picks up a changed composition
		// but not a changed set of available items.
		if (components != null) {
			for (int i = 0; i < components.length; i++) {
				String itemName = components[i];
				String str = null;
				try {
					str = configurationWindow.getApplication().getResourceString(PREFIX + itemName);
				} catch (MissingResourceException mre) {
					// do nothing
				}
				// localize column title, falling back to the item name when no translation is found
				if (str == null && itemName != null) {
					str = itemName;
				}
				if (str != null && !targetModel.contains(str)) {
					sourceModel.addElement(str);
					sourceList.internalItem.addElement(itemName);
				}
			}
		} else {
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
		}
	}
}
