/*
 * Builds the internal window that switches between the conditional orders panel and the dynamic
 * orders panel through a row of tab labels, and lets the user save or reload strategy templates
 * for the active type. Both panels are created once and share the window's KidUtility; a left
 * click on a tab swaps the centre panel, moves the underline border and refreshes the KID button
 * for that panel's instrument. The selected tab's component name holds its index as text, and
 * every type-dependent method derives static or dynamic from that index. Instrument and price
 * updates fan out to both panels, so the hidden one stays current.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.StrategiesTemplates;
import it.milevo.app.redux.application.bean.StrategyInfo;
import it.milevo.app.redux.application.dialog.StrategiesTemplatesDialog;
import it.milevo.app.redux.application.panel.ConditionalOrdersPanel;
import it.milevo.app.redux.application.panel.DynamicOrdersPanel;
import it.milevo.app.redux.application.panel.ExtractPanel;
import it.milevo.app.redux.awt.GradientTabLabel;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RelativeBottomBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.data.DataI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.InternalFrameUI;

/**
 * Finestra contenente gli Ordini e Strategie.<br/>
 *  
 */
public class OrdersStrategyWindow extends InternalWindowDropTarget 
{
	
	/**
	 * Panel in the content pane's centre; it always matches the selected tab because
	 * changeOrderPanel sets it from the same index.
	 */
	protected ExtractPanel actualPanel;
	protected ConditionalOrdersPanel conditionalPanel;
	protected DynamicOrdersPanel dynamicPanel;

	/**
	 * Registry row of the last instrument for which getKid refreshed the KID button.
	 */
	protected DataI anagrafica;
	
	protected Color bgColor;
	protected Color deskColor;
	protected Color deselTabColor;
	protected Color confBgColor;
	protected Color fgColor;
	protected Color confFgColor;
	protected Font df;
	
	protected JPopupMenu templatesPopup;
	protected JButton btnTemplates;
	
	/**
	 * Shared click handler for every tab label; it must exist before createUpToolbar, which
	 * attaches it to each tab.
	 */
	protected MouseAdapter tabSelectionListener;
	protected JPanel tabToolbar;
	/**
	 * Currently selected tab label; its name is parsed as the tab index by getStrategyType and the
	 * listener.
	 */
	protected JComponent selectedTab;
	/**
	 * Tabs keyed by their display name, as put there by createTabButton.
	 */
	protected Hashtable<String, GradientTabLabel> tabs = new Hashtable<String, GradientTabLabel>();
	
	protected int selectedIndex = 0;
	protected String[] tabsNames;
      
	/**
	 * Set once the drop target has been re-initialised after the dynamic panel first becomes the
	 * centre panel.
	 */
	protected boolean isDynamicDropInit = false;
	
	protected StrategiesTemplates strategiesTemplates;
	
    private KidUtility kidUtility = null;
     
