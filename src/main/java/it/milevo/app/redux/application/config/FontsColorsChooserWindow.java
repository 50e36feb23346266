/*
 * Provides an internal window for editing one table's appearance: content and header font name and
 * size, header foreground and background, and foreground and background for even and odd rows,
 * with a live four-row preview table. The constructor snapshots the TableGraphics into the init*
 * fields and copies them into the local* working fields. setColor and visualizeFont, driven by the
 * colour buttons, the font combos and the Reset and Default buttons, change only the working
 * fields, the preview and the swatch labels. confirm, run by OK and Apply, writes the working
 * values back into the TableGraphics and asks the Application to reload the named window, for one
 * watchlist or for all of them. The constructor calls initParameter, then createPrewievTable, then
 * the layout methods, which place the components and the table those two create.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.ui.RoundBigLabelUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class FontsColorsChooserWindow extends InternalWindow {
    protected Application application;
    protected TableGraphics tableGraphics;
    protected String tableGraphicName;
    protected String windowName;
    protected RoundComboBox fontNameCombo1;
    protected RoundComboBox fontNameCombo2;
    protected RoundComboBox fontSizeCombo1;
    protected RoundComboBox fontSizeCombo2;
    protected JLabel lblHeader;
    protected JLabel lblContent;
    protected JButton btnColor1;
    protected JButton btnColor2;
    protected JButton btnColor3;
    protected JButton btnColor4;
    protected JButton btnColor5;
    protected JButton btnColorOdd;
    protected JLabel lblFG;
    protected JLabel lblOddFG;
    protected JLabel lblHBG;
    protected JLabel lblHFG;
    protected JLabel lblOdd;
    protected JLabel lblEven;
    protected JTable table;
    /**
     * bookBg is assigned only by the two reset branches of setColor, either from initBookBg or
     * from the application's default 'Book' table graphic.
     */
    protected Color bookBg;
    protected Color initBookBg;
    /**
     * Snapshot of the edited TableGraphics, taken at construction and again by reload. The Reset
     * command restores the working values from these fields.
     */
    protected Color initBgColor;
    protected Color initBgOddColor;
    protected Color initFgColor;
    protected Color initOddFgColor;
    protected Color initHBgColor;
    protected Color initMiddleHBgColor;
    protected Color initHFgColor;
    /**
     * Working copies that setColor and visualizeFont change as the user edits, and that the row
     * renderer reads on each paint. confirm copies them into tableGraphics, so nothing reaches the
     * TableGraphics before OK or Apply.
     */
    protected Color localBgColor;
    protected Color localBgOddColor;
    protected Color localFgColor;
    protected Color localOddFgColor;
    protected Color localHBgColor;
    protected Color localMiddleHBgColor;
    protected Color localHFgColor;
    /**
     * initCFont and localCFont are applied to the table cells, and initHFont and localHFont to its
     * header, as visualizeFont and createPrewievTable show.
     */
    protected Font initCFont;
    protected Font initHFont;
    protected Font localCFont;
    protected Font localHFont;
    /**
     * The constructor sets background, bg1 and darkWhite to the same configured colour. Panels,
     * labels, combos and the swatch UIs each take one of them.
     */
    protected Color background;
    protected Color bg1;
    protected Color fg;
    protected Font font;
    protected Font bold;
    /**
     * Non-null only for the watchlist variant. It decides whether createMainPanel adds the allWL
     * check box, and how confirm stores and reloads the result.
     */
    protected String watchListName = null;
    protected JCheckBox allWL = null;
    /**
     * Localised command strings. Each is both the command an ActionColorListener passes to
     * setColor and the border and dialog title of the colour chooser. If two resource strings were
     * equal, the first matching branch in setColor and detachColorChooser would win.
     */
    protected String HEADER_BG_LABEL;
    protected String CONTENT_BG_LABEL;
    protected String HEADER_FG_LABEL;
    protected String CONTENT_FG_LABEL;
    protected String ODD_FG_LABEL;
    protected String ODD_BG_LABEL;
    /**
     * Commands carried by ActionFontListener. None of them equals RESET_COMAND or
     * RESET_DEFAULT_COMAND, so visualizeFont treats all four alike and rebuilds both fonts from
     * the combos.
     */
    protected final String HEADER_NAME = "Header Font Name";
    protected final String CONTENT_SIZE = "Content Font Size";
    protected final String HEADER_SIZE = "Header Font Size";
    protected final String CONTENT_NAME = "Content Font Name";
    protected final String RESET_COMAND = "Reset";
    protected final String RESET_DEFAULT_COMAND = "ResetDefault";
    protected final String SET_DEFAULT_LAYOUT = "SetDefaultLayout";
    /**
     * Style of every font that visualizeFont builds from the combos. Once the user changes a
     * combo, bold or italic from an initial or default font is not kept.
     */
    protected final int STYLE = Font.PLAIN;
    protected Color darkWhite;
    /**
     * Sizes offered by both size combos: 8 through 26 in steps of one, 19 entries in all.
     */
    protected Integer[] fontSizes =
        { new Integer(8), new Integer(9), new Integer(10), new Integer(11),
          new Integer(12), new Integer(13), new Integer(14), new Integer(15),
          new Integer(16), new Integer(17), new Integer(18), new Integer(19),
          new Integer(20), new Integer(21), new Integer(22), new Integer(23),
          new Integer(24), new Integer(25), new Integer(26) };
    protected ActionTemplate closeAction;
    /**
     * Pixel width of the widest of the five bold row labels. createGraphicPanel sets it and uses
     * it there to pad the narrower labels.
     */
    protected int wMax;
    
    /**
     * tg is the TableGraphics being edited, and confirm writes to it. tgName selects its entry
     * among the application defaults for the Default button. wlName is non-null only for a
     * watchlist. windowName picks the title and is handed back to application.reloadGraphic.
     */
    public FontsColorsChooserWindow(Application application,
                                    TableGraphics tg, String windowName,
                                    String wlName, String tgName)
    {
        // The title built here is provisional: the chain below replaces it for the recognised
        // window names.
        super(application, "FontsColors", "", windowName + " - " + 
                application.getResourceString("FONT_AND_COLOR_LABEL"), true, 
                true, true, true);
        
        this.application = application;
        this.tableGraphics = tg;
        tableGraphicName = tgName;
        this.windowName = windowName;
        this.watchListName = wlName;
        this.background = application.getConfBackgroundColor();
        bg1 = background;
        darkWhite = background;
        this.fg = application.getConfForegroundColor();
        this.font = application.getDefaultFont();
        // bold is the configured default font at the same size with Font.BOLD; every heading label
        // uses it.
        this.bold = new Font(font.getFontName(), Font.BOLD, font.getSize());
        
        this.initBgColor = tg.getCBG();
        this.initBgOddColor = tg.getOddBG();
        // A null odd-row colour falls back to the even-row colour, so a table without an odd
        // palette previews both row kinds with the even colours.
        if (initBgOddColor == null) {
            initBgOddColor = initBgColor;
        }
        this.initFgColor = tg.getCFG();
        this.initOddFgColor = tg.getOddFG();
        if (initOddFgColor == null) {
            initOddFgColor = initFgColor;
        }
        this.initHBgColor = tg.getHBG();
        this.initMiddleHBgColor = tg.getMiddleHBG();
        this.initHFgColor = tg.getHFG();
        this.initCFont = tg.getCFont();
        this.initHFont = tg.getHFont();
        // The application's 'Book' entry must be a BookTableGraphic, otherwise this cast throws.
        // Its content background is kept so that Reset can restore bookBg.
        initBookBg = ((BookTableGraphic) application.getFontsColors().
                getTableGraphic("Book")).getCBG();
        closeAction =
				new CloseAction(application.getResourceString("CLOSE_LABEL"),
                    application, this);
        // Editing starts from the snapshot; later edits change only these local values.
        localBgColor = initBgColor;
        localBgOddColor = initBgOddColor;
        localFgColor = initFgColor;
        localOddFgColor = initOddFgColor;
        localHBgColor = initHBgColor;
        localMiddleHBgColor = initMiddleHBgColor;
        localHFgColor = initHFgColor;
        localCFont = initCFont;
        localHFont = initHFont;
        
        // Loaded before initParameter, because the colour buttons are built with these strings as
        // their commands.
        HEADER_BG_LABEL = application.getResourceString("HEADER_BG_LABEL");
        CONTENT_BG_LABEL = application.getResourceString("CONTENT_BG_LABEL");
        HEADER_FG_LABEL = application.getResourceString("HEADER_FG_LABEL");
        CONTENT_FG_LABEL = application.getResourceString("CONTENT_FG_LABEL");
        ODD_BG_LABEL = application.getResourceString("ODD_BG_LABEL");
        ODD_FG_LABEL = application.getResourceString("ODD_FG_LABEL");
        
        // Order matters here. initParameter creates the labels, combos and buttons that
        // createGraphicPanel places. createPrewievTable must build table before createMainPanel
        // adds its header and body. Column widths come last, once the whole panel can report a
        // preferred size.
        initParameter();
        createPrewievTable();
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add("Center", createMainPanel());
        mainPanel.add("South", createButtonPanel());
        //setto i preferredSize delle colonne della tabella:
        {
	        // Shares the panel's preferred width, less 6 pixels, equally among the columns using
	        // integer division. For example, a 506-pixel panel with five columns gives 100 pixels
	        // each, and a 508-pixel panel also gives 100, since 502 / 5 truncates.
	        int w = ((mainPanel.getPreferredSize().width-6)/
	        		table.getModel().getColumnCount());
	        for(int i=0; i < table.getModel().getColumnCount(); i++) {
	        	table.getColumnModel().getColumn(i).setPreferredWidth(w);
	        }
        }
        mainPanel.setBackground(background);
        
        this.getContentPane().setLayout(new BorderLayout(0, 0));
        this.getContentPane().add("Center", mainPanel);
        // Recognised window names get a localised prefix; for any other name the title from the
        // super call stays. Watchlist titles include wlName verbatim.
        if(windowName.equals("SimulatedPortfolio")) {
	        this.setTitle(application.getResourceString("portafoglioSimLabel")+" - "+
	                application.getResourceString("FONT_AND_COLOR_LABEL"));
        }
        else if(windowName.equals("OrderHistory")) {
	        this.setTitle(application.getResourceString("ordiniStoriciLabel")+" - "+
	                application.getResourceString("FONT_AND_COLOR_LABEL"));
        }
        else if(windowName.equals("Ranking")) {
	        this.setTitle(application.getResourceString("rankingLabel")+" - "+
	                application.getResourceString("FONT_AND_COLOR_LABEL"));
        }
        else if(windowName.equals("Forex")) {
	        this.setTitle(application.getResourceString("forexWatchlistLabel")+" - "+
	                application.getResourceString("FONT_AND_COLOR_LABEL"));
        }
        else if(windowName.equals("InstrumentCharacteristics")) {
	        this.setTitle(application.getResourceString("instrumentCharacteristicsLabel")+" - "+
	                application.getResourceString("FONT_AND_COLOR_LABEL"));
        } 
        else if(windowName.equals("Watchlist")) {
	        this.setTitle("Watchlist"+" "+wlName+" - "+
	                application.getResourceString("FONT_AND_COLOR_LABEL"));
        } 
        // Watchlist windows append the watchlist name, so each watchlist's chooser gets a distinct
        // component name. Other windows use windowName alone.
        if(windowName.equals("Watchlist"))
        	setName(windowName+wlName);
        else
        	setName(windowName);
        // Places the window in the palette layer of its layered pane, above the default layer.
        setLayer(JLayeredPane.PALETTE_LAYER);
		// Sizes the window to its preferred layout. ActionFontListener calls pack again after each
		// font change.
		pack();
    }
    
    /**
     * Builds the upper part of the window: a heading, then three bordered boxes stacked by
     * SpringLayout. The first box holds the header and content fonts plus the header colours, the
     * second the even-row colours, the third the odd-row colours. It reads lblContent, lblHeader,
     * the combos and the colour buttons, so initParameter must have run, and it sets wMax.
     */
    protected JPanel createGraphicPanel() {
    	
    	String fontSize = application.getResourceString("FONTS_LABEL")+"&"+
    	    	application.getResourceString("SETUP_COLORS_LABEL");
        JLabel lblFont_Size = new JLabel(fontSize);
        lblFont_Size.setBackground(bg1);
        lblFont_Size.setForeground(fg);
        lblFont_Size.setFont(bold);
        
        JLabel lblFontName = new JLabel(
                application.getResourceString("FONTS_LABEL"));
        lblFontName.setBackground(background);
        lblFontName.setForeground(fg);
        lblFontName.setFont(bold);
        
        JLabel lblFontSize = new JLabel(
        		application.getResourceString("SIZE_LABEL"));
        lblFontSize.setBackground(background);
        lblFontSize.setForeground(fg);
        lblFontSize.setFont(bold);
        
        JLabel lblBGColors = new JLabel(
                application.getResourceString("BACKGROUND_LABEL"));
        lblBGColors.setBackground(bg1);
        lblBGColors.setForeground(fg);
        lblBGColors.setFont(bold);
        
        JLabel lblFGColors = new JLabel(
                application.getResourceString("FOREGROUND_LABEL"));
        lblFGColors.setBackground(bg1);
        lblFGColors.setForeground(fg);
        lblFGColors.setFont(bold);
        
        String rowString = application.getResourceString("ROWS_LABEL");
        JLabel lblEvenRow = new JLabel(rowString+" "+application.
        		getResourceString("ODD_ROWS0_LABEL")+":");
        lblEvenRow.setBackground(bg1);
        lblEvenRow.setForeground(fg);
        lblEvenRow.setFont(bold);
        
        JLabel lblOddRow = new JLabel(rowString+" "+application.
        		getResourceString("EVEN_ROWS0_LABEL")+":");
        lblOddRow.setBackground(bg1);
        lblOddRow.setForeground(fg);
        lblOddRow.setFont(bold);
        
        // Label widths are measured with the bold font, so each label's right inset can be padded
        // up to the widest one. This aligns the controls that follow across the three boxes.
        FontMetrics fm = application.getGraphics().getFontMetrics(bold);
        int[] w = new int[5];
        w[0] = fm.stringWidth(lblContent.getText());
        w[1] = fm.stringWidth(lblHeader.getText());
        w[2] = fm.stringWidth(lblFGColors.getText());
        w[3] = fm.stringWidth(lblEvenRow.getText());
        w[4] = fm.stringWidth(lblOddRow.getText());
        wMax = w[0];
        for(int i = 1; i < w.length; i++)
        	wMax = Math.max(wMax, w[i]);
        // Padding is wMax + 3 minus the label's own width. With widths 40, 50, 70, 60 and 65
        // pixels, wMax is 70 and the right insets become 33, 23, 3, 13 and 8, so every label plus
        // its inset spans 73 pixels.
        int[] width = new int[5];
        for(int i = 0; i < width.length; i++)
        	width[i] = wMax+3-w[i];
        
        //I colori di sfondo e primo piano dell'intestazione
        JPanel pFG = createColorsButtonPanel(lblHFG, btnColor4);
        JPanel pBG = createColorsButtonPanel(lblHBG, btnColor3);
        
        JPanel panelFont = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        panelFont.setBackground(bg1);
        panelFont.setBorder(BorderFactory.createCompoundBorder
                (new LineBorder(application.getConfLine1Color(), 1),
                 new LineBorder(application.getConfLine2Color(), 1)));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panelFont.setLayout(gbl);
        gbc.insets = new Insets(3, 0, 3, 0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        // Headings start at column 1, leaving column 0 empty above the Header and Content labels.
        gbc.weightx = 0.0;
        //Prima riga (HEADER)
        GraphicUtil.gblAdd(panelFont, lblFontName, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(panelFont, lblFontSize, gbc, 2, 0, 1, 1);
        GraphicUtil.gblAdd(panelFont, lblFGColors, gbc, 3, 0, 1, 1);
        GraphicUtil.gblAdd(panelFont, lblBGColors, gbc, 4, 0, 1, 1);
        gbc.weightx = 1.0;
        // An empty label with weightx 1 in column 5 takes all the spare width, keeping the real
        // columns packed to the left.
        GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 0, 1, 1);
        gbc.weightx = 0.0;
        //Seconda riga
        gbc.insets = new Insets(3, 3, 3, width[1]);
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(panelFont, lblHeader, gbc, 0, 1, 1, 1);
        gbc.insets = new Insets(0, 3, 3, 3);
        GraphicUtil.gblAdd(panelFont, fontNameCombo2, gbc, 1, 1, 1, 1);
        GraphicUtil.gblAdd(panelFont, fontSizeCombo2, gbc, 2, 1, 1, 1);
        GraphicUtil.gblAdd(panelFont, pFG, gbc, 3, 1, 1, 1);
        GraphicUtil.gblAdd(panelFont, pBG, gbc, 4, 1, 1, 1);
        //Terza riga (CONTENT)
        gbc.insets = new Insets(3, 3, 3, width[0]);
        GraphicUtil.gblAdd(panelFont, lblContent, gbc, 0, 2, 1, 1);
        // The content row has no colour controls; row colours are set in the even and odd boxes
        // below.
        gbc.insets = new Insets(5, 3, 3, 3);
        GraphicUtil.gblAdd(panelFont, fontNameCombo1, gbc, 1, 2, 1, 1);
        GraphicUtil.gblAdd(panelFont, fontSizeCombo1, gbc, 2, 2, 1, 1);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panelFont, new JLabel(), gbc, 5, 2, 1, 1);
        
        //I colori del background e primo piano del contenuto delle righe pari
        JPanel pEvenFG = createColorsButtonPanel(lblFG, btnColor2);
        JPanel pEvenBG = createColorsButtonPanel(lblEven, btnColor1);
        
        JPanel panelEvenRow = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        panelEvenRow.setBackground(bg1);
        panelEvenRow.setBorder(BorderFactory.createCompoundBorder
                (new LineBorder(application.getConfLine1Color(), 1),
                 new LineBorder(application.getConfLine2Color(), 1)));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        panelEvenRow.setLayout(gbl);
        //Prima riga
        gbc.insets = new Insets(3, 3, 0, width[3]);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(panelEvenRow, lblEvenRow, gbc, 0, 0, 1, 1);
        // Column 1 is left empty, and the 100-pixel left inset shifts the colour pairs to the
        // right of the row label instead.
        gbc.insets = new Insets(3, 100, 0, 5);
        GraphicUtil.gblAdd(panelEvenRow, pEvenFG, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(3, 3, 0, 3);
        GraphicUtil.gblAdd(panelEvenRow, pEvenBG, gbc, 3, 0, 1, 1);
        //Serve solo per far crescere orizontalmente il panel raggruppante tutti i colori
        gbc.insets = new Insets(3, 3, 0, 3);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panelEvenRow, new JLabel(), gbc, 4, 1, 1, 1);
        
        //I colori del background e primo piano del contenuto delle righe dispari
        JPanel pOddFG = createColorsButtonPanel(lblOddFG, btnColor5);
        JPanel pOddBG = createColorsButtonPanel(lblOdd, btnColorOdd);
        
        JPanel panelOddRow = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
        panelOddRow.setBackground(bg1);
        panelOddRow.setBorder(BorderFactory.createCompoundBorder
                (new LineBorder(application.getConfLine1Color(), 1),
                 new LineBorder(application.getConfLine2Color(), 1)));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        panelOddRow.setLayout(gbl);
        //Seconda riga
        gbc.insets = new Insets(3, 3, 3, width[4]);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(panelOddRow, lblOddRow, gbc, 0, 1, 1, 1);
        gbc.insets = new Insets(3, 100, 3, 5);
        GraphicUtil.gblAdd(panelOddRow, pOddFG, gbc, 2, 1, 1, 1);
        gbc.insets = new Insets(3, 3, 3, 3);
        GraphicUtil.gblAdd(panelOddRow, pOddBG, gbc, 3, 1, 1, 1);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.weightx = 1.0;
        GraphicUtil.gblAdd(panelOddRow, new JLabel(), gbc, 6, 1, 1, 1);
        
        // Three boxes in one column. makeSpringCompactGrid is given 3 rows, 1 column, an origin of
        // 0,0 and 3-pixel gaps, so adding a box here also needs the row count changed.
        JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel.setBackground(background);
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        panel.add(panelFont);
        panel.add(panelEvenRow);
        panel.add(panelOddRow);
        GraphicUtil.makeSpringCompactGrid(panel, 3, 1, 0, 0, 3, 3);
        
        // The heading goes North and the stacked boxes go Center in the returned panel.
        JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 2));
        finalPanel.setBackground(background);
        finalPanel.setLayout( new BorderLayout(0, 0) );
        finalPanel.add("North", lblFont_Size);
        finalPanel.add("Center", panel);
        
        return finalPanel;
    }
    
    /**
     * Pairs a swatch label with the button that opens the colour chooser for it, label first, on
     * the darkWhite background. setColor recolours that same label.
     */
    protected JPanel createColorsButtonPanel(JLabel label, JButton btn) {
    	
    	JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel.setBackground(darkWhite);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        GraphicUtil.gblAdd(panel, label, gbc, 0, 0, 1, 1);
        GraphicUtil.gblAdd(panel, btn, gbc, 1, 0, 1, 1);
        
        return panel;
    }
    /**
     * Bottom row of OK, Apply and Cancel. OK and Apply both call confirm, and OK then closes
     * through closeAction. Cancel only closes, so values already applied with Apply stay in the
     * TableGraphics, while unapplied local edits go away with the window.
     */
    public JPanel createButtonPanel() {
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(8, 0, 5, 0));
        buttonPanel.setBackground(background);
        
        JButton btnOk = GraphicUtil.createGradientTextButton(font,
                application.getResourceString("OK_BTN_LABEL"), background);
        // The button width grows with the application font size: size 12 gives 85 by 18 pixels.
        // Apply and Cancel use the same rule.
        btnOk.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm();
                closeAction.actionPerformed(e);
            }
        });
        JButton btnApply = GraphicUtil.createGradientTextButton(font,
                application.getResourceString("APPLY_BTN_LABEL"), background);
        btnApply.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });
        JButton btnCancel = GraphicUtil.createGradientTextButton(font,
                application.getResourceString("CANCEL_BTN_LABEL"), background);
        btnCancel.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeAction.actionPerformed(e);
            }
        });
       
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        buttonPanel.setLayout(gbl);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.EAST;
        // Empty labels with weightx 1 on both sides share the spare width equally, which centres
        // the three buttons.
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 15);
        GraphicUtil.gblAdd(buttonPanel, btnOk, gbc, 1, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnApply, gbc, 2, 0, 1, 1);
        gbc.insets = new Insets(0, 0, 0, 0);
        GraphicUtil.gblAdd(buttonPanel, btnCancel, gbc, 3, 0, 1, 1);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
        
        return buttonPanel;
    }
    /**
     * Reset and Default buttons under the preview. Reset restores the values the window opened
     * with, or those from the last reload. Default loads the application defaults for
     * tableGraphicName. Neither touches the TableGraphics until confirm.
     */
    protected JPanel createMidleButtonPanel() {
        
        JButton btnReset = GraphicUtil.createGradientTextButton(font,
                application.getResourceString("RESET_BTN_LABEL"), bg1);
        btnReset.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        // The 73 by 18 minimum lets GridBagLayout shrink the buttons to the base width when the
        // preferred width does not fit.
        btnReset.setMinimumSize(new Dimension(73, 18));
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            reset();
            }
        });
        
        JButton btnResetDefault = GraphicUtil.createGradientTextButton(font,
                application.getResourceString("DEFAULT_BTN_LABEL"), bg1); 
        btnResetDefault.setPreferredSize(new Dimension(73+application.getFontSize().intValue(), 18));
        btnResetDefault.setMinimumSize(new Dimension(73, 18));
        btnResetDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            resetDefault();
            }
        });
        JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 10, 0));
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        buttonPanel.setLayout(gbl2);
        buttonPanel.setBackground(bg1);
        gbc2.insets = new Insets(0, 3, 0, 3);
        gbc2.fill = GridBagConstraints.BOTH;
        gbc2.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(buttonPanel, btnReset, gbc2, 0, 0, 1, 1);
        GraphicUtil.gblAdd(buttonPanel, btnResetDefault, gbc2, 1, 0, 1, 1);
        
        return buttonPanel;
    }
    
    /**
     * Stacks four rows: the font and colour panel, a Preview heading, the preview box, and a
     * stretching filler. The preview box holds the table, the Reset and Default buttons and, for
     * watchlists, the apply-to-all check box. It calls createGraphicPanel and reads table, so
     * initParameter and createPrewievTable must already have run.
     */
    protected JPanel createMainPanel() {
		
    	//panel con Reset e Default
    	JPanel midleButtonPanel = createMidleButtonPanel();
    	
    	JPanel graphicPanel = createGraphicPanel();
    	
    	JLabel preview = new JLabel(application.getResourceString("PREVIEW_LABEL"));
        preview.setFont(bold);
        preview.setForeground(fg);
        
        JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 3));
        panel2.setBackground(bg1);
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));
        // The table is not inside a JScrollPane, so its header would not appear on its own. It is
        // added above the table by hand in a vertical BoxLayout.
        panel2.add(table.getTableHeader());
        panel2.add(table);
        
        JPanel previewPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
        previewPanel.setBackground(bg1);
        previewPanel.setBorder(BorderFactory.createCompoundBorder
                (new LineBorder(application.getConfLine1Color(), 1),
                 new LineBorder(application.getConfLine2Color(), 1)));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        previewPanel.setLayout(gbl);
        previewPanel.setBackground(bg1);
        gbc.insets = new Insets(5, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        GraphicUtil.gblAdd(previewPanel, panel2, gbc, 0, 0, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        GraphicUtil.gblAdd(previewPanel, midleButtonPanel, gbc, 0, 1, 1, 1);
        // The check box exists only for watchlists, and confirm reads it whenever watchListName is
        // non-null. It starts unselected, so by default changes go to this watchlist alone.
        if(watchListName != null) {
	        allWL = new JCheckBox(application.getResourceString(
	                "APPLY_ALL_WL_LABEL"));
	        allWL.setSelected(false);
	        allWL.setBackground(bg1);
	        allWL.setForeground(fg);
	        allWL.setFont(font);
	        gbc.fill = GridBagConstraints.NONE;
	        gbc.anchor = GridBagConstraints.CENTER;
	        gbc.weightx = 1.0;
	        gbc.weighty = 0.0;
	        gbc.insets = new Insets(0, 0, 3, 0);
	        GraphicUtil.gblAdd(previewPanel, allWL, gbc, 0, 2, 1, 1);
        }
        
        JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        mainPanel.setLayout(gbl);
        mainPanel.setBackground(background);
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        GraphicUtil.gblAdd(mainPanel, graphicPanel, gbc, 0, 0, 1, 1);
        gbc.insets = new Insets(0, 5, 0, 5);
        GraphicUtil.gblAdd(mainPanel, preview, gbc, 0, 1, 1, 1);
        GraphicUtil.gblAdd(mainPanel, previewPanel, gbc, 0, 2, 1, 1);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weighty = 1.0;
        // An empty filler with weighty 1 takes all the extra height, keeping the other rows at
        // their preferred heights at the top.
        GraphicUtil.gblAdd(mainPanel, new JLabel(), gbc, 0, 3, 1, 1);
        
		return mainPanel;
    }
    
    /**
     * Looks up the application's default graphics under tableGraphicName. resetDefault and
     * visualizeFont dereference the result, so that name needs a default entry.
     */
    protected TableGraphics getDefaultTableGraphics() {
    
        return application.getDefaultFontsColors().getTableGraphic(
                tableGraphicName);
    }
   
    /**
     * Applies one colour edit. The command picks which working field to set, and each branch also
     * updates the preview table and the matching swatch label; checkColor gives that label's text
     * a contrasting colour. The two reset commands ignore color, which is why reset and
     * resetDefault pass null. A command that matches no branch changes nothing.
     */
    public void setColor(Color color, String comand){
    	
        if(comand.equals(CONTENT_BG_LABEL)){
            localBgColor = color;
            // The table's own background is set too, but the renderer paints the row cells from
            // the local fields, so those fields decide what the cells show.
            table.setBackground(color);
            lblEven.setBackground(color);
            lblEven.setForeground(checkColor(color));
        }
        else if(comand.equals(ODD_BG_LABEL)){
            localBgOddColor = color;
            // The odd colour also becomes the table's own background, replacing whatever the even
            // branch put there.
            table.setBackground(color);
            lblOdd.setBackground(color);
            lblOdd.setForeground(checkColor(color));
        }
        else if(comand.equals(CONTENT_FG_LABEL)){
            localFgColor = color;
            table.setForeground(color);
            lblFG.setBackground(color);
            lblFG.setForeground(checkColor(color));
        }
        else if(comand.equals(ODD_FG_LABEL)){
            localOddFgColor = color;
            table.setForeground(color);
            lblOddFG.setBackground(color);
            lblOddFG.setForeground(checkColor(color));
        }
        else if(comand.equals(HEADER_BG_LABEL)){
            localHBgColor = color;
            // The header gradient's second colour is three brighter() steps of the chosen colour;
            // each step divides the components by 0.7 and caps them at 255. For example, (100, 50,
            // 0) becomes (142, 71, 0), then (202, 101, 0), then (255, 144, 0).
            localMiddleHBgColor = color.brighter().brighter().brighter();
            table.getTableHeader().setDefaultRenderer(
                    new HeaderGradientTableCellRender(0,
                            background, color.brighter().brighter().brighter()));
            table.getTableHeader().setBackground(color);
            // The grid lines follow the header background.
            table.setGridColor(color);
            
            lblHBG.setBackground(color);
            lblHBG.setForeground(checkColor(color));
        }
        else if(comand.equals(HEADER_FG_LABEL)){
            localHFgColor = color;
            table.getTableHeader().setForeground(color);
            lblHFG.setBackground(color);
            lblHFG.setForeground(checkColor(color));
        }
        else if(comand.equals(RESET_COMAND)){
            localBgColor = initBgColor;
            table.setBackground(initBgColor);
            lblEven.setBackground(initBgColor);
            lblEven.setForeground(checkColor(initBgColor));
            
            localBgOddColor = initBgOddColor;
            lblOdd.setBackground(initBgOddColor);
            lblOdd.setForeground(checkColor(initBgOddColor));
            
            localFgColor = initFgColor;
            localOddFgColor = initOddFgColor;
            table.setForeground(initFgColor);
            lblFG.setBackground(initFgColor);
            lblFG.setForeground(checkColor(initFgColor));
            
            lblOddFG.setBackground(initOddFgColor);
            lblOddFG.setForeground(checkColor(initOddFgColor));
            
            localHBgColor = initHBgColor;
            localMiddleHBgColor = initMiddleHBgColor;
            table.getTableHeader().setDefaultRenderer(
                    new HeaderGradientTableCellRender(0,
                            background, initMiddleHBgColor));
            table.getTableHeader().setBackground(initHBgColor);
            table.setGridColor(initHBgColor);
            lblHBG.setBackground(initHBgColor);
            lblHBG.setForeground(checkColor(initHBgColor));
            
            localHFgColor = initHFgColor;
            table.getTableHeader().setForeground(initHFgColor);
            lblHFG.setBackground(initHFgColor);
            lblHFG.setForeground(checkColor(initHFgColor));
            
            this.bookBg = initBookBg;
        }
        else if(comand.equals(RESET_DEFAULT_COMAND)){
            TableGraphics defaultTableGraphics = getDefaultTableGraphics();
            localBgColor = defaultTableGraphics.getCBG();
            table.setBackground(localBgColor);
            lblEven.setBackground(localBgColor);
            lblEven.setForeground(checkColor(localBgColor));
            
            localBgOddColor = defaultTableGraphics.getOddBG();
            if (localBgOddColor == null)
                localBgOddColor = initBgOddColor;
            lblOdd.setBackground(localBgOddColor);
            lblOdd.setForeground(checkColor(localBgOddColor));
            
            localFgColor = defaultTableGraphics.getCFG();
            table.setForeground(localFgColor);
            lblFG.setBackground(localFgColor);
            lblFG.setForeground(checkColor(localFgColor));
            
            localOddFgColor = defaultTableGraphics.getOddFG();
            if (localOddFgColor == null)
                localOddFgColor = initOddFgColor;
            lblOddFG.setBackground(localOddFgColor);
            lblOddFG.setForeground(checkColor(localOddFgColor));
            
            localHBgColor = defaultTableGraphics.getHBG();
            localMiddleHBgColor = defaultTableGraphics.getMiddleHBG();
            table.getTableHeader().setDefaultRenderer(
                    new HeaderGradientTableCellRender(0,
                            localHBgColor, localMiddleHBgColor));
            table.getTableHeader().setBackground(localHBgColor);
            table.setGridColor(localHBgColor);
            lblHBG.setBackground(localHBgColor);
            lblHBG.setForeground(checkColor(localHBgColor));
            
            localHFgColor = defaultTableGraphics.getHFG();
            table.getTableHeader().setForeground(localHFgColor);
            lblHFG.setBackground(localHFgColor);
            lblHFG.setForeground(checkColor(localHFgColor));
            
            // The default 'Book' entry must also be a BookTableGraphic for this cast.
            this.bookBg = ((BookTableGraphic) application.getDefaultFontsColors().
                    getTableGraphic("Book")).getCBG();
        }
        
    }
   
    /**
     * Applies font state to the preview. Reset restores the snapshot fonts and Default the default
     * TableGraphics fonts, moving the combos to match. Any other command rebuilds both fonts in
     * STYLE from the current combo selections. In every case the resulting local fonts are pushed
     * to the table cells and the header.
     */
    public void visualizeFont(String comand){
        
        if((comand.equals(RESET_COMAND)) || (comand.equals(RESET_DEFAULT_COMAND))){
            
            if ( comand.equals(RESET_COMAND) ){
               
                localCFont = initCFont;
                localHFont = initHFont;
                
                fontNameCombo1.setSelectedItem(initCFont.getName());
                fontNameCombo2.setSelectedItem(initHFont.getName());
                fontSizeCombo1.setSelectedItem(new Integer(initCFont.getSize()));
                fontSizeCombo2.setSelectedItem(new Integer(initHFont.getSize()));
            }
            else if ( comand.equals(RESET_DEFAULT_COMAND) ){
                TableGraphics defaultTableGraphics = getDefaultTableGraphics();
                String CFontName = defaultTableGraphics.getCFont().getName();
                String HFontName = defaultTableGraphics.getHFont().getName();
                // Here the combos move before the locals are assigned, so the locals end up as the
                // default Font objects themselves, style included.
                fontNameCombo1.setSelectedItem(CFontName);
                fontNameCombo2.setSelectedItem(HFontName);
                fontSizeCombo1.setSelectedItem(new Integer(defaultTableGraphics.getCFont().getSize()));
                fontSizeCombo2.setSelectedItem(new Integer(defaultTableGraphics.getHFont().getSize()));
                localCFont = defaultTableGraphics.getCFont();
                localHFont = defaultTableGraphics.getHFont();
            }
        }
        else{
            // Both fonts are rebuilt even when only one combo changed. For example, combos set to
            // "Dialog" and 12 give new Font("Dialog", Font.PLAIN, 12). The casts need the name
            // combos to hold Strings and the size combos Integers, as initParameter fills them.
            localCFont = new Font( (String) fontNameCombo1.getSelectedItem(),
                                   STYLE,
                                   ((Integer) fontSizeCombo1.getSelectedItem()).
                                   intValue() );
            localHFont = new Font( (String) fontNameCombo2.getSelectedItem(),
                                   STYLE,
                                   ((Integer) fontSizeCombo2.getSelectedItem()).
                                   intValue() );
        }
		table.setFont(localCFont);
        table.getTableHeader().setFont(localHFont);
        
    }

	/**
	 * Re-targets the window to another TableGraphics. It takes a new snapshot from tg, resets the
	 * working values to it, and calls reset() to push them into the preview, combos and swatches.
	 * Later calls to confirm write to tg.
	 */
	protected void reload(TableGraphics tg) {
        
	    this.tableGraphics = tg;
        this.windowName = windowName;
        this.initBgColor = tg.getCBG();
        this.initBgOddColor = tg.getOddBG();
        if (initBgOddColor == null)
            initBgOddColor = initBgColor;
        this.initFgColor = tg.getCFG();
        this.initOddFgColor = tg.getOddFG();
        if (initOddFgColor == null)
            initOddFgColor = initFgColor;
        this.initHBgColor = tg.getHBG();
        this.initHFgColor = tg.getHFG();
        this.initCFont = tg.getCFont();
        this.initHFont = tg.getHFont();
        localBgColor = initBgColor;
        localBgOddColor = initBgOddColor;
        localFgColor = initFgColor;
        localOddFgColor = initOddFgColor;
        localHBgColor = initHBgColor;
        localHFgColor = initHFgColor;
        localCFont = initCFont;
        localHFont = initHFont;
        this.reset();
    }

    /**
     * Restores colours and then fonts from the snapshot, without touching tableGraphics.
     */
    protected void reset() { 
	
        setColor(null, RESET_COMAND);
	    visualizeFont(RESET_COMAND);
    }

    /**
     * Works like reset, but takes its values from the application defaults for tableGraphicName.
     */
    protected void resetDefault() {
        
        setColor(null, RESET_DEFAULT_COMAND);
        visualizeFont(RESET_DEFAULT_COMAND);
    }
    
    protected void setDeafaultLayout() {
        
        setColor(null, SET_DEFAULT_LAYOUT);
    }

    /**
     * Writes all the working values into the edited TableGraphics, then asks the application to
     * reload the affected window's graphics.
     */
    protected void confirm() {
		
        tableGraphics.setCBG(localBgColor);
        tableGraphics.setOddBG(localBgOddColor);
        tableGraphics.setCFG(localFgColor);
        tableGraphics.setOddFG(localOddFgColor);
        tableGraphics.setHBG(localHBgColor);
        tableGraphics.setMiddleHBG(localMiddleHBgColor);
        tableGraphics.setHFG(localHFgColor);
        tableGraphics.setCFont(localCFont);
        tableGraphics.setHFont(localHFont);
        
        // Watchlist case. With allWL selected, a clone of the result is stored as the
        // application's 'Watchlist' entry and tableGraphics is handed to every watchlist;
        // otherwise only this watchlist gets it. createMainPanel builds allWL only when
        // watchListName was non-null at that point.
        if(watchListName != null) {
        	if(allWL.isSelected()){
        		application.getFontsColors().addTableGraphic("Watchlist",
        				(TableGraphics)tableGraphics.clone());
        		application.getWatchlistsCompositions().
        			setAllWLTableGraphics(tableGraphics); 
        	}
        	else
        		application.getWatchlistsCompositions().
		        	setWLTableGraphics(watchListName, tableGraphics);	
        }
        // reloadGraphic gets a null watchlist name both for non-watchlist windows and when all
        // watchlists were updated. It gets this window's watchlist name only when one watchlist
        // changed.
        if(watchListName == null)
        	application.reloadGraphic(windowName, watchListName);
        else //watchListName != null
            application.reloadGraphic(windowName,
                    allWL.isSelected() ? null : watchListName);
    }

	/**
	 * Unregisters the window from the windows manager, then hides it.
	 */
	protected void close() {
        
		application.getWindowsManager().close(this);
        this.setVisible(false);
    }

    
    /**
     * Opens the chooser seeded with the current working colour for the command; any other command
     * starts from white.
     */
    public void detachColorChooser(String comand){
        
        Color color;
        if(comand.equals(CONTENT_BG_LABEL))
          color = localBgColor;
        else if(comand.equals(ODD_BG_LABEL))
            color = localBgOddColor;
        else if(comand.equals(CONTENT_FG_LABEL))
         color = localFgColor;
        else if(comand.equals(ODD_FG_LABEL))
            color = localOddFgColor;
        else if(comand.equals(HEADER_BG_LABEL))
         color = localHBgColor;
        else if(comand.equals(HEADER_FG_LABEL))
         color = localHFgColor;
        else
         color = Color.white;
        
        showColorChooser(comand, color);
    }
    
    /**
     * Shows a modal colour-chooser dialog whose change listener calls setColor on every selection
     * change, so the preview updates live. OK and Cancel both only hide the chooser and repaint
     * the table, so a cancelled pick keeps whatever colour the listener already applied.
     */
    protected void showColorChooser(String comand, Color color){
        
        // The anonymous listeners below capture comandName and tcc, so both must stay effectively
        // final.
        final String comandName = comand;
        
        JColorChooser tcc = new JColorChooser();
        tcc.setBackground(bg1);
        tcc.setFont(font);
        tcc.setColor(color);
        // setPreviewPanel(null) installs the default preview. It is replaced below by an empty
        // JPanel, which leaves no visible preview.
        tcc.setPreviewPanel(null);
        
        tcc.getSelectionModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Color newColor = tcc.getColor();
                setColor(newColor, comandName);
            }
        });
        
        tcc.setBorder(BorderFactory.createTitledBorder(comandName));
        tcc.setPreviewPanel(new JPanel());
        
        ActionListener okListner = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tcc.setVisible(false);
                table.repaint();
            }
        };
        
        ActionListener cancelListner = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tcc.setVisible(false);
                table.repaint();
            }
        };
        
        AbstractColorChooserPanel[] objs = tcc.getChooserPanels();
        // Removes the third chooser panel by index, so the look and feel must supply at least
        // three panels or this throws ArrayIndexOutOfBoundsException.
        tcc.removeChooserPanel(objs[2]);
        
        // A modal dialog over the external frame; show() blocks until OK or Cancel hides it.
        JDialog dialog = JColorChooser.createDialog(
                application.getExternalFrame(), comandName, true, tcc, okListner,
                cancelListner);
        dialog.setBackground(bg1);
        dialog.setFont(font);
        dialog.show();
    }
    
    /**
     * Creates the row labels, the six round swatch labels, the four font combos and the six colour
     * buttons from the working values. Each colour button gets an ActionColorListener carrying one
     * of the six localised commands, and each combo gets an ActionFontListener.
     */
    protected void initParameter() {
    
        lblHeader = new JLabel(
                application.getResourceString("HEADER_LABEL")+":");
        lblHeader.setBackground(bg1);
        lblHeader.setForeground(fg);
        lblHeader.setFont(bold);
        
        lblContent = new JLabel(
                application.getResourceString("CONTENTS_LABEL")+":");
        lblContent.setBackground(bg1);
        lblContent.setForeground(fg);
        lblContent.setFont(bold);
        
        // Swatches are opaque labels drawn by RoundBigLabelUI. Their background shows the colour,
        // and checkColor picks black or white text.
        lblEven = new JLabel(" BG ");
        lblEven.setOpaque(true);
        lblEven.setBackground(localBgColor);
        RoundBigLabelUI uiLblEven = new RoundBigLabelUI(darkWhite);
        lblEven.setUI(uiLblEven);
        lblEven.setForeground(checkColor(localBgColor));
        lblEven.setSize(new Dimension(30, 25));
        lblEven.setPreferredSize(new Dimension(30, 25));
        lblEven.setFont(font);
        
        lblFG = new JLabel(" FG ");
        lblFG.setOpaque(true);
        lblFG.setBackground(localFgColor);
        RoundBigLabelUI uiLblFG = new RoundBigLabelUI(darkWhite);
        lblFG.setUI(uiLblFG);
        lblFG.setForeground(checkColor(localFgColor));
        lblFG.setSize(new Dimension(30, 25));
        lblFG.setPreferredSize(new Dimension(30, 25));
        lblFG.setFont(font);
        
        lblOddFG = new JLabel(" FG ");
        lblOddFG.setOpaque(true);
        lblOddFG.setBackground(localOddFgColor);
        RoundBigLabelUI uiLblOddFG = new RoundBigLabelUI(darkWhite);
        lblOddFG.setUI(uiLblOddFG);
        lblOddFG.setForeground(checkColor(localOddFgColor));
        lblOddFG.setSize(new Dimension(30, 25));
        lblOddFG.setPreferredSize(new Dimension(30, 25));
        lblOddFG.setFont(font);
        
        lblHBG = new JLabel(" BG ");
        lblHBG.setOpaque(true);
        lblHBG.setBackground(localHBgColor);
        lblHBG.setForeground(checkColor(localHBgColor));
        RoundBigLabelUI uiLblHBG = new RoundBigLabelUI(darkWhite);
        lblHBG.setUI(uiLblHBG);
        lblHBG.setFont(font);
        lblHBG.setSize(new Dimension(30, 25));
        lblHBG.setPreferredSize(new Dimension(30, 25));
        
        lblHFG = new JLabel(" FG ");
        lblHFG.setOpaque(true);
        lblHFG.setBackground(localHFgColor);
        lblHFG.setForeground(checkColor(localHFgColor));
        RoundBigLabelUI uiLblHFG = new RoundBigLabelUI(darkWhite);
        lblHFG.setUI(uiLblHFG);
        lblHFG.setFont(font);
        lblHFG.setSize(new Dimension(30, 25));
        lblHFG.setPreferredSize(new Dimension(30, 25));
        
      lblOdd = new JLabel(" BG ");
      lblOdd.setOpaque(true);
      lblOdd.setBackground(localBgOddColor);
      lblOdd.setForeground(checkColor(localBgOddColor));
      RoundBigLabelUI uiLblOdd = new RoundBigLabelUI(darkWhite);
      lblOdd.setUI(uiLblOdd);
      lblOdd.setSize(new Dimension(30, 25));
      lblOdd.setPreferredSize(new Dimension(30, 25));
      lblOdd.setFont(font);
      
      // The font name choices are all the font family names of the local graphics environment;
      // both name combos list the same set.
      fontNameCombo1 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().
              getAvailableFontFamilyNames(), bg1);
      // Selecting before adding the listener keeps visualizeFont from being reached here. That
      // matters because createPrewievTable builds table only later.
      fontNameCombo1.setSelectedItem(localCFont.getName());
      fontNameCombo1.addActionListener(
              new FontsColorsChooserWindow.ActionFontListener(CONTENT_NAME));
      fontNameCombo1.setFont(font);
      fontNameCombo1.setPreferredSize(new Dimension(fontNameCombo1.
              getPreferredSize().width, 17));
      fontNameCombo1.setMaximumSize(new Dimension(139, 15));
      
      fontNameCombo2 = new RoundComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().
              getAvailableFontFamilyNames(), bg1);
      fontNameCombo2.setSelectedItem(localHFont.getName());
      fontNameCombo2.addActionListener(
              new FontsColorsChooserWindow.ActionFontListener(HEADER_NAME));
      fontNameCombo2.setFont(font);
      fontNameCombo2.setPreferredSize(new Dimension(fontNameCombo2.
              getPreferredSize().width, 17));
      fontNameCombo2.setMaximumSize(new Dimension(139, 15));
      
      // The size combos list fontSizes as Integers, which visualizeFont casts back.
      fontSizeCombo1 = new RoundComboBox(fontSizes, bg1);
      fontSizeCombo1.setSelectedItem(new Integer(localCFont.getSize()));
      fontSizeCombo1.addActionListener(
              new FontsColorsChooserWindow.ActionFontListener(CONTENT_SIZE));
      fontSizeCombo1.setFont(font);
      fontSizeCombo1.setPreferredSize(new Dimension(
              fontSizeCombo1.getPreferredSize().width+3, 17));
      
      fontSizeCombo2 = new RoundComboBox(fontSizes, bg1);
      fontSizeCombo2.setSelectedItem(new Integer(localHFont.getSize()));
      fontSizeCombo2.addActionListener(
              new FontsColorsChooserWindow.ActionFontListener(HEADER_SIZE));
      fontSizeCombo2.setFont(font);
      fontSizeCombo2.setPreferredSize(new Dimension(
              fontSizeCombo2.getPreferredSize().width+3, 17));
      
      // All six colour buttons share this one icon and differ only in the command their
      // ActionColorListener carries.
      ImageIcon image = application.getImage("coloriOff");
      btnColor1 = new JButton(image);
      btnColor1.setMargin(new Insets(0, 0, 0, 0));
      btnColor1.setBackground(darkWhite);
      btnColor1.setOpaque(true);
      btnColor1.setBorder(BorderFactory.createEmptyBorder());
      btnColor1.addActionListener(
              new FontsColorsChooserWindow.ActionColorListener(CONTENT_BG_LABEL));
      btnColor2 = new JButton(image);
      btnColor2.setMargin(new Insets(0, 0, 0, 0));
      btnColor2.setBackground(darkWhite);
      btnColor2.setOpaque(true);
      btnColor2.setBorder(BorderFactory.createEmptyBorder());
      btnColor2.addActionListener(
              new FontsColorsChooserWindow.ActionColorListener(CONTENT_FG_LABEL));
      btnColor3 = new JButton(image);
      btnColor3.setMargin(new Insets(0, 0, 0, 0));
      btnColor3.setBackground(darkWhite); 
      btnColor3.setOpaque(true);
      btnColor3.setBorder(BorderFactory.createEmptyBorder());
      btnColor3.addActionListener(new
              FontsColorsChooserWindow.ActionColorListener(HEADER_BG_LABEL));
      btnColor4 = new JButton(image);
      btnColor4.setMargin(new Insets(0, 0, 0, 0));
      btnColor4.setBackground(darkWhite);
      btnColor4.setOpaque(true);
      btnColor4.setBorder(BorderFactory.createEmptyBorder());
      btnColor4.addActionListener(
              new FontsColorsChooserWindow.ActionColorListener(HEADER_FG_LABEL));
      btnColorOdd = new JButton(image);
      btnColorOdd.setMargin(new Insets(0, 0, 0, 0));
      btnColorOdd.setBackground(darkWhite);
      btnColorOdd.setOpaque(true);
      btnColorOdd.setBorder(BorderFactory.createEmptyBorder());
      btnColorOdd.addActionListener(
    		  new FontsColorsChooserWindow.ActionColorListener(ODD_BG_LABEL));
      btnColor5 = new JButton(image);
      btnColor5.setMargin(new Insets(0, 0, 0, 0));
      btnColor5.setBackground(darkWhite);
      btnColor5.setOpaque(true);
      btnColor5.setBorder(BorderFactory.createEmptyBorder());
      btnColor5.addActionListener(
    		  new FontsColorsChooserWindow.ActionColorListener(ODD_FG_LABEL));
    }
    
    /**
     * Builds the preview table: four fixed sample rows in five columns with localised headings,
     * styled from the snapshot. A single renderer on every column alternates the row colours from
     * the working fields.
     */
    protected void createPrewievTable() {
        
        String[][] data =
            { { "FIA.MI", "2", "10.5", "11:30", "23000" },
              { "TIT.MI", "5", "10.5", "11:30", "23000"  },
              { "OLIV.MI", "1", "10.5", "11:30", "23000"  },
              { "GASI.MI", "3", "10.5", "11:30", "23000"  } };
        
        final Object[] names =
        { application.getResourceString("RIC_LABEL"),
          application.getResourceString("QTA_LABEL"),
          application.getResourceString("PZO_LABEL"),
          application.getResourceString("TIME_LABEL"),
          application.getResourceString("VOLUME_LABEL")};
        
        // A read-only model over the local arrays: setValueAt ignores writes and isCellEditable
        // returns false, so the preview cannot be edited.
        TableModel tableModel = new AbstractTableModel() {
            public String getColumnName(int column) {
                return names[column].toString();
            }
            public int getRowCount() {
                return data.length;
            }
            public int getColumnCount() {
                return names.length;
            }
            public Object getValueAt(int row, int col) {
                return data[row][col];
            }
            public boolean isCellEditable(int row, int column) {
                return false;
            }
            public void setValueAt(Object value, int row, int col) {
            }
        };
        
        table = new JTable(tableModel);
        table.setBackground(initBgColor);
        table.setForeground(initFgColor);
        table.setFont(initCFont);
        // The header gradient runs from background to initMiddleHBgColor. setColor swaps this
        // renderer when the header colour changes.
        table.getTableHeader().setDefaultRenderer(
        		new HeaderGradientTableCellRender(
        				0,
        		        background, initMiddleHBgColor));
        table.getTableHeader().setBackground(initHBgColor);
        table.getTableHeader().setForeground(initHFgColor);
        table.getTableHeader().setFont(initHFont);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(
                1,1,0,1,GraphicUtil.getLightColor(background, 60)));
        table.setGridColor(initHBgColor);
        
        table.setBorder(BorderFactory.createLineBorder(application.
                getConfLine2Color()));
        
        // alternate row colours: odd rows use the odd palette
        DefaultTableCellRenderer render = new DefaultTableCellRenderer(){
            // Reads the working fields on every call, so changes from setColor and visualizeFont
            // show on the next repaint without touching the model. Selection and focus are
            // ignored, so selected rows look like the others.
            public Component getTableCellRendererComponent (JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row,
                                                            int column)
            {
        		setFont( localCFont );
        		// With the four sample rows, row indices 1 and 3, which are the second and fourth
        		// rows, take the odd colours.
        		if (row % 2 == 1) {
        		    setBackground( localBgOddColor );
        		    setForeground( localOddFgColor ); 
        		} else {
                    setBackground( localBgColor );
                    setForeground( localFgColor );
        		}
        		if (column == 0)
        		    setAlignmentX(Component.LEFT_ALIGNMENT);
        		// Every model value is a String, so the cast holds for this model.
        		setText((String) value);
        		return this;
            }
        };
        
        // The same renderer instance serves all five columns.
        table.getColumnModel().getColumn(0).setCellRenderer(render);
        table.getColumnModel().getColumn(1).setCellRenderer(render);
        table.getColumnModel().getColumn(2).setCellRenderer(render);
        table.getColumnModel().getColumn(3).setCellRenderer(render);
        table.getColumnModel().getColumn(4).setCellRenderer(render);
    }

    /**
     * Binds a colour button to one command and opens the chooser for that command when clicked.
     */
    public class ActionColorListener implements ActionListener{
        String comand = null;
        
        public ActionColorListener( String comandName ){
            this.comand = comandName;
        }
        
        public void actionPerformed ( ActionEvent e )
        {
            detachColorChooser(comand);
        }
    }
    
    /**
     * Binds a font combo to a command. Any selection change rebuilds both fonts and re-packs the
     * window, since a different font size can change the preferred size.
     */
    public class ActionFontListener implements ActionListener{
        String comand = null;
        
        public ActionFontListener( String comandName ){
            this.comand = comandName;
        }
        
        public void actionPerformed ( ActionEvent e ) {
        	
            visualizeFont(comand);
            pack();
        }
    }
    
    /**
     * Picks readable text for a swatch: black if any of red, green or blue exceeds 150, otherwise
     * white, and black for null. For example, (200, 10, 10) gives black and (100, 100, 100) gives
     * white. Dark blue (0, 0, 151) also gives black, because each channel is tested on its own.
     */
    public Color checkColor (Color color){
        Color xColor = Color.black;
        if(color != null){
            int someRed = color.getRed();
            int someGreen = color.getGreen();
            int someBlue = color.getBlue();
            if ((someRed > 150) || (someGreen > 150) || (someBlue > 150)) {
                xColor = Color.black;
            } else {
                xColor = Color.white;
            }
            return xColor;
        }
        else
            return xColor;
        
    }
    
    public String getWatchListName() {
        
        return watchListName;
    }

    /**
     * Changes the watchlist name that confirm uses. allWL is created only in createMainPanel, so
     * it exists only if a name was set at construction.
     */
    public void setWatchListName(String watchListName) {
        this.watchListName = watchListName;
    }
    
    /**
     * Five nulls, one per constructor parameter, in the same order as getConstructorParamClasses.
     */
    public static Object[] getDefaultParameters()
	{
		return new Object[] { null, null, null, null, null };
	}
    
    /**
     * The constructor's parameter types in order: Application, TableGraphics, then the window,
     * watchlist and table-graphic name Strings.
     */
    public static Class[] getConstructorParamClasses()
	{
		return new Class[] { Application.class, TableGraphics.class,
		        String.class, String.class, String.class };
	}
    
    /**
     * These hooks return null or do nothing in this window.
     */
    public String getHelpName() { return null; }

    public void onClose() {}

    public void reloadGraphics() {}

    public void setHighlighterEnabled(boolean flag, boolean mono) {}
}
