/*
 * Builds a dialog for moving entries between two lists: the left list holds every name from the
 * stock registry's ticker max/min descriptions that the owner window is not already filtering on,
 * and the right list holds the owner's current filter names. Each list keeps its display model and
 * its internalItem vector in step, and every move goes through both. The arrow buttons between the
 * lists move one selected entry or a group. OK and Apply send the right list's internalItem, in
 * order, to the owner's reloadFilterList, and OK and Cancel then run the close action. An entry
 * listed in alwaysVisible cannot be moved out of the right list.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.TickerMinMaxWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.util.QuickSort;
import it.milevo.app.redux.util.StringComparer;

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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public class TickerMinMaxMktFilterWindow extends InternalWindow {

	protected TickerMinMaxWindow owner;
	protected DNDColumnsList sourceList;
	protected DNDColumnsList targetList;
	protected DefaultListModel targetModel;
	protected DefaultListModel sourceModel;
	/**
	 * Only read and written through getTypeName and setTypeName; nothing in this class sets it.
	 */
	protected String typeName = null;

	protected Color bg, bg1, bgConf, fg;
	protected Font df;
	/**
	 * Entries in this vector are skipped by both moves from right to left, so they stay in the
	 * filtered list. It starts empty.
	 */
	protected Vector<String>alwaysVisible=new Vector<String>();
	/**
	 * Shared by the OK and Cancel buttons so that both close the window the same way.
	 */
	protected ActionTemplate closeAction;

	public TickerMinMaxMktFilterWindow(Application application, TickerMinMaxWindow owner) {
		super(application, "MktFilter", "", 
			application.getResourceString("tickerMaxMinLabel") +
			" - Filtri Panieri", 
			true,
			true,
			true,
			true
		);
		bgConf = application.getConfBackgroundColor();
		bg     = bgConf;
		bg1	   = bgConf;
		fg	   = application.getConfForegroundColor();
		df     =  application.getDefaultFont();
		this.owner = owner;
		// Fixed height in pixels; the width comes from the layout's preferred width.
		int windowHigh = 300;


		closeAction = new CloseAction(
			application.getResourceString("CLOSE_LABEL"),
			application, this);


		JPanel listPanel  = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		listPanel.setBackground(bg);
		listPanel.setLayout(new BorderLayout(0, 0));
		// createLists also creates both lists and their models, so it must run before any button
		// handler can fire.
		listPanel.add(BorderLayout.CENTER, createLists());


		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.add(BorderLayout.CENTER, listPanel);
		mainPanel.add(BorderLayout.SOUTH, createButtonPanel());
		mainPanel.setBackground(bg);


		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(BorderLayout.CENTER, mainPanel);
		setLayer(JLayeredPane.PALETTE_LAYER);

		// The layout's preferred width is read before it is overridden, so only the height is
		// pinned to 300. The setSize call applies that size at once.
		setPreferredSize(new Dimension(getPreferredSize().width, windowHigh));
		setSize(new Dimension(getPreferredSize().width, windowHigh));

	}


	protected JPanel createLists() {

		String[] allNames = application.getStockAnagManager().getTickerMaxMinDesc();

		// A null result from the registry becomes an empty array, so the length-based list sizes
		// below still work.
		if(allNames==null){
			allNames = new String[0];

		}

		String[] names = owner.getTickerListNames();

		targetList = new DNDColumnsList(
			1,
			allNames.length);
		targetList.setFont(df);
		targetModel = new DefaultListModel();

		if (names != null) {
			
			// Sorted with StringComparer before insertion, so the right list shows the names in
			// that order.
			names = getSortedNames(names);
			for (int i = 0; i < names.length; i++) {
				targetModel.addElement(names[i]);
				// The model supplies the rows shown, and internalItem is what applyAction later
				// sends. Both get the same name at the same index.
				targetList.internalItem.addElement(names[i]);
			}
		}
		JPanel targetPanel = getListPanel(
			targetList, "Panieri filtrati", targetModel);

		targetPanel.setBackground(bg1);

		sourceList = new DNDColumnsList(
			0,
			allNames.length - 1);
		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
		
		if(allNames!=null){
			
			allNames = getSortedNames(allNames);
			for (int i = 0; i < allNames.length; ++i) {
				String itemName = allNames[i];
				// The target model must already be filled here: a name already filtered on is left
				// out of the source list, so each name appears in one list only. Null entries are
				// dropped.
				if (itemName != null && !targetModel.contains(itemName)) {
					sourceModel.addElement(itemName);
					sourceList.internalItem.addElement(itemName);
				}
			}
		}
		JPanel sourcePanel = getListPanel(
			sourceList, "Panieri filtrabili", sourceModel);
		sourcePanel.setBackground(bg1);

		JPanel centralButtonPanel = createCentralButtonPanel();

		// The arrow buttons sit on the source panel's east edge. The source panel is added to the
		// horizontal box first, so the buttons end up between the two lists.
		sourcePanel.add(BorderLayout.EAST, centralButtonPanel);
		JPanel listPanel = GraphicUtil.createPanelWithInsets(
			new Insets(5, 5, 5, 5));
		listPanel.setBackground(bg1);
		listPanel.setBorder(BorderFactory.createCompoundBorder(
			new LineBorder(application.getConfLine1Color(), 1),
			new LineBorder(application.getConfLine2Color(), 1)
		));
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.X_AXIS));
		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);
		sourcePanel.setPreferredSize(new Dimension(
			200, sourcePanel.getPreferredSize().height));
		// Uses the source panel's height so both columns match. The source is 20 px wider, which
		// leaves room for the button column inside it.
		targetPanel.setPreferredSize(new Dimension(
			180, sourcePanel.getPreferredSize().height));
		return listPanel;
	}

	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(
			new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnOk = GraphicUtil.createGradientTextButton(
			df,application.getResourceString("OK_BTN_LABEL"),bg);
		// The width grows with the font size: a font size of 12 gives 73 + 12 = 85 px. The height
		// stays 18.
		btnOk.setPreferredSize(
			new Dimension(
				73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The filter is applied before the window closes, so pressing OK has the same
				// effect as Apply followed by Cancel.
				applyAction();
				closeAction.actionPerformed(e);
		 	}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(
			df,application.getResourceString("APPLY_BTN_LABEL"),bg);
		btnApply.setPreferredSize(
			new Dimension(
				73 + application.getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				applyAction();
		 	}

		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(
			df, application.getResourceString("CANCEL_BTN_LABEL"),bg);
		btnCancel.setPreferredSize(
			new Dimension(
				73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				closeAction.actionPerformed(e);
		 	}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weightx 1 in columns 0 and 4 take the spare width equally, which
		// centres the three buttons. The 15 px right inset separates OK from Apply and Apply from
		// Cancel; Cancel has no inset.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 0, 0, 15);
		GraphicUtil.gblAdd(buttonPanel, btnOk,      gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnApply,   gbc, 2, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, btnCancel,  gbc, 3, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);

		return buttonPanel;
	}

	private void applyAction(){

		// Copies internalItem, not the display model, so the owner receives the names exactly in
		// the order the right list holds them.
		String[] list = new String[targetList.internalItem.size()];
		for (int i = 0; i < targetList.internalItem.size(); i++){
			String name = (String)targetList.internalItem.get(i);
			list[i] = name;
		}
		owner.reloadFilterList(list);
	}

	protected void close() {
		// The window is removed from the windows manager first and then hidden.
		application.getWindowsManager().close(this);
		setVisible(false);
	}

	protected JPanel createCentralButtonPanel() {

		JButton btnMoveLeft = new JButton(application.getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveLeft.setBackground(bg1);
		// The "moveleft" arrow runs moveRightToLeft, which takes an entry out of the right list
		// and adds it to the left one. The "moveright" arrow does the reverse.
		btnMoveLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveRightToLeft();
			}
		});
		JButton btnMoveRight = new JButton(application.getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveRight.setBackground(bg1);
		btnMoveRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLeftToRight();
			}
		});

		JButton btnMoveAllLeft = new JButton(application.getImage("moveAllLeft"));
		btnMoveAllLeft.setMargin(new Insets(0, 0, 0, 0));
		btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveAllLeft.setBackground(bg1);
		btnMoveAllLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveAllToLeft();
			}
		});

		JButton btnMoveAllRight = new JButton(application.getImage("moveAllRight"));
		btnMoveAllRight.setMargin(new Insets(0, 0, 0, 0));
		btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnMoveAllRight.setBackground(bg1);
		btnMoveAllRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveAllToRight();
			}
		});

		JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(
			new Insets(0, 0, 0, 0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);
		gbc.insets = new Insets(0, 4, 0, 4);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		// Empty labels with weighty 1 in rows 0 and 4 split the spare height, which centres the
		// arrow rows vertically. The single-move buttons share row 2, and the move-all buttons
		// each span two columns.
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 0, 2, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weighty = 0;
		GraphicUtil.gblAdd(buttonPanel1, btnMoveAllRight,gbc, 0, 1, 2, 1);
		gbc.insets = new Insets(0, 4, 0, 0);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveLeft,    gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 4);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveRight,   gbc, 1, 2, 1, 1);
		gbc.insets= new Insets(0, 4, 0, 4);
		GraphicUtil.gblAdd(buttonPanel1, btnMoveAllLeft, gbc, 0, 3, 2, 1);
		gbc.weighty = 1;
		GraphicUtil.gblAdd(buttonPanel1, new JLabel(), gbc, 0, 4, 2, 1);

		return buttonPanel1;
	}

	protected JPanel getListPanel(
		DNDColumnsList list,
		String labelName,
		DefaultListModel listModel
	) {
		JPanel listPanel = GraphicUtil.createPanelWithInsets(
			new Insets(0, 0, 0, 0));
		listPanel.setBackground(bg1);
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)
			GradientScrollBarUI.createUI(
				scrollPane.getHorizontalScrollBar(), bgConf));
		scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)
			GradientScrollBarUI.createUI(
				scrollPane.getVerticalScrollBar(), bgConf));
		scrollPane.setBorder(BorderFactory.createEtchedBorder(
			EtchedBorder.LOWERED));
		// The list displays listModel, while its internalItem is filled separately by the callers,
		// so the two must be kept aligned by hand.
		list.setModel(listModel);

		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg1);
		nameListName.setForeground(fg);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName, BorderLayout.NORTH);
		listPanel.add(scrollPane, BorderLayout.CENTER);
		return listPanel;
	}

	protected void moveAllToRight() {
		int[] indeces = sourceList.getSelectedIndices();
		// An empty selection means every source entry moves; otherwise only the selected ones
		// move.
		if(indeces != null && indeces.length == 0 ) {
			// The display values and the internalItem vector are passed together, so addCollection
			// receives both views of the same entries in the same order.
			Object[] array = new Object[sourceList.internalItem.size()];
			for(int i=0;
				i < sourceList.internalItem.size();
				i++) {
				Object o = sourceList.getModel().getElementAt(i);
				array[i] = o;
			}
			targetList.addCollection(sourceList.internalItem, array);
			sourceList.removeAllElements();
		}
		else {
			// The value shown and the internal item are read at the same selected index, which
			// keeps the pair together in the target list.
			Object[] array = new Object[indeces.length];
			Vector vect= new Vector();
			for(int i=0; indeces != null &&i<indeces.length; i++) {
				Object o = sourceList.getModel().getElementAt(indeces[i]);
				array[i] = o;
				vect.addElement(sourceList.internalItem.elementAt(indeces[i]));
			}
			targetList.addCollection(vect, array);
			// getSelectedIndices is ascending, so removing from the last entry back keeps the
			// earlier positions valid.
			for(int i=indeces.length-1; i>=0; i--)
				sourceList.removeElements(indeces[i], indeces[i]);
		}

	}

	protected void moveAllToLeft() {
		int[] indeces = targetList.getSelectedIndices();
		if( indeces != null && indeces.length == 0 ) {
			Vector itemNameVect=new Vector();
			Vector descVect=new Vector();
			// The loop starts at index 1, so the first entry of the right list is never moved by
			// this branch.
			for(int i=1; i < targetList.internalItem.size(); ++i){
				Object desc=targetList.getModel().getElementAt(i);
				Object itemName=targetList.internalItem.elementAt(i);
				if(!alwaysVisible.contains(itemName)){
					descVect.add(desc);
					itemNameVect.addElement(itemName);
				}
			}

			sourceList.addCollection(itemNameVect, descVect);

			// Each index is looked up again because every removal shifts the positions after it.
			// If a name appears twice, indexOf finds its first occurrence.
			for(int i=0; i < itemNameVect.size(); ++i) {
				Object o=itemNameVect.elementAt(i);
				int index=targetList.internalItem.indexOf(o);
				targetList.removeElement(index);
			}
		}
		else if(indeces != null && indeces.length < targetList.internalItem.size()){
			Vector itemNameVect=new Vector();
			Vector descVect=new Vector();
			for(int i=0; indeces != null &&i<indeces.length; i++) {
				Object desc=targetList.getModel().getElementAt(indeces[i]);
				Object itemName=targetList.internalItem.elementAt(indeces[i]);

				if(!alwaysVisible.contains(itemName)){
					descVect.add(desc);
					itemNameVect.addElement(itemName);
				}
			}

			sourceList.addCollection(itemNameVect, descVect);
			for(int i=0; i < itemNameVect.size(); ++i) {
				Object o=itemNameVect.elementAt(i);
				int index=targetList.internalItem.indexOf(o);
				targetList.removeElement(index);
			}
		}
	}

	protected void moveLeftToRight() {
		int i = sourceList.getSelectedIndex();
		if(i >= 0) {
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			// The scroll and the removal from the source happen only when addElement reports
			// success, so a rejected add leaves the entry where it was.
			if(targetList.addElement(selected, intSelected)) {
				targetList.scrollRectToVisible(
					targetList.getCellBounds(
						targetList.internalItem.size() - 1,
						targetList.internalItem.size() - 1));
				sourceList.removeElement();
			}
		}
	}

	protected void moveRightToLeft() {
		int i = targetList.getSelectedIndex();
		if(i >= 0) {
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);

			// An entry in alwaysVisible is never offered to the source list, so it stays in the
			// right list.
			if(!alwaysVisible.contains(intSelected) && sourceList.addElement(selected, intSelected)) {
				sourceList.scrollRectToVisible(
					sourceList.getCellBounds(
						sourceList.internalItem.size() - 1,
						sourceList.internalItem.size() - 1));
				targetList.removeElement();
			}
		}
	}


	public String getTypeName() {
		return typeName;
	}


	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}


	/**
	 * Both arrays have two elements, matching the constructor's parameters (Application,
	 * TickerMinMaxWindow) by position.
	 */
	public static Object [] getDefaultParameters() { return new Object [] {null,null}; }

   	public static Class [] getConstructorParamClasses() { return new Class [] {

             	Application.class,
             	TickerMinMaxWindow.class
            }; }

	public String getHelpName() {
		return null;
	}

	/**
	 * This hook and the two below have empty bodies.
	 */
	public void onClose() {

	}


	public void reloadGraphics() {

	}


	public void setHighlighterEnabled(boolean flag, boolean mono) {

	}


	/***
	 * Restituisce la versione ordinata del vettore in ingresso (nomi derivati dai titoli)
	 */
	private String[] getSortedNames(String[] arrayToSort) {
		QuickSort qs = new QuickSort();
		// QuickSort fills indeces with the position of each original element in sorted order. The
		// loop then reads arrayToSort through that permutation; for example, indices {2, 0, 1}
		// yield elements 2, 0, 1.
		int[] indeces = new int[arrayToSort.length];
		qs.sort(arrayToSort, 0, arrayToSort.length-1, arrayToSort.length, new StringComparer(), indeces);
		String[] result = new String[arrayToSort.length];
		for (int j = 0; j < indeces.length; j++) {
			result[j] = arrayToSort[indeces[j]];
		}
		return result;
	}
}
