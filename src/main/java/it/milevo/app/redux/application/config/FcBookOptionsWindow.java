/*
 * Shows an options dialog for one BookFcInfo configuration and lets the user preview or save it.
 * The constructor copies the current values into the local fields and builds the checkboxes from
 * them. The button that runs apply() copies the checkbox states into the preview's info, or into a
 * clone of bfcInfo, and reloads a detached FCOrderEntryWindow kept in preview. The button that
 * runs confirm() writes the same states into bfcInfo itself, registers a new template name when
 * needed, reloads every open FCOrderEntryWindow and closes the dialog only when confirm()
 * succeeds. Cancelling, or onClose, shuts the preview window.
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
import it.milevo.app.redux.awt.RoundNumberField;
import it.milevo.app.redux.awt.RoundTextField;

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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class FcBookOptionsWindow extends InternalWindow {
	
	/**
	 * The configuration being edited. Only confirm() writes to it; apply() works on the preview's
	 * info or on a clone.
	 */
	protected BookFcInfo bfcInfo;
	protected JCheckBox checkUseMouseTrading;
	protected JCheckBox checkShowContract;
	protected JCheckBox checkShowContractHeader;
	protected JCheckBox checkShowStockPF;	
	protected JCheckBox checkShowStockPFHeader;
	protected JCheckBox checkShowBookHeader;
	protected JCheckBox checkShowOeBar;
    protected JCheckBox checkShowHeavyQty;
	protected JCheckBox checkShowOrderLine;
	protected JCheckBox checkShowAllLevels;
	protected JCheckBox checkShowHotKeys;
	protected JCheckBox checkPreviewDim;
	protected RoundNumberField	contractWidthFiled;

	protected RoundTextField templateNameField;

	/**
	 * Initial values copied from bfcInfo in the constructor; createMainPanel() uses them only to
	 * set each checkbox's starting state.
	 */
	protected boolean localUseMouseTrading;
	protected boolean localShowContract;
	protected boolean localShowContractHeader;
	protected boolean localShowStockPF;
	protected boolean localShowStockPFHeader;
	protected boolean localShowBookHeader;
	protected boolean localShowOeBar;
    protected boolean localShowHeavyQty;
	protected boolean localShowOrderLine;
	protected boolean localShowAllLevels;
	protected boolean localShowHotKeys;
	
	protected Dimension localPreviewDim;
	
	protected int	localContractWidth;
	
	protected Color bg;
	protected Color bg1;
	protected Color bg2;
	protected Color fg;
	protected Color fgConf;	
	protected Font df;

	/**
	 * The single preview window. When it is missing or hidden, getPreview() builds a new one
	 * instead of reusing it.
	 */
	protected FCOrderEntryWindow preview;
	protected ActionTemplate closeAction;

	public FcBookOptionsWindow(Application appl, String iwName, BookFcInfo bfcInfo) {		
		// The title joins two resource strings around iwName, for example "<book label> X -
		// <options label>" for iwName "X".
		super(appl, "FcBookOptions", "", appl.getResourceString("iwFcBookLabel")+" "+iwName+" - "+appl.getResourceString("OPTIONS_LABEL"), true, true, true, true);		
		this.bfcInfo = bfcInfo;
		this.df = application.getDefaultFont();

        // backgrounds
		bg = application.getBackgroundColor();
		bg1 = application.getBackground1Color();
		bg2 = application.getBackground2Color();
		fg = application.getForegroundColor();
		fgConf = application.getConfForegroundColor();

		// The snapshot must be taken before createMainPanel() runs, because that method seeds the
		// checkboxes from these fields.
		localUseMouseTrading = bfcInfo.getUseMouseTrading(); 
		localShowContract = bfcInfo.getShowContract(); 
		localShowContractHeader = bfcInfo.getShowContractHeader(); 
		localShowStockPF = bfcInfo.getShowStockPF(); 
		localShowStockPFHeader = bfcInfo.getShowStockPFHeader(); 
		localShowBookHeader = bfcInfo.getShowBookHeader(); 
		localShowOeBar = bfcInfo.getShowOeBar(); 
		localShowHeavyQty = bfcInfo.getShowHeavyQuantity();
		localShowOrderLine = bfcInfo.getShowOrdersLine();
		localShowAllLevels = bfcInfo.getShowAllLevels();
		localShowHotKeys = bfcInfo.getShowHotKeys();
		localPreviewDim = bfcInfo.getTemplateDimension();
		
		localContractWidth = bfcInfo.getContractWidth();
		// Action Listeners
		closeAction = new CloseAction(application.getResourceString("CLOSE_LABEL"), application, this);
		
		JPanel p0, p1;
		
		// An empty filler between the options panel and the buttons, taking the BorderLayout
		// centre.
		p0 = new JPanel();
		p0.setBackground(bg);
		
		p1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 0, 5));
		p1.setBackground(bg);
		p1.setLayout(new BorderLayout(0, 0));
		p1.add("North", createMainPanel());
		p1.add("Center", p0);
		p1.add("South", createButtonPanel());

		setLayout(new BorderLayout(0,0));
		add("Center", p1);
						
		// The component name includes iwName, so each book's options dialog gets its own name.
		setName("IwFcBook"+iwName);
		// PALETTE_LAYER sits above JLayeredPane.DEFAULT_LAYER, so the dialog stays over ordinary
		// internal windows; pack() then sizes it to the panels' preferred sizes.
		this.setLayer(JLayeredPane.PALETTE_LAYER);		
		pack();
	}
	
	/**
	 * Builds the options grid with two checkbox columns on rows 0 to 5. Row 6 holds the contract
	 * pixel-width field, and row 7 holds the template name input only for a new template. It also
	 * assigns the checkbox and field members that apply() and confirm() later read.
	 */
	protected JPanel createMainPanel() {
		JLabel label;
		// option check boxes
		checkUseMouseTrading = new JCheckBox(application.getResourceString("USE_MOUSE_TRADING_LABEL"));
		checkUseMouseTrading.setBackground(bg1);
		checkUseMouseTrading.setForeground(fg);
		checkUseMouseTrading.setFont(df);
		checkUseMouseTrading.setSelected(localUseMouseTrading);

		checkShowContract = new JCheckBox(application.getResourceString("SHOW_CONTRACT_LABEL"));
		checkShowContract.setBackground(bg1);
		checkShowContract.setForeground(fg);
		checkShowContract.setFont(df);
		checkShowContract.setSelected(localShowContract);
		
		checkShowContractHeader = new JCheckBox(application.getResourceString("SHOW_CONTRACT_HEADER_LABEL"));
		checkShowContractHeader.setBackground(bg1);
		checkShowContractHeader.setForeground(fg);
		checkShowContractHeader.setFont(df);
		checkShowContractHeader.setSelected(localShowContractHeader);
		
		checkShowStockPF = new JCheckBox(application.getResourceString("SHOW_STOCK_PF_LABEL"));
		checkShowStockPF.setBackground(bg1);
		checkShowStockPF.setForeground(fg);
		checkShowStockPF.setFont(df);
		checkShowStockPF.setSelected(localShowStockPF);
		
		checkShowStockPFHeader = new JCheckBox(application.getResourceString("SHOW_STOCK_PF_HEADER_LABEL"));
		checkShowStockPFHeader.setBackground(bg1);
		checkShowStockPFHeader.setForeground(fg);
		checkShowStockPFHeader.setFont(df);
		checkShowStockPFHeader.setSelected(localShowStockPFHeader);
		
		checkShowBookHeader = new JCheckBox(application.getResourceString("SHOW_BOOK_HEADER_LABEL"));
		checkShowBookHeader.setBackground(bg1);
		checkShowBookHeader.setForeground(fg);
		checkShowBookHeader.setFont(df);
		checkShowBookHeader.setSelected(localShowBookHeader);
		
		checkShowOeBar = new JCheckBox(application.getResourceString("SHOW_ORDER_ENTRY_BAR_LABEL"));
		checkShowOeBar.setBackground(bg1);
		checkShowOeBar.setForeground(fg);
		checkShowOeBar.setFont(df);
		checkShowOeBar.setSelected(localShowOeBar);
		
		checkShowHeavyQty = new JCheckBox(application.getResourceString("SHOW_RANGE_BAR_LABEL"));
		checkShowHeavyQty.setBackground(bg1);
		checkShowHeavyQty.setForeground(fg);
		checkShowHeavyQty.setFont(df);
		checkShowHeavyQty.setSelected(localShowHeavyQty);
		
		checkShowOrderLine = new JCheckBox(application.getResourceString("SHOW_ORDER_LINE_LABEL"));
		checkShowOrderLine.setBackground(bg1);
		checkShowOrderLine.setForeground(fg);
		checkShowOrderLine.setFont(df);
		checkShowOrderLine.setSelected(localShowOrderLine);
		
		checkShowAllLevels = new JCheckBox(application.getResourceString("SHOW_20_LEVELS"));
		checkShowAllLevels.setBackground(bg1);
		checkShowAllLevels.setForeground(fg);
		checkShowAllLevels.setFont(df);
		checkShowAllLevels.setSelected(localShowAllLevels);
		
		checkShowHotKeys = new JCheckBox(application.getResourceString("SHOW_HOTKEYS"));
		checkShowHotKeys.setBackground(bg1);
		checkShowHotKeys.setForeground(fg);
		checkShowHotKeys.setFont(df);
		checkShowHotKeys.setSelected(localShowHotKeys);						
		
		// dimensione
		checkPreviewDim = new JCheckBox("Save Preview Dimension");
		checkPreviewDim.setBackground(bg1);
		checkPreviewDim.setForeground(fg);
		checkPreviewDim.setFont(df);
		checkPreviewDim.setSelected(false);	
		
		// larghezza pixel contract		
		contractWidthFiled = new RoundNumberField(application.getDecimal2digitFormat(), 6, "1234567890", bg1, true);

		contractWidthFiled.setForeground(fgConf);
		contractWidthFiled.setFont(df);
		// The preferred width is kept as computed and the height is fixed at 17 so the field lines
		// up with the checkboxes.
		contractWidthFiled.setPreferredSize(new Dimension(contractWidthFiled.getPreferredSize().width, 17));
		// Seeded from bfcInfo directly rather than from localContractWidth; both hold the same
		// value read in the constructor.
		contractWidthFiled.setNumber(new Integer(bfcInfo.getContractWidth()));
		
		// The name field is created only while the template still has the placeholder name.
		// confirm() treats a non-null templateNameField as the sign that the template is new.
		if (bfcInfo.getTemplateName().equals(BookFcInfo.NEW_TEMPLATE_NAME)) {
	    	templateNameField = new RoundTextField(15,bg1);
	    	templateNameField.setFont(df);
	    	templateNameField.setForeground(fgConf);
	    	templateNameField.setPreferredSize(new Dimension(templateNameField.getPreferredSize().width, 17));
		}

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		panel.setBackground(bg1);
		// Shared constraints are reused for every gblAdd call, so any change made here carries
		// over to all later cells until it is reset.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 3, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		// Two one-pixel line borders in two lightened shades of bg, nested into a compound border,
		// outline the panel.
		Border b1 = new LineBorder(GraphicUtil.getLightColor(bg, 60), 1);
		Border b2 = new LineBorder(GraphicUtil.getLightColor(bg, 70), 1);		
		panel.setBorder(BorderFactory.createCompoundBorder(b1, b2));
		GraphicUtil.gblAdd(panel, checkUseMouseTrading,		gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowContract, 		gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowContractHeader, 	gbc, 1, 1, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowStockPF, 			gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowStockPFHeader,	gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowBookHeader, 		gbc, 0, 3, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowOeBar, 			gbc, 1, 3, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowHeavyQty, 		gbc, 0, 4, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowOrderLine, 		gbc, 1, 4, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowAllLevels, 		gbc, 0, 5, 1, 1);
		GraphicUtil.gblAdd(panel, checkShowHotKeys,			gbc, 1, 5, 1, 1);
		
		// Puts the label (West) and the number field (Center) in one cell so together they take a
		// single grid position.
		JPanel obj = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		obj.setLayout(new BorderLayout(3, 0));
		obj.setBackground(bg1);

		String s = application.getResourceString("CONTRACT_PIXEL_LABEL");
		label = new JLabel(s);
		label.setFont(df);
		label.setForeground(fg);
		label.setBackground(bg1);
						
		obj.add("Center", contractWidthFiled);
		obj.add("West", label);
		GraphicUtil.gblAdd(panel, obj, gbc, 0, 6, 1, 1);	
		
		if (bfcInfo.getTemplateName().equals(BookFcInfo.NEW_TEMPLATE_NAME)) {
			label = new JLabel(application.getResourceString("TEMPLATE_NAME_LABEL"));
			label.setFont(df);
			label.setForeground(fg);				
			// The template-name label is right-aligned against its field. The anchor is then set
			// back to WEST for the field.
			gbc.anchor = GridBagConstraints.EAST;
			GraphicUtil.gblAdd(panel, label, gbc, 0, 7, 1, 1);
			gbc.anchor = GridBagConstraints.WEST;
			GraphicUtil.gblAdd(panel, templateNameField, 	gbc, 1, 7, 1, 1);
		}
		
		return panel;
	}

	/**
	 * Builds the bottom row in the order save, preview, cancel. The save button closes the dialog
	 * only when confirm() returns true, so a failed name check leaves it open. Cancel shuts the
	 * preview first and does not write to bfcInfo itself.
	 */
	protected JPanel createButtonPanel() {
		JButton btnPreview, btnOk, btnCancel;
		btnPreview = GraphicUtil.createGradientTextButton(df, application.getResourceString("ANTEPRIMA_LABEL"), bg);
		// Button width grows with the font size, e.g. 73 + 12 = 85 pixels for size 12, with a
		// fixed height of 18.
		btnPreview.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
	    btnPreview.addActionListener(new ActionListener() {
	      @Override
	      public void actionPerformed(ActionEvent e) {
	        apply();
	      }
	    });
	    btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("SAVE_LABEL"), bg);
	    btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
	    btnOk.addActionListener(new ActionListener() {
	      @Override
	      public void actionPerformed(ActionEvent e) {
	      	if (confirm())
	      		closeAction.actionPerformed(e);
	      }
	    });
	    btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg);
	    btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
	    btnCancel.addActionListener(new ActionListener() {
	      @Override
	      public void actionPerformed(ActionEvent e) {
		    closePreview();
		  	closeAction.actionPerformed(e);
	      }
	    });
		
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		// Empty labels with weightx 1.0 in columns 0 and 4 take up the spare width on both sides,
		// which centres the three buttons.
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;		
		gbc.weightx = 0;		
		// A 15-pixel right inset spaces the first two buttons. It is cleared before the last
		// button so no gap trails it.
		gbc.insets = new Insets(0, 0, 0, 15);
		GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnPreview, gbc, 2, 0, 1, 1);		
		gbc.insets = new Insets(0, 0, 0, 0);		
		GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		return buttonPanel;
	}
	
	/**
	 Applica i parametri
	 */
	protected void apply() {
		// getPreview() either brings the existing visible preview forward or creates a new one
		// built from bfcInfo.
		FCOrderEntryWindow previewWindow = (FCOrderEntryWindow)getPreview();
		BookFcInfo preInfo = previewWindow.getBookInfoPreview();
		// On the first preview the window may hold no preview info yet, so bfcInfo is cloned.
		// Edits then go to the copy and not to the saved configuration.
		previewWindow.show();
		// controlla se devo creare
		if (preInfo==null)
			preInfo= (BookFcInfo)bfcInfo.clone();
		 
		// flag
		boolean flag = checkShowBookHeader.isSelected();
		// The mouse-trading flag is not copied here. The preview keeps whatever value its info
		// already holds.
		preInfo.setShowBookHeader(flag);
		
		flag = checkShowContract.isSelected();
		preInfo.setShowContract(flag);
		
		flag = checkShowContractHeader.isSelected();
		preInfo.setShowContractHeader(flag);
		
		flag = checkShowStockPF.isSelected();
		preInfo.setShowStockPF(flag);
		
		flag = checkShowStockPFHeader.isSelected();
		preInfo.setShowStockPFHeader(flag);		
				
		flag = checkShowOeBar.isSelected();
		preInfo.setShowOeBar(flag);
		
		flag = checkShowHeavyQty.isSelected();
		preInfo.setShowHeavyQuantity(flag);
		
		flag = checkShowOrderLine.isSelected();
		preInfo.setShowOrdersLine(flag);
		
		flag = checkShowAllLevels.isSelected();
		preInfo.setShowAllLevels(flag);
		
		flag = checkShowHotKeys.isSelected();
		preInfo.setShowHotKeys(flag);
						
		// A null number, such as an empty field, leaves the previous contract width in place.
		Number num = contractWidthFiled.getNumber();
		if (num != null)
			preInfo.setContractWidth(num.intValue());
			
		if (checkPreviewDim.isSelected()) {
			// The saved dimension is the preview window's current size.
			preInfo.setTemplateDimension(previewWindow.getSize());			
		}
		
			
		// The preview redraws from the edited info, and bfcInfo stays unchanged until confirm()
		// runs.
		previewWindow.reloadBookInfoPreview(preInfo);
	}
	
	
	/**
	 Conferma le modifiche
	 */
	protected boolean confirm() {
		// Returns false to keep the dialog open, either when the new template name is blank or
		// when the user declines to replace an existing template of that name.
		boolean go = true;
		 
		// flag
		boolean flag = checkShowBookHeader.isSelected();
		// The flags are written to bfcInfo before the name checks, so they are already applied
		// even when this method later returns false.
		bfcInfo.setShowBookHeader(flag);
		
		flag = checkShowContract.isSelected();
		bfcInfo.setShowContract(flag);
		
		flag = checkShowContractHeader.isSelected();
		bfcInfo.setShowContractHeader(flag);
		
		flag = checkShowStockPF.isSelected();
		bfcInfo.setShowStockPF(flag);
		
		flag = checkShowStockPFHeader.isSelected();
		bfcInfo.setShowStockPFHeader(flag);		
				
		flag = checkShowOeBar.isSelected();
		bfcInfo.setShowOeBar(flag);
		
		flag = checkShowHeavyQty.isSelected();
		bfcInfo.setShowHeavyQuantity(flag);
		
		flag = checkShowOrderLine.isSelected();
		bfcInfo.setShowOrdersLine(flag);
		
		flag = checkShowAllLevels.isSelected();
		bfcInfo.setShowAllLevels(flag);
		
		flag = checkShowHotKeys.isSelected();
		bfcInfo.setShowHotKeys(flag);
		
		flag = checkUseMouseTrading.isSelected();
		bfcInfo.setUseMouseTrading(flag);		
		
		// nella config non esiste ancora
		if (templateNameField != null) {
			String name = templateNameField.getText();
			// A null or whitespace-only name shows a warning and stops here. In that case the
			// template is not registered, the width is not saved and no window is reloaded.
			if ((name == null) || (name.trim().length() == 0)) {
				application.showMessageDialog(application.getResourceString("IWFC_NAME_WARNING"));
				return false;
			}	
		
			// An existing template with the same name triggers a confirmation dialog, and its
			// answer decides whether saving goes on.
			if (application.getBookFcTemplates().getTemplate(name) != null)  {
				go = application.showOptionDialog(
					this, 
					application.getResourceStringParameter("CHART4_WARNING", "template"), 
					application.getResourceString("WARNING_LABEL"));
			}
			
			if (go == false)
				return false;
			
			// The name must be set before addTemplate so the template is registered under the
			// user's chosen name and not the placeholder.
			bfcInfo.setTemplateName(name);	
			application.getBookFcTemplates().addTemplate(bfcInfo);
		}	
		
		Number num = contractWidthFiled.getNumber();
		if (num != null)
			bfcInfo.setContractWidth(num.intValue());
			
		// getPreviewNoShow() returns null when no preview is visible, so a dimension is taken only
		// while the preview window is open.
		if (checkPreviewDim.isSelected() && (getPreviewNoShow() != null) ) {
			bfcInfo.setTemplateDimension(getPreviewDimension());			
		}
		
		// reload bookfc info dentro le finestre
		Vector vectFcOrd = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.FCOrderEntryWindow");  
		// Every open FCOrderEntryWindow is told to reload the options for this template name, so
		// all windows using it pick up the change.
		for (int i=0; i<vectFcOrd.size(); i++) {
			FCOrderEntryWindow fcWin = (FCOrderEntryWindow)vectFcOrd.get(i);
			fcWin.reloadBookFcOption(bfcInfo.getTemplateName());
		}
		// Runs after all the windows have been reloaded.
		application.writeBookFcTemplate(null);
		
	    return go;
	}

	/**
	 * Closes the preview only if it exists and is visible. setClosed may throw (for example when a
	 * listener vetoes the close), and that exception is printed rather than passed up.
	 */
	public void closePreview() {
		if ((preview != null) && (preview.isVisible())) {		
			try {
				preview.setClosed(true);
			} catch(Exception ex) {
				ex.printStackTrace();			
			}
		}		
	}	
		
	/**
	 * Returns null when no preview is visible. confirm() checks getPreviewNoShow() first, so it
	 * never stores that null.
	 */
	public Dimension getPreviewDimension() {
		if ((preview != null) && (preview.isVisible())) 			
			return preview.getSize();
		
		return null;	
	}
	
	/**
	 * Unlike getPreview(), this never creates or shows a window. It only reports the visible
	 * preview, or null.
	 */
	public FCOrderEntryWindow getPreviewNoShow() {
		if ((preview != null) && (preview.isVisible())) 			
			return preview;
		
		return null;	
	}
	
	public InternalWindow getPreview() {
		// A visible preview is brought forward and reused. Otherwise a new detached
		// FCOrderEntryWindow is built with the constructor arguments (application, null, bfcInfo,
		// true) and replaces the field.
		if ((preview != null) && (preview.isVisible())) 
			preview.show();
		else {
			DetachInternalWindowAction action = 
				new DetachInternalWindowAction("FCBookPreview", application, FCOrderEntryWindow.class, null);				
			action.setConstructorParameters(new Object[] {application, null, bfcInfo, true} );
			preview = (FCOrderEntryWindow)action.perform(); 					
		}
		return preview;
	}
	
	@Override
	public String getHelpName() {
		return null;
	}

	@Override
	public void onClose() {
		closePreview();
	}

	@Override
	public void reloadGraphics() {
	}
	
	@Override
	public void setHighlighterEnabled(boolean flag, boolean propagate) {
	}
}
