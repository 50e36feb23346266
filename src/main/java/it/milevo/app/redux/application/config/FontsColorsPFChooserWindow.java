/*
 * Extends a shared font-and-colour chooser dialog for portfolio tables with two optional row
 * backgrounds, one for short positions and one for long positions. initParameter copies the
 * starting colours out of the PFTableGraphic into an initial copy and an editable local copy, and
 * builds the swatch labels and colour buttons. createGraphicPanel reads those labels and buttons,
 * so initParameter must run first. setColor updates the local colours and the live preview,
 * detachColorChooser opens the picker with the current value, and confirm writes the short and
 * long colours back before the inherited save runs. A null local short or long colour means that
 * highlight is switched off, and the check boxes toggle it through shortAction and longAction.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

public class FontsColorsPFChooserWindow extends FontsColorsChooserWindow{
	
	/**
	 * Same object as the inherited tableGraphics, cast in initParameter so the short and long
	 * background accessors can be reached.
	 */
	protected PFTableGraphic pfTg;
	
	protected JCheckBox shortCheck;
	protected JCheckBox longCheck;
	
	protected JButton btnColorShort;
	protected JButton btnColorLong;
	
	protected JLabel lblShort;
	protected JLabel lblLong;
	
	/**
	 * Colours read when the dialog opened; Reset restores these values, and null means the
	 * highlight was off.
	 */
	protected Color initBgShortColor;
	protected Color initBgLongColor;
	
	/**
	 * Working copies edited by the picker and the check boxes; confirm stores them, and null
	 * disables the highlight.
	 */
	protected Color localBgShortColor;
	protected Color localBgLongColor;
	
	/**
	 * Whether each highlight was enabled when the panel was built; Reset compares the check boxes
	 * against these flags to decide whether to undo a toggle.
	 */
	protected boolean shortChecked;
	protected boolean longChecked;
	
	/**
	 * Created lazily and reused, so removeActionListener in shortAction and longAction can detach
	 * the same instance that was attached.
	 */
	protected ActionListener shortActionListener;
	protected ActionListener longActionListener;
	
	
	/**
	 * Command strings routed through setColor and detachColorChooser to tell the short and long
	 * swatches apart from the inherited commands.
	 */
	protected final String SHORT_BG = "Background Short";
	protected final String LONG_BG = "Background Long";

	
	public FontsColorsPFChooserWindow(Application application, TableGraphics tg, String tgName, String windowName){
		super(application, tg, windowName, null, tgName);
		// The title is replaced only for these two window names; any other name keeps whatever
		// title the superclass set.
		if (windowName.equals("Portafoglio"))
			title = application.getResourceString("portafoglioLabel");
		else if (windowName.equals("PortafoglioForex"))
			title = application.getResourceString("forexPorfolioLabel");
		
		setTitle(title+" - "+application.getResourceString("FONT_AND_COLOR_LABEL"));
		
	}
	
	
	@Override
	protected void initParameter() {	
		// The inherited setup runs first because tableGraphics, darkWhite and font, used below,
		// come from it.
		super.initParameter();
		
		pfTg = (PFTableGraphic) tableGraphics;
		
	    initBgShortColor = pfTg.getShortBG();
	    initBgLongColor = pfTg.getLongBG();
	    
	    
	    // Local copies start equal to the initial ones, so confirming without edits writes back
	    // the same colours.
	    localBgShortColor = initBgShortColor;
	    localBgLongColor = initBgLongColor;
    
		
		ImageIcon image = application.getImage("coloriOff");
		
		// Both swatches get the same fixed 30x25 size so they line up with the inherited colour
		// swatches in the grid.
		lblShort = new JLabel(" BG ");
		lblShort.setOpaque(true);
		RoundBigLabelUI uiLblShort = new RoundBigLabelUI(darkWhite);
		lblShort.setUI(uiLblShort);		
		lblShort.setSize(new Dimension(30, 25));
		lblShort.setPreferredSize(new Dimension(30, 25));
		lblShort.setFont(font);
		
		lblLong = new JLabel(" BG ");
		lblLong.setOpaque(true);
		RoundBigLabelUI uiLblLong = new RoundBigLabelUI(darkWhite);
		lblLong.setUI(uiLblLong);		
		lblLong.setSize(new Dimension(30, 25));
		lblLong.setPreferredSize(new Dimension(30, 25));
		lblLong.setFont(font);
		
		// Both buttons share one icon instance and drop margin and border, so only the image
		// shows.
		btnColorShort = new JButton(image);
		btnColorShort.setMargin(new Insets(0, 0, 0, 0));
		btnColorShort.setBorder(BorderFactory.createEmptyBorder());
		btnColorShort.addActionListener(shortActionListener);
		
		btnColorLong = new JButton(image);
		btnColorLong.setMargin(new Insets(0, 0, 0, 0));
		btnColorLong.setBorder(BorderFactory.createEmptyBorder());
		btnColorLong.addActionListener(longActionListener);
		

		
	}
	
	@Override
	protected JPanel createGraphicPanel(){
			
		
		// Bold variant of the dialog font at the same size, used for every heading and check box
		// in this panel.
		Font bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
		
		application.getResourceString("SHORT_POSITIONS_LABEL");
		shortCheck = new JCheckBox(application.getResourceString("SHORT_POSITIONS_LABEL"));
		shortCheck.setBackground(bg1);
		shortCheck.setForeground(fg);
		shortCheck.setFont(bold);
		
		// A non-null starting colour means the short highlight is active: the swatch shows it, the
		// box is ticked, the initial state is recorded for Reset, and the button is wired to the
		// picker. Otherwise the swatch shows the window background and the button has no colour
		// listener.
		if (localBgShortColor != null){
			lblShort.setBackground(localBgShortColor);
			lblShort.setForeground(checkColor(localBgShortColor));
			shortCheck.setSelected(true);
			shortChecked = true;
			
			if (shortActionListener == null)
				shortActionListener = new ActionColorListener(SHORT_BG);
			
			btnColorShort.addActionListener(shortActionListener);
			
		}else{
			lblShort.setBackground(background);
			lblShort.setForeground(checkColor(background));
		}
	
		
		// Every later click on the check box goes through shortAction, which wires or unwires the
		// button and clears the colour.
		shortCheck.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				shortAction();
			}
		});
		
		String lblShortPosition = application.getResourceString("LONG_POSITIONS_LABEL");
		longCheck = new JCheckBox(lblShortPosition);
		longCheck.setBackground(bg1);
		longCheck.setForeground(fg);
		longCheck.setFont(bold);
		
		// Mirrors the short-position logic for the long-position highlight.
		if (localBgLongColor != null){
			lblLong.setBackground(localBgLongColor);
			lblLong.setForeground(checkColor(localBgLongColor));
			longCheck.setSelected(true);
			longChecked = true;
			
			
			if (longActionListener == null)
				longActionListener = new ActionColorListener(LONG_BG);
			
			btnColorLong.addActionListener(longActionListener);
			
		}else{
			lblLong.setBackground(background);
			lblLong.setForeground(checkColor(background));
		}
		
		longCheck.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				longAction();
			}
		});

		
		String fontSize = application.getResourceString("FONTS_LABEL")+
						  "&"+application.getResourceString("SETUP_COLORS_LABEL");
		JLabel lblFont_Size = new JLabel(fontSize);
		lblFont_Size.setBackground(bg1);
		lblFont_Size.setForeground(fg);
		lblFont_Size.setFont(bold);
		
		JLabel lblFontName = new JLabel(application.getResourceString("FONTS_LABEL"));
		lblFontName.setBackground(background);
		lblFontName.setForeground(fg);
		lblFontName.setFont(bold);
		
		JLabel lblFontSize = new JLabel(application.getResourceString("SIZE_LABEL"));
		lblFontSize.setBackground(background);
		lblFontSize.setForeground(fg);
		lblFontSize.setFont(bold);
		
		JLabel lblBGColors = new JLabel(application.getResourceString("BACKGROUND_LABEL"));
		lblBGColors.setBackground(bg1);
		lblBGColors.setForeground(fg);
		lblBGColors.setFont(bold);
			
		JLabel lblFGColors = new JLabel(application.getResourceString("FOREGROUND_LABEL"));
		lblFGColors.setBackground(bg1);
		lblFGColors.setForeground(fg);
		lblFGColors.setFont(bold);
		
		String rowString = application.getResourceString("ROWS_LABEL");
		JLabel lblEvenRow = new JLabel(rowString+" "+application.getResourceString("ODD_ROWS0_LABEL")+":");
		lblEvenRow.setBackground(bg1);
		lblEvenRow.setForeground(fg);
		lblEvenRow.setFont(bold);
		
		JLabel lblOddRow = new JLabel(rowString+" "+application.getResourceString("EVEN_ROWS0_LABEL")+":");
		lblOddRow.setBackground(bg1);
		lblOddRow.setForeground(fg);
		lblOddRow.setFont(bold);
		
		
		// Right padding for each label so that the first column lines up
		FontMetrics fm = application.getGraphics().getFontMetrics(bold);
		// Measures the seven first-column texts in the bold font so each row's right inset can pad
		// it to the widest one. The two check boxes reserve 20 px more than their text.
		int w[] = new int [7];
		w[0] = fm.stringWidth(lblContent.getText());  
		w[1] = fm.stringWidth(lblHeader.getText()); 
		w[2] = fm.stringWidth(lblFGColors.getText());
		w[3] = fm.stringWidth(lblEvenRow.getText());
		w[4] = fm.stringWidth(lblOddRow.getText());
		w[5] = fm.stringWidth(shortCheck.getText()) + 20;
		w[6] = fm.stringWidth(longCheck.getText()) + 20;
			
		int wMax = w[0];
		for (int i=1; i<w.length; i++)
		   wMax = Math.max(wMax, w[i]);
		   
		
		// Right padding per label: wMax + 3 - own width. With wMax 120 and a header label 80 px
		// wide, width[1] is 43, so label plus inset is 123 px on every row.
		int width[] = new int[7];
		for (int i=0; i<width.length; i++)
			width[i] = wMax+3 - w[i];
		
		JPanel pFG, pBG;
		
		// Each colour cell pairs a swatch label with its button; btnColor4 and btnColor3 are the
		// header foreground and background pickers.
		pFG = createColorsButtonPanel(lblHFG, btnColor4);
				
		pBG = createColorsButtonPanel(lblHBG, btnColor3);
		
		JPanel panelFont = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		
		panelFont.setBackground(bg1);

		panelFont.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

		
		// Grid row 0 holds the column headings from column 1 on, leaving column 0 for the row
		// labels.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelFont.setLayout(gbl);

		
		 gbc.insets = new Insets(3, 0, 3, 0);
	     gbc.fill = GridBagConstraints.NONE;
	    gbc.anchor = GridBagConstraints.CENTER;
	     gbc.weightx = 0.0;

	     GraphicUtil.gblAdd(panelFont, lblFontName, gbc, 1, 0, 1, 1);
	     GraphicUtil.gblAdd(panelFont, lblFontSize, gbc, 2, 0, 1, 1);
	     GraphicUtil.gblAdd(panelFont, lblFGColors, gbc, 3, 0, 1, 1);
	     GraphicUtil.gblAdd(panelFont, lblBGColors, gbc, 4, 0, 1, 1);
	     
	     // An empty label with weightx 1 in column 5 takes all spare width, keeping the real
	     // columns packed to the left; the same filler closes every row below.
	     gbc.weightx = 1.0;
	     GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 0, 1, 1);
	     
		  
		 gbc.weightx = 0.0;
		 // The header row label is padded by width[1], so the combos and colour cells start at the
		 // same x as the content row.
		 gbc.insets = new Insets(3, 3, 3, width[1]);
		 gbc.anchor = GridBagConstraints.WEST;
		 GraphicUtil.gblAdd(panelFont, lblHeader, gbc, 0, 1, 1, 1);
		 
		 gbc.insets = new Insets(0, 3, 3, 3);
		 GraphicUtil.gblAdd(panelFont, fontNameCombo2, gbc, 1, 1, 1, 1);
		 GraphicUtil.gblAdd(panelFont, fontSizeCombo2, gbc, 2, 1, 1, 1);
		 GraphicUtil.gblAdd(panelFont, pFG, gbc, 3, 1, 1, 1);
		 GraphicUtil.gblAdd(panelFont, pBG, gbc, 4, 1, 1, 1);
		 
		 gbc.weightx = 1.0;
		 gbc.insets = new Insets(0, 0, 3, 0);
		 GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 1, 1, 1);
		 
		
		// The content row has only font name and size combos; its colours are set in the even and
		// odd row panels below.
		gbc.weightx = 0.0;
		gbc.insets = new Insets(5, 3, 3, width[0]);
		GraphicUtil.gblAdd(panelFont, lblContent, gbc, 0, 2, 1, 1);
		gbc.insets = new Insets(5, 3, 3, 3);
		GraphicUtil.gblAdd(panelFont, fontNameCombo1, gbc, 1, 2, 1, 1);
		GraphicUtil.gblAdd(panelFont, fontSizeCombo1, gbc, 2, 2, 1, 1);
		 
	     gbc.weightx = 1.0;
	     gbc.insets = new Insets(0, 0, 3, 0);
	     GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 2, 1, 1);
	     
		JPanel pEvenFG, pEvenBG;
		
		// Content foreground and background (lblFG and lblEven) are shown in the row labelled with
		// the ODD_ROWS0 text, as the code pairs them.
		pEvenFG = createColorsButtonPanel(lblFG, btnColor2);
		
		pEvenBG = createColorsButtonPanel(lblEven, btnColor1);
		
		JPanel panelEvenRow = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		panelEvenRow.setBackground(bg1);

		panelEvenRow.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelEvenRow.setLayout(gbl);

		 gbc.insets = new Insets(3, 3, 0, width[3]);
		 gbc.fill = GridBagConstraints.NONE;
		 gbc.anchor = GridBagConstraints.WEST;
		 gbc.weightx = 0.0;
		 GraphicUtil.gblAdd(panelEvenRow, lblEvenRow, gbc, 0, 0, 1, 1);
		 
		 // The 100 px left inset pushes the colour cells right of the padded row label.
		 gbc.insets = new Insets(3, 100, 0, 5);
		 GraphicUtil.gblAdd(panelEvenRow, pEvenFG, gbc, 2, 0, 1, 1);
		 
		 gbc.insets = new Insets(3, 3, 0, 3);
		 GraphicUtil.gblAdd(panelEvenRow, pEvenBG, gbc, 3, 0, 1, 1);
		 
		 gbc.insets = new Insets(3, 3, 0, 3);
		 gbc.weightx = 1.0;
		 GraphicUtil.gblAdd(panelEvenRow, new JLabel(), gbc, 4, 1, 1, 1);
		 
		JPanel pOddFG, pOddBG;
		
		// Odd-row foreground and background pickers, placed in the panel labelled with the
		// EVEN_ROWS0 text.
		pOddFG = createColorsButtonPanel(lblOddFG, btnColor5);
		 
		pOddBG = createColorsButtonPanel(lblOdd, btnColorOdd);
		
		JPanel panelOddRow = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		panelOddRow.setBackground(bg1);
		
		panelOddRow.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelOddRow.setLayout(gbl);

		 gbc.insets = new Insets(3, 3, 3, width[4]);
		 gbc.fill = GridBagConstraints.NONE;
		 gbc.anchor = GridBagConstraints.WEST;
		 gbc.weightx = 0.0;
		 GraphicUtil.gblAdd(panelOddRow, lblOddRow, gbc, 0, 1, 1, 1);
		 
		 gbc.insets = new Insets(3, 100, 3, 5);
		 GraphicUtil.gblAdd(panelOddRow, pOddFG, gbc, 2, 1, 1, 1);
		 
		 gbc.insets = new Insets(3, 3, 3, 3);
		 GraphicUtil.gblAdd(panelOddRow, pOddBG, gbc, 3, 1, 1, 1);
		 
		 gbc.insets = new Insets(3, 3, 0, 3);
		 gbc.weightx = 1.0;
		 GraphicUtil.gblAdd(panelOddRow, new JLabel(), gbc, 4, 1, 1, 1);
		 

		// The position panel places both check boxes and their swatches on one row.
		JPanel pShortBG, pLongBG;
		
		pShortBG = createColorsButtonPanel(lblShort, btnColorShort);
		 
		pLongBG = createColorsButtonPanel(lblLong, btnColorLong);
		
		JPanel panelPosition = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		panelPosition.setBackground(bg1);
		panelPosition.setBorder(BorderFactory.createCompoundBorder(
                new LineBorder(application.getConfLine1Color(), 1),
                new LineBorder(application.getConfLine2Color(), 1)));

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		panelPosition.setLayout(gbl);

		 gbc.insets = new Insets(3, 0, 0, 0);
		 gbc.fill = GridBagConstraints.NONE;
		 gbc.anchor = GridBagConstraints.WEST;
		 gbc.weightx = 0.0;
		 GraphicUtil.gblAdd(panelPosition, shortCheck, gbc, 0, 0, 1, 1);
		 
		 gbc.insets = new Insets(3, 100, 0, 5);
		 GraphicUtil.gblAdd(panelPosition, pShortBG, gbc, 1, 0, 1, 1);
		 
		 // The right inset is the long swatch panel's preferred width minus the measured long
		 // check box width plus 3. Both the long check box and its swatch are added with this same
		 // inset.
		 gbc.insets = new Insets(3, 0, 0, pLongBG.getPreferredSize().width-w[6]+3);
		 GraphicUtil.gblAdd(panelPosition, longCheck, gbc, 2, 0, 1, 1);
		 GraphicUtil.gblAdd(panelPosition, pLongBG, gbc, 3, 0, 1, 1);
		 
		 gbc.insets = new Insets(3, 0, 0, 0);
		 gbc.weightx = 1.0;
		 GraphicUtil.gblAdd(panelPosition, new JLabel(), gbc, 4, 1, 1, 1);
		 

		// SpringLayout with makeSpringCompactGrid stacks the four bordered panels as a 4x1 column
		// with 3 px gaps.
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setBackground(background);
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);
		panel.add(panelFont);
		panel.add(panelEvenRow);
		panel.add(panelOddRow);
		panel.add(panelPosition);

		GraphicUtil.makeSpringCompactGrid(panel, 4, 1, 0, 0, 3, 3);

		// The heading built from the fonts and colours labels sits above the stacked panels.
		JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 2));
		finalPanel.setBackground(background);
		finalPanel.setLayout(new BorderLayout(0, 0));
		finalPanel.add(BorderLayout.NORTH, lblFont_Size);
		finalPanel.add(BorderLayout.CENTER, panel);
		return finalPanel;
	
		
	}


	
	
	@Override
	public void setColor(Color color, String comand) {
		// Each command stores the chosen colour in its local field and repaints the preview and
		// the swatch. The swatch text colour comes from checkColor so it stays readable on the new
		// fill.
		if (comand.equals(CONTENT_BG_LABEL)) {
        	localBgColor = color;
        	table.setBackground(color);
        	lblEven.setBackground(color);
        	lblEven.setForeground(checkColor(color)); 
        	
        }else if (comand.equals(ODD_BG_LABEL)) {
        	localBgOddColor = color;
        	table.setBackground(color);
        	lblOdd.setBackground(color);
        	lblOdd.setForeground(checkColor(color));
        	
        }else if (comand.equals(SHORT_BG)) {
        	localBgShortColor = color;
        	lblShort.setBackground(color);
        	lblShort.setForeground(checkColor(color));
        	
        }else if (comand.equals(LONG_BG)) {
        	localBgLongColor = color;
        	lblLong.setBackground(color);
        	lblLong.setForeground(checkColor(color));
        	
        }else if (comand.equals(CONTENT_FG_LABEL)) {
        	localFgColor = color;
        	table.setForeground(color);
        	lblFG.setBackground(color);
        	lblFG.setForeground(checkColor(color));
        	
        }else if (comand.equals(ODD_FG_LABEL)){
        	localOddFgColor = color;
        	table.setForeground(color);
        	lblOddFG.setBackground(color);
        	lblOddFG.setForeground(checkColor(color));
        	
        }else if (comand.equals(HEADER_BG_LABEL)) {
        	localHBgColor = color;
        	localMiddleHBgColor = color.brighter().brighter().brighter();
        	table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, color.brighter().brighter().brighter()));
        	table.getTableHeader().setBackground(color);
        	table.setGridColor(color);
        	lblHBG.setBackground(color);
        	lblHBG.setForeground(checkColor(color));
        	
        } else if (comand.equals(HEADER_FG_LABEL)) {
        	localHFgColor = color;
        	table.getTableHeader().setForeground(color);
        	lblHFG.setBackground(color);
        	lblHFG.setForeground(checkColor(color));
        	
	    } else if (comand.equals("Reset")) {
	    	
	    	//rimettere i colori iniziali nei pannelli...
	    	localBgColor = initBgColor;
	    	table.setBackground(initBgColor);
	    	lblEven.setBackground(initBgColor);
	    	lblEven.setForeground(checkColor(initBgColor));
	    	
	    	
	    	localBgOddColor = initBgOddColor;
	    	lblOdd.setBackground(initBgOddColor);
	    	lblOdd.setForeground(checkColor(initBgOddColor));

	    	
	    	//Short
	    	localBgShortColor = initBgShortColor;
	    	lblShort.setBackground(initBgShortColor);
	    	lblShort.setForeground(checkColor(initBgShortColor));
	    	if ((shortCheck.isSelected() && !shortChecked)||(!shortCheck.isSelected() && shortChecked)){
	    		shortCheck.setSelected(shortChecked);
	    		shortAction();
	    	}
	    	
	    	//Long
	    	localBgLongColor = initBgLongColor;
	    	lblLong.setBackground(initBgLongColor);
	    	lblLong.setForeground(checkColor(initBgLongColor));
	    	if ((longCheck.isSelected() && !longChecked)||(!longCheck.isSelected() && longChecked)){
	    		longCheck.setSelected(longChecked);
	    		longAction();
	    	}
	    	
	    	// Reset restores the even foreground on the table, while the odd foreground is
	    	// restored only on its swatch.
	    	localFgColor = initFgColor;
	    	localOddFgColor = initOddFgColor;
	    	table.setForeground(initFgColor);
	    	lblFG.setBackground(initFgColor);
	    	lblFG.setForeground(checkColor(initFgColor));
	    	lblOddFG.setBackground(initOddFgColor);
	    	lblOddFG.setForeground(checkColor(initOddFgColor));
	    	
	    	localHBgColor = initHBgColor;
	    	localMiddleHBgColor = initMiddleHBgColor;
	    	table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, background, initMiddleHBgColor));
	    	table.getTableHeader().setBackground(initHBgColor);
	    	table.setGridColor(initHBgColor);
	    	lblHBG.setBackground(initHBgColor);
	    	lblHBG.setForeground(checkColor(initHBgColor));
	    	
	    	localHFgColor = initHFgColor;
	    	table.getTableHeader().setForeground(initHFgColor);
	    	lblHFG.setBackground(initHFgColor);
	    	lblHFG.setForeground(checkColor(initHFgColor));
	    	
	    	// The book background goes back to the value held when the dialog opened.
	    	bookBg = initBookBg;
	    	
        } else if (comand.equals("ResetDefault")) {
        	
        	// Restores the application's default table graphics. Both highlights are switched off
        	// by unticking and running the toggle handlers, which leave the short and long colours
        	// null.
        	TableGraphics defaultTableGraphics = getDefaultTableGraphics();
	    	localBgColor = defaultTableGraphics.getCBG();
	    	table.setBackground(localBgColor);
	    	lblEven.setBackground(localBgColor);
	    	lblEven.setForeground(checkColor(localBgColor));
	    	
	    	shortCheck.setSelected(false);
	    	shortAction();
	    	
	    	longCheck.setSelected(false);
	    	longAction();
	    		    	
	    	localBgOddColor = defaultTableGraphics.getOddBG();
	    	// When the defaults define no odd-row colour, the colour from dialog start is kept
	    	// instead of null.
	    	if (localBgOddColor == null) localBgOddColor = initBgOddColor;
	    	lblOdd.setBackground(localBgOddColor);
	    	lblOdd.setForeground(checkColor(localBgOddColor));
	    	
	    	localFgColor = defaultTableGraphics.getCFG();
	    	table.setForeground(localFgColor);
	    	lblFG.setBackground(localFgColor);
	    	lblFG.setForeground(checkColor(localFgColor));
	    	
	    	localOddFgColor = defaultTableGraphics.getOddFG();
	    	if (localOddFgColor == null) localOddFgColor = initOddFgColor;
	    	lblOddFG.setBackground(localOddFgColor);
	    	lblOddFG.setForeground(checkColor(localOddFgColor));
	    	
	    	localHBgColor = defaultTableGraphics.getHBG();
	    	localMiddleHBgColor = defaultTableGraphics.getMiddleHBG();
	    	// Unlike the header pick, here the renderer uses the default header colour and the
	    	// default middle colour directly.
	    	table.getTableHeader().setDefaultRenderer(new HeaderGradientTableCellRender(0, localHBgColor, localMiddleHBgColor));
	    	table.getTableHeader().setBackground(localHBgColor);
	    	table.setGridColor(localHBgColor);
	    	lblHBG.setBackground(localHBgColor);
	    	lblHBG.setForeground(checkColor(localHBgColor));
	    	
	    	localHFgColor = defaultTableGraphics.getHFG();
	    	table.getTableHeader().setForeground(localHFgColor);
	    	lblHFG.setBackground(localHFgColor);
	    	lblHFG.setForeground(checkColor(localHFgColor));
	    	
	    	// The book background default is read from the application's default set under the key
	    	// "Book", cast to BookTableGraphic.
	    	bookBg = ((BookTableGraphic)application.getDefaultFontsColors().getTableGraphic("Book")).getCBG();
	    	
        }
	}

	@Override
	public void detachColorChooser(String comand) {
		Color color;
		// Picks the current local colour for the command so the picker opens on it. Unknown
		// commands open on white, and a disabled short or long highlight passes null.
		if (comand.equals(CONTENT_BG_LABEL)) {
			color = localBgColor;
		} else if (comand.equals(ODD_BG_LABEL)){
			color = localBgOddColor;
		} else if (comand.equals(CONTENT_FG_LABEL)) {
			color = localFgColor;
		} else if (comand.equals(ODD_FG_LABEL)){
			color = localOddFgColor;
		} else if (comand.equals(HEADER_BG_LABEL)) {
			color = localHBgColor;
		} else if (comand.equals(HEADER_FG_LABEL)) {
			color = localHFgColor;
		} else if (comand.equals(SHORT_BG)) {
			color = localBgShortColor;
		} else if (comand.equals(LONG_BG)) {
			color = localBgLongColor;
		}else {
			color = Color.white;
        }
		showColorChooser(comand, color);		
		
	}
		
	@Override
	protected void confirm() {
		
		// A null written here records that the highlight is off. The inherited confirm runs
		// afterwards and handles the remaining colours and fonts.
		pfTg.setShortBG(localBgShortColor);
		pfTg.setLongBG(localBgLongColor);
		
		super.confirm();
		
	}
	
	
	/**
	 * A ticked box wires the button to the picker, creating the listener once. An unticked box
	 * unwires it, shows the window background on the swatch and clears the colour to null, which
	 * confirm then stores.
	 */
	private void shortAction(){
		if (shortCheck.isSelected()) {
			if (shortActionListener == null)
				shortActionListener = new ActionColorListener(SHORT_BG);
			
			btnColorShort.addActionListener(shortActionListener);

			
		} else {
			btnColorShort.removeActionListener(shortActionListener);
			lblShort.setBackground(background);
			lblShort.setForeground(checkColor(background));
			localBgShortColor = null;

		}
	}
	
	/**
	 * Long-position twin of shortAction, with the same attach, detach and clear rules.
	 */
	private void longAction(){
		if (longCheck.isSelected()) {
			if (longActionListener == null)
				longActionListener = new ActionColorListener(LONG_BG);
			
			btnColorLong.addActionListener(longActionListener);

			
		} else {
			btnColorLong.removeActionListener(longActionListener);
			lblLong.setBackground(background);
			lblLong.setForeground(checkColor(background));
			localBgLongColor = null;

		}
	}

	/**
	 * Four nulls, one per constructor argument.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[]{null, null, null, null};
	}
	
	/**
	 * Lists the constructor's parameter types in declaration order, so the class can be built
	 * through Class.getConstructor and newInstance.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, TableGraphics.class, String.class, String.class };
	}
	
}
