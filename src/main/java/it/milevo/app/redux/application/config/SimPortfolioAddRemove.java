/*
 * Shows the simulated portfolios fetched from the application's portfolio manager in a
 * single-selection list, with controls to create one from a typed name or delete the selected one
 * after a confirmation dialog. The `portfolios` array and the list model are kept in the same
 * order. Each change follows the same sequence: call the manager, tell any open
 * simulated-portfolio windows to refresh, then rebuild this list from a fresh fetch. Manager
 * errors are passed to the application's exception handler instead of being thrown.
 */
package it.milevo.app.redux.application.config;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ScrollBarUI;

public class SimPortfolioAddRemove extends GraphicUtil.JPanelWithInsets implements ListSelectionListener {
	/**
	 * Each row comes from the manager: column 0 is the identifier passed to removal, and column 1
	 * is the name shown. After each reload, row i matches list entry i.
	 */
	protected String[][] portfolios;
	protected ConfigurationWindow configuration;
	protected JList list;
	private DefaultListModel listModel;
	private JScrollPane listScrollPane;
	protected RoundTextField newPFNameField;
	protected Color bg;
	protected Font df;

	public SimPortfolioAddRemove(ConfigurationWindow configurationWindow) {
		configuration = configurationWindow;
		bg = configuration.getApplication().getConfBackgroundColor();
		df = configuration.getApplication().getDefaultFont();
		// If the fetch fails, the handler gets the error and `portfolios` stays null. The loop
		// guard then leaves the list empty instead of throwing.
		try {
			portfolios = configuration.getApplication().getPortafoglioManager().retrieveSimPortfolies();
		} catch (IWException e) {
			configuration.getApplication().handleException(e);
		}
		listModel = new DefaultListModel();
		for (int i = 0; portfolios != null && i < portfolios.length; i++)
			listModel.addElement(portfolios[i][1]);
		
		list = new JList(listModel);
		list.setFont(df);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selects the first entry. With an empty model, JList ignores an index past the end, so
		// nothing is selected.
		list.setSelectedIndex(0);
		list.addListSelectionListener(this);
		// Create the scroll pane and add the list to it.
		listScrollPane = new JScrollPane(list);
		listScrollPane.setBackground(bg);
		listScrollPane.getHorizontalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getHorizontalScrollBar(), bg));
		listScrollPane.getVerticalScrollBar().setUI((ScrollBarUI) GradientScrollBarUI.createUI(listScrollPane.getVerticalScrollBar(), bg));
		listScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Keeping the vertical bar always visible means the list's width does not change once the
		// entries outgrow the view.
		listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		setInsets(new Insets(0, 3, 0, 3));
		setBackground(bg);
		setLayout(new BorderLayout(0, 4));
		add(BorderLayout.CENTER, listScrollPane);
		add(BorderLayout.SOUTH, createButtonPanel());
	}

	private void reloadPortfolios() {
		// If the refetch below fails, `portfolios` keeps its previous rows and those same names
		// are put back. The list and the array therefore stay aligned even on error.
		listModel.removeAllElements();
		list.removeAll();
		try {
			portfolios = configuration.getApplication().getPortafoglioManager().retrieveSimPortfolies();
		} catch (IWException e) {
			configuration.getApplication().handleException(e);
		}
		for (int i = 0; portfolios != null && i < portfolios.length; i++)
			listModel.addElement(portfolios[i][1]);
	}
	
	protected JPanel createButtonPanel() {
		JPanel buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 5, 0));
		buttonPanel.setBackground(bg);

		JButton btnRemove = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("REMOVE_LABEL"), bg);
		// The width grows with the font size: for size 12, 73 + 12 gives an 85-pixel button. The
		// height is fixed at 18. The Add button below uses the same rule.
		btnRemove.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removePortfolio();
			}
		});

		newPFNameField = new RoundTextField(14, bg);
		newPFNameField.setFont(df);
		JButton btnAddPF = GraphicUtil.createGradientTextButton(df, configuration.getApplication().getResourceString("ADD_LABEL"), bg);
		btnAddPF.setPreferredSize(new Dimension(73 + configuration.getApplication().getFontSize().intValue(), 18));
		btnAddPF.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPortfolio();
			}
		});

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonPanel.setLayout(gbl);

		// Every cell shares a 15-pixel right inset. Only the empty label in column 1 has weight,
		// so it absorbs all spare width. This keeps Remove at the left edge and the name field and
		// Add button together at the right.
		gbc.insets = new Insets(0, 0, 0, 15);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(buttonPanel, btnRemove, gbc, 0, 0, 1, 1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(buttonPanel, new JLabel(""), gbc, 1, 0, 1, 1);

		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(buttonPanel, newPFNameField, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(buttonPanel, btnAddPF, gbc, 3, 0, 1, 1);

		ImageIcon image = configuration.getApplication().getImage("horizontalLine");
		// A 2-pixel top border, tiled with the image, separates the buttons from the list.
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0, image));

		return buttonPanel;
	}

	protected void addPortfolio() {
		String pfName = newPFNameField.getText();
		// Ignores empty or whitespace-only names and names equal to an existing entry. The match
		// is exact, so "Alpha" and "Alpha " count as different. The field keeps its text
		// afterwards.
		if (pfName != null && pfName.trim().length() != 0 && !listModel.contains(pfName)) {
			try {
				configuration.getApplication().getPortafoglioManager().createSimPortfolio(pfName);
				// Other windows are refreshed before this list is rebuilt. The view then scrolls
				// to the last row of the rebuilt list.
				addRemovePortfolioSim();
				reloadPortfolios();
				list.scrollRectToVisible(list.getCellBounds(listModel.size() - 1, listModel.size() - 1));
			} catch (IWException e) {
				configuration.getApplication().handleException(e);
			}
		}
	}

	protected void removePortfolio() {
		if (listModel.size() > 0) {
			int selectedIndex = list.getSelectedIndex();
			if (selectedIndex >= 0) {
				String s = (String) listModel.getElementAt(selectedIndex);
				boolean go = configuration.getApplication().showOptionDialog(configuration, configuration.getApplication().getResourceStringParameter("PF_DELETE_WARNING", s), configuration.getApplication().getResourceString("WARNING_LABEL"), new Dimension(200, 80));
				// Proceeds only if the user confirmed and the cached row at the selected index
				// still carries the displayed name. The manager removes by that row's column-0
				// identifier, not by the name.
				if (go)
					if (portfolios[selectedIndex][1].equals(s))
						try {
							configuration.getApplication().getPortafoglioManager().removeSimPortfolio(portfolios[selectedIndex][0]);
							addRemovePortfolioSim();
							reloadPortfolios();
							go = true;
						} catch (IWException e) {
							configuration.getApplication().handleException(e);
						}
			}
		}
	}

	private void addRemovePortfolioSim() {
		// Open windows are looked up by fully qualified class name. Each is cast and told to
		// reload its simulated portfolios, so it sees the addition or removal.
		Vector windows = configuration.getApplication().getWindowsManager().getWindowByClass("it.milevo.app.redux.application.SimulatedPortfolioWindow");
		for (Iterator iter = windows.iterator(); iter.hasNext();) {
			SimulatedPortfolioWindow w = (SimulatedPortfolioWindow) iter.next();
			w.reloadPortfolioSim();
		}
	}
	
	/**
	 * Finds the entry equal to `value`, selects it, and scrolls it into view.
	 */
	public void setSelectedValue(Object value) {
		list.setSelectedValue(value, true);
	}

	/**
	 * Selection changes trigger nothing here; removal reads the current selection only when its
	 * button is pressed.
	 */
	public void valueChanged(ListSelectionEvent listSelectionEvent) {
		
	}

}
