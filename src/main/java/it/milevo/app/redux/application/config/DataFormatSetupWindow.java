/*
 * Edits how numbers are formatted in two contexts, an internal one and an external one. Each
 * context has a locale preset and two symbol combos, one for the decimal mark and one for the
 * grouping mark. The constructor builds the whole content through createDataTabPanel, which must
 * create all six combos as fields before createSeparator places the symbol combos into their
 * grids. Listeners on the locale combos preset the symbols and enable them only for CUSTOM. submit
 * copies the selections into the shared UserSetup, has the application refresh its formats and
 * then persists the setup; the OK, Apply and Cancel buttons route through submit and close.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class DataFormatSetupWindow extends InternalWindow {

	/**
	 * Runs after the InternalWindow constructor returns, so it needs application to be set by
	 * then. submit edits this same instance and writes it back.
	 */
	protected UserSetup userSetup = application.getUserSetup();

	protected Color bgColor;

	/**
	 * Holds the same color as bgColor; it paints the outer wrapper panels and the buttons, while
	 * bgColor paints the inner blocks.
	 */
	protected Color bg1;

	protected Color fgColor;

	protected Font df;

	protected Font bold;

	/**
	 * The internal preset combo lists IT, US and CUSTOM; the external one also offers DEFAULT.
	 */
	protected RoundComboBox intLocaleCombo;

	protected RoundComboBox extLocaleCombo;

	protected RoundComboBox intDecimalSymbol;

	protected RoundComboBox intThousandSymbol;

	protected RoundComboBox extDecimalSymbol;

	protected RoundComboBox extThousandSymbol;

	protected JPanel externalPanel;

	protected JPanel internalPanel;

	/**
	 * Constructor for DataFormatSetupWindow.
	 * @param appl the application
	 */
	public DataFormatSetupWindow(Application appl) {
		// The title joins two resource strings with ": ".
		super(appl, "formatoDatiSetup", "", appl.getResourceString("setupLabel") + ": "
				+ appl.getResourceString("FORMAT_TAB_LABEL"), true, true, true, true);
		this.bgColor = appl.getConfBackgroundColor();
		this.bg1 = bgColor;
		this.df = application.getDefaultFont();
		// Same face and size as the default font, only in bold; used for labels and symbol combos.
		this.bold = new Font(df.getName(), Font.BOLD, df.getSize());
		this.fgColor = application.getConfForegroundColor();
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().setBackground(bgColor);
		getContentPane().add("Center", createDataTabPanel());
		// Places the window on the palette layer of the layered pane, above frames on the default
		// layer.
		setLayer(JLayeredPane.PALETTE_LAYER);
		pack();
	}

	/**
	 * Empty: closing does not call submit, so any unsaved selections are discarded.
	 */
	@Override
	public void onClose() {
	}

	@Override
	public void reloadGraphics() {
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	/**
	 * Order matters: the six combo fields are created and preset first, because the
	 * createSeparator calls further down add those same instances to the layout.
	 */
	protected JPanel createDataTabPanel() {
		final String[] symbolArray = new String[] { ",", "." };
		intDecimalSymbol = new RoundComboBox(symbolArray, bgColor);
		intDecimalSymbol.setFont(bold);
		// Keeps the natural width plus 3 px but fixes the height at 17 px; the other combos are
		// sized the same way.
		intDecimalSymbol.setPreferredSize(new Dimension(intDecimalSymbol.getPreferredSize().width + 3, 17));
		intDecimalSymbol.setSelectedItem(userSetup.getIntDecimalSymbol());
		final String[] thousandSymbolArray = new String[] { ".", ",", "nessuno" };

		intThousandSymbol = new RoundComboBox(thousandSymbolArray, bgColor);
		intThousandSymbol.setFont(bold);
		intThousandSymbol.setPreferredSize(new Dimension(intThousandSymbol.getPreferredSize().width + 3, 17));
		String temp = userSetup.getIntThousandSymbol();
		// A null stored grouping symbol is shown as the "nessuno" entry.
		intThousandSymbol.setSelectedItem(temp != null ? temp : "nessuno");

		// The external symbol combos get no selection here; it is set below once extLocaleCombo
		// exists.
		extDecimalSymbol = new RoundComboBox(new String[] { ",", "." }, bgColor);
		extDecimalSymbol.setFont(bold);
		extDecimalSymbol.setPreferredSize(new Dimension(extDecimalSymbol.getPreferredSize().width + 3, 17));

		extThousandSymbol = new RoundComboBox(new String[] { ".", ",", "nessuno" }, bgColor);
		extThousandSymbol.setFont(bold);
		extThousandSymbol.setPreferredSize(new Dimension(extThousandSymbol.getPreferredSize().width + 3, 17));

		// For the internal combos only the enabled state comes from the locale; the selected
		// symbols stay as stored, even for IT or US.
		boolean enable = userSetup.getIntUserLocale().equals("CUSTOM") ? true : false;
		intThousandSymbol.setEnabled(enable);
		intDecimalSymbol.setEnabled(enable);
		final String[] intLocaleArray = new String[] { "IT", "US", "CUSTOM" };
		intLocaleCombo = new RoundComboBox(intLocaleArray, bgColor);
		intLocaleCombo.setSelectedItem(userSetup.getIntUserLocale());
		intLocaleCombo.setPreferredSize(new Dimension(intLocaleCombo.getPreferredSize().width + 3, 17));
		intLocaleCombo.setFont(df);
		// Registered after the stored locale is selected, so loading the window does not fire it
		// and does not overwrite the stored custom symbols.
		intLocaleCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selected = (String) intLocaleCombo.getSelectedItem();

				boolean enable = selected.equals("CUSTOM") ? true : false;

				// CUSTOM starts from the IT symbols
				if (enable || selected.equals("IT")) {
					intDecimalSymbol.setSelectedItem(",");
					intThousandSymbol.setSelectedItem(".");
				} else if (selected.equals("US")) {
					intDecimalSymbol.setSelectedItem(".");
					intThousandSymbol.setSelectedItem(",");
				}
				intThousandSymbol.setEnabled(enable);
				intDecimalSymbol.setEnabled(enable);
			}
		});

		final String[] extLocaleArray = new String[] { "IT", "US", "DEFAULT", "CUSTOM" };

		extLocaleCombo = new RoundComboBox(extLocaleArray, bgColor);
		extLocaleCombo.setSelectedItem(userSetup.getExtUserLocale());
		extLocaleCombo.setPreferredSize(new Dimension(extLocaleCombo.getPreferredSize().width + 3, 17));
		extLocaleCombo.setFont(df);
		// Same logic as the internal listener. DEFAULT matches no branch, so it keeps the current
		// symbols and only disables them.
		extLocaleCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String selected = (String) extLocaleCombo.getSelectedItem();

				boolean enable = selected.equals("CUSTOM") ? true : false;

				// CUSTOM starts from the IT symbols
				if (enable || selected.equals("IT")) {
					extDecimalSymbol.setSelectedItem(",");
					extThousandSymbol.setSelectedItem(".");
				} else if (selected.equals("US")) {
					extDecimalSymbol.setSelectedItem(".");
					extThousandSymbol.setSelectedItem(",");
				}
				extThousandSymbol.setEnabled(enable);
				extDecimalSymbol.setEnabled(enable);
			}
		});

		// Initial external symbols: IT and US get their preset pairs and CUSTOM gets the stored
		// pair. DEFAULT leaves the combos as they were constructed.
		final String selected = (String) extLocaleCombo.getSelectedItem();

		if (selected.equals("IT")) {
			extDecimalSymbol.setSelectedItem(",");
			extThousandSymbol.setSelectedItem(".");
		} else if (selected.equals("US")) {
			extDecimalSymbol.setSelectedItem(".");
			extThousandSymbol.setSelectedItem(",");
		} else if (selected.equals("CUSTOM")) {
			extDecimalSymbol.setSelectedItem(userSetup.getExtDecimalSymbol());
			extThousandSymbol.setSelectedItem(userSetup.getExtThousandSymbol());
		}
		// Reuses the earlier flag. The external symbols are editable only when the stored external
		// locale is CUSTOM.
		enable = userSetup.getExtUserLocale().equals("CUSTOM") ? true : false;
		extThousandSymbol.setEnabled(enable);
		extDecimalSymbol.setEnabled(enable);

		// EXTERNAL
		JLabel external = new JLabel(application.getResourceString("EXP_DATA_FORMAT_LABEL"));
		external.setFont(bold);
		external.setForeground(fgColor);
		// INTERNAL
		JLabel internal = new JLabel(application.getResourceString("INT_DATA_FORMAT_LABEL"));
		internal.setFont(bold);
		internal.setForeground(fgColor);
		// The external block stacks a label-plus-combo row over the symbol grid from
		// createSeparator(true), with a double line border.
		externalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 5, 5));
		externalPanel.setLayout(new BorderLayout(0, 5));
		externalPanel.setBackground(bgColor);
		externalPanel.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(),
						1)));
		final JPanel extlocalePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		extlocalePanel.setBackground(bgColor);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		extlocalePanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(extlocalePanel, external, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(extlocalePanel, extLocaleCombo, gbc, 1, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		// The empty label with weightx 1 takes the spare width, so the label and the combo stay
		// packed at the left.
		GraphicUtil.gblAdd(extlocalePanel, new JLabel(), gbc, 2, 0, 1, 1);
		externalPanel.add("Center", extlocalePanel);
		externalPanel.add("South", createSeparator(true));

		// Mirrors the external block for the internal settings. It has no border of its own
		// because southPanel carries one.
		internalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		internalPanel.setLayout(new BorderLayout(0, 5));
		internalPanel.setBackground(bgColor);
		final JPanel intlocalePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

		intlocalePanel.setBackground(bgColor);

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		intlocalePanel.setLayout(gbl);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 0, 0, 5);

		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(intlocalePanel, internal, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(intlocalePanel, intLocaleCombo, gbc, 1, 0, 1, 1);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(intlocalePanel, new JLabel(), gbc, 2, 0, 1, 1);
		internalPanel.add("Center", intlocalePanel);
		internalPanel.add("South", createSeparator(false));

		// The external block sits at the top; emptyPanel fills whatever height is left.
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBackground(bg1);
		JPanel emptyPanel = new JPanel();
		emptyPanel.setBackground(bg1);
		panel.add("North", externalPanel);
		panel.add("Center", emptyPanel);

		JPanel infoPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5, 2, 2));
		infoPanel.setLayout(new BorderLayout(0, 0));
		infoPanel.setBackground(bgColor);

		// Two warning lines are stacked at the left of infoPanel.
		JLabel empty1 = new JLabel(application.getResourceString("DATA_FORMAT1_WARNING"));
		empty1.setBackground(bgColor);
		empty1.setForeground(fgColor);
		empty1.setFont(df);
		JLabel empty2 = new JLabel(application.getResourceString("DATA_FORMAT2_WARNING"));
		empty2.setBackground(bgColor);
		empty2.setForeground(fgColor);
		empty2.setFont(df);
		JLabel empty = new JLabel("");
		empty.setBackground(bgColor);

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		infoPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		GraphicUtil.gblAdd(infoPanel, empty1, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(infoPanel, empty2, gbc, 0, 1, 1, 1);
		// With weighty 1 the blank third row absorbs extra height, which keeps the warnings pinned
		// to the top.
		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(infoPanel, empty, gbc, 0, 2, 1, 1);
		JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 5, 2, 2));
		southPanel.setLayout(new BorderLayout(0, 0));

		southPanel.setBorder(BorderFactory.createCompoundBorder(
				new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application.getConfLine2Color(),
						1)));
		southPanel.setBackground(bgColor);
		southPanel.add("North", internalPanel);
		southPanel.add("Center", infoPanel);

		// Stacks, from top to bottom, the external block, the internal block with its warnings,
		// and the button row.
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		panel3.setLayout(new BorderLayout(0, 0));
		panel3.setBackground(bg1);
		panel3.add("North", panel);
		panel3.add("Center", southPanel);

		panel3.add("South", createButtonPanel());
		JPanel finalPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		finalPanel.setBackground(bg1);
		// A 1x1 GridLayout stretches panel3 to fill finalPanel.
		finalPanel.setLayout(new GridLayout(1, 1));
		finalPanel.add(panel3);
		return finalPanel;
	}

	/**
	 * Create button panel
	 */
	public JPanel createButtonPanel() {
		// Width grows with the application font size: a size of 12 gives buttons 85 px wide and 18
		// px high.
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg1);
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows the wait cursor while submit runs. submit as written returns true, so OK
				// then closes the window.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean submit = submit();
				setCursor(Cursor.getDefaultCursor());
				if (submit) {
					close();
				}
			}
		});
		JButton btnCancel = GraphicUtil.createGradientTextButton(df,
				application.getResourceString("CANCEL_BTN_LABEL"), bg1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Apply saves through the same submit as OK but leaves the window open.
		JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"),
				bg1);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnApply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				submit();
			}
		});
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(5, 10, 0, 0));
		panel.setBackground(bg1);

		final GridBagLayout gbl = new GridBagLayout();
		final GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(5, 5, 3, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnApply, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnCancel, gbc, 2, 0, 1, 1);

		return panel;
	}

	/**
	 * Lays out a two-row grid, decimal mark on the first row and grouping mark on the second,
	 * reusing the ext or int combos chosen by isExternal. These combo fields must already exist
	 * when it is called.
	 */
	protected JPanel createSeparator(boolean isExternal) {
		String decimalSepStr = application.getResourceString("DEC_SEPARATOR_LABEL");
		String groupSepStr = application.getResourceString("GROUP_SEPARATOR_LABEL");

		JLabel decimalLab = new JLabel(decimalSepStr);
		decimalLab.setForeground(fgColor);
		decimalLab.setFont(bold);

		JLabel thousandLab = new JLabel(groupSepStr);
		thousandLab.setForeground(fgColor);
		thousandLab.setFont(bold);

		final JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 10, 0));

		panel.setBackground(bgColor);

		final GridBagLayout gbl = new GridBagLayout();
		final GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 0, 5, 5);
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, decimalLab, gbc, 0, 0, 1, 1);
		// weightx 1 on the combo column lets it take the extra width, so the labels keep their
		// natural size.
		gbc.weightx = 1;
		if (isExternal) {
			GraphicUtil.gblAdd(panel, extDecimalSymbol, gbc, 1, 0, 1, 1);
		} else {
			GraphicUtil.gblAdd(panel, intDecimalSymbol, gbc, 1, 0, 1, 1);
		}
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd(panel, thousandLab, gbc, 0, 1, 1, 1);
		gbc.weightx = 1.0;
		if (isExternal) {
			GraphicUtil.gblAdd(panel, extThousandSymbol, gbc, 1, 1, 1, 1);
		} else {
			GraphicUtil.gblAdd(panel, intThousandSymbol, gbc, 1, 1, 1, 1);
		}
		return panel;
	}

	/**
	 * Saves the external locale first, then the internal one. Symbols are passed only for CUSTOM;
	 * every other preset sends null for both, so for example US stores just "US".
	 */
	public boolean submit() {
		boolean submit = true;
		final String extFormat = (String) extLocaleCombo.getSelectedItem();

		if (extFormat.equals("CUSTOM")) {
			// The selected strings go to UserSetup as shown, including "nessuno" for the grouping
			// mark.
			userSetup.setExtUserLocale(extFormat, (String) extDecimalSymbol.getSelectedItem(), (String) extThousandSymbol.getSelectedItem());
		} else {
			userSetup.setExtUserLocale(extFormat, null, null);
		}

		final String intFormat = (String) intLocaleCombo.getSelectedItem();

		if (intFormat.equals("CUSTOM")) {
			userSetup.setIntUserLocale(intFormat, (String) intDecimalSymbol.getSelectedItem(), (String) intThousandSymbol.getSelectedItem());
		} else {
			userSetup.setIntUserLocale(intFormat, null, null);
		}
		// Runs only after both locales are stored in userSetup, so the refreshed formats read the
		// new values. The setup is persisted last.
		application.setUserFormatProperties();
		application.reloadDecimalFormat();
		application.writeUserSetup(userSetup);
		return submit;
	}

	/**
	 * Closes through setClosed(true). If a vetoable listener refuses, the exception is printed and
	 * the window stays open.
	 */
	public void close() {

		try {
			setClosed(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The window supplies no help name.
	 */
	@Override
	public String getHelpName() {
		return null;
	}

	/**
	 * Gives a single null entry, one slot to match the one-argument constructor described by
	 * getConstructorParamClasses.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] { null };
	}

	/**
	 * Describes the only constructor, which takes an Application.
	 */
	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class };
	}

	/**
	 * Ignores windowInfo and rebuilds the constructor argument from the given Application alone.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[] { appl };
	}

}
