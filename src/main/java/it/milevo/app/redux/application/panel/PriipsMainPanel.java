/*
 * Builds a two-tab view. At the top is a message area with resource text and a clickable link that
 * opens a document URL. Below it is a toolbar of tab labels above a center area showing either
 * PriipsTabPanel (index 0) or PriipsDerEstTabPanel (index 1). The constructor picks the palette by
 * flagDialog and prepares one mouse listener shared by all tabs. It then calls createMainPanel,
 * which nests messagePanel and panelC (toolbar plus mainPanel) inside panel. A left-click release
 * on a tab reaches setTabSelection, which decodes the tab's name as its index and calls
 * changePanel to swap the center child. Each sub-panel is created lazily, or refreshed with the
 * stored tableGraphics when reused. reloadGraphics and reloadLayout push new data or colors down
 * to the sub-panels.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ShiftedRelativeBottomBorder;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class PriipsMainPanel extends JPanel {
	/**
	 * These indices match the order of the labels in createUpToolbar and the numeric name each tab
	 * receives there.
	 */
	public static final int CASH_DER_ITA_INDEX=0;
	public static final int DER_EST_INDEX=1;
	protected String CASH_DER_ITA_LABEL, DER_EST_LABEL;
	
	protected Application application;
	protected boolean flagDialog;
	protected Color deskColor, fgColor,deselTabColor;
	protected Font df;
	protected Color bgColor;
	private Color bg1;
	protected Color confFgColor, compFgColor;
	protected Font sf;
	private Font font;

	protected JPanel mainPanel, messagePanel, panelC, panel;
	protected JTextPane textPane;
	protected JPanel panelLink;
	protected JLabel lblInfoText;
	
	protected PriipsTabPanel priipsPanel;   //priips tab panel

	protected PriipsDerEstTabPanel priipsDerPanel;   //priips der Est panel
	
	/**
	 * Keyed by the tab's label text, so two tabs with the same text would leave only the later one
	 * in the table.
	 */
	protected Hashtable<String,JLabel> tabs = new Hashtable<String,JLabel>();
	protected MouseAdapter tabSelectionListener;
	protected JPanel toolbar;

	/**
	 * Always one of the toolbar labels once construction ends. Its name, "0" or "1", tells which
	 * sub-panel is showing.
	 */
	protected JComponent selectedTab;
	protected TableGraphics tableGraphics;

	public PriipsMainPanel(Application application, boolean flagDialog,TableGraphics tableGraphics ) {
		
		this.application=application;
		this.flagDialog=flagDialog;
		this.tableGraphics=tableGraphics;
		
		// inizializzo i label per le vari tab 
		CASH_DER_ITA_LABEL=(String)application.getResourceString("PRIIPS_CASH_DER_ITA_TEXT");
		
		// Both labels must be read before createMainPanel, because createUpToolbar builds the tabs
		// from them.
		DER_EST_LABEL=(String)application.getResourceString("PRIIPS_DER_EXT_TEXT");
		
		// inizializzo i colori
		if(flagDialog){
			// The dialog variant takes every color from the initial palette. The default font is
			// the same in both branches.
			this.deskColor = application.getInitDeskColor();
			this.fgColor = application.getInitFgColor();
			this.bg1 = application.getInitBg1Color();
			this.deselTabColor=application.getInitDeselTabColor();
			this.df=application.getDefaultFont();
			this.bgColor=application.getInitBgColor(); 
		}
		else{
			this.deskColor = application.getDeskBackgroundColor();
			this.fgColor = application.getForegroundColor();
			this.bg1 = application.getBackground1Color();
			this.deselTabColor=application.getDeselTabColor();
			this.df=application.getDefaultFont();
			this.bgColor=application.getBackgroundColor(); 		
		}

		// inizializzo il font
		this.font=application.getDefaultFont();
		// sf is one point smaller than the default font.
		this.sf = new Font(font.getName(), font.getStyle(), font.getSize() - 1);


		tabSelectionListener = new MouseAdapter() {
			/**
			 * Implementation of the MouseListener interface to trap select clicks on the tabs.
			 * Upon release of the mouse, do an actual selection and panel update.
			 * 
			 * @param e
			 */
			public void mouseReleased(MouseEvent e) {
				// Only a left-button release selects a tab. Other buttons are ignored.
				if (SwingUtilities.isLeftMouseButton(e)) {
					JComponent b=(JComponent) e.getSource();
					setTabSelection(b);
				}
			}
		};

		// The listener must already exist here, because createUpToolbar attaches it to every tab
		// it creates.
		createMainPanel();

		setLayout(new BorderLayout(0, 0));

		add("Center", panel);
	}

	protected void createMainPanel(){
		mainPanel = GraphicUtil.createPanelWithInsets();
		mainPanel.setBackground(deskColor);		
		mainPanel.setLayout(new BorderLayout(0, 0));

		// The first tab's panel is shown initially, matching the tab that createUpToolbar marks as
		// selected.
		mainPanel.add("Center", createPripsPanel());

		// creo la toolbar delle tab
		createUpToolbar();
		messagePanel = createMessagePanel();

		// creo il panelC (toolbar + mainPanel)
		panelC = GraphicUtil.createPanelWithInsets();
		panelC.setBackground(deskColor);
		panelC.setLayout(new BorderLayout(0, 0));
		panelC.add("North", toolbar);
		panelC.add("Center", mainPanel);

		// creo il panel complessivo (messaggi + panelC)
		panel=GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel.setBackground(deskColor);
		panel.setLayout(new BorderLayout(5,5));
		panel.add("North",messagePanel);
		panel.add("Center",panelC);		

	}

	protected JPanel createMessagePanel() {
		textPane = new JTextPane();
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		textPane.setFont(font);
		textPane.setEditable(false);
		Document doc = textPane.getDocument();

		// Styles
		Style s = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		Style regular = textPane.addStyle("regular", s);
		StyleConstants.setAlignment(regular, StyleConstants.ALIGN_CENTER);

		// scrivo il testo con lo stile
		try {
			doc.insertString(doc.getLength(), application.getResourceString("PRIIPS_INFO_TEXT"), textPane
					.getStyle("regular"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Final, so the click handler below can capture it. It is read once, when the panel is
		// built.
		final String pdfUrl = application.getGraphicString("kid_der_url");
		// aggiunge il textpane con il testo e il label cliccabile
		lblInfoText = new JLabel();
		lblInfoText.setBackground(bg1);
		lblInfoText.setForeground(fgColor);
		lblInfoText.setFont(font);
		lblInfoText.setText(application.getResourceString("PRIIPS_INFO_LINK"));
		
		lblInfoText.addMouseListener(new MouseAdapter() {
		    public void mouseClicked (MouseEvent e) {
		    	try{		    		
		    		// The JNLP service is tried first. If it reports failure, the system browser
		    		// is tried. Either a launcher exception or a malformed URL leads to an error
		    		// dialog plus a log entry.
		    		if(!JNLPUtil.showURL(pdfUrl)){
			    		try{
			    			BrowserLauncher.openURL(pdfUrl);   			
			    		}catch(Exception ioe){
			    			application.showMessageDialog("Impossibile avviare il browser: \n"+pdfUrl,"Errore!");
			    			LoggingService.getDefaultLogger().logError(this, ioe);
			    		}
		    		}
		    		
			    }catch(MalformedURLException me){
	    			application.showMessageDialog("Impossibile avviare il browser: \n"+pdfUrl,"Errore!");
	    			LoggingService.getDefaultLogger().logError(this, me);						
	    		}
		   }
		});
		  
		// pannello con il label cliccabile del link
		panelLink=new JPanel();
		panelLink.setBackground(bg1);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelLink.setLayout(gbl);

		// The link label keeps its natural size with zero weight and is anchored west.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(panelLink, lblInfoText, gbc, 0, 0, 1, 1);
		// An empty label in column 2 with weight 1 takes all the spare width, which holds the link
		// at the left edge.
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panelLink, new JLabel(), gbc, 2, 0, 1, 1);

		// The text scrolls inside a 200x100 preferred area, with scrollbar UIs drawn using bgColor
		// and no border of its own.
		JScrollPane textScrollPane = new JScrollPane(textPane);
		((JScrollPane)textScrollPane).getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(((JScrollPane) textScrollPane).getVerticalScrollBar(),bgColor));
		((JScrollPane) textScrollPane).getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(((JScrollPane) textScrollPane).getHorizontalScrollBar(),bgColor));
		((JScrollPane) textScrollPane).setBorder(BorderFactory.createEmptyBorder());
		((JScrollPane) textScrollPane).setBackground(bgColor);
		((JScrollPane) textScrollPane).setPreferredSize(new Dimension(200, 100));
		((JScrollPane) textScrollPane).getViewport().setBackground(bg1);
		
		// The message box gets the same gray-and-white double line frame, with the text area on
		// top and the link row below.
		JPanel p = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		p.setBackground(bg1);
		p.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color
				.decode("0x909090"), 1), new LineBorder(Color.white, 1)));
		p.setLayout(new BorderLayout(0, 0));
		p.add("Center", textScrollPane);
		p.add("South", panelLink);

		return p;

	}

	/**
	 * Creates the main panel section that contains iunformations about products.
	 * 
	 * @return The created panel.
	 */
	protected JPanel createPripsPanel() {
			// The panel is built once. Later calls reuse it and push the current tableGraphics
			// into it instead of recreating it.
			if(priipsPanel==null){
				priipsPanel=new PriipsTabPanel(application, flagDialog, tableGraphics);
			}else{
				// priips-tab panel pannel già inizalizzato
				priipsPanel.reloadGraphics(tableGraphics);
			}
		
		return priipsPanel;
	}
	
	/**
	 * Creates the panel to display derivati_est data.
	 * 
	 * @return The created panel.
	 */
	protected JPanel createPripsDerPanel() {
			// The same lazy pattern as createPripsPanel. The first call happens only when the
			// second tab is first selected.
			if(priipsDerPanel==null){
				priipsDerPanel=new PriipsDerEstTabPanel(application, flagDialog, tableGraphics);
			}else{
				priipsDerPanel.reloadGraphics(tableGraphics);
			}
		
		return priipsDerPanel;
	}

	
	public Hashtable<String,JLabel> getTabs(){
		return tabs;
	}
	/************** Toolbar-tabs section **************/

	private void createUpToolbar() {
		String[] tabsNames = null;

		// The array order fixes each tab's index and therefore which panel it shows.
		tabsNames = new String[] {CASH_DER_ITA_LABEL,DER_EST_LABEL};

		toolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 0, 1, 0));
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.setBackground(deskColor);
		// Create all tab buttons.
		for (int i = 0; i < tabsNames.length; i++) {
			JComponent t = createToolbarButton(tabsNames[i]);
			toolbar.add(t);
			t.addMouseListener(tabSelectionListener);
			// This replaces the label-text name set in createToolbarButton with the index.
			// setTabSelection and reloadGraphics decode it back to an int.
			t.setName(i + "");

			// Select the first tab.
			if (i == 0) {
				((GradientTabLabel) t).setSelected(true);
				// The first tab starts selected with the normal foreground color. The others use
				// the deselected color.
				t.setForeground(fgColor);
				selectedTab = t;
			} else {
				((GradientTabLabel) t).setSelected(false);
				t.setForeground(deselTabColor);
			}
		}
		createRelativeBorder();
	}

	private void createRelativeBorder() {
		// The border is drawn relative to selectedTab, so it is rebuilt whenever the selection
		// changes.
		ShiftedRelativeBottomBorder border = new ShiftedRelativeBottomBorder(0,
				1, 0, Color.white, selectedTab, 0, 0);

		toolbar.setBorder(border);
	}

	protected JComponent createToolbarButton(String tabname) {
		JLabel b = new GradientTabLabel("  " + tabname + "  ", true,
				GraphicUtil.getLightColor(deskColor, 90), Color.white);

		// Tab text is plain style, one point larger than the default font.
		b.setFont(new Font(df.getName(), Font.PLAIN, df.getSize() + 1));
		b.setOpaque(true);
		b.setBackground(deskColor);
		b.setName(tabname);
		tabs.put(tabname, b);
		return b;
	}

	public void setTabSelection(JComponent b) {
		// The wait cursor is shown while panels are swapped and is reset at the end, even when
		// nothing changes.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// A null tab, or a click on the tab already selected, leaves everything unchanged.
		if (b != null && b != selectedTab) {
				((GradientTabLabel) b).setSelected(true);
				b.setForeground(fgColor);
							
				if (selectedTab != null) {
					((GradientTabLabel) selectedTab).setSelected(false);
					selectedTab.setForeground(deselTabColor);
				}

				selectedTab = b;
				createRelativeBorder();
				
				// The name is "0" or "1", as assigned in createUpToolbar, so for example a click
				// on the second tab yields 1, which is DER_EST_INDEX.
				int type=Integer.decode(selectedTab.getName()).intValue();
				changePanel(type);
		}
		setCursor(Cursor.getDefaultCursor());
	}

	//******************* PANEL visualizzazione -----------------
	public void changePanel(int type){

			// The other panel is removed and this one is added at Center. An index matching
			// neither constant swaps nothing but still re-lays out.
			if(type==CASH_DER_ITA_INDEX){
				if(priipsDerPanel!=null) mainPanel.remove(priipsDerPanel);		
				createPripsPanel();
				mainPanel.add("Center",priipsPanel);
			}else if(type==DER_EST_INDEX){
				if(priipsPanel!=null) mainPanel.remove(priipsPanel);
				createPripsDerPanel();
				mainPanel.add("Center",priipsDerPanel);	
				
			}
			
			// Validating after the child swap makes the new center panel laid out and visible.
			validate();
			repaint();
	}

	public void reloadGraphics(TableGraphics tableGraphics){
		this.tableGraphics=tableGraphics;
		// Only the visible sub-panel is refreshed. For example, with tab 1 showing, only
		// priipsDerPanel gets the data, and priipsPanel picks up the stored tableGraphics the next
		// time createPripsPanel runs on a switch back.
		int type=Integer.decode(selectedTab.getName()).intValue();
		
		if(type==CASH_DER_ITA_INDEX){
			// priipsPanel always exists here, because the constructor creates it.
			priipsPanel.reloadGraphics(tableGraphics);
		}else if(type==DER_EST_INDEX){
			// priipsDerPanel exists whenever tab 1 is selected, because selecting that tab created
			// it.
			priipsDerPanel.reloadGraphics(tableGraphics);
		}
	}
	
	/**
	 * This always applies the regular palette, like PirPanel.reloadLayout, even for a panel built
	 * with the dialog palette.
	 */
	public void reloadLayout() {
		// inizializzo i colori
		this.deskColor = application.getDeskBackgroundColor();
		this.deselTabColor=application.getDeselTabColor();
		this.fgColor = application.getForegroundColor();
		this.bgColor=application.getBackgroundColor();

		this.bg1 = application.getBackground1Color();
		mainPanel.setBackground(deskColor);
		panelC.setBackground(deskColor);
		panel.setBackground(deskColor);
		textPane.setBackground(bg1);
		textPane.setForeground(fgColor);
		messagePanel.setBackground(bg1);
		lblInfoText.setForeground(fgColor);
		lblInfoText.setBackground(bg1);
		
		panelLink.setBackground(bg1);

		if (toolbar != null) {
			Component[] comps = toolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				if (comps[i] instanceof GradientTabLabel){
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor,50));
					if (((GradientTabLabel) comps[i]).isSelected()){
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					}else{
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
					}
				}		
			}
			toolbar.setBackground(deskColor);

		}
		// Each sub-panel is reloaded only if it has been created, so a never-opened second tab is
		// skipped.
		if (priipsPanel != null) {
			priipsPanel.reloadLayout();
		}
		
		if (priipsDerPanel != null) {
			priipsDerPanel.reloadLayout();
		}
	}
	
	
}
