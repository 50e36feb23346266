/*
 * Builds a Swing panel with a row of tab labels across the top (North) and one content panel in
 * the centre, where releasing the left mouse button on a tab swaps the centre panel. Each tab's
 * component name is set to its position, which setTabSelection decodes and passes to changePanel;
 * changePanel compares it with the *_INDEX constants, removes the other sub-panels and adds the
 * chosen one. Sub-panels are built lazily, kept, and reused on later visits. The constructor picks
 * colors and the shared "ConflittoInteressi" TableGraphics from the Application, and
 * reloadGraphics and reloadLayout push new styling into the tabs and sub-panels.
 */
package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RelativeBottomBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CIBailInPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int BAIL_IN_INDEX = 0;
	public static final int COSTI_MIFID_INDEX = 1;
	public static final int PRIPS_INDEX = 2;
	/**
	 * Best market is position 4 because the no-PRIIPS tab sits before it at position 3 in both tab
	 * arrays.
	 */
	public static final int BEST_MKT_INDEX = 4;
	/**
	 * CONSOB_INDEX and NO_PRIPS_INDEX are static and not final, so createUpToolbar can change
	 * them, and the change is seen by every instance. With the CONSOB tab off it becomes -1, which
	 * no tab position (0 to 4) can match.
	 */
	public static int CONSOB_INDEX = 5;
	public static int NO_PRIPS_INDEX = 3;

	
	protected String CONFLITTO_INTERESSI_LABEL;
	protected String BAIL_IN_LABEL;
	protected String COSTI_MIFID_LABEL;
	protected String PRIIPS_LABEL;
	protected String BEST_MKT_LABEL;
	protected String CONSOB_LABEL;
	protected String NO_PRIIPS_LABEL;
	
	protected Application application;

	/**
	 * When true, colors and fonts come from the Application's init/default getters and the table
	 * graphics are a private clone; when false, the current colors and the shared TableGraphics
	 * are used.
	 */
	protected boolean flagDialog;

	protected Color deskColor;
	protected Color fgColor;
	protected Color deselTabColor;
	protected Font df;
	protected Color bgColor;
	

	protected JPanel mainPanel; //container dei panel principali
	protected CostiMifidPanel costiMifidPanel;
	protected BailInPanel bailInPanel;
	protected PirPanel pirPanel;
	protected PriipsMainPanel priipsPanel;
	protected NoPriipsPanel noPriipsPanel;
	protected BestMktPanel bestMktPanel;
	protected ConsobPanel consobPanel;
	
	protected boolean flagBailIn = false;
	/**
	 * Keyed by the unpadded tab label text. A tab's component name starts as that text but is then
	 * overwritten with its position, so the map key and getName differ.
	 */
	protected Hashtable<String, JLabel> tabs = new Hashtable<>();

	protected MouseAdapter tabSelectionListener;
	protected JPanel toolbar;
	protected JComponent selectedTab;
	
	/*
	 * Graphical tables
	 */
	protected TableGraphics tableGraphics;
	
	/**
	 * Comes from the redux.costiMifid system property and is passed to CostiMifidPanel; it is null
	 * when the property is unset or only whitespace.
	 */
	protected String costiMifid;
	protected boolean flagDeliberaConsob;

	// **************************************************************************************************

	public CIBailInPanel(Application _application, boolean flagDialog) {
		super();
		this.application = _application;
		this.flagDialog = flagDialog;
		CONFLITTO_INTERESSI_LABEL = application.getResourceString("CONFLITTO_INTERESSI_LABEL");
		BAIL_IN_LABEL = application.getResourceString("BAIL_IN_LABEL");
		COSTI_MIFID_LABEL = application.getResourceString("COSTI_MIFID_LABEL");
		PRIIPS_LABEL = application.getResourceString("PRIIPS_LABEL");
		BEST_MKT_LABEL = application.getResourceString("BEST_MKT_LABEL");
		CONSOB_LABEL = application.getResourceString("CONSOB_LABEL");
		NO_PRIIPS_LABEL = application.getResourceString("NO_PRIIPS_LABEL");
		flagDeliberaConsob = application.isDeliberaConsobActive();//indica se vanno attivati i tab relativi alla delibera CONSOB
		String costiProp = System.getProperty("redux.costiMifid");
		costiMifid = (costiProp == null || costiProp.trim().equals("") ? null : costiProp);
		if (flagDialog) {
			deskColor = application.getInitDeskColor();
			fgColor = application.getInitFgColor();
			deselTabColor = application.getInitDeselTabColor();
			df = application.getDefaultFont();
			bgColor = application.getInitBgColor();			
			// Works on a clone of the default object, and the header font is derived from the
			// default font size.
			tableGraphics = (TableGraphics)application.getDefaultFontsColors().getTableGraphic("ConflittoInteressi").clone();
			//la dimensione della font di titolo è uguale alla dimensione della font di cella aumentata di 1
			tableGraphics.setHFont(new Font(df.getName(), df.getStyle(), df.getSize()+1));
			tableGraphics.setCFont(df);
		} else {
			deskColor = application.getDeskBackgroundColor();
			fgColor = application.getForegroundColor();
			deselTabColor = application.getDeselTabColor();
			df = application.getDefaultFont();
			bgColor = application.getBackgroundColor();	
			// Outside dialog mode, the object shared through getFontsColors is used. If none
			// exists yet, a clone of the default is registered, so reloadGraphics later reads this
			// same object back.
			tableGraphics = application.getFontsColors().getTableGraphic("ConflittoInteressi");
			if (tableGraphics == null) {
				tableGraphics = (TableGraphics)application.getDefaultFontsColors().getTableGraphic("ConflittoInteressi").clone();
				application.getFontsColors().addTableGraphic("ConflittoInteressi", tableGraphics);
			}
		}

		this.tabSelectionListener = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// The event source is always one of the tab labels, because this listener is
					// attached only to them in createUpToolbar.
					JComponent b = (JComponent) e.getSource();
					setTabSelection(b);
				}
			}
		};

		// The bail-in panel is built before the toolbar, which marks tab 0 (bail-in) as selected,
		// so the first content shown matches the selected tab.
		mainPanel = createBailInPanel();
		createUpToolbar();
		setLayout(new BorderLayout(0, 0));
		add("Center", mainPanel);
		add("North", toolbar);
	}
	
	private void createRelativeBorder() {
		// The border is drawn relative to selectedTab, so it must be rebuilt each time selectedTab
		// changes.
		RelativeBottomBorder border = new RelativeBottomBorder(0, 1, 0, Color.white, selectedTab);
		toolbar.setBorder(border);
	}

	protected JComponent createToolbarButton(String tabname) {
		// The label text is padded with two spaces on each side, while the map key and the initial
		// name use the bare tabname.
		JLabel b = new GradientTabLabel("  " + tabname + "  ",
				true, GraphicUtil.getLightColor(deskColor, 90), Color.white);
		b.setFont(new Font(df.getName(), Font.PLAIN, df.getSize() + 1));
		b.setOpaque(true);
		b.setBackground(deskColor);
		b.setName(tabname);
		tabs.put(tabname, b);
		return b;
	}

	private void createUpToolbar() {
		String[] tabsNames = null;
		if(flagDeliberaConsob) {
			// the tab position must match the *_INDEX constants used by changePanel
			tabsNames = new String[] { BAIL_IN_LABEL, COSTI_MIFID_LABEL, PRIIPS_LABEL, NO_PRIIPS_LABEL, BEST_MKT_LABEL, CONSOB_LABEL };
		}
		else {
			tabsNames = new String[] { BAIL_IN_LABEL, COSTI_MIFID_LABEL, PRIIPS_LABEL, NO_PRIIPS_LABEL, BEST_MKT_LABEL };
			NO_PRIPS_INDEX = 3;
			CONSOB_INDEX = -1;
		}
		
		
		toolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 1, 1, 0));
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.setBackground(deskColor);

		for (int i = 0; i < tabsNames.length; i++) {
			JComponent t = createToolbarButton(tabsNames[i]);
			toolbar.add(t);
			t.addMouseListener(tabSelectionListener);
			// The name becomes the position as a string, for example "3" for the no-PRIIPS tab;
			// setTabSelection and reloadGraphics decode it to choose the panel.
			t.setName("" + i);
			if (i == BAIL_IN_INDEX) {
				((GradientTabLabel) t).setSelected(true);
				t.setForeground(fgColor);
				selectedTab = t;
			} else {
				((GradientTabLabel) t).setSelected(false);
				t.setForeground(deselTabColor);
			}
		}

		createRelativeBorder();

	}
	
	/**
	 * Does nothing but toggle the cursor when b is null or already selected. b must be a
	 * GradientTabLabel whose name is a numeric position. The wait cursor stays on while a
	 * sub-panel may be built synchronously.
	 */
	public void setTabSelection(JComponent b) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (b != null) {
			if (b != selectedTab) {
				((GradientTabLabel) b).setSelected(true);
				b.setForeground(fgColor);

				if (selectedTab != null) {
					((GradientTabLabel) selectedTab).setSelected(false);
					selectedTab.setForeground(deselTabColor);
				}
				selectedTab = b;
				
				// The order matters: selectedTab is updated before the border is rebuilt, so the
				// border follows the new tab.
				createRelativeBorder();
				
				// For example, the name "4" decodes to 4, and changePanel then shows the
				// best-market panel.
				int type = Integer.decode(selectedTab.getName()).intValue();
				changePanel(type);
			}
		}
		setCursor(Cursor.getDefaultCursor());
	}
	
	/**
	 * Each branch removes every other sub-panel that exists, then fetches or builds its own. A
	 * type that matches no index leaves mainPanel as it was, and it is simply re-added.
	 */
	public void changePanel(int type) {
		if (type == BAIL_IN_INDEX) {
			if (costiMifidPanel != null)
				remove(costiMifidPanel);
			if (pirPanel != null)
				remove(pirPanel);
			if (priipsPanel != null)
				remove(priipsPanel);
			if (noPriipsPanel != null)
				remove(noPriipsPanel);
			if (bestMktPanel != null)
				remove(bestMktPanel);
			if (consobPanel != null)
				remove(consobPanel);
			mainPanel = createBailInPanel();
		}
		else if (type == COSTI_MIFID_INDEX) {
			if (bailInPanel != null)
				remove(bailInPanel);
			if (pirPanel != null)
				remove(pirPanel);
			if (priipsPanel != null)
				remove(priipsPanel);
			if (noPriipsPanel != null)
				remove(noPriipsPanel);
			if (bestMktPanel != null)
				remove(bestMktPanel);
			if (consobPanel != null)
				remove(consobPanel);
			mainPanel = createCostiMifidPanel();
		}
		else if (type == PRIPS_INDEX) {
			if (bailInPanel != null)
				remove(bailInPanel);
			if (costiMifidPanel != null)
				remove(costiMifidPanel);
			if (pirPanel != null)
				remove(pirPanel);
			if (noPriipsPanel != null)
				remove(noPriipsPanel);
			if (bestMktPanel != null)
				remove(bestMktPanel);
			if (consobPanel != null)
				remove(consobPanel);
			mainPanel = createPripsPanel();
		}
		else if (type == NO_PRIPS_INDEX) {
			if (bailInPanel != null)
				remove(bailInPanel);
			if (costiMifidPanel != null)
				remove(costiMifidPanel);
			if (pirPanel != null)
				remove(pirPanel);
			if (bestMktPanel != null)
				remove(bestMktPanel);
			if (consobPanel != null)
				remove(consobPanel);
			if (priipsPanel != null)
				remove(priipsPanel);
			mainPanel = createNoPripsPanel();
		}		
		else if (type == BEST_MKT_INDEX) {
			if (bailInPanel != null)
				remove(bailInPanel);
			if (costiMifidPanel != null)
				remove(costiMifidPanel);
			if (pirPanel != null)
				remove(pirPanel);
			if (priipsPanel != null)
				remove(priipsPanel);
			if (noPriipsPanel != null)
				remove(noPriipsPanel);
			if (consobPanel != null)
				remove(consobPanel);
			mainPanel = createBestMktPanel();
		}
		else if (type == CONSOB_INDEX) {
			if (bailInPanel != null)
				remove(bailInPanel);
			if (costiMifidPanel != null)
				remove(costiMifidPanel);
			if (pirPanel != null)
				remove(pirPanel);
			if (priipsPanel != null)
				remove(priipsPanel);
			if (noPriipsPanel != null)
				remove(noPriipsPanel);
			if (bestMktPanel != null)
				remove(bestMktPanel);
			mainPanel = createConsobPanel();
		}

		// BorderLayout only swaps its Center reference, and the old child stays in the container,
		// which is why the other panels are removed explicitly above. validate lays out the new
		// child and repaint refreshes the display.
		add("Center", mainPanel);
		validate();
		repaint();
	}
	
	

	/**
	 * Built once and reused. Unlike the table-based panels, this one is not given reloadGraphics
	 * on later visits.
	 */
	protected JPanel createCostiMifidPanel() {
		if (costiMifidPanel == null) {
			costiMifidPanel = new CostiMifidPanel(application, flagDialog, costiMifid);
		} 
		return costiMifidPanel;
	}

	/**
	 * The first call creates the panel with the current tableGraphics; later calls push the
	 * current tableGraphics into the existing instance.
	 */
	protected JPanel createBailInPanel() {
		if (bailInPanel == null)
			bailInPanel = new BailInPanel(application, flagDialog, tableGraphics);
		else
			bailInPanel.reloadGraphics(tableGraphics);
		return bailInPanel;
	}
	
	protected JPanel createPirPanel() {
		if (pirPanel == null)
			pirPanel = new PirPanel(application, flagDialog);
		return pirPanel;
	}
	
	protected JPanel createPripsPanel() {
		if (priipsPanel == null)
			priipsPanel = new PriipsMainPanel(application, flagDialog, tableGraphics);
		else
			priipsPanel.reloadGraphics(tableGraphics);
		return priipsPanel;
	}
	
	protected JPanel createNoPripsPanel() {
		if (noPriipsPanel == null)
			noPriipsPanel = new NoPriipsPanel(application, flagDialog, tableGraphics);
		else
			noPriipsPanel.reloadGraphics(tableGraphics);
		return noPriipsPanel;
	}
	
	protected JPanel createBestMktPanel() {
		if (bestMktPanel == null)
			bestMktPanel = new BestMktPanel(application, flagDialog, tableGraphics);
		else
			bestMktPanel.reloadGraphics(tableGraphics);
		return bestMktPanel;
	}
	
	protected JPanel createConsobPanel() {
		if (consobPanel == null)
			consobPanel = new ConsobPanel(application, flagDialog);
		return consobPanel;
	}


	
	// **************************************************************************************************
	public Hashtable<String, JLabel> getTabs() {
		return tabs;
	}
	
	public String getBAIL_IN_LABEL() {
		return BAIL_IN_LABEL;
	}
	
	public boolean isFlagBailIn() {
		return flagBailIn;
	}


	/**
	 * Re-reads the shared TableGraphics and forwards it only to the visible panel, and only when
	 * that panel is bail-in, PRIIPS, no-PRIIPS or best market. Hidden panels pick up the new
	 * object the next time their create method runs. The visible panel is never null here, because
	 * selecting its tab built it.
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("ConflittoInteressi");
		int type = Integer.decode(selectedTab.getName()).intValue();
		if (type == BAIL_IN_INDEX) {
			bailInPanel.reloadGraphics(tableGraphics);
		} else if (type == PRIPS_INDEX) {
			priipsPanel.reloadGraphics(tableGraphics);
		} else if (type == NO_PRIPS_INDEX) {
			noPriipsPanel.reloadGraphics(tableGraphics);
		} else if (type == BEST_MKT_INDEX){
			bestMktPanel.reloadGraphics(tableGraphics);
		}
	}
	
	/**
	 * Always reads the current Application colors, even in dialog mode, then restyles the tabs and
	 * forwards reloadLayout to every sub-panel built so far.
	 */
	public void reloadLayout() {
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		fgColor = application.getForegroundColor();
		bgColor = application.getBackgroundColor();
		// relabel toolbar
		if (toolbar != null) {
			Component comps[] = toolbar.getComponents();
			for (int i = 0; i < comps.length; i++) {
				comps[i].setBackground(deskColor);
				if (comps[i] instanceof GradientTabLabel) {
					((GradientTabLabel) comps[i]).setBorderColor(GraphicUtil.getLightColor(bgColor, 50));
					// Each tab's selected state decides whether it gets the foreground color or
					// the deselected-tab color, so the current selection survives the restyle.
					if( ((GradientTabLabel) comps[i]).isSelected() )
						((GradientTabLabel) comps[i]).setForeground(fgColor);
					else
						((GradientTabLabel) comps[i]).setForeground(deselTabColor);
				}

			}
			toolbar.setBackground(deskColor);
		}
		if (bailInPanel != null)
			bailInPanel.reloadLayout();
		if (costiMifidPanel != null)
			costiMifidPanel.reloadLayout();
		if (pirPanel != null)
			pirPanel.reloadLayout();
		if (priipsPanel != null)
			priipsPanel.reloadLayout();
		if (noPriipsPanel != null)
			noPriipsPanel.reloadLayout();
		if (bestMktPanel != null)
			bestMktPanel.reloadLayout();
		if (consobPanel != null)
			consobPanel.reloadLayout();
	}	
}
