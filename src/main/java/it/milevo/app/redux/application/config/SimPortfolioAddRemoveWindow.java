/*
 * Opens as its own internal window on the palette layer and lets the user browse, create and
 * delete simulated portfolios held by the application's portfolio manager. The constructor builds
 * the list from one fetch, places it in a bordered panel, adds a button row, and packs the window.
 * The `portfolios` array and the list model share their order. Adding and removing both call the
 * manager, then notify any open simulated-portfolio windows, then rebuild the list from a new
 * fetch. Errors from the manager go to the application's exception handler.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.SimulatedPortfolioWindow;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;

public class SimPortfolioAddRemoveWindow extends InternalWindow implements ListSelectionListener{
	/**
	 * Holds manager rows with the identifier in column 0 and the display name in column 1. Index i
	 * here lines up with list entry i.
	 */
	protected String[][] portfolios;
	protected JList list;
	private DefaultListModel listModel;
	private JScrollPane listScrollPane;
	protected RoundTextField newPFNameField;
	protected Color bg;
	protected Color bg1;
	protected Color fg;
	protected Color confBg;
	protected Font df;

	public SimPortfolioAddRemoveWindow(Application application) {
		super(application, "SimPortfolioAddRemove", "",
				application.getResourceString("portafoglioSimLabel")+" - "+ application.getResourceString("addRemoveLabel"),
				true, true, true, true);
		confBg =application.getConfBackgroundColor();
		// Both panel backgrounds and the scroll-bar gradients take the same configuration color,
		// so `bg` and `bg1` are currently equal.
		bg = confBg;
		bg1 = confBg;
		fg =application.getConfForegroundColor();
		df = application.getDefaultFont();
		try {
			// On failure the handler receives the error and `portfolios` remains null. The loop's
			// null guard then yields an empty list.
			portfolios = application.getPortafoglioManager().retrieveSimPortfolies();
		} catch (IWException e) {
			application.handleException(e);
		}
		listModel = new DefaultListModel();
		for (int i = 0; portfolios != null && i < portfolios.length; i++)
			listModel.addElement(portfolios[i][1]);
		
		list = new JList(listModel);
		list.setFont(df);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selects the first name if one exists. On an empty model JList ignores the out-of-range
		// index.
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		// Create the scroll pane and add the list to it.
		listScrollPane = new JScrollPane(list);
		listScrollPane.setBackground(bg1);
		listScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getHorizontalScrollBar(), confBg));
		listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(), confBg));
		listScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		JPanel listPanel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		listPanel.setLayout(new BorderLayout(0,0));
		listPanel.setBackground(bg1);
		// Two 1-pixel lines in different configured colors, one inside the other, frame the list
		// area.
		listPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(), 1)));
		listPanel.add(BorderLayout.CENTER,listScrollPane);
		
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5,5,5,5));
		panel.setLayout(new BorderLayout(0,4));
		panel.setBackground(bg);
		panel.add(BorderLayout.CENTER,listPanel);		
		panel.add(BorderLayout.SOUTH,createButtonPanel());
		
		setLayout(new BorderLayout(0, 0));
		add(BorderLayout.CENTER,panel);
		// Placing the window on the palette layer keeps it drawn above internal frames on the
		// default layer.
		setLayer(JLayeredPane.PALETTE_LAYER);
		// Sizes the window to the preferred sizes of the list and button row, so no explicit size
		// is needed.
		pack();
	}

	private void reloadPortfolios() {
		// If the fetch below throws, `portfolios` is not reassigned and the old names are
		// restored. The model and the array thus never diverge.
		listModel.removeAllElements();
		list.removeAll();
		try {
			portfolios = application.getPortafoglioManager().retrieveSimPortfolies();
		} catch (IWException e) {
			application.handleException(e);
		}
		for (int i = 0; portfolios != null && i < portfolios.length; i++)
			listModel.addElement(portfolios[i][1]);
	}
	
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnRemove = GraphicUtil.createGradientTextButton(df, application.getResourceString("REMOVE_LABEL"), bg);
		// Button width follows the font size: size 12 gives 73 + 12 = 85 pixels, with a fixed
		// height of 18.
		btnRemove.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePortfolio();
			}
		});

		newPFNameField = new RoundTextField(14, bg);
		newPFNameField.setFont(df);
		JButton btnAddPF = GraphicUtil.createGradientTextButton(df, application.getResourceString("ADD_LABEL"), bg);
		btnAddPF.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnAddPF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPortfolio();
			}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);

		// Empty labels in columns 0 and 4 each have weight 1.0. They split the spare width
		// equally, centring Remove, the name field and Add.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 0, 0, 1, 1);

		gbc.weightx = 0.0;
		// Remove gets 15 pixels on both sides; the field and Add each get 15 on the right only.
		gbc.insets = new Insets(0,15,0,15);
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(buttonPanel, btnRemove, gbc, 1, 0, 1, 1);

		gbc.insets = new Insets(0,0,0,15);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(buttonPanel, newPFNameField, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnAddPF, gbc, 3, 0, 1, 1);

		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 4, 0, 1, 1);
		
		return buttonPanel;
	}

	protected void addPortfolio() {
		String pfName = newPFNameField.getText();
		// Rejects empty or whitespace-only text and any name already listed. Duplicates are
		// matched exactly, with no trimming or case folding.
		if (pfName != null && pfName.trim().length() != 0 && !listModel.contains(pfName)) {
			try {
				application.getPortafoglioManager().createSimPortfolio(pfName);
				addRemovePortfolioSim();
				reloadPortfolios();
				// Scrolls to the last row of the refreshed list. This runs after the reload so the
				// cell bounds reflect the new contents.
				list.scrollRectToVisible(list.getCellBounds(listModel.size() - 1, listModel.size() - 1));
			} catch (IWException e) {
				application.handleException(e);
			}
		}
	}

	protected void removePortfolio() {
		if (listModel.size() > 0) {
			int selectedIndex = list.getSelectedIndex();
			if (selectedIndex >= 0) {
				String s = (String) listModel.getElementAt(selectedIndex);
				// The dialog is parented to this window. Deletion continues only if it returns
				// true.
				boolean go = application.showOptionDialog(this, application.getResourceStringParameter("PF_DELETE_WARNING", s), application.getResourceString("WARNING_LABEL"), new Dimension(200, 80));
				// The cached row must still hold the selected name before its column-0 identifier
				// is sent to the manager. This ties the deletion to the entry the user confirmed.
				if (go)
					if (portfolios[selectedIndex][1].equals(s))
						try {
							application.getPortafoglioManager().removeSimPortfolio(portfolios[selectedIndex][0]);
							addRemovePortfolioSim();
							reloadPortfolios();
							go = true;
						} catch (IWException e) {
							application.handleException(e);
						}
			}
		}
	}

	private void addRemovePortfolioSim() {
		// Each open window of the simulated-portfolio class, found by its fully qualified name,
		// reloads its portfolios so it shows the change.
		Vector windows = application.getWindowsManager().getWindowByClass("it.milevo.app.redux.application.SimulatedPortfolioWindow");
		for (Iterator iter = windows.iterator(); iter.hasNext();) {
			SimulatedPortfolioWindow w = (SimulatedPortfolioWindow) iter.next();
			w.reloadPortfolioSim();
		}
	}
	
	public void setSelectedValue(Object value) {
		list.setSelectedValue(value, true);
	}

	/**
	 * Selection events are ignored; removal reads the selection when its button is clicked.
	 */
	public void valueChanged(ListSelectionEvent listSelectionEvent) {
		
	}

	/**
	 * Lists the constructor's single parameter type, `Application`, matching the only constructor
	 * above.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[]{Application.class};
	}

	public String getHelpName() {
		// Returning null gives this window no help topic.
		return null;
	}

	public void onClose() {
	}

	public void reloadGraphics() {
	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}
}
