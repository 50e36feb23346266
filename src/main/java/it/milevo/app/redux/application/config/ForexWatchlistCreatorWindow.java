/*
 * Builds an internal window where the user picks and orders the forex instruments shown in the
 * watchlist. The left list holds available instruments and the right list holds visible ones. Each
 * list shows display names through a DefaultListModel, and its internalItem vector holds the
 * matching instrument ids at the same indices. Every reorder and transfer method edits both
 * together so they stay aligned. The constructor reads colours, font and data before calling
 * createLists, which needs them. OK and Apply send the right list's ids to
 * changeForexWatchlistItems when their count is within the user's limit; OK and Cancel close
 * through closeAction.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public class ForexWatchlistCreatorWindow extends InternalWindow {
	protected ForexWatchlistComposition fwlc;
	protected TableDataI data;
	/**
	 * Left list of instruments not yet visible; its internalItem holds instrument ids parallel to
	 * the names in sourceModel.
	 */
	protected DNDColumnsList sourceList;
	/**
	 * Right list of visible instruments in watchlist order; its ids, in this order, are what OK
	 * and Apply save.
	 */
	protected DNDColumnsList targetList;
	protected DefaultListModel targetModel;
	protected DefaultListModel sourceModel;
	/**
	 * bg1 colours the list panels and arrow buttons; the constructor sets it equal to bg.
	 */
	protected Color bg,bg1,bg2,fg;
	protected Font df;
	/**
	 * Shared by OK and Cancel so both close this window the same way.
	 */
	protected ActionTemplate closeAction;
	
	public ForexWatchlistCreatorWindow(Application an_applet){
		super(an_applet,"ForexWatchlistCreator","",
		   an_applet.getResourceString("forexWatchlistLabel") + " - " + 
		   an_applet.getResourceString("ADD_REMOVE_LABEL"),
		   true,true,true,true);
	    	
		// Current composition, read once here; createLists fills the right list from it.
		fwlc = application.getForexWatchlistComposition();
		// Every forex instrument: its row count is passed to both lists and its rows fill the left
		// list.
		data = application.getForexAnagManager().searchAllForex();
		bg = application.getConfBackgroundColor();
		bg1 = bg;
		bg2 = bg;
		fg = application.getConfForegroundColor();
		df = application.getDefaultFont();
		
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"),application,this);
		
		// Must run after the fields above are set, because it reads fwlc, data, df and bg1.
		JPanel listPanel = createLists();
		
		JPanel panel = new JPanel();
		panel.setBackground(bg);
		panel.setLayout(new BorderLayout(0,0));
	    JPanel internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
	    internalPanel.setLayout(new BorderLayout());
	    internalPanel.setBackground(bg);
		internalPanel.add("Center",listPanel);

		panel.add("Center",internalPanel);
		panel.add("South",createButtonPanel());
		
		setLayout(new BorderLayout(0,0));
		add("Center",panel);
		
		setName("Forex");
		// Puts the window on the palette layer, above components on JLayeredPane's default layer.
		setLayer(JLayeredPane.PALETTE_LAYER);
		// pack sizes the window from preferred sizes, including the ones createLists forces on the
		// two list panels.
		pack();
	}
	
	/**
	 * Fills the right list from the saved composition, then fills the left list with every
	 * remaining instrument, and places the two lists side by side with the arrow column between
	 * them.
	 */
	protected JPanel createLists(){
		String[] visibleInstruments = fwlc.getComposition();
	    
		targetList = new DNDColumnsList(1,data.getRowCount());
	    targetList.setFont(df);
		targetModel = new DefaultListModel();
		
		// Rows are read by the same index as visibleInstruments, so this lookup must return one
		// row per id, in the same order.
		TableDataI visibleData = application.getForexAnagManager().getForexAnagFromInstrumentIds(visibleInstruments);

		// field 8: description, field 1: symbol, field 0: instrument id
		for (int i=0; i < visibleInstruments.length; i++) {
			String name = (String)visibleData.getRowData(i).getFieldValue(8);
			String symbol = (String)visibleData.getRowData(i).getFieldValue(1);
			if (symbol == null)
				continue; // non posso tradurre senza symbol
			// A translation keyed by the symbol is preferred; the description field is the
			// fallback when there is none.
			String nameTradotto = application.getResourceString(symbol);
			String forexName = nameTradotto != null ? nameTradotto : name;
			String instrumentId = (String)visibleData.getRowData(i).getFieldValue(0);
			// A row with neither a translation nor a description adds nothing, so its name and id
			// are skipped together and the two structures stay aligned.
			if (forexName != null) {
				targetModel.addElement(forexName);
				targetList.internalItem.addElement(instrumentId);
			}
		}
		
		JPanel targetPanel = getListPanel(targetList,application.getResourceString("TIT_VIS_LABEL"),targetModel);
		targetPanel.setBackground(bg1);
		targetPanel.add("East",createButtonEastPanel());
		
		sourceList = new DNDColumnsList(0,data.getRowCount());
	    sourceList.setFont(df);
		sourceModel = new DefaultListModel();

		// Left list: every instrument whose display name is not already on the right.
		for (int i=0; i < data.getRowCount(); i++) {
			String name = (String)data.getRowData(i).getFieldValue(8);
			String symbol = (String)data.getRowData(i).getFieldValue(1);
			String nameTradotto = application.getResourceString(symbol);
			String forexName = nameTradotto != null ? nameTradotto : name;
			String instrumentId = (String)data.getRowData(i).getFieldValue(0);
			// Duplicates are judged by display name, not by id: if the right list already shows a
			// name, any row yielding that same name is left out here.
			if (forexName != null && !targetModel.contains(forexName)) {
				sourceModel.addElement(forexName);
				sourceList.internalItem.addElement(instrumentId);            
			}
		}
		JPanel sourcePanel = getListPanel(sourceList,application.getResourceString("TIT_DISP_LABEL"),sourceModel);
		sourcePanel.setBackground(bg1);
		// The arrow column goes east of the left panel, so it sits between the two lists.
		JPanel centralButtonPanel = createCentralButtonPanel();
		sourcePanel.add("East",centralButtonPanel);
		
	    JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
	    listPanel.setBorder(BorderFactory.createCompoundBorder(
	 			new LineBorder(application.getConfLine1Color(),1),
	 			new LineBorder(application.getConfLine2Color(),1)));        

	    listPanel.setBackground(bg1);
	    listPanel.setLayout(new BoxLayout(listPanel,BoxLayout.X_AXIS));
		listPanel.add(sourcePanel);
		listPanel.add(targetPanel);
	
		// Width left after subtracting the arrow column is split between the lists, and both
		// panels take the left panel's preferred height.
		Dimension dim = new Dimension(listPanel.getPreferredSize().width-centralButtonPanel.getPreferredSize().width,listPanel.getPreferredSize().height);
		Dimension dim2 = new Dimension((dim.width/2)-2,sourcePanel.getPreferredSize().height);
		// The left panel gets 5 pixels more and the right 5 less: with a 400-pixel row and a
		// 40-pixel arrow column, dim is 360, dim2 is 178, so left asks for 183 and right for 173.
		sourcePanel.setPreferredSize(new Dimension(dim2.width+5,dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width-5,dim2.height));
	
	    return listPanel;
	}
	
	/**
	 * Builds the OK, Apply and Cancel row.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8,0,5,0));
		// Read once when the panel is built; both listeners compare against this value, not a
		// fresh one.
		final int maxItems = application.getUserManager().getMaxNumberOfItemsForForexWL();
		
		buttonPanel.setBackground(bg);
		
		JButton btnOk = GraphicUtil.createGradientTextButton(df,application.getResourceString("OK_BTN_LABEL"),bg); 
		// Width grows with the font size: at size 12 each of the three buttons asks for 85 by 18
		// pixels.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the right list's ids in display order; the display names are not sent.
				String[] strumenti = new String[targetList.internalItem.size()];
				for (int i = 0; i < targetList.internalItem.size(); i++) {
					strumenti[i] = (String) targetList.internalItem.get(i);
				}
				// A list exactly at the limit is accepted; only more than maxItems shows the
				// warning, and then nothing is saved.
				if (strumenti.length > maxItems) {
					application.showMessageDialog(
						application.getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(maxItems)), 
						application.getResourceString("WARNING_LABEL"));
				}
				else {
					application.changeForexWatchlistItems(strumenti);
				}
				// Runs after either branch, so OK closes the window even when the warning was
				// shown and nothing was saved.
				closeAction.actionPerformed(e);
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df,application.getResourceString("APPLY_BTN_LABEL"),bg); 
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		// Same check and save as OK, but the window stays open for further edits.
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String[] strumenti = new String[targetList.internalItem.size()];
				for (int i = 0; i < targetList.internalItem.size(); i++) {
					strumenti[i] = (String) targetList.internalItem.get(i);
				}
				if (strumenti.length > maxItems) {
					application.showMessageDialog(
						application.getResourceStringParameter("TOO_MUCH_ITEMS_WARNING", new Integer(maxItems)), 
						application.getResourceString("WARNING_LABEL"));
				}
				else {
					application.changeForexWatchlistItems(strumenti);
				}
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bg); 
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closes without sending anything to the application, so unsaved moves are
				// discarded.
				closeAction.actionPerformed(e);
			}
		});
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		
		// The 15-pixel right inset spaces OK from Apply and Apply from Cancel; it is reset to zero
		// before Cancel is added.
		gbc.insets = new Insets(0,0,0,15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weight 1 in columns 0 and 4 take the spare width equally, keeping the
		// three buttons centred.
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,0,0,1,1);
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;		
		GraphicUtil.gblAdd(buttonPanel,btnOk,gbc,1,0,1,1);
		GraphicUtil.gblAdd(buttonPanel,btnApply,gbc,2,0,1,1);
		gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel,btnCancel,gbc,3,0,1,1);
		
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,4,0,1,1);
		
		return buttonPanel;
	}
	
	/**
	 * Arrow column between the lists: move-all-right on top, single left and right arrows side by
	 * side, move-all-left below, with stretching empty labels above and below that centre them
	 * vertically.
	 */
	protected JPanel createCentralButtonPanel(){
			JButton btnMoveLeft = new JButton(application.getImage("moveleft"));
			btnMoveLeft.setMargin(new Insets(0,0,0,0));
			btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));	
			btnMoveLeft.setBackground(bg1);
			// The left arrow moves the selected right-list entry back to the left list.
			btnMoveLeft.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    		moveRightToLeft();		    		
				}
			});
			JButton btnMoveRight = new JButton(application.getImage("moveright"));
			btnMoveRight.setMargin(new Insets(0,0,0,0));
			btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			btnMoveRight.setBackground(bg1);
			// The right arrow moves the selected left-list entry to the right list.
			btnMoveRight.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    		moveLeftToRight();			    					    		
				}
			});
			JButton btnMoveAllLeft = new JButton(application.getImage("moveAllLeft"));
			btnMoveAllLeft.setMargin(new Insets(0,0,0,0));
			btnMoveAllLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			btnMoveAllLeft.setBackground(bg1);
			btnMoveAllLeft.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    		moveAllToLeft();
			    		
				}
			});
			JButton btnMoveAllRight = new JButton(application.getImage("moveAllRight"));
			btnMoveAllRight.setMargin(new Insets(0,0,0,0));
			btnMoveAllRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			btnMoveAllRight.setBackground(bg1);
			btnMoveAllRight.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    		moveAllToRight();
			    		
				}
			});
			
			JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
			
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			buttonPanel1.setBackground(bg1);
			
			gbc.insets = new Insets(0,4,0,4);
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			// Spans both columns with weighty 1, pushing the buttons down; its twin in row 4 takes
			// the same share of spare height below.
			GraphicUtil.gblAdd(buttonPanel1,new JLabel(),gbc,0,0,2,1);
			
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weighty = 0.0;
			GraphicUtil.gblAdd(buttonPanel1,btnMoveAllRight,gbc,0,1,2,1);
			
			// Left and right arrows share row 2; each keeps the 4-pixel inset only on its outer
			// side, so the pair sits flush.
			gbc.insets = new Insets(0,4,0,0);
			GraphicUtil.gblAdd(buttonPanel1,btnMoveLeft,gbc,0,2,1,1);
			gbc.insets = new Insets(0,0,0,4);
			GraphicUtil.gblAdd(buttonPanel1,btnMoveRight,gbc,1,2,1,1);
			
			gbc.insets = new Insets(0,4,0,4);
			GraphicUtil.gblAdd(buttonPanel1,btnMoveAllLeft,gbc,0,3,2,1);
			
			gbc.weighty = 1.0;
			GraphicUtil.gblAdd(buttonPanel1,new JLabel(),gbc,0,4,2,1);
		
			return buttonPanel1;
		}

		/**
		 * Up and down buttons placed east of the right list to reorder the visible instruments,
		 * vertically centred by the stretching empty labels in rows 0 and 3.
		 */
		protected JPanel createButtonEastPanel() {
			JButton btnUpTarget = new JButton(application.getImage("moveup"));
			btnUpTarget.setMargin(new Insets(0,0,0,0));
			btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			btnUpTarget.setBackground(bg1);
			btnUpTarget.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    		targetItemUp();
				}
			});
			
			JButton btnDownTarget = new JButton(application.getImage("movedown"));
			btnDownTarget.setMargin(new Insets(0,0,0,0));
			btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			btnDownTarget.setBackground(bg1);
			btnDownTarget.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    		targetItemDown();
				}
			});

			JPanel buttonPanel1 = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
			
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			buttonPanel1.setLayout(gbl);
			buttonPanel1.setBackground(bg1);
			
			gbc.insets = new Insets(0,4,0,0);
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			GraphicUtil.gblAdd(buttonPanel1,new JLabel(),gbc,0,0,1,1);
			
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.CENTER;
			GraphicUtil.gblAdd(buttonPanel1,btnUpTarget,gbc,0,1,1,1);
			
			GraphicUtil.gblAdd(buttonPanel1,btnDownTarget,gbc,0,2,1,1);
			
			gbc.weighty = 1.0;
			GraphicUtil.gblAdd(buttonPanel1,new JLabel(),gbc,0,3,1,1);
		
			return buttonPanel1;
		}

		/**
		 * Wraps a list in a scroll pane with gradient scroll bars under a bold title; the model is
		 * set on the list here, so it must be the same model the move methods later edit.
		 */
		protected JPanel getListPanel(DNDColumnsList list,String labelName,DefaultListModel listModel){
			JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
			listPanel.setBackground(bg1);
			
			JScrollPane scrollPane = new JScrollPane(list);
			scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),application.getConfBackgroundColor()));
			scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),application.getConfBackgroundColor()));
			list.setModel(listModel);
			JLabel nameListName = new JLabel(labelName);
			nameListName.setBackground(bg1);
			nameListName.setForeground(fg);
			nameListName.setFont(new Font(df.getName(),Font.BOLD,df.getSize()));
			listPanel.setLayout(new BorderLayout());
			listPanel.add(nameListName,"North");
			listPanel.add(scrollPane,"Center");
			return listPanel;
		}
		
		// Metodi di spostamento negli itemListener dei pulsanti
		protected void sourceItemUp(){
			// getSelectedIndex gives -1 with no selection, so i>0 rules out both that case and the
			// first row.
			int i = sourceList.getSelectedIndex();
			if(i>0){
				// Name and id are read before removal, because remove(i) shifts every later entry
				// down one place.
				Object movedValue = sourceList.getSelectedValue();
				Object movedItem = sourceList.internalItem.get(i);
				sourceModel.remove(i);
				sourceList.internalItem.remove(i);
				sourceModel.insertElementAt(movedValue,i-1);
				sourceList.internalItem.insertElementAt(movedItem,i-1);
				sourceList.setSelectedIndex(i-1);
				sourceList.scrollRectToVisible(sourceList.getCellBounds(i-1,i-1));
			}		
		}

		protected void sourceItemDown(){
			int i = sourceList.getSelectedIndex();
			// The upper bound keeps the last row in place: with 5 entries only indices 0 to 3 can
			// move down.
			if(i>=0 && i<(sourceModel.size()-1)){
				Object movedValue = sourceList.getSelectedValue();
				Object movedItem = sourceList.internalItem.get(i);
				sourceModel.remove(i);
				sourceList.internalItem.remove(i);
				sourceModel.insertElementAt(movedValue,i+1);
				sourceList.internalItem.insertElementAt(movedItem,i+1);
				sourceList.setSelectedIndex(i+1);
				sourceList.scrollRectToVisible(sourceList.getCellBounds(i+1,i+1));
			}		
		}
		
		/**
		 * Same step as sourceItemUp on the right list, so it changes the order that OK and Apply
		 * save.
		 */
		protected void targetItemUp(){
			int i = targetList.getSelectedIndex();
			if(i>0){
				Object movedValue = targetList.getSelectedValue();
				Object movedItem = targetList.internalItem.get(i);		
				targetModel.remove(i);
				targetList.internalItem.remove(i);
				targetModel.insertElementAt(movedValue,i-1);
				targetList.internalItem.insertElementAt(movedItem,i-1);
				targetList.setSelectedIndex(i-1);
				targetList.scrollRectToVisible(targetList.getCellBounds(i-1,i-1));
			}		
		}
		
		/**
		 * With no selection, moves every left entry to the right; otherwise moves only the
		 * selected ones, names and ids paired in index order.
		 */
		protected void moveAllToRight(){
			int[] indeces = sourceList.getSelectedIndices();
			if(indeces != null && indeces.length == 0){
				// Names come from the list's model and ids from internalItem, index for index.
				Object[] array = new Object[sourceList.internalItem.size()];
				for(int i = 0; i < sourceList.internalItem.size(); i++){
					Object o = sourceList.getModel().getElementAt(i);
					array[i] = o;
				}
				targetList.addCollection(sourceList.internalItem,array);
				// The left list is emptied only after the right list has received the entries.
				sourceList.removeAllElements();
			}
			else{
				Object[] array = new Object[indeces.length];
				Vector vect = new Vector();
				for(int i = 0; indeces != null && i < indeces.length; i++){
					Object o = sourceList.getModel().getElementAt(indeces[i]);
					array[i] = o;
					vect.addElement(sourceList.internalItem.elementAt(indeces[i]));
				}
				targetList.addCollection(vect,array);
				// Each selected index is removed on its own, from the last back, so the values
				// removed are exactly the ones moved.
				for(int i = indeces.length-1; i >= 0; i--){
					sourceList.removeElements(indeces[i],indeces[i]);
				}
			}		
		}

		/**
		 * With no selection, moves every right entry but the first to the left; with a partial
		 * selection, moves just the selected ones; when every entry is selected, neither branch
		 * runs and nothing moves.
		 */
		protected void moveAllToLeft(){
			int[] indeces = targetList.getSelectedIndices();
			if(indeces != null && indeces.length == 0){
				Object[] array = new Object[targetList.internalItem.size()];
				Vector vect = new Vector();
				// Starts at 1, so the entry at index 0 stays on the right; removeElements(1,
				// size-1) then removes that same range.
				for(int i = 1; i < targetList.internalItem.size(); i++){
					Object o = targetList.getModel().getElementAt(i);
					array[i-1] = o;
					vect.addElement(targetList.internalItem.elementAt(i));
				}
				sourceList.addCollection(vect,array);		
				targetList.removeElements(1,targetList.internalItem.size()-1);
			}
			else if (indeces != null && indeces.length < targetList.internalItem.size()){
				Object[] array = new Object[indeces.length];
				Vector vect = new Vector();
				for(int i = 0; indeces != null && i < indeces.length; i++){
					Object o = targetList.getModel().getElementAt(indeces[i]);
					array[i] = o;
					vect.addElement(targetList.internalItem.elementAt(indeces[i]));
				}
				sourceList.addCollection(vect,array);		
				// Removing from the highest index down keeps the lower selected indices valid
				// while entries shift.
				for(int i = indeces.length-1; i >= 0; i--){
					targetList.removeElements(indeces[i],indeces[i]);
				}
			}	
		}

		/**
		 * Moves the single selected left entry to the right list.
		 */
		protected void moveLeftToRight(){
			int i = sourceList.getSelectedIndex();		
			if(i>=0){
				Object selected = sourceList.getSelectedValue();
				Object intSelected = sourceList.internalItem.get(i);
				// The left entry is removed only when addElement reports success, so a refused add
				// leaves it where it was.
				if(targetList.addElement(selected,intSelected)){
					// Brings the newly appended last row of the right list into view.
					targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size()-1,targetList.internalItem.size()-1));
					sourceList.removeElement();
				}
			}
		}

		/**
		 * Mirror of moveLeftToRight: the right entry is removed only if the left list accepts it,
		 * and the left list then scrolls to its last row.
		 */
		protected void moveRightToLeft(){
			int i = targetList.getSelectedIndex();	
			if(i>=0){
				Object selected = targetList.getSelectedValue();
				Object intSelected = targetList.internalItem.get(i);
				if(sourceList.addElement(selected,intSelected)){
					sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size()-1,sourceList.internalItem.size()-1));
					targetList.removeElement();
				}
			}
		}
		
		protected void targetItemDown(){
			int i = targetList.getSelectedIndex();
			// Same rule as sourceItemDown on the right list: selecting index 2 of 4 swaps it with
			// index 3 and leaves index 3 selected.
			if(i>=0 && i<(targetModel.size()-1)){
				Object movedValue = targetList.getSelectedValue();
				Object movedItem = targetList.internalItem.get(i);
				targetModel.remove(i);
				targetList.internalItem.remove(i);
				targetModel.insertElementAt(movedValue,i+1);
				targetList.internalItem.insertElementAt(movedItem,i+1);
				targetList.setSelectedIndex(i+1);
				targetList.scrollRectToVisible(targetList.getCellBounds(i+1,i+1));
			}		
		}

		/**
		 * Lists the parameter types of the single constructor, which takes only an Application.
		 */
		public static Class[] getConstructorParamClasses(){
			return new Class[]{Application.class};
		}
		
		/**
		 * No help topic is named for this window.
		 */
		public String getHelpName(){
			return null;
		}
			
		/**
		 * Closing needs no cleanup here; changes reach the application only through OK or Apply.
		 */
		public void onClose() {
			
		}
		
		/**
		 * Ignores both flags; this window has no highlighting.
		 */
		public void setHighlighterEnabled(boolean flag,boolean mono) {
		}
		
		/**
		 * Does nothing, so the colours and font read in the constructor stay in use until the
		 * window is rebuilt.
		 */
		@Override
		public void reloadGraphics() {
			return ;
		}

}
