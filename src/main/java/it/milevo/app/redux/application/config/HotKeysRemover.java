/*
 * A settings panel that lets the user split the hotkeys between a hidden list on the left and a
 * visible list on the right, reorder the visible ones, delete hotkeys, and preview a readable
 * description of whichever hotkey was last clicked. The constructor stacks three areas: the two
 * lists with their move, remove and reorder buttons, a read-only description box, and a
 * save/cancel bar. Each list keeps a DefaultListModel and a parallel internalItem vector, and
 * every edit changes both at the same index. Within this class, HotKeysInfos is written only in
 * confirm, which the save button runs. confirm applies the recorded deletions and rebuilds the
 * visible names from the right list before the owning window confirms and closes.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.HotKey;
import it.milevo.app.redux.application.bean.HotKeysInfos;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.ScrollBarUI;

public class HotKeysRemover extends GraphicUtil.JPanelWithInsets {

	/**
	 * Owning window: it supplies the Application, and the save and cancel buttons call its confirm
	 * and close.
	 */
	protected HotKeysConfigurationWindow configuration;
	/**
	 * bg1 and bg2 start as copies of bg; bg1 colours the inner panels and bg the outer frame and
	 * button bar.
	 */
	protected Color bg, bg1, bg2;
	protected Color fg;
	protected Font df;
	protected JButton btnRemoveHk;
	/**
	 * sourceList shows the hidden hotkeys and targetList the visible ones; each list's
	 * internalItem must stay index-aligned with its model.
	 */
	protected DNDColumnsList sourceList, targetList;
	protected DefaultListModel targetModel,sourceModel;
	protected JPanel centralButtonPanel;
	protected JTextArea textArea;
	/**
	 * Names the user agreed to delete in the warning dialog; they are applied to HotKeysInfos only
	 * when confirm runs, so cancelling discards them.
	 */
	protected Vector removedHotkey;
	/**
	 * Header above the description box; its text also records which hotkey is being previewed, and
	 * the delete methods compare against it to clear the preview.
	 */
	protected JLabel lblHotKeyName;
	protected HotKeysInfos hotKeysInfos;

	protected Application appl;

	/**
	 * Fonts, colours and hotKeysInfos must be set before createCentralPanel runs, because it reads
	 * them. The click listeners are attached at the end because the lists only exist once
	 * createCentralPanel has returned.
	 */
	public HotKeysRemover(HotKeysConfigurationWindow confWin) {
		configuration = confWin;
		appl = configuration.getApplication();
		hotKeysInfos = appl.getHotKeysInfos();
		removedHotkey = new Vector();
		df=appl.getDefaultFont();
		bg = appl.getConfBackgroundColor();
		bg1=bg; bg2 =bg;
		fg=appl.getConfForegroundColor();

		setInsets(new Insets(0,3,0,3));
		setBackground(bg);
		JPanel container=GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		container.setBackground(bg1);
		container.setLayout(new BorderLayout(0,0));
		container.add("Center",createCentralPanel());
		container.add("South",createSouthPanel());
		container.setBorder(BorderFactory.createCompoundBorder(
                              new LineBorder(appl.getConfLine1Color(), 1),
                              new LineBorder(appl.getConfLine2Color(), 1))); 

		setLayout(new BorderLayout(0,0));
		JPanel internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		internalPanel.setBackground(bg);
		internalPanel.setLayout(new BorderLayout());
		internalPanel.add("Center",container);
		add("Center",internalPanel);
		add("South",createButtonPanel());
		// Any click on the visible list clears the hidden list's selection, whatever the click
		// count, so remove and move act on the list the user last touched; a single click also
		// previews the chosen hotkey.
		targetList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				sourceList.clearSelection();
				if(e.getClickCount()==1){
					String hkName = (String)targetList.getSelectedValue();
					if(hkName!=null)
						showItems(hkName);
				}
			}
		});

		// This listener clears the visible list's selection only on a single click, then previews
		// the hidden hotkey; the empty enter and exit handlers do nothing.
		sourceList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==1){
					targetList.clearSelection();
					String hkName = (String)sourceList.getSelectedValue();
					if(hkName!=null)
						showItems(hkName);
				}
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
	}

	/**
	 * Both lists get the total hotkey count as their second constructor argument, and each
	 * deletion later calls decrementMaxElementNumber on both, so that value moves in step with the
	 * number of hotkeys left.
	 */
	protected JPanel createCentralPanel(){
		Vector allNames = hotKeysInfos.getAllHotKeysNames();
		Vector names = hotKeysInfos.getVisibleHotKeysNames();
		targetList = new DNDColumnsList(0, allNames.size());
		targetList.setFont(df);
		targetModel = new DefaultListModel();
		Vector targetContent = new Vector();
		// Visible names go into the model and internalItem in the same order, so an index names
		// the same hotkey in both.
		for(int i=0; i<names.size(); i++){
			targetModel.addElement(names.elementAt(i));
			targetList.internalItem.addElement(names.elementAt(i));
		}
		JPanel targetPanel = getHkListPanel(targetList,appl.getResourceString("VISIBLE_HOTKEYS_LABEL"), targetModel);
		targetPanel.setBackground(bg1);
	
		sourceList = new DNDColumnsList(0, allNames.size());
		sourceList.setFont(df);
		sourceModel = new DefaultListModel();
		Vector sourceContent = new Vector();
		// hidden hotkeys are all those not already visible
		for(int i=0; i<allNames.size(); i++){
			String itemName = (String)allNames.elementAt(i);
			// Null names are skipped, and any name already shown as visible is left out. Example:
			// all = [A, B, C] and visible = [C, A] gives right = [C, A] and left = [B].
			if(itemName!=null && !targetModel.contains(itemName)){
				sourceModel.addElement(itemName);
				sourceList.internalItem.addElement(itemName);
			}
		}
		JPanel sourcePanel = getHkListPanel(sourceList,appl.getResourceString("HIDDEN_HOTKEYS_LABEL"), sourceModel);
		sourcePanel.setBackground(bg1);

		centralButtonPanel = createCentralButtonPanel();
		// The move buttons sit on the east edge of the hidden-list panel, between the two lists.
		sourcePanel.add("East",centralButtonPanel);


		JPanel listHkPanel = new JPanel();
		listHkPanel.setBackground(bg1);
		listHkPanel.setLayout(new BoxLayout(listHkPanel,BoxLayout.X_AXIS));
		listHkPanel.add(sourcePanel);
		listHkPanel.add(targetPanel);

		btnRemoveHk = new JButton(appl.getImage("deleteOrder"));
		btnRemoveHk.setMargin(new Insets(0,0,0,0));
		btnRemoveHk.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnRemoveHk.setBackground(bg1);
		// Remove tries the visible list first and falls back to the hidden list only when no
		// visible row is selected. Declining the dialog still returns true, so it never falls
		// through to the hidden list.
		btnRemoveHk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(!removeHotKeyFromTagetList())
					removeHotKeyFromSourceList();
			}
		});
		JButton btnUpTarget = new JButton(appl.getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0,0,0,0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnUpTarget.setBackground(bg1);
		btnUpTarget.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				targetItemUp();
			}
		});
		JButton btnDownTarget = new JButton(appl.getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0,0,0,0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnDownTarget.setBackground(bg1);
		btnDownTarget.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				targetItemDown();
			}
		});
		// The top inset of font size plus 4 pixels moves the buttons down past the bold header
		// line above each list.
		JPanel buttonPanel1=GraphicUtil.createPanelWithInsets(new Insets(df.getSize()+4,0,0,0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);
		gbc.insets = new Insets(0,2,0,2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor= GridBagConstraints.NORTH;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		GraphicUtil.gblAdd(buttonPanel1,btnRemoveHk, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(20,2,0,2);
		GraphicUtil.gblAdd(buttonPanel1,btnUpTarget, gbc, 0, 1, 1, 1);
		gbc.insets = new Insets(1,2,0,2);
		GraphicUtil.gblAdd(buttonPanel1,btnDownTarget, gbc, 0, 2, 1, 1);
		// A last empty label with weighty 1 takes the spare height, so the three buttons stay
		// packed at the top.
		gbc.weighty = 1.0D;
		GraphicUtil.gblAdd(buttonPanel1,new JLabel(), gbc, 0, 3, 1, 1);

		// The width left after the move-button column is split between the lists, with 10 pixels
		// moved to the hidden side because its panel also holds those buttons. Example: 400 total
		// minus 40 gives 360, half minus 2 is 178, so hidden is 188 and visible 168. This uses
		// preferred sizes measured while the panels are built.
		Dimension dim = new Dimension(listHkPanel.getPreferredSize().width-centralButtonPanel.getPreferredSize().width,listHkPanel.getPreferredSize().height);
		Dimension dim2 = new Dimension(dim.width/2 - 2,sourcePanel.getPreferredSize().height);
		sourcePanel.setPreferredSize(new Dimension(dim2.width+10,dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width-10,dim2.height));

		JPanel centerPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		centerPanel.setBackground(bg1);
		centerPanel.setLayout(new BorderLayout(0,0));
		centerPanel.add("Center",listHkPanel);
		centerPanel.add("East",buttonPanel1);
		return centerPanel;
	}

	/**
	 * The header label is set as the scroll pane's column header, so the hotkey name stays in
	 * place while long descriptions scroll beneath it.
	 */
	public JPanel createSouthPanel(){
		textArea = new JTextArea();
		textArea.setFont(df);
		textArea.setEditable(false);
		JScrollPane scrollPane=new JScrollPane(textArea);
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		scrollPane.getHorizontalScrollBar().setUI(
			(ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),appl.getConfBackgroundColor()));
		scrollPane.getVerticalScrollBar().setUI(
			(ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),appl.getConfBackgroundColor()));
		scrollPane.setBackground(bg1);
		scrollPane.setPreferredSize(new Dimension(100,70));

		// Blank placeholder text gives the header a line of height before any hotkey is previewed.
		lblHotKeyName =new JLabel("     ");
		lblHotKeyName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		lblHotKeyName.setBackground(Color.white);
		lblHotKeyName.setOpaque(true);
		lblHotKeyName.setBorder(BorderFactory.createMatteBorder(0,0,1,0,bg1));

		scrollPane.setColumnHeaderView(lblHotKeyName);
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		p.setBackground(bg1);
		p.setLayout(new BorderLayout(0,3));
		p.add("Center",scrollPane);
		return p;
	}

	/**
	 * Both buttons are 73 pixels plus the font size wide, so a 12-point font gives 85 pixels. Save
	 * calls confirm, which in this class always returns true, so the window's confirm and close
	 * always follow.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
		buttonPanel.setBackground(bg);

		JButton btnOk = GraphicUtil.createGradientTextButton(df,appl.getResourceString("SAVE_LABEL"), bg);
		btnOk.setPreferredSize(new Dimension(73+appl.getFontSize().intValue(),18));
		btnOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(confirm()){
					configuration.confirm();
					close();
				}
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df,appl.getResourceString("CANCEL_BTN_LABEL"), bg);
		btnCancel.setPreferredSize(new Dimension(73+appl.getFontSize().intValue(),18));
		btnCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				close();
			}
		});

		// Empty labels with weightx 1 in the first and last columns share the spare width, which
		// centres the two buttons; only the save button gets a 15-pixel right gap.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		gbc.insets = new Insets(0,0,0,15);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0D;
		gbc.anchor= GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.anchor= GridBagConstraints.CENTER;
		gbc.weightx = 0.0D;
		GraphicUtil.gblAdd(buttonPanel,btnOk, gbc, 1, 0, 1, 1);

		gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel,btnCancel, gbc, 2, 0, 1, 1);

		gbc.weightx = 1.0D;
		gbc.anchor= GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel,new JLabel(""), gbc, 3, 0, 1, 1);
		return buttonPanel;
	}

	/**
	 * The left arrow moves the selected visible hotkey to the hidden list and the right arrow does
	 * the reverse. Empty labels with weighty 1 above and below centre the arrows vertically.
	 */
	protected JPanel createCentralButtonPanel() {
		JButton btnMoveLeft = new JButton(appl.getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0,0,0,0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnMoveLeft.setBackground(bg1);
		btnMoveLeft.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moveRightToLeft();
			}
		});
		JButton btnMoveRight = new JButton(appl.getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0,0,0,0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		btnMoveRight.setBackground(bg1);
		btnMoveRight.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				moveLeftToRight();
			}
		});

		JPanel buttonPanel1=GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel1.setLayout(gbl);
		buttonPanel1.setBackground(bg1);
		gbc.insets = new Insets(0,4,0,4);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor= GridBagConstraints.NORTH;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		GraphicUtil.gblAdd(buttonPanel1,new JLabel(), gbc, 0, 0, 1, 1);
		gbc.anchor= GridBagConstraints.CENTER;
		gbc.weighty = 0.0D;
		GraphicUtil.gblAdd(buttonPanel1,btnMoveLeft, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(buttonPanel1,btnMoveRight, gbc, 0, 2, 1, 1);
		gbc.weighty = 1.0D;
		GraphicUtil.gblAdd(buttonPanel1,new JLabel(), gbc, 0, 3, 1, 1);

		return buttonPanel1;
	}

	/**
	 * Installs the given model on the list, wraps the list in a scroll pane with gradient scroll
	 * bars, and puts a bold header with labelName above it.
	 */
	private JPanel getHkListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel){
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
		listPanel.setBackground(bg1);
		JScrollPane scrollPane=new JScrollPane(list);
		scrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		scrollPane.getHorizontalScrollBar().setUI(
			(ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),bg));
		scrollPane.getVerticalScrollBar().setUI(
			(ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),bg));

		list.setModel(listModel);
		JLabel nameListName = new JLabel(labelName);
		nameListName.setBackground(bg1);
		nameListName.setForeground(fg);
		nameListName.setFont(new Font(df.getName(), Font.BOLD, df.getSize()));
		listPanel.setLayout(new BorderLayout());
		listPanel.add(nameListName,"North");
		listPanel.add(scrollPane,"Center");
		return listPanel;
	}

	/**
	 * Shows the wait cursor while the text is built, and gives the header the hotkey's button
	 * colour so the preview matches its button. The hotkey is looked up by the same name the lists
	 * show.
	 */
	protected void showItems(String hotKeyName) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		HotKey hk = hotKeysInfos.getHotKey(hotKeyName);
		textArea.setText("");
		lblHotKeyName.setText(hotKeyName);
		lblHotKeyName.setBackground(hk.getButtonBg());
		textArea.setText(getHotKeyDescription(hk));
		// Moving the caret to 0 scrolls a long description back to its first line.
		textArea.setCaretPosition(0);
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Moves the selected visible row up one place in both the model and internalItem, keeping it
	 * selected and in view. Row 0 and no selection (-1) are ignored. Example: [A, B, C] with index
	 * 2 selected becomes [A, C, B] with index 1 selected.
	 */
	protected void targetItemUp(){
		int i = targetList.getSelectedIndex();
		if(i>0){
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(obj1,i-1);
			targetList.internalItem.insertElementAt(item1,i-1);
			targetList.setSelectedIndex(i-1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i-1,i-1));
		}
	}

	/**
	 * Mirror of targetItemUp: the last row and no selection are ignored. Example: [A, B, C] with
	 * index 0 selected becomes [B, A, C] with index 1 selected.
	 */
	protected void targetItemDown(){
		int i = targetList.getSelectedIndex();
		if(i>=0 && i<targetModel.size()-1){
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(obj1,i+1);
			targetList.internalItem.insertElementAt(item1,i+1);
			targetList.setSelectedIndex(i+1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i+1,i+1));
		}
	}

	/**
	 * Passes both the shown value and the internalItem entry to the visible list. The hidden
	 * list's removeElement runs only if the visible list accepted the item, so a refused add
	 * leaves both lists unchanged. The view then scrolls to the visible list's last row.
	 */
	protected void moveLeftToRight(){
		int i = sourceList.getSelectedIndex();
		if(i>=0){
			Object selected = sourceList.getSelectedValue();
			Object intSelected = sourceList.internalItem.get(i);
			boolean success = targetList.addElement(selected,intSelected);
			if(success){
				targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size()-1,targetList.internalItem.size()-1));
				sourceList.removeElement();
			}
		}
	}


	/**
	 * Mirror of moveLeftToRight: the item leaves the visible list only after the hidden list
	 * accepts it.
	 */
	protected void moveRightToLeft(){
		int i = targetList.getSelectedIndex();
		if(i>=0){
			Object selected = targetList.getSelectedValue();
			Object intSelected = targetList.internalItem.get(i);
			boolean success = sourceList.addElement(selected,intSelected);
			if(success){
				sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size()-1,sourceList.internalItem.size()-1));
				targetList.removeElement();
			}
		}

	}

	/**
	 * Returns true whenever a visible row is selected, whether or not the user confirms, and false
	 * only with no selection. On confirmation the row leaves both the model and internalItem at
	 * the same index, and the name is recorded for confirm. The name is read from internalItem,
	 * not the model.
	 */
	protected boolean removeHotKeyFromTagetList(){
		boolean result = false;
		int selectedIndex = targetList.getSelectedIndex();
		if(selectedIndex>=0){
			String hkName = (String)targetList.internalItem.elementAt( selectedIndex );
			result = true;
			boolean delete = appl.showOptionDialog(configuration,appl.getResourceStringParameter("HK_DELETE_WARNING",hkName),appl.getResourceString("WARNING_LABEL"), new Dimension(200,80));
			if(delete){
				targetModel.remove(selectedIndex);
				targetList.internalItem.removeElementAt(selectedIndex);
				removedHotkey.add(hkName);
				sourceList.decrementMaxElementNumber();
				targetList.decrementMaxElementNumber();
				// If the deleted hotkey is the one being previewed, the header and description are
				// cleared so they do not show a hotkey that no longer exists.
				if(hkName.equals(lblHotKeyName.getText())){
					lblHotKeyName.setText("");
					lblHotKeyName.setBackground(Color.white);
					textArea.setText("");
				}
			}
		}
		return result;
	}

	/**
	 * Same flow as the visible-list removal but for a hidden row, with its own warning text. It is
	 * reached only when no visible row is selected.
	 */
	protected boolean removeHotKeyFromSourceList(){
		boolean result = false;
		int selectedIndex = sourceList.getSelectedIndex();
		if(selectedIndex>=0){
			String hkName = (String)sourceList.internalItem.elementAt( selectedIndex );
			result=true;
			boolean delete = appl.showOptionDialog(configuration,appl.getResourceStringParameter("WL_DELETE_WARNING", hkName),appl.getResourceString("WARNING_LABEL"), new Dimension(200,80));
			if(delete){
				sourceModel.remove(selectedIndex);
				sourceList.internalItem.removeElementAt(selectedIndex);
				removedHotkey.add(hkName);
				sourceList.decrementMaxElementNumber();
				targetList.decrementMaxElementNumber();
				if(hkName.equals(lblHotKeyName.getText())){
					lblHotKeyName.setText("");
					lblHotKeyName.setBackground(Color.white);
					textArea.setText("");
				}
			}
		}
		return result;
	}


	public void valueChanged(ListSelectionEvent e){
	}

	/**
	 * Deletions are applied first. Then the vector returned by getVisibleHotKeysNames is emptied
	 * and refilled from the right list's model in display order, so the saved order is the order
	 * the user arranged.
	 */
	public boolean confirm(){
		boolean result = true;
		String[] arrayRemoved = new String[removedHotkey.size()];
		for(int i=0; i<removedHotkey.size(); i++){
			String hkName=(String)removedHotkey.elementAt(i);
			hotKeysInfos.removeHotKey(hkName);
		}
		hotKeysInfos.getVisibleHotKeysNames().removeAllElements();
		for(int i=0; i<targetModel.size(); i++){
			String hkName=(String)targetModel.get(i);
			hotKeysInfos.getVisibleHotKeysNames().add(hkName);
		}
		return result;
	}

	/**
	 * Closing is delegated to the owning window, which is shared by the save and cancel paths.
	 */
	public void close(){
		configuration.close();
	}

	/**
	 * Builds three lines: the action label with its quantity, the price rule, and the trigger
	 * condition. Any part that does not apply to the hotkey's action stays an empty string, so its
	 * line is left blank.
	 */
	public String getHotKeyDescription(HotKey hk){
		Application application=appl;
		StringBuffer sb= new StringBuffer();

		String sign = null;

		if(hk.getSign().equals(HotKey.BUY_SIGN))
			sign=application.getResourceString("BUY_LABEL");
		else if(hk.getSign().equals(HotKey.SELL_SIGN))
			sign=application.getResourceString("SELL_LABEL");
		else if(hk.getSign().equals(HotKey.CLOSE_ACTION))
			sign=application.getResourceString("CLOSE_POS_LABEL");
		else if(hk.getSign().equals(HotKey.STOPREV_ACTION))
			sign=application.getResourceString("STOP_REVERSE_LABEL");
		else if(hk.getSign().equals(HotKey.BUY_SELL_ACTION))
			sign=application.getResourceString("BUY_SELL_LABEL");
		else if(hk.getSign().equals(HotKey.MODIFY_ACTION)){
			// For a modify action the label becomes the upper-cased modify word, a colon, then the
			// name of the chosen sub-option.
			if(hk.getModifyOption()==HotKey.MODIFY_LAST)
				sign=application.getResourceString("MODIFY_LABEL").toUpperCase()+": "+application.getResourceString("DC_last");
			else if(hk.getModifyOption()==HotKey.MODIFY_BEST)
				sign=application.getResourceString("MODIFY_LABEL").toUpperCase()+": "+application.getResourceString("MODIFY_BEST_LABEL");
			else if(hk.getModifyOption()==HotKey.MODIFY_BEST_PURCHASE)
				sign=application.getResourceString("MODIFY_LABEL").toUpperCase()+": "+application.getResourceString("BEST_PURCHASE_LABEL");
			else if(hk.getModifyOption()==HotKey.MODIFY_BEST_SALE)
				sign=application.getResourceString("MODIFY_LABEL").toUpperCase()+": "+application.getResourceString("BEST_SALE_LABEL");
		}
		else if(hk.getSign().equals(HotKey.DELETE_ACTION)){
			// For a delete action the label is the upper-cased cancel word, a colon, then the
			// scope picked by the delete option.
			if(hk.getDeleteOption()==HotKey.DELETE_LAST_OPTION){
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("DC_last");
			}
			else if(hk.getDeleteOption()==HotKey.DELETE_ALL_OPTION)
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("ALL_STATUS_LABEL");
			else if(hk.getDeleteOption()==HotKey.DELETE_PURCHASE_ORDERS_OPTION)
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("LONG_ORDER_LABEL");
			else if(hk.getDeleteOption()==HotKey.DELETE_SALE_ORDERS_OPTION)
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("SHORT_ORDER_LABEL");
			else if(hk.getDeleteOption()==HotKey.DELETE_BEST_ORDERS_OPTION)
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("MODIFY_BEST_LABEL");
			else if(hk.getDeleteOption()==HotKey.DELETE_BEST_PURCHASE_ORDERS_OPTION)
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("BEST_PURCHASE_LABEL");
			else if(hk.getDeleteOption()==HotKey.DELETE_BEST_ORDERS_SALE_OPTION)
				sign=""+application.getResourceString("CANCEL_LABEL").toUpperCase()+": "+application.getResourceString("BEST_SALE_LABEL");
		}
	
	
		// Close shows its percentage with a leading space, so 50 gives " 50%". Delete, modify and
		// stop-reverse show no quantity. Other actions show either a named quantity source or the
		// fixed quantity after its label.
		String qtyStr = "";
	
		if(hk.getSign().equals(HotKey.CLOSE_ACTION))
			qtyStr = qtyStr+" "+hk.getClosePercentage()+ "%";
		else if(!hk.getSign().equals(HotKey.DELETE_ACTION) && !hk.getSign().equals(HotKey.MODIFY_ACTION) && !hk.getSign().equals(HotKey.STOPREV_ACTION)){
	
			if(hk.getQtyType()==HotKey.PF_QTY_TYPE)
				qtyStr = application.getResourceString("CC_quantity");
			else if(hk.getQtyType()==HotKey.DEF_QTY_TYPE)
				qtyStr = application.getResourceString("QUANTITY_TAB_LABEL");
			else
				// quantity is a fixed value
				qtyStr = ""+application.getResourceString("LONG_QTA_LABEL")+" "+hk.getQuantity();
		}
		else
			qtyStr = "";
	
		String prcStr = "";
		// Only buy and sell show a price type and a tick adjustment. A non-negative tick gets an
		// explicit "+ ", so 3 gives "+ 3 ticks", while -2 gives " -2 ticks" because the number
		// carries its own minus sign.
		if(hk.getSign().equals(HotKey.BUY_SIGN) || hk.getSign().equals(HotKey.SELL_SIGN)){
	
			int tickPrc = hk.getPrcTick();
			// The ECO price type shows only the price label and the type name, with no adjustment.
			if(hk.getPrcType().equals(HotKey.ECO_PRC_TYPE))
				prcStr=
						application.getResourceString("LONG_PZO_LABEL")+": "+
						application.getResourceString(HotKey.ECO_PRC_TYPE);
			else if(hk.getPrcType().equals(HotKey.TRD_PRC_TYPE)) {
				prcStr=
						application.getResourceString("LONG_PZO_LABEL")+": "+
						application.getResourceString(HotKey.priceTypeDecode[HotKey.TRD_PRC_TYPE_IDX])+
						" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+
						" "+(	tickPrc>=0 ?
							"+ "+tickPrc+" ticks" :
							" "+tickPrc+" ticks");
			}
			else if(hk.getPrcType().equals(HotKey.ASK_PRC_TYPE)){
				prcStr=
						application.getResourceString("LONG_PZO_LABEL")+": "+
						application.getResourceString(HotKey.priceTypeDecode[HotKey.ASK_PRC_TYPE_IDX])+
						" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+
						" "+(	tickPrc>=0 ?
							"+ "+tickPrc+" ticks" :
							" "+tickPrc+" ticks");
			}
			else if(hk.getPrcType().equals(HotKey.BID_PRC_TYPE)){
				prcStr=
						application.getResourceString("LONG_PZO_LABEL")+": "+
						application.getResourceString(HotKey.priceTypeDecode[HotKey.BID_PRC_TYPE_IDX])+
						" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+
						" "+	(tickPrc>=0 ?
							"+ "+tickPrc+" ticks" :
							" "+tickPrc+" ticks");
			}
			else if(hk.getPrcType().equals(HotKey.PMC_PRC_TYPE)) {
				prcStr=
						application.getResourceString("LONG_PZO_LABEL")+": "+
						application.getResourceString(HotKey.priceTypeDecode[HotKey.PMC_PRC_TYPE_IDX])+
						" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+
						" "+	(tickPrc>=0 ?
							"+ "+tickPrc+" ticks" :
							" "+tickPrc+" ticks");
			}
		}
		else if(hk.getSign().equals(HotKey.MODIFY_ACTION)){
			// Modify shows only deltas that are non-zero; two spaces separate the quantity delta
			// from a price delta that follows it.
			if(hk.getDeltaQty()!=0)
				prcStr+=application.getResourceString("QTY_DELTA")+": "+hk.getDeltaQty()+"  ";
			if(hk.getDeltaPrz()!=0)
				prcStr+=application.getResourceString("PRZ_DELTA")+": "+hk.getDeltaPrz()+" ticks";
		}
		else if(hk.getSign().equals(HotKey.BUY_SELL_ACTION)){
			// Buy-and-sell takes two lines, the sell correction then the buy correction, each
			// measured in ticks from a reference price. A reference outside the three known ones
			// leaves its name empty.
			String firstRefPrc="";
			if(hk.getFirstReferencePrice()==HotKey.LAST_REFERENCE_PRICE)
				firstRefPrc=application.getResourceString("LAST_PRICE");
			else if(hk.getFirstReferencePrice()==HotKey.BID_REFERENCE_PRICE)
				firstRefPrc=application.getResourceString("BEST_BID");
			else if(hk.getFirstReferencePrice()==HotKey.ASK_REFERENCE_PRICE)
				firstRefPrc=application.getResourceString("BEST_ASK");
			prcStr+=application.getResourceString("SELL_PZO_CORRECTED")+": "+hk.getFirstTicksBuyAndSell()+" ticks "+application.getResourceString("REGARD_OF")+" "+firstRefPrc;
	
			String secondRefPrc="";
			if(hk.getSecondReferencePrice()==HotKey.LAST_REFERENCE_PRICE)
				secondRefPrc=application.getResourceString("LAST_PRICE");
			else if(hk.getSecondReferencePrice()==HotKey.BID_REFERENCE_PRICE)
				secondRefPrc=application.getResourceString("BEST_BID");
			else if(hk.getSecondReferencePrice()==HotKey.ASK_REFERENCE_PRICE)
				secondRefPrc=application.getResourceString("BEST_ASK");
			prcStr+="\n";
			prcStr+=application.getResourceString("BUY_PZO_CORRECTED")+": "+hk.getSecondTicksBuyAndSell()+" ticks "+application.getResourceString("REGARD_OF")+" "+secondRefPrc;
		}
		else if(hk.getSign().equals(HotKey.CLOSE_ACTION) || hk.getSign().equals(HotKey.STOPREV_ACTION)){
			// The close price type indexes priceTypeDecode directly, and the tick adjustment is
			// added only when that index is not 0.
			prcStr+=application.getResourceString("LONG_PZO_LABEL")+": "+appl.getResourceString(HotKey.priceTypeDecode[hk.getClosePrcType()]);
			if(hk.getClosePrcType()!=0)
				prcStr+=" "+application.getResourceString("ADJUSTATMENT_LABEL")+ " "+hk.getCloseTick()+" ticks";
		}
	
		String trigPrcStr = "";
		int    trigTickPrc;
		String trigSign;
		trigTickPrc = hk.getTrigPrcTick();
		trigSign = hk.getTrigSign();
		// A trigger is described only for buy and sell when a trigger type is set. The trigger
		// sign itself is used as a resource key.
		if((hk.getSign().equals(HotKey.BUY_SIGN) || hk.getSign().equals(HotKey.SELL_SIGN)) &&
				!hk.getTrigPrcType().equals(HotKey.NONE_TRIG_PRC_TYPE)){
			if(hk.getTrigPrcType().equals(HotKey.TRD_TRIG_PRC_TYPE)) {
				trigPrcStr = application.getResourceString("CONDITION_LABEL")+": "+
						application.getResourceString(trigSign)+" "+
						application.getResourceString(HotKey.trigPriceTypeDecode[HotKey.TRD_TRIG_PRC_TYPE_IDX])+" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+" "+
						(trigTickPrc>=0 ?
								"+ "+trigTickPrc+" ticks" :
								" "+ trigTickPrc+" ticks");
			}
			else if(hk.getTrigPrcType().equals(HotKey.ASK_TRIG_PRC_TYPE)) {
				trigPrcStr = application.getResourceString("CONDITION_LABEL")+": "+
						application.getResourceString(trigSign)+" "+
						application.getResourceString(HotKey.trigPriceTypeDecode[HotKey.ASK_TRIG_PRC_TYPE_IDX])+" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+" "+
						(trigTickPrc>=0 ?
								"+ "+trigTickPrc+" ticks" :
								" "+ trigTickPrc+" ticks");
			}
			else if(hk.getTrigPrcType().equals(HotKey.BID_TRIG_PRC_TYPE)) {
				trigPrcStr = application.getResourceString("CONDITION_LABEL")+": "+
						application.getResourceString(trigSign)+" "+
						application.getResourceString(HotKey.trigPriceTypeDecode[HotKey.BID_TRIG_PRC_TYPE_IDX])+" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+" "+
						(trigTickPrc>=0 ?
								"+ "+trigTickPrc+" ticks" :
								" "+ trigTickPrc+" ticks");
			}
			else if(hk.getTrigPrcType().equals(HotKey.PMC_TRIG_PRC_TYPE)) {
				trigPrcStr = application.getResourceString("CONDITION_LABEL")+": "+
						application.getResourceString(trigSign)+" "+								
						application.getResourceString(HotKey.trigPriceTypeDecode[HotKey.PMC_TRIG_PRC_TYPE_IDX])+" "+
						application.getResourceString("ADJUSTATMENT_LABEL")+" "+
						(trigTickPrc>=0 ?
								"+ "+trigTickPrc+" ticks" :
								" "+ trigTickPrc+" ticks");
			}
			else if(hk.getTrigPrcType().equals(HotKey.MAX_TRIG_PRC_TYPE)) {
				// Max and min triggers print the tick count without the "+ " prefix used by the
				// other trigger types.
				trigPrcStr = application.getResourceString("CONDITION_LABEL")+": "+
						application.getResourceString("FIND_MAX_REL_LONG_LABEL")+" "+trigTickPrc+" ticks";
			}
			else if(hk.getTrigPrcType().equals(HotKey.MIN_TRIG_PRC_TYPE)) {
				trigPrcStr = application.getResourceString("CONDITION_LABEL")+": "+
						application.getResourceString("FIND_MIN_REL_LONG_LABEL")+" "+trigTickPrc+" ticks";
			}
		}
			
		// The three parts are joined with newlines. For a close hotkey at 50% the first line gets
		// two spaces before the percentage, and with no trigger the text ends with a newline
		// followed by an empty line.
		sb.append(sign+" "+qtyStr+"\n"+
				prcStr+"\n"+
				trigPrcStr);
	
		return sb.toString();
	}

}
