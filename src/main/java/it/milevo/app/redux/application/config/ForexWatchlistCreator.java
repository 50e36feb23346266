/*
 * Builds the panel for choosing and ordering the instruments in the forex watchlist. The left list
 * holds the available instruments and the right list holds the chosen ones, with move, reorder and
 * OK/Apply/Cancel buttons. In each DNDColumnsList the DefaultListModel holds the display label and
 * internalItem holds the matching instrument id at the same index; the methods here keep the two
 * aligned by passing or editing label and id together. OK and Apply collect the right-hand ids in
 * list order and hand them to the application unless there are more than the user's maximum
 * allowed.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.ForexWatchlistComposition;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.TableDataI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ScrollBarUI;

/**
 * The config window, composition, table data, colours and font are shared by every builder and
 * move method below, and all are set once in the constructor.
 */
public class ForexWatchlistCreator extends GraphicUtil.JPanelWithInsets {
	protected AbstractConfigurationWindow		 configurationWindow;
	protected ForexWatchlistComposition fwlc;
	protected TableDataI							 data;
	// source and target lists
	protected DNDColumnsList 					 sourceList;
	protected DNDColumnsList 					 targetList;
	// models' lists
	protected DefaultListModel					 targetModel;
	protected DefaultListModel				 	 sourceModel;
	// theme colors
	protected Color								 bg;
	protected Color								 fg;
	// default font
	protected Font								 df;

	/**
	 * The fields must be assigned before createLists runs, because it reads fwlc, data, bg and df.
	 */
	public ForexWatchlistCreator(AbstractConfigurationWindow configuration) {
		configurationWindow	= configuration;
		fwlc = configuration.getApplication().getForexWatchlistComposition();
		data	        	= configuration.getApplication().getForexAnagManager().searchAllForex();
		bg					= configuration.getApplication().getConfBackgroundColor();
		df                  = configuration.getApplication().getDefaultFont();
		// The list panel is built before the layout is set, and then added to the centre, with the
		// button row added to the south.
		JPanel listPanel = createLists();
		setInsets(new Insets(0, 3, 0, 3));
		setBackground(bg);
		setLayout(new BorderLayout(0, 0));
		add("Center", listPanel);
		add("South",  createButtonPanel());
	}