    public OrdersStrategyWindow(Application appl) 
	{
		super(appl, "Strategie di Ordini", "", "", true,true,true,true);
		this.application = appl;
		
		bgColor = application.getBackgroundColor();
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		confBgColor = application.getConfBackgroundColor();
		fgColor = application.getForegroundColor();
		confFgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		strategiesTemplates = application.getStrategiesTemplates();
		
		tabsNames = new String[] { application.getResourceString("conditionalLabel"),
								   application.getResourceString("DYNAMIC_ORDERS_LABEL")};
		
        // Must run before the panels are built, since both receive kidUtility in their
        // constructors.
        caricaKidButton();
        conditionalPanel = new ConditionalOrdersPanel(appl, this,kidUtility);

		actualPanel = conditionalPanel;
		
		dynamicPanel = new DynamicOrdersPanel(appl, this,kidUtility);
		
		
		
		tabSelectionListener = new MouseAdapter() {

 			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)){
					JComponent b = (JComponent)e.getSource();
					if (b!=null && b!=selectedTab)
					{
						((GradientTabLabel)b).setSelected(true);
						b.setForeground(fgColor);
						if (selectedTab!=null) 
						{
							((GradientTabLabel)selectedTab).setSelected(false);
							selectedTab.setForeground(deselTabColor);
						}
						selectedTab =b; 
						// Index 0 selects the conditional panel, any other index the dynamic
						// panel.
						changeOrderPanel(Integer.decode(selectedTab.getName()).intValue());
						createRelativeBorder();
						getKid(((Integer.decode(selectedTab.getName()))));
					}
				}
			}
			
		};
	
		createPopupMenu();
		
		createUpToolbar();
		getContentPane().setLayout(new BorderLayout(0, 0));
        
		getContentPane().add("Center", actualPanel);
		getContentPane().add("North", tabToolbar);

		initDropTarget(this);
      	
		setTitle(actualPanel.getTitle());
	}
	
    private void caricaKidButton() {
        kidUtility = new KidUtility(getUI(), application);
    }

    /**
     * Shows the KID button for the selected tab's panel only when that panel has stock-trading
     * data with a long key, and hides it otherwise. Field 3 of the registry row is handed to the
     * utility as the ISIN code, field 17 as the derivative flag, and the long and short keys are
     * copied from the panel's trading data.
     */
    protected void getKid(int tabIndex) {
        if(tabIndex == 0) { // Static
            if(conditionalPanel.getStockTrading()!=null && conditionalPanel.getStockTrading().getKeylong() != null) {
            	// The registry row is looked up on every call, for the panel's current instrument.
            	anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(conditionalPanel.getInstrumentId());
            	
    			String flagServizio = (String) anagrafica.getFieldValue(17);
            	String isinCode = (String) anagrafica.getFieldValue(3);
                kidUtility.setIsinCode(isinCode);
            	
                kidUtility.getKidButt().removeAll();
                kidUtility.getKidButt().setVisible(true);
                kidUtility.setKeyLong( conditionalPanel.getStockTrading().getKeylong());
                kidUtility.setKeyShort( conditionalPanel.getStockTrading().getKeyshort());
                kidUtility.settingFlagDerivato(flagServizio);
            } else {
                kidUtility.getKidButt().setVisible(false);
            }
        }        
        else { // Dynamic
            if(dynamicPanel.getStockTrading()!=null && dynamicPanel.getStockTrading().getKeylong() != null) {
            	anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(dynamicPanel.getInstrumentId());
            	
    			String flagServizio = (String) anagrafica.getFieldValue(17);
            	String isinCode = (String) anagrafica.getFieldValue(3);
                kidUtility.setIsinCode(isinCode);
                
                kidUtility.getKidButt().removeAll();
                kidUtility.getKidButt().setVisible(true);
                kidUtility.setKeyLong( dynamicPanel.getStockTrading().getKeylong());
                kidUtility.setKeyShort( dynamicPanel.getStockTrading().getKeyshort());
                kidUtility.settingFlagDerivato(flagServizio);
            } else {
                kidUtility.getKidButt().setVisible(false);
            }
        }
    }   
    /**
     * Installs the KID-aware internal frame UI whatever UI is passed in, so look-and-feel updates
     * keep this window's custom UI.
     */
    public void setUI(InternalFrameUI ui) {
        super.setUI(new QtInternalFrameUIKid(this));
    }   


	/**
	 * Lays the tabs out left to right, with tab 0 starting selected and drawn in the foreground
	 * colour and the others in the deselected colour, then appends the templates button whose
	 * press opens the popup at the click point.
	 */
	protected void createUpToolbar()
	{
		tabToolbar = GraphicUtil.createPanelWithInsets(new Insets(3, 1, 0, 0));
		tabToolbar.setLayout(new BoxLayout(tabToolbar, BoxLayout.X_AXIS));
		tabToolbar.setBackground(deskColor);
		for (int i = 0; i < tabsNames.length; i++) 
		{
			JComponent t = createTabButton(tabsNames[i]);
			tabToolbar.add(t);
			t.addMouseListener(tabSelectionListener);
			// Overwrites the display-name set in createTabButton with the loop index;
			// Integer.decode on this name is how the listener and getStrategyType recover the tab,
			// e.g. "1" gives the dynamic type.
			t.setName(""+i);
			
			if (i==0) 
				{
					((GradientTabLabel)t).setSelected(true);
					t.setForeground(fgColor);
					selectedTab = t;
				}
				else
				{
					t.setForeground(deselTabColor);
				}
		}
		btnTemplates = new JButton(application.getImage("disco"));
		btnTemplates.setMargin(new Insets(0, 0, 0, 0));
		btnTemplates.setBackground(deskColor);
		btnTemplates.setBorder(BorderFactory.createEmptyBorder());
		btnTemplates.setToolTipText("Templates");
		btnTemplates.setBorderPainted(false);
		btnTemplates.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				templatesPopup.show(btnTemplates, e.getPoint().x, e.getPoint().y);
			}
		});
		tabToolbar.add(btnTemplates);
		
		// Draws the toolbar's bottom border relative to selectedTab, which must already be set to
		// tab 0 here.
		createRelativeBorder();
	}
	
	protected JComponent createTabButton(String tabname)
	{
		   
		// Pads the label with two spaces on each side and borders it with the background colour
		// lightened by 90.
		GradientTabLabel b = new GradientTabLabel("  "+tabname+"  ", true, GraphicUtil.getLightColor( bgColor, 90 ), Color.white);
		b.setFont(new Font(df.getName(), 0, df.getSize()+1));
		b.setOpaque(true);
		b.setBackground( deskColor );
		
		
		b.setName( tabname );
		tabs.put( tabname, b );
		return b;
	}

	/**
	 * Rebuilt on each tab change so the white bottom line follows the newly selected tab.
	 */
	protected void createRelativeBorder()
	{
		RelativeBottomBorder border = new RelativeBottomBorder( 0, 1, 0, Color.white, selectedTab );
		tabToolbar.setBorder( border );
	}
	

	/**
	 * The popup holds a submenu listing saved templates of the current type and an item that opens
	 * the save/remove dialog; exceptions from show are printed instead of propagating out of the
	 * mouse handler.
	 */
	public void createPopupMenu()
	{
		templatesPopup = new JPopupMenu() {
	
			public void show(Component invoker, int x, int y) { 
				try {
					super.show(invoker, x, y);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		JMenuItem menuItem = new TemplatesStrategyMenu(application.getResourceString("FAVORITES_TEMP_LABEL"));
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		templatesPopup.add(menuItem);
		
		ActionTemplate addTemplate = new AddToTemplatesAction( application.getResourceString("SAVE_REMOVE_TEMP_LABEL") );
		menuItem = new JMenuItem(addTemplate);
		menuItem.setBackground(confBgColor);
		menuItem.setForeground(confFgColor);
		menuItem.setFont(df);
		templatesPopup.add(menuItem);
	}
	
	
	/**
	 * Replaces the centre panel, packs the frame and copies the panel's title to the window title.
	 */
	protected void changeOrderPanel(int selectedIndex)
	{
		Dimension d = getSize();
		getContentPane().remove(actualPanel);
		if (selectedIndex == 0)
			actualPanel = conditionalPanel;
		else
			actualPanel = dynamicPanel;
		
        
		getContentPane().add("Center", actualPanel);
		// The drop target is initialised again only on the first switch to a non-zero tab, so the
		// dynamic panel gets it once.
		if (!isDynamicDropInit && selectedIndex != 0)
		{
			isDynamicDropInit = true;
			initDropTarget(this);
		}
		pack();
		getSize(d);
		repaint();
		setTitle( actualPanel.getTitle() );
	}

	/**
	 * Tab index 0 maps to the static template type, any other index to the dynamic one.
	 */
	public int getStrategyType()
	{
		int index = ((Integer.decode(selectedTab.getName()))).intValue();
		return  (index == 0) ? StrategiesTemplates.STATIC_STR : StrategiesTemplates.DYNAMIC_STR;
		
	}
	
	/**
	 * Casts the centre panel according to the strategy type, which is safe only while actualPanel
	 * and selectedTab stay in step.
	 */
	public StrategyInfo getNewTemplate(String newName)
	{
		if (getStrategyType() == StrategiesTemplates.DYNAMIC_STR)
			return ((DynamicOrdersPanel)actualPanel).getTemplateParameters(newName);
		else if (getStrategyType() == StrategiesTemplates.STATIC_STR)
			return ((ConditionalOrdersPanel)actualPanel).getTemplateParameters(newName);
		else
			return null;
	}
	
	
	public void loadTemplate(StrategyInfo info)
	{
		if (getStrategyType() == StrategiesTemplates.DYNAMIC_STR)
			((DynamicOrdersPanel)actualPanel).loadTemplate(info);
		else if (getStrategyType() == StrategiesTemplates.STATIC_STR)
			((ConditionalOrdersPanel)actualPanel).loadTemplate(info);
	}
	
	public String getHelpName()
	{
		return "";
	}

	public void setHighlighterEnabled (boolean flag, boolean mono)
	{
	}

	/**
	 * Adds the instrument only to the visible panel, whereas initializeInstrument below adds it to
	 * both.
	 */
	public void addItem (String instrumantId)
	{
		actualPanel.addItem(instrumantId);
	}

	public void initializeInstrument(String instrumentId)
	{
		conditionalPanel.addItem(instrumentId);
		dynamicPanel.addItem(instrumentId);
	}

	public void setLastPrice( Number lastPrice)
	{
		conditionalPanel.setLastPrice( lastPrice);
		dynamicPanel.setLastPrice( lastPrice);
	}	

	  public void reloadGraphics()
	  {
	  }

	public void onClose( ) 
	{
		conditionalPanel.onClose();
		dynamicPanel.onClose();
	}
	
	
	/**
	 * Lists template names of the current strategy type each time the submenu opens and empties it
	 * when it closes, so saved templates appear without rebuilding the popup; a null name array or
	 * null entries add no items.
	 */
	public class TemplatesStrategyMenu extends JMenu{

		
		public TemplatesStrategyMenu (String name)
		{
			super (name);
			addMenuListener( new MenuListener(){

				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
					removeAll();
				}

				public void menuSelected(MenuEvent e) {
					getStrategyType();
					String names [] = strategiesTemplates.getTemplatesNames(getStrategyType());
					for (int i=0;names!=null && i<names.length;i++)
					{                                   
						if (names[i] != null)
						{
							JMenuItem mi = new JMenuItem( names[i] );
							
							mi.setBackground(confBgColor);
							mi.setForeground(confFgColor);
							mi.setFont(df);
							ActionTemplate action = new ReloadTemplatesAction(names[i]);
							mi.setAction(action);
							add( mi );
						}
					}
				}
			});
		}
	}
	
	/**
	 * Holds the template name and resolves it against the strategy type current at click time,
	 * then loads it into the centre panel.
	 */
	public class ReloadTemplatesAction extends ActionTemplate {

		String templateName;
		
		public ReloadTemplatesAction(String name) {
			super(name, OrdersStrategyWindow.this.application);
			templateName = name;
		}
		
		
		public void actionPerformed(ActionEvent event) {
			StrategyInfo si = strategiesTemplates.getTemplate(templateName, getStrategyType());
			loadTemplate(si);
		}
		
	}
	
	/**
	 * Opens the templates dialog for the current strategy type; the dialog receives this window as
	 * well.
	 */
	public class AddToTemplatesAction extends ActionTemplate {

		public AddToTemplatesAction(String name) {
			super(name, OrdersStrategyWindow.this.application);
		}
		
		public void actionPerformed(ActionEvent event) {
			int type = getStrategyType();
			StrategiesTemplatesDialog dialog = new StrategiesTemplatesDialog(application, OrdersStrategyWindow.this, type);
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Reloads the theme colours, recolours each tab by its selection state, gives every toolbar
	 * child (the templates button included) the desk background, and then has both panels reload
	 * their own layout.
	 */
	public void reloadLayout()
	{
		super.reloadLayout();
		
		bgColor = application.getBackgroundColor();
		deskColor = application.getDeskBackgroundColor();
		deselTabColor = application.getDeselTabColor();
		fgColor = application.getForegroundColor();
		
		tabToolbar.setBackground(deskColor);
		Component [] comps = tabToolbar.getComponents();

		for (int i = 0; i < comps.length; i++)
		{
			if(comps[i] instanceof GradientTabLabel) {
				((GradientTabLabel)comps[i]).setBorderColor( GraphicUtil.getLightColor( bgColor, 90 ) );
				if (((GradientTabLabel)comps[i]).isSelected())
					((GradientTabLabel)comps[i]).setForeground(fgColor);
				else
					((GradientTabLabel)comps[i]).setForeground(deselTabColor);
			}
			comps[i].setBackground(deskColor);
		}
		
		conditionalPanel.reloadLayout();
		dynamicPanel.reloadLayout();
	}

}
