/*
 * Lets the user pick which columns of a table format are visible, and in what order, for a book
 * window. The left list holds hidden columns: names from the format's full column table whose
 * label is not already shown. The right list holds the visible columns in the format's current
 * order. Each DNDColumnsList keeps display labels in its list model and raw column names in its
 * internalItem vector at the same indexes, and every move or reorder updates both together.
 * Preview builds a ClientTableFormat from the right list's order and hands it to a preview window,
 * while Save merges it into the table format, stores it in the book info, asks the application to
 * reconfigure and closes the window.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.FCOrderEntryWindow;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.BookFcInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.table.tableformat.ClientTableFormat;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;

public class FcOeBookColumnsChooserWindow extends InternalWindow {
	
    /**
     * Prepended to a column name to form the resource key of its display label, so a column named
     * "Price" looks up "CC_Price".
     */
    protected final String PREFIX="CC_";
    protected DataFormat dataFormat;
    protected TableFormat tableFormat;
    protected String tableFormatName;
    protected DNDColumnsList sourceList;
    protected DNDColumnsList targetList;
    /**
     * Holds display labels only; the matching raw column name sits at the same index in
     * targetList.internalItem.
     */
    protected DefaultListModel targetModel;
    protected DefaultListModel sourceModel;
    protected BookFcInfo bfcInfo;
    /**
     * Created by getPreview and reused for as long as it stays visible.
     */
    protected FCOrderEntryWindow preview;
    protected ActionTemplate closeAction;
    protected String typeName=null;
    protected String wName =null;
    protected Color bg;
    protected Color bg1;
    protected Color bg2;
    protected Color confBg;
    protected Color fg;
    protected Font df;
    
    /**
     * The window title joins two resource strings around typeName, and the table format name also
     * becomes the component name further down.
     */
    public FcOeBookColumnsChooserWindow(Application appl, String wName,String tableFormatName, TableFormat tableFormat,String typeName,BookFcInfo bookInfo) {
        super(appl,"FcOeBookColumnsChooser", "", appl.getResourceString("iwFcBookLabel")+" "+typeName +" - "+appl.getResourceString("BOOK_LABEL"), true, true, true, true);
        this.tableFormatName=tableFormatName;
		this.typeName = typeName;
		this.wName = wName;
		this.bfcInfo = bookInfo;
	   	bg = application.getBackgroundColor(); 
        bg1 = application.getBackground1Color();
        bg2 = application.getBackground2Color();
        confBg = application.getConfBackgroundColor();
        fg = application.getForegroundColor();
        df=application.getDefaultFont();
        this.tableFormat=tableFormat;
 		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
        Hashtable column=tableFormat.getAllColumn();
        // The visible list is filled first, because the hidden list below is built by excluding
        // labels already present in targetModel.
        targetList=new DNDColumnsList(1,column.size());
        targetList.setFont(df);
        targetModel = new DefaultListModel();
        Vector targetVec = new Vector();
        if(tableFormat!=null){
			for(int i=0; i<tableFormat.getColumnCount(); i++) {
				String itemName = tableFormat.getColumn(i).getColumnName();
				if(itemName!=null){
					// When the resource lookup returns null, the raw column name is used as the
					// label, but the internal name list always gets the raw name.
					String label=application.getResourceString(PREFIX+itemName);
					// without a resource label, show the raw column name
					if (label==null){
						label = itemName;
					}
					targetModel.addElement(label);
					targetList.internalItem.addElement(itemName);
				}
			}
		}
		else{
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}
        JPanel targetPanel = getListPanel(targetList, application.getResourceString("VISIBLE_COL_LABEL"),targetModel);
     	targetPanel.add("East", createEastButtonPanel());
     	targetPanel.setBackground(bg1);
        // Built from every key of the format's full column table, whatever its order, rather than
        // from the visible columns.
        sourceList = new DNDColumnsList(0,column.size() -1);
        sourceList.setFont(df);
        sourceModel = new DefaultListModel();
        Vector sourceVec = new Vector();
        if(column!=null) {
			Enumeration names=column.keys();          
			while (names.hasMoreElements()) {
				String itemName = (String)names.nextElement();  
				String str=null;
				// A MissingResourceException is swallowed so that str stays null and the raw-name
				// fallback below takes over.
				try{
					str=application.getResourceString(PREFIX+itemName);  
				}catch(MissingResourceException e){
				}
				// without a resource label, show the raw column name
				if (str==null && itemName!=null){
					str = itemName;
				}
				// The filter compares display labels, not raw names, so a column whose label
				// equals that of a visible column also stays out of the hidden list.
				if(str!=null && !targetModel.contains(str)) {
					sourceModel.addElement(str);
					sourceList.internalItem.addElement(itemName);
				}
			}
		}
        else{
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
        }
        JPanel sourcePanel = getListPanel(sourceList, application.getResourceString("HIDDEN_COL_LABEL"), sourceModel);
        sourcePanel.setBackground(bg1);
        JPanel centralButtonPanel = createCentralButtonPanel();
        sourcePanel.add("East",centralButtonPanel);
        JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
    	listPanel.setBackground(bg1);
    	listPanel.setLayout(new BoxLayout(listPanel,BoxLayout.X_AXIS));
     	listPanel.add(sourcePanel);
     	listPanel.add(targetPanel);
     	listPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(bg, 60),1),new LineBorder(GraphicUtil.getLightColor(bg, 70),1)));
     	JPanel internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
     	internalPanel.setBackground(bg);
     	internalPanel.setLayout(new BorderLayout());
     	
		internalPanel.add("Center",listPanel);
		// Both panels share the width left after the central button strip. For example, a
		// 400-pixel list panel with a 30-pixel strip leaves 370, half minus 2 gives 183, so the
		// source panel gets 188 and the target panel 178.
		Dimension dim=new Dimension(listPanel.getPreferredSize().width-centralButtonPanel.getPreferredSize().width,listPanel.getPreferredSize().height);
		Dimension dim2=new Dimension(dim.width/2-2,sourcePanel.getPreferredSize().height);
		sourcePanel.setPreferredSize(new Dimension(dim2.width+5,dim2.height));
		targetPanel.setPreferredSize(new Dimension(dim2.width-5,dim2.height));
        
		setLayout(new BorderLayout(0,0));
        add(internalPanel, java.awt.BorderLayout.CENTER);
        add(createButtonPanel(), java.awt.BorderLayout.SOUTH);
        setName(tableFormatName);
        // PALETTE_LAYER places this frame above internal frames on the default layer of the
        // desktop pane.
        setLayer(JLayeredPane.PALETTE_LAYER);
		// pack runs before the custom border is set, so the packed size is computed with the
		// frame's previous border.
		pack();
		setBorder(new RoundInternalFrameBorder(java.awt.Color.white, 2));
		// An alpha of zero makes the frame's own background fully transparent.
		setBackground(new java.awt.Color(0.0f,0.0f,0.0f,0.0f));
		
    }

	/**
	 * Builds the strip between the two lists, with the arrow that moves an item to the hidden list
	 * above the one that moves it to the visible list.
	 */
	protected JPanel createCentralButtonPanel() {
        JButton btnMoveLeft = new JButton(application.getImage("moveleft"));
		btnMoveLeft.setMargin(new Insets(0,0,0,0));
		btnMoveLeft.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
     	btnMoveLeft.setBackground(bg1);
	    btnMoveLeft.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
	      		moveRightToLeft();
	    	}
	    });
	    
	    JButton btnMoveRight = new JButton(application.getImage("moveright"));
		btnMoveRight.setMargin(new Insets(0,0,0,0));
		btnMoveRight.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
     	btnMoveRight.setBackground(bg1);
	    btnMoveRight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
	      		moveLeftToRight();
	    	}
	    });
        
        
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg1);
		gbc.insets = new Insets(0,4,0,4);
		gbc.fill = gbc.NONE;
		gbc.anchor=gbc.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// Empty labels with weighty 1.0 in rows 0 and 3 take up the spare height, while the
		// buttons in rows 1 and 2 have weighty 0, so the pair stays vertically centred.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(),gbc,0,0,1,1);
		gbc.anchor=gbc.CENTER;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnMoveLeft,gbc,0,1,1,1);
		GraphicUtil.gblAdd(buttonPanel, btnMoveRight,gbc,0,2,1,1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(),gbc,0,3,1,1);
		return buttonPanel;           
	}

	/**
	 * Builds the up and down buttons that reorder only the visible list, using the same centring
	 * layout as the central strip.
	 */
	protected JPanel createEastButtonPanel() {
 		JButton btnUpTarget = new JButton(application.getImage("moveup"));
		btnUpTarget.setMargin(new Insets(0,0,0,0));
		btnUpTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
     	btnUpTarget.setBackground(bg1);
	    btnUpTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
	      		targetItemUp();
	    	}
	    });
   		JButton btnDownTarget = new JButton(application.getImage("movedown"));
		btnDownTarget.setMargin(new Insets(0,0,0,0));
		btnDownTarget.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
     	btnDownTarget.setBackground(bg1);
	    btnDownTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
	      		targetItemDown();
	    	}
	    });
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new java.awt.Insets(0,0,0,0));
        GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		buttonPanel.setBackground(bg1);
		gbc.insets = new java.awt.Insets(0,2,0,2);
		gbc.fill = gbc.NONE;
		gbc.anchor=gbc.NORTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(),gbc,0,0,1,1);
		gbc.anchor=gbc.CENTER;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(buttonPanel, btnUpTarget,gbc,0,1,1,1);
		GraphicUtil.gblAdd(buttonPanel, btnDownTarget,gbc,0,2,1,1);
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(),gbc,0,3,1,1);
		return buttonPanel;
	}

	/**
	 * Builds the bottom bar with Save, Preview and Cancel, each 73 pixels plus the application
	 * font size wide and 18 pixels high.
	 */
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5,0,5,0));
	    buttonPanel.setBackground(bg);
	    JButton btnPreview = GraphicUtil.createGradientTextButton(df,application.getResourceString("ANTEPRIMA_LABEL"),bg);
	    btnPreview.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
	    btnPreview.addActionListener(new java.awt.event.ActionListener() {
	      	public void actionPerformed(java.awt.event.ActionEvent e) {
	      		apply();
	      	}
	    });
	    JButton btnOk =  GraphicUtil.createGradientTextButton(df,application.getResourceString("SAVE_LABEL"),bg);
		btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
	    btnOk.addActionListener(new java.awt.event.ActionListener() {
	      	public void actionPerformed(java.awt.event.ActionEvent e) {
        		// Passing true makes configureTableFormat also ask the application to reconfigure,
        		// and the window closes only after that call returns.
        		configureTableFormat(true);
        		closeAction.actionPerformed(e);
	      	}
	    });
	    JButton btnCancel = GraphicUtil.createGradientTextButton(df,application.getResourceString("CANCEL_BTN_LABEL"),bg);
	    btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
	    btnCancel.addActionListener(new java.awt.event.ActionListener() {
	      	public void actionPerformed(java.awt.event.ActionEvent e) {
	      		// The preview is closed first so it does not stay open after the chooser is
	      		// cancelled.
	      		closePreview();
		        closeAction.actionPerformed(e);
	      	}
	    });
	    GridBagLayout gbl  = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.anchor=gbc.EAST;
        // Empty labels with weightx 1.0 in columns 0 and 4 split the spare width, which centres
        // the three buttons between them.
        GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,0,0,1,1);
 		gbc.anchor=gbc.CENTER;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0,0,0,15);
		GraphicUtil.gblAdd(buttonPanel,btnOk,gbc,1,0,1,1);
		GraphicUtil.gblAdd(buttonPanel,btnPreview,gbc,2,0,1,1);
		gbc.insets = new Insets(0,0,0,0);
		GraphicUtil.gblAdd(buttonPanel,btnCancel,gbc,3,0,1,1);
		gbc.weightx = 1.0;
        gbc.anchor=gbc.WEST;
        GraphicUtil.gblAdd(buttonPanel,new JLabel(""),gbc,4,0,1,1);
		return buttonPanel;
	}

	/**
	 * Moves the selected hidden column to the visible list. The label and the raw name are both
	 * read at the selected index, because the two vectors are parallel.
	 */
	protected void moveLeftToRight() {
        int i = sourceList.getSelectedIndex();
        if (i >= 0) {
        	Object selected = sourceList.getSelectedValue();
        	Object intSelected = sourceList.internalItem.get(i);
         	// The source item is removed only when the target's addElement reports success, so a
         	// rejected add leaves the item in the hidden list.
         	if (targetList.addElement(selected,intSelected)) {
            	// Scrolls to the target's last row, which is worked out from the size of the
            	// internal name vector.
            	targetList.scrollRectToVisible(targetList.getCellBounds(targetList.internalItem.size() -1, targetList.internalItem.size() -1));
				sourceList.removeElement();
            }
		}
    }

	/**
	 * Mirror of moveLeftToRight: the selected visible column goes back to the hidden list only if
	 * that list accepts it.
	 */
	protected void moveRightToLeft() {
        int i = targetList.getSelectedIndex();
        if (i >= 0) {
        	Object selected = targetList.getSelectedValue();
        	Object intSelected = targetList.internalItem.get(i);
            if (sourceList.addElement(selected,intSelected)) {
            	sourceList.scrollRectToVisible(sourceList.getCellBounds(sourceList.internalItem.size() -1, sourceList.internalItem.size() -1));
            	targetList.removeElement();
            }
		}
	}
	
	/**
	 * Acts only on a preview that exists and is visible. A failure from setClosed, such as a veto,
	 * is printed and otherwise ignored.
	 */
	public void closePreview() {
		if(preview!=null && preview.isVisible()) { 
	    	try{
	    		preview.setClosed(true);
		    } catch(Exception e) {
 		      	e.printStackTrace();
		    }
	    }
	}
	
    /**
     * Puts the list in a scroll pane with gradient scroll bars and a bold title above it, and
     * installs the given model on the list. The BorderLayout leaves EAST free for the caller's
     * button strip.
     */
    private JPanel getListPanel(DNDColumnsList list, String labelName, DefaultListModel listModel) {
		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(0,0,0,0));
    	listPanel.setBackground(bg1);
    	JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getHorizontalScrollBar(),confBg));
        scrollPane.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scrollPane.getVerticalScrollBar(),confBg));
        scrollPane.setBorder(BorderFactory.createEtchedBorder(1));
        list.setModel(listModel);
        JLabel nameListName = new JLabel(labelName);
        nameListName.setBackground(bg1);
        nameListName.setForeground(fg);
		nameListName.setFont(new Font(df.getName(),Font.BOLD,df.getSize()));
        listPanel.setLayout(new BorderLayout());
    	listPanel.add(nameListName,BorderLayout.NORTH);
    	listPanel.add(scrollPane,BorderLayout.CENTER);
    	return listPanel;
	}

    /**
     * The i > 0 guard makes both the top row and no selection (-1) do nothing. For i = 2, the
     * label and raw name are removed and reinserted at 1, and the selection follows them.
     */
    protected void sourceItemUp() {
		int i = sourceList.getSelectedIndex();
		if(i > 0) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);
			sourceModel.remove(i);
			sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(obj1,i-1);
			sourceList.internalItem.insertElementAt(item1,i-1);
		  	sourceList.setSelectedIndex(i-1);
		  	sourceList.scrollRectToVisible(sourceList.getCellBounds(i-1, i-1));
		}
	}

	/**
	 * The guard excludes no selection and the last row. With 5 items, only indexes 0 to 3 can move
	 * down.
	 */
	protected void sourceItemDown() {
		int i = sourceList.getSelectedIndex();
		if(i >= 0 && i < (sourceModel.size()-1)) {
			Object obj1 = sourceList.getSelectedValue();
			Object item1 = sourceList.internalItem.get(i);
			sourceModel.remove(i);
			sourceList.internalItem.remove(i);
			sourceModel.insertElementAt(obj1,i+1);
			sourceList.internalItem.insertElementAt(item1,i+1);
			sourceList.setSelectedIndex(i+1);
			sourceList.scrollRectToVisible(sourceList.getCellBounds(i+1, i+1));
		}
	}

	/**
	 * Same swap as sourceItemUp applied to the visible list. Both vectors change in the same order
	 * so their indexes stay aligned.
	 */
	protected void targetItemUp() {
		int i = targetList.getSelectedIndex();
		if(i > 0) {
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(obj1,i-1);
			targetList.internalItem.insertElementAt(item1,i-1);
			targetList.setSelectedIndex(i-1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i-1, i-1));
		}
	}

	/**
	 * Moves the selected visible column one place down, except from the last row.
	 */
	protected void targetItemDown() {
		int i = targetList.getSelectedIndex();
		if(i >= 0 && i < (targetModel.size()-1)) {
			Object obj1 = targetList.getSelectedValue();
			Object item1 = targetList.internalItem.get(i);
			targetModel.remove(i);
			targetList.internalItem.remove(i);
			targetModel.insertElementAt(obj1,i+1);
			targetList.internalItem.insertElementAt(item1,i+1);
			targetList.setSelectedIndex(i+1);
			targetList.scrollRectToVisible(targetList.getCellBounds(i+1, i+1));
		}
	}
	
	/**
	 * Builds a ClientTableFormat listing the visible columns in the right list's order. Each width
	 * comes from the column's pixel width, or -1 when none is set. A name the table format cannot
	 * find is skipped and only logged when error logging is on.
	 */
	protected void configureTableFormat(boolean reload){
		ClientTableFormat ctf = new ClientTableFormat();
		for (int i=0; i<targetList.internalItem.size(); i++){
			String name = (String)targetList.internalItem.get(i);
			ColumnFormat column = tableFormat.getColumnByName(name);
			if (column != null) {
				Integer witdh = column.getColumnPixelWidth();
				int w = -1;
				if( witdh != null ) w = witdh.intValue();
				ctf.setVisibleColumnInfo(name, w);
			} else if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, "Column non Found : name = "+name);
			}
		}
		// The merge into the shared table format happens before the new format is stored in the
		// book info and before any reload, so the reload sees the merged format.
		tableFormat.merge(ctf);
		bfcInfo.setBookFcClientTableFormat(ctf);
		// When reload is true, the application is asked to reconfigure using the window name and
		// the format name given to the constructor.
		if(reload)
			application.configureTableFormat(wName, tableFormatName, tableFormat, null);
	}
	
	/**
	 * Fetches or creates the preview window and shows it, then gives it a ClientTableFormat built
	 * exactly as in configureTableFormat, without merging into tableFormat or touching bfcInfo's
	 * table format.
	 */
	protected void apply(){
		FCOrderEntryWindow p =  (FCOrderEntryWindow) getPreview();
		BookFcInfo preInfo = p.getBookInfoPreview();
		p.show();

		// With no book info held by the preview yet, the object from bfcInfo.clone() is used, so
		// the setter below is never called on bfcInfo itself.
		if(preInfo==null)
			preInfo = (BookFcInfo)bfcInfo.clone();
		
		ClientTableFormat ctf = new ClientTableFormat();
		for (int i=0; i<targetList.internalItem.size(); i++){
			String name = (String)targetList.internalItem.get(i);
			ColumnFormat column = tableFormat.getColumnByName(name);
			if (column != null) {
				Integer witdh = column.getColumnPixelWidth();
				int w = -1;
				if( witdh != null ) w = witdh.intValue();
				ctf.setVisibleColumnInfo(name, w);
			} else if(LoggingService.getDefaultLogger().isLoggingError()) {
				LoggingService.getDefaultLogger().logError(this, "Column non Found : name = "+name);
			}
		}
		preInfo.setBookFcClientTableFormat(ctf);
		((FCOrderEntryWindow)getPreview()).reloadBookInfoPreview(preInfo);
		
		
	}
	
	/**
	 * Rebuilds both lists from tableFormat, clearing each model together with its internal name
	 * vector so the two stay the same length.
	 */
	public void reload() {
    	
		// target
		targetModel.removeAllElements();
		targetList.internalItem.removeAllElements();
        if(tableFormat!=null){
			for(int i=0; i<tableFormat.getColumnCount(); i++) {
				
				String itemName = tableFormat.getColumn(i).getColumnName();
				if(itemName!=null){
					String label = application.getResourceString(PREFIX+itemName);
					targetModel.addElement(label != null ? label : itemName);
					targetList.internalItem.addElement(itemName);
				}
			}
		}
		else{
			targetModel.addElement("Target Item1");
			targetModel.addElement("Target Item2");
			targetModel.addElement("Target Item3");
			targetModel.addElement("Target Item4");
		}
		
		// source
        Hashtable column=tableFormat.getAllColumn();
		sourceModel.removeAllElements();
		sourceList.internalItem.removeAllElements();
        if(column!=null) {
			Enumeration names=column.keys();          
			while (names.hasMoreElements()) {
				String itemName = (String)names.nextElement();  
				String str=null;
				try{
					str=application.getResourceString(PREFIX+itemName);  
				}catch(MissingResourceException e){
				}
				// Unlike the constructor, this pass lists a hidden column only when its resource
				// label is found, so a column without a label is left out of the hidden list.
				if (str!=null){
					if(!targetModel.contains(str)){ 
						sourceModel.addElement(str);
						sourceList.internalItem.addElement(itemName);
					}
				}
			}
		}
        else{
			sourceModel.addElement("Source Item1");
			sourceModel.addElement("Source Item2");
			sourceModel.addElement("Source Item3");
			sourceModel.addElement("Source Item4");
        }
	}
	
	/**
	 * Maps a table format name to a window class name. "Order" must match exactly, while
	 * "watchlist" and "Portafoglio" ignore case, and any other name yields null.
	 */
	private String getWindowClassName(){
		String windowClassName = null;
		if(tableFormatName.equals("Order")) {
	    	windowClassName = "it.milevo.app.redux.application.OrdersWindow";
	    } else if(tableFormatName.equalsIgnoreCase("watchlist")) {
	    	windowClassName = "it.milevo.app.redux.application.WatchlistWindow";
	    } else if(tableFormatName.equalsIgnoreCase("Portafoglio")) {
	    	windowClassName = "it.milevo.app.redux.application.PortafoglioWindow";
	    }
		return windowClassName;
	}



	/**
	 * Brings an existing visible preview to the front. Otherwise it creates a new
	 * FCOrderEntryWindow through DetachInternalWindowAction, passing the application, null, this
	 * window's bfcInfo and true as constructor arguments, and keeps it in preview.
	 */
	public InternalWindow getPreview() {
		if(preview!=null && preview.isVisible()) { 
			preview.show();
	    }
		else{
			DetachInternalWindowAction a = new DetachInternalWindowAction("FCBookPreview", application, FCOrderEntryWindow.class,null);
			a.setConstructorParameters(new Object [] {application,null,bfcInfo,true});
	        preview = (FCOrderEntryWindow)(a.perform());
	    }
		return preview;
    }

	public String getHelpName() {
		return null;
	}

	/**
	 * Closes any visible preview when this window's close hook is called.
	 */
	public void onClose() {
		closePreview();
	}

	public void reloadGraphics() {
		
	}

	public void setHighlighterEnabled(boolean enabled, boolean monochrome) {
		
	}
}