	/**
	 * Fills the right list from the saved composition and the left list from all other
	 * instruments, then places the two side by side. It returns the combined panel.
	 */
	protected JPanel createLists() {
		// get composition
		String [] visibleInstruments = fwlc.getComposition();

		// target
		targetList = new DNDColumnsList(1, data.getRowCount());

		targetList.setFont(df);
		targetModel		= new DefaultListModel ();
		// The loop reads these rows by position, so this lookup must return at least one row for
		// each id in the composition.
		TableDataI visibleData = configurationWindow.getApplication().getForexAnagManager().getForexAnagFromInstrumentIds(visibleInstruments);


		// A row with a null field 1 is skipped. Otherwise the label is the resource string keyed
		// by field 1, falling back to field 8, and the row is skipped when both are null. The
		// label goes to the model and field 0 goes to internalItem at the same index.
		for (int i = 0; i< visibleInstruments.length; i++) {
			String name                 = (String)visibleData.getRowData(i).getFieldValue(8);
			String symbol               = (String)visibleData.getRowData(i).getFieldValue(1);
			if(symbol != null) {
			String nameTradotto 		= configurationWindow.getApplication().getResourceString(symbol);
			String forexName            = (nameTradotto != null) ? nameTradotto : name;
			String instrumentId         = (String)visibleData.getRowData(i).getFieldValue(0);
			if (forexName != null) {
				targetModel.addElement (forexName);
				targetList.internalItem.addElement (instrumentId);
			}
			}
		}
		// The up/down buttons sit to the east of the target list only, since only that list's
		// order is saved.
		JPanel targetPanel = getListPanel(targetList, configurationWindow.getApplication().getResourceString("TIT_VIS_LABEL"), targetModel);
		targetPanel.setBackground(bg);
		targetPanel.add("East", createButtonEastPanel());

		sourceList = new DNDColumnsList(0, data.getRowCount());

		sourceList.setFont(df);
		sourceModel 	= new DefaultListModel ();
		// An instrument is left out when a row with the same label is already on the right. The
		// match is by label, not by id, so two instruments that share a label are treated as one.
		for (int i = 0; i< data.getRowCount(); i++) {
			String name                 = (String)data.getRowData(i).getFieldValue(8);
			String symbol               = (String)data.getRowData(i).getFieldValue(1);
            String nameTradotto     = configurationWindow.getApplication().getResourceString(symbol);
            String forexName        = (nameTradotto != null) ? nameTradotto : name;
			String instrumentId         = (String)data.getRowData(i).getFieldValue(0);
			if (forexName != null && ! targetModel.contains(forexName)) {
				sourceModel.addElement (forexName);
				sourceList.internalItem.addElement (instrumentId);
			}
		}
		JPanel sourcePanel = getListPanel(sourceList, configurationWindow.getApplication().getResourceString("TIT_DISP_LABEL"), sourceModel);
		sourcePanel.setBackground(bg);

		// The transfer buttons go to the east of the source panel, between the two lists.
		JPanel centralButtonPanel = createCentralButtonPanel();
		sourcePanel.add("East", centralButtonPanel);

		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 5, 0));
		listPanel.setBackground(bg);
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);
		// The two lists share the width left after the transfer buttons. For example, a preferred
		// width of 400 with a 40-wide button column gives dim.width 360 and a half-width of 178.
		// The source panel then gets 183 and the target panel 173, and both keep the source
		// panel's height.
		Dimension dim = new Dimension(listPanel.getPreferredSize().width - centralButtonPanel.getPreferredSize().width, listPanel.getPreferredSize().height);
		Dimension dim2 = new Dimension(dim.width/2 - 2, sourcePanel.getPreferredSize().height);
		//allineo i 2 pannelli
		sourcePanel.setPreferredSize(new Dimension (dim2.width+5, dim2.height));
		targetPanel.setPreferredSize(new Dimension (dim2.width-5, dim2.height));

		return listPanel;
	}

	/**
	 * Lays out a centred row of OK, Apply and Cancel above a line image. The user's item limit is
	 * read once here and captured by both listeners, so it is checked against the target size at
	 * click time.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
		int maxItems = configurationWindow.getApplication().getUserManager().getMaxNumberOfItemsForForexWL();
		buttonPanel.setBackground(bg);
		JButton btnOk = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("OK_BTN_LABEL"), bg);
		// The button width grows with the application font size (73 plus the size), and the height
		// is fixed at 18.
		btnOk.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The ids are copied in target-list order, which becomes the watchlist order.
				String [] strumenti = new String[targetList.internalItem.size()];
				for (int i=0; i<targetList.internalItem.size(); i++) {
					strumenti[i] = (String)targetList.internalItem.get(i);
				}
				// If there are more ids than the limit, only a warning is shown and nothing is
				// changed.
				if ( strumenti.length > maxItems )
				{
					configurationWindow.getApplication().showMessageDialog(configurationWindow.getApplication().getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(maxItems)), configurationWindow.getApplication().getResourceString("WARNING_LABEL"));
				}
				else
    				configurationWindow.getApplication().changeForexWatchlistItems(strumenti);
				close();
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("APPLY_BTN_LABEL"), bg);
		btnApply.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Apply does the same check and change as OK but leaves the window open.
				String [] strumenti = new String[targetList.internalItem.size()];
				for (int i=0; i<targetList.internalItem.size(); i++) {
					strumenti[i] = (String)targetList.internalItem.get(i);
				}
				if ( strumenti.length > maxItems )
				{
					configurationWindow.getApplication().showMessageDialog(configurationWindow.getApplication().getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(maxItems)), configurationWindow.getApplication().getResourceString("WARNING_LABEL"));
				}
				else
    				configurationWindow.getApplication().changeForexWatchlistItems(strumenti);
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, configurationWindow.getApplication().getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73 + configurationWindow.getApplication().getFontSize().intValue(), 18));
		btnCancel.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		GridBagLayout gbl		= new GridBagLayout();
		GridBagConstraints gbc	= new GridBagConstraints();

		buttonPanel.setLayout(gbl);

		gbc.insets 		= new Insets(0, 0, 0, 15);
		gbc.fill 		= GridBagConstraints.NONE;

		// Empty labels with weightx 1 at both ends take up all spare width, so the three buttons
		// stay centred. The right inset of 15 spaces OK and Apply apart, and Cancel gets none.
		gbc.weightx		= 1.0;
		gbc.anchor		= GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor		= GridBagConstraints.CENTER;
		gbc.weightx		= 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
		gbc.insets 		= new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);

		gbc.weightx		= 1.0;
		gbc.anchor		= GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

		// aggiungo il bordo orizzontale

		ImageIcon image = configurationWindow.getApplication().getImage("horizontalLine");
		// A 2-pixel matte border on the top edge only, tiled with the line image.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

		return buttonPanel;
	}

	protected void close() {
		configurationWindow.close();
	}

	/**
	 * Stacks the four transfer buttons in a two-column grid. Move-all-right spans both columns,
	 * then single left/right sit side by side, then move-all-left spans both columns. Fillers with
	 * weighty 1 above and below centre the stack vertically.
	 */
	protected JPanel createCentralButtonPanel() {
		JButton btnMoveLeft = new JButton(configurationWindow.getApplication().getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveLeft.setBackground(bg);
		btnMoveLeft.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The left-arrow button moves the selected target entry back to the source list.
				moveRightToLeft();
			}
		});

		JButton btnMoveRight = new JButton(configurationWindow.getApplication().getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveRight.setBackground(bg);
		btnMoveRight.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveLeftToRight();
			}
		});

		JButton btnMoveAllLeft = new JButton(configurationWindow.getApplication().getImage("moveAllLeft"));
		btnMoveAllLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveAllLeft.setBackground(bg);
		btnMoveAllLeft.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveAllToLeft();
			}
		});

		JButton btnMoveAllRight = new JButton(configurationWindow.getApplication().getImage("moveAllRight"));
		btnMoveAllRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveAllRight.setBackground(bg);
		btnMoveAllRight.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveAllToRight();
			}
		});

		JPanel  buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl	= new GridBagLayout();
		GridBagConstraints gbc	= new GridBagConstraints();

		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg);

		gbc.insets 		= new Insets(0, 4, 0, 4);
		gbc.fill		= GridBagConstraints.NONE;
		gbc.anchor		= GridBagConstraints.NORTH;
		gbc.weightx		= 1.0;
		gbc.weighty		= 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 2, 1);

		gbc.anchor		= GridBagConstraints.CENTER;
		gbc.weighty		= 0;
		GraphicUtil.gblAdd(buttonPanel, btnMoveAllRight, gbc, 0, 1, 2, 1);

		gbc.insets 		= new Insets(0, 4, 0, 0);
		// The inner insets are zero, so the two single-move buttons sit next to each other while
		// the outer sides keep the 4-pixel margin.
		GraphicUtil.gblAdd(buttonPanel, btnMoveLeft, gbc, 0, 2, 1, 1);

		gbc.insets 		= new Insets(0, 0, 0, 4);
		GraphicUtil.gblAdd(buttonPanel, btnMoveRight, gbc, 1, 2, 1, 1);

		gbc.insets 		= new Insets(0, 4, 0, 4);
		GraphicUtil.gblAdd(buttonPanel, btnMoveAllLeft, gbc, 0, 3, 2, 1);

		gbc.weighty		= 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 4, 2, 1);

		return buttonPanel;
	}

	/**
	 * Builds a column with the up and down buttons for reordering the target list, centred
	 * vertically between two fillers with weighty 1.
	 */
	protected JPanel createButtonEastPanel() {
		JButton btnUpTarget = new JButton(configurationWindow.getApplication().getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0, 0, 0, 0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnUpTarget.setBackground(bg);
		btnUpTarget.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				targetItemUp();
			}
		});

		JButton btnDownTarget = new JButton(configurationWindow.getApplication().getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0, 0, 0, 0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnDownTarget.setBackground(bg);
		btnDownTarget.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				targetItemDown();
			}
		});

		JPanel  buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		GridBagLayout gbl	= new GridBagLayout();
		GridBagConstraints gbc	= new GridBagConstraints();

		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg);

		gbc.insets 		= new Insets(0, 4, 0, 0);
		gbc.fill		= GridBagConstraints.NONE;
		gbc.anchor		= GridBagConstraints.NORTH;
		gbc.weightx		= 0;
		gbc.weighty		= 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 0, 1, 1);

		gbc.weighty		= 0;
		gbc.anchor		= GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(buttonPanel, btnUpTarget, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnDownTarget, gbc, 0, 2, 1, 1);

		gbc.weighty		= 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(), gbc, 0, 3, 1, 1);

		return buttonPanel;
	}

	/**
	 * Wraps the list in a scroll pane with etched border and gradient scroll bars, binds it to the
	 * given model, and puts a bold title above it. The title uses the default font's name and
	 * size.
	 */
	protected JPanel getListPanel(DNDColumnsList list, String labelName, final DefaultListModel listModel) {
		JPanel listPanel= GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg);

		JScrollPane scrollPane 	= new JScrollPane(list);
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(), bg));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(), bg));

		list.setModel(listModel);
		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));

		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName, "North");
		listPanel.add(scrollPane, "Center");

		return listPanel;
	}

	/**
	 * Swaps the selected source entry with the one above it in both the model and internalItem,
	 * then keeps it selected and scrolled into view. Nothing happens when there is no selection or
	 * the first row is selected.
	 */
	protected void sourceItemUp() {

		int i = sourceList.getSelectedIndex();
		if (i > 0) {
			Object obj1 =  sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);

			sourceModel.remove(i);
			sourceList.internalItem.remove(i);

			sourceModel.insertElementAt(obj1, i-1);
			sourceList.internalItem.insertElementAt(item1, i-1);

			sourceList.setSelectedIndex(i-1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i-1, i-1));
		}
	}

	protected void sourceItemDown() {
		int i = sourceList.getSelectedIndex();
		// The entry is removed and then reinserted at i+1. For example, with [A,B,C] and i=0,
		// removing A gives [B,C], and inserting at 1 gives [B,A,C].
		if  (i >= 0 && i < sourceModel.size()-1) {

			Object obj1 =  sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);

			sourceModel.remove(i);
			sourceList.internalItem.remove(i);

			sourceModel.insertElementAt(obj1,i+1);
			sourceList.internalItem.insertElementAt(item1, i+1);

			sourceList.setSelectedIndex(i+1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i+1,i+1));
		}
	}
	/**
	 * Same swap as sourceItemUp, applied to the target list that sets the saved order.
	 */
	protected void targetItemUp() {

		int i = targetList.getSelectedIndex();
		if (i > 0) {
			Object obj1 =  targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt (obj1, i-1);
			targetList.internalItem.insertElementAt (item1, i-1);

			targetList.setSelectedIndex(i-1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i-1, i-1));
		}
	}

	/**
	 * With no selection, every source entry is handed to the target list at once and the source is
	 * emptied. Labels are read from the list model, and ids come from internalItem.
	 */
	protected void moveAllToRight () {
		int [] indeces = sourceList.getSelectedIndices();
		if (indeces != null && indeces.length == 0) {
			Object array[] = new Object[sourceList.internalItem.size()];
			for (int i=0; i<sourceList.internalItem.size(); i++) {
				Object o = sourceList.getModel().getElementAt(i);
				array[i] = o;
			}
			targetList.addCollection(sourceList.internalItem, array);
			sourceList.removeAllElements();
		} else {
			// Otherwise only the selected entries are copied, in ascending index order, and each
			// one is then removed on its own, from the last back.
			Object array[] = new Object[indeces.length];
			Vector vect = new Vector();
			for (int i=0; indeces!=null && i<indeces.length; i++) {
				Object o = sourceList.getModel().getElementAt(indeces[i]);
				array[i] = o;
				vect.addElement (sourceList.internalItem.elementAt(indeces[i]));
			}

			targetList.addCollection(vect, array);
			// Going from the last index back keeps the lower indices valid. With [1,3] selected,
			// removing 1 first would shift the old entry 3 down to index 2.
			for (int i=indeces.length-1; i>=0; i--)
				sourceList.removeElements(indeces[i], indeces[i]);
		}
	}

	/**
	 * With no selection, every target entry from index 1 onward goes back to the source list, and
	 * entry 0 stays. With a selection, the selected entries move only when fewer than all target
	 * entries are selected.
	 */
	protected void moveAllToLeft () {
		int [] indeces = targetList.getSelectedIndices();
		if (indeces != null && indeces.length == 0) {
			Object array[] = new Object[targetList.internalItem.size()];
			Vector vect = new Vector();
			for (int i=1; i<targetList.internalItem.size(); i++) {
				Object o = targetList.getModel().getElementAt(i);
				array[i-1] = o;
				vect.addElement (targetList.internalItem.elementAt(i));
			}

			sourceList.addCollection(vect, array);
			// Removes the range from index 1 to the last index, which matches the entries copied
			// above.
			targetList.removeElements(1, targetList.internalItem.size()-1);
		}
		else
		if (indeces != null && indeces.length <  targetList.internalItem.size()) {
			Object array[] = new Object[indeces.length];
			Vector vect = new Vector();
			for (int i=0; indeces!=null && i<indeces.length; i++) {
				Object o = targetList.getModel().getElementAt(indeces[i]);
				array[i] = o;
				vect.addElement (targetList.internalItem.elementAt(indeces[i]));
			}

			sourceList.addCollection(vect, array);
			for (int i=indeces.length-1; i>=0; i--)
				targetList.removeElements(indeces[i], indeces[i]);
		}
	}

	/**
	 * The target list's addElement must return true before the entry leaves the source, so a
	 * refused add leaves both lists unchanged. On success the target scrolls to its last row,
	 * where the new entry is expected.
	 */
	protected void moveLeftToRight() {
		int i = sourceList.getSelectedIndex();
		if (i >= 0) {
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			if (targetList.addElement(selected, intSelected)) {
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() -1, targetList.internalItem.size() -1));
				sourceList.removeElement();
			}
		}
	}

	/**
	 * Mirror of moveLeftToRight: the source list must accept the entry before it is removed from
	 * the target.
	 */
	protected void moveRightToLeft() {
		int i = targetList.getSelectedIndex();
		if (i >= 0) {
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);

			if (sourceList.addElement(selected, intSelected))	 {
				sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() -1, sourceList.internalItem.size() -1));
				targetList.removeElement();
			}
		}
	}

	protected void targetItemDown() {
		int i = targetList.getSelectedIndex();
		// Like sourceItemDown, the last row cannot move down; the bound is size-1 because the
		// entry is reinserted at i+1 after removal.
		if  (i >= 0 && i < targetModel.size()-1) {

			Object obj1 =  targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);

			targetModel.remove(i);
			targetList.internalItem.remove(i);

			targetModel.insertElementAt (obj1, i+1);
			targetList.internalItem.insertElementAt (item1, i+1);

			targetList.setSelectedIndex(i+1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i+1, i+1));
		}
	}
}
