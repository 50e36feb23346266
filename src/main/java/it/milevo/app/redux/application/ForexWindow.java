/*
 * Hosts one forex panel inside an internal window and picks it by window name: "Forex" gives the
 * watchlist, "PortafoglioForex" the portfolio and "OrderForex" the orders panel. Most methods
 * forward to that panel, including graphics, layout, highlighting, linked-window and watchlist
 * calls. The static helpers give the constructor's parameter types and the argument arrays for
 * opening a default window or restoring a saved one, keeping each name paired with its numeric id.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.panel.ExtractPanel;
import it.milevo.app.redux.application.panel.ForexOrdersPanel;
import it.milevo.app.redux.application.panel.ForexPortafolglioPanel;
import it.milevo.app.redux.application.panel.ForexWatchlistPanel;
import it.milevo.app.redux.awt.GraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;

public class ForexWindow extends InternalWindowDropTarget
{
	public static int FOREX_ORDER_ENTRY_NID = -1;
	public static String FOREX_ORDER_ENTRY_ID = "ForexOrderEntry";
	/**
	 * Upper bound on the height set by fitWindow; its width is not read here.
	 */
	public static Dimension maxDimension = new Dimension(500, 500);
	protected ExtractPanel mainPanel;
	protected String windowName;
	protected int dataFormatNid;
	protected Application appl;
	protected String[] parameters;
	protected JPanel topBorder;

	public ForexWindow(Application appl, String windowName, int dataFormatNid, String[] parameters)
	{
		super(appl, windowName, "", "", true, true, true, true);
		this.windowName = windowName;
		this.internalName = windowName;
		this.dataFormatNid = dataFormatNid;
		this.appl = appl;
		if (windowName.equals("Forex"))
			mainPanel = new ForexWatchlistPanel(appl, this);
		else if (windowName.equals("PortafoglioForex"))
			mainPanel = new ForexPortafolglioPanel(appl, this, parameters);
		else if (windowName.equals("OrderForex"))
			mainPanel = new ForexOrdersPanel(appl, this,parameters);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", mainPanel);

		// BorderLayout stretches the North strip across the window, so only its 2-pixel height
		// matters. Its colour follows the desk background and can be changed through
		// setTopBorderColor.
		topBorder = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		topBorder.setPreferredSize(new Dimension(mainPanel.getWidth(),2));
		topBorder.setBackground(application.getDeskBackgroundColor());
		getContentPane().add("North", topBorder);

		initDropTarget(this);
		setTitle(mainPanel.getTitle());
		setFrameIcon(application.getImage("forex_smallicon"));
	}
	
	public void setTopBorderColor(Color c)
	{
		this.topBorder.setBackground(c);
	}

	/**
	 * Sizes the window for placement at y. The height is first cut so the window ends at the
	 * desktop's bottom edge, then clamped between 100 and 500, and the width is unchanged. E.g.
	 * with desktop height 600, y 200 and height 450, 650 exceeds 600, so the height becomes 400
	 * and stays 400 after clamping; with y 560 it would become 40 and then 100.
	 */
	@Override
	public void fitWindow(int x, int y)
	{
		Dimension dim = getDimension() != null ? getDimension() : getSize();

		if ((application.getDesktopPane() != null)
			&& ((y + (int) dim.height) > (int) application.getDesktopPane().getSize().height))
			dim.height = application.getDesktopPane().getSize().height - y;

		dim.height = Math.max(100, Math.min(dim.height, maxDimension.height));

		if (dim != null)
		{
			setSize(dim);
			setPreferredSize(dim);
		} else
		{
			pack();
		}
	}

	@Override
	public void addItem(String id)
	{
		// Only ids starting with "$" are forex instruments. The prefix is stripped, so "$ABC" adds
		// "ABC"; any other id only shows a warning.
		if (id.startsWith("$"))
		{
			String instrument = id.substring(1, id.length());
			mainPanel.addItem(instrument);
		} else
			application.showMessageDialog(application.getResourceString("NO_FOREX_WARNING"));
	}

	public void onClose()
	{
		mainPanel.onClose();
	}

	/**
	 * These defaults line up with getConstructorParamClasses: Application, String, int, String[].
	 * Opened from the menu without saved parameters, the window is the forex watchlist.
	 */
	public static Object[] getDefaultParameters()
	{
		return new Object[]
		{ null, "Forex", new Integer(21), null };
	}

	public static Class[] getConstructorParamClasses()
	{
		return new Class[]
		{ Application.class, String.class, int.class, String[].class };
	}

	/**
	 * Maps the saved name, ignoring case, to its id (22, 23 or 21), so the array matches
	 * getConstructorParamClasses. A null WindowInfo yields a null name, id 0 and null parameters.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
	{
		int windowsNid = 0;
		String[] array = null;
		String windowsName = null;
		if (windowInfo != null)
		{
			windowsName = windowInfo.getWindowName();
			array = windowInfo.createArrayParameters();
			if (windowsName.equalsIgnoreCase("PortafoglioForex"))
				windowsNid = 22;
			else if (windowsName.equalsIgnoreCase("OrderForex"))
				windowsNid = 23;
			else if (windowsName.equalsIgnoreCase("Forex"))
				windowsNid = 21;

		}

		return new Object[]
		{ appl, windowsName, new Integer(windowsNid), array };
	}

	@Override
	public void reloadGraphics()
	{
		mainPanel.reloadGraphics();
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono)
	{
		mainPanel.setHighlighterEnabled(flag, mono);
	}

	@Override
	public String getHelpName()
	{
		return "";
	}

	@Override
	public void changeTabStatus(int status)
	{
		mainPanel.changeTabStatus(status);
	}

	@Override
	public void reloadTableFormat()
	{
		mainPanel.reloadTableFormat();
	}

	/**
	 * Ritorna la dimensione del pannello principale della finestra.
	 */
	public Dimension getDimension()
	{
		return mainPanel.getDimension();
	}

	public int getNid()
	{
		return this.dataFormatNid;
	}

	/**
	 * Both watchlist methods do nothing unless the hosted panel is the watchlist.
	 */
	public void changeForexWatchlistItems()
	{
		if (mainPanel instanceof ForexWatchlistPanel)
		{
			((ForexWatchlistPanel) mainPanel).changeForexWatchlistItems();
		}
	}
	
	public void changeAllForexWatchlistItems(String[] oldItems)
	{
		if (mainPanel instanceof ForexWatchlistPanel)
		{
			((ForexWatchlistPanel) mainPanel).changeAllForexWatchlistItems(oldItems);
		}
	}

	//Propagate methods about the link to the contained panel

	/**
	 * Memorizza in mainPanel il riferimento ad una finestra collegata
	 */
	public void addLinkedWindow(InternalWindowDropTarget lw)
	{
		mainPanel.addLinkedWindow(lw);
	}

	/**
	 * The reference about the linked windows
	 */
	public Vector getLinkedWindow()
	{
		return mainPanel.getLinkedWindow();
	}

	public Color getLinkColor()
	{
		return mainPanel.getLinkColor();
	}
	
	/**
	 * The superclass reload runs first; then the strip takes the current desk colour and the panel
	 * reloads its own layout.
	 */
	public void reloadLayout()
	{
		super.reloadLayout();
		topBorder.setBackground(application.getDeskBackgroundColor());
		mainPanel.reloadLayout();
	}

}
