/*
 * Builds a preferences form whose checkboxes, font-size combo, chart-symbol field and two account
 * combos start from the application's UserSetup values. OK and Apply both call submit(boolean),
 * which runs a worker. The worker checks the chart symbol, copies every widget's state back into
 * the same UserSetup and calls writeUserSetup. doAfter then turns failures into warnings and, for
 * OK only, closes the window. Cancel closes without writing anything. The fields set while the
 * form is built are the ones the submit methods read later, so the panel must be built before any
 * submit runs.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class PreferencesWindow extends InternalWindow
{
	/**
	 * Settings object fetched once in the constructor; the widgets take their initial state from
	 * it, and both submit methods write the widget states into it before passing it to
	 * writeUserSetup.
	 */
	protected UserSetup userSetup;
	protected Color bgColor;
	/**
	 * Same colour as bgColor; used for the outer panels, the chart panel and the buttons.
	 */
	protected Color bg1;
	protected Color fgColor;
	protected Font df;
	/**
	 * Bold variant of df at the same size; used for every checkbox and label.
	 */
	protected Font bold;

	protected JCheckBox showCancelCheck;
	protected JCheckBox showOrderEntryCheck;
	protected JCheckBox showExternalOrderEntryCheck;
	protected JCheckBox enableMouseModifyCheck;
	protected JCheckBox enableScreenCheck;
	protected JCheckBox enableDom;
	protected JCheckBox ridirezMouse;
	protected JCheckBox keyBuyCheck;
	protected JCheckBox  modMultiplaCheck;

	protected RoundTextField chartSymField;
	protected RoundComboBox accountCombo;
	protected RoundComboBox accountComboDer;
	protected RoundComboBox fontSizeCombo;
	protected JCheckBox hideAvailabilityCheck;
	protected JCheckBox dragModeCheck;

	/**
	 * Parallel to accountsIds: index i in both arrays is the same account, because they are filled
	 * from the same row of getTradeAccount.
	 */
	protected String[] accountsDesc;
	/**
	 * The combos show only descriptions, so the submit methods use the selected index to look up
	 * the id to store.
	 */
	protected String[] accountsIds;

	/**
	 * Font sizes offered when screen zoom is enabled, from 11 to 21 inclusive.
	 */
	protected Integer[] fontSizes = { new Integer(11), new Integer(12), new Integer(13), new Integer(14), new Integer(15), new Integer(16), new Integer(17),
			new Integer(18), new Integer(19), new Integer(20), new Integer(21) };

	public PreferencesWindow(Application appl)
	{
		// Title is built from two resource strings joined by ": ".
		super(appl, "PreferencesSetup", "", appl.getResourceString("setupLabel") + ": " + appl.getResourceString("PREFERENCE_TAB_LABEL"), true, true, true, true);

		// These fields must be set before createPreferencePanel runs, because it reads userSetup,
		// the colours and the fonts.
		userSetup = application.getUserSetup();
		bgColor = application.getConfBackgroundColor();
		bg1 = bgColor;
		df = application.getDefaultFont();
		bold = new Font(df.getName(), Font.BOLD, df.getSize());
		fgColor = application.getConfForegroundColor();

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().setBackground(bg1);
		// Adding the form here also creates the widget fields that the submit methods read later.
		getContentPane().add("Center", createPreferencePanel());

		setLayer(JLayeredPane.PALETTE_LAYER);

		// Sizes the window to the preferred size of the nested panels.
		pack();
	}

	/**
	 * Creates every widget from the current userSetup values, stores them in fields for submit,
	 * and nests them in BorderLayout and GridBagLayout panels: order checkboxes, DOM options and
	 * the further checkboxes on top, then the chart symbol and accounts, then the buttons.
	 */
	protected JPanel createPreferencePanel()
	{
		// CANCEL CONFIRM
		showCancelCheck = new JCheckBox(application.getResourceString("SHOW_CANC_LABEL"), userSetup.getShowCancelMsg());
		showCancelCheck.setBackground(bgColor);
		showCancelCheck.setForeground(fgColor);
		showCancelCheck.setFont(bold);

		// OEM
		showOrderEntryCheck = new JCheckBox(application.getResourceString("SHOW_ORDER_SUM_LABEL"), userSetup.getShowOrderEntryMsg());
		showOrderEntryCheck.setBackground(bgColor);
		showOrderEntryCheck.setForeground(fgColor);
		showOrderEntryCheck.setFont(bold);

		// EXTERNAL OEM
		showExternalOrderEntryCheck = new JCheckBox(application.getResourceString("SHOW_EXT_ORDER_SUM_LABEL"), userSetup.getShowExternalOrderEntryMsg());
		showExternalOrderEntryCheck.setBackground(bgColor);
		showExternalOrderEntryCheck.setForeground(fgColor);
		showExternalOrderEntryCheck.setFont(bold);


		// unchecking the external OEM summary requires the user to accept the conditions once
		if (userSetup.getExternalOemConfirm() == 0)
		{
			showExternalOrderEntryCheck.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The confirm value is checked again here because it becomes 1 after the first
					// acceptance, and later unchecks must then pass without a dialog even though
					// the listener stays attached.
					if (!showExternalOrderEntryCheck.isSelected() && userSetup.getExternalOemConfirm() == 0)
					{

						boolean result = application.showOptionDialog(application.createConfirmTextPane("ACCEPT_EXT_OEM_CONDITON"),
								application.getResourceString("WARNING_LABEL"), new Dimension(300, 200));

						// Declining the dialog re-selects the box, so the summary cannot be
						// switched off without accepting.
						if (!result)
							showExternalOrderEntryCheck.setSelected(true);
						else
							userSetup.setExternalOemConfirm(1);
					}
				}
			});
		}


		// ABILITA MODIFICA
		enableMouseModifyCheck = new JCheckBox(application.getResourceString("ENABLE_MODIFY_LABEL"), userSetup.getEnableMouseModify());
		enableMouseModifyCheck.setBackground(bgColor);
		enableMouseModifyCheck.setForeground(fgColor);
		enableMouseModifyCheck.setFont(bold);

		// ABILITA ZOOM
		JPanel subPanelScreen = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 0));
		subPanelScreen.setLayout(new BorderLayout(0, 5));
		subPanelScreen.setBackground(bgColor);

		// Starts checked only when a font size is stored; a null font size means zoom is off.
		enableScreenCheck = new JCheckBox(application.getResourceString("ENABLE_ZOOM_SCREEN_LABEL"), userSetup.getFontScreen() != null);
		enableScreenCheck.setBackground(bgColor);
		enableScreenCheck.setForeground(fgColor);
		enableScreenCheck.setFont(bold);
		// Keeps the combo enabled only while zoom is checked; fontSizeCombo is assigned below,
		// before any click can reach this listener.
		enableScreenCheck.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					fontSizeCombo.setEnabled(true);
				else
					fontSizeCombo.setEnabled(false);
				repaint();
			}
		});

		fontSizeCombo = new RoundComboBox(fontSizes, bgColor);
		// Selects the stored Integer among fontSizes; e.g. a stored 14 selects the fourth entry.
		fontSizeCombo.setSelectedItem(userSetup.getFontScreen());
		fontSizeCombo.setFont(df);
		fontSizeCombo.setEnabled(userSetup.getFontScreen() != null);
		subPanelScreen.add("North", enableScreenCheck);
		subPanelScreen.add("Center", fontSizeCombo);
		//  Chart symbol
		String chartFiledStr = application.getResourceString("CHART_SYMBOL_LABEL");
		JLabel lblOpenChart = new JLabel(chartFiledStr);
		lblOpenChart.setBackground(bgColor);
		lblOpenChart.setForeground(fgColor);
		lblOpenChart.setFont(bold);

		// Initial text is the stored chart symbol, with a width of 9 columns.
		chartSymField = new RoundTextField(userSetup.getChartOpenSymb(), 9, bg1);
		chartSymField.setFont(df);
		// Keeps the preferred width but fixes the height at 17 pixels.
		chartSymField.setPreferredSize(new Dimension(chartSymField.getPreferredSize().width, 17));

		// The component name is what both submit paths put into the empty-field warning.
		chartSymField.setName(chartFiledStr);

		// accounts
		JLabel accountLabel = new JLabel(application.getResourceString("DEFAULT_ACCOUNT_LABEL"));
		accountLabel.setBackground(bgColor);
		accountLabel.setForeground(fgColor);
		accountLabel.setFont(bold);
		
		JLabel accountLabelDer = new JLabel(application.getResourceString("DEFAULT_ACCOUNT_DER_LABEL"));
		accountLabelDer.setBackground(bgColor);
		accountLabelDer.setForeground(fgColor);
		accountLabelDer.setFont(bold);

		// Each row holds an account id at index 0 and its description at index 1.
		String[][] userAccounts = application.getUserManager().getTradeAccount();

		accountsDesc = new String[userAccounts.length];
		accountsIds = new String[userAccounts.length];
		for(int i = 0; i <userAccounts.length; i++)
		{
			accountsIds[i] = userAccounts[i][0];
			accountsDesc[i] = userAccounts[i][1];
		}

		accountCombo = new RoundComboBox(accountsDesc, bgColor);
		accountCombo.setFont(df);
		
		String defaultAccountId = userSetup.getDefaultAccount();
		if(defaultAccountId != null)
		{
			// The stored setting is an id, so it is turned into its description, which is the item
			// the combo holds.
			String desc = application.getUserManager().getDescFromAccountId(defaultAccountId);
			accountCombo.setSelectedItem(desc);
		}
		
		accountComboDer = new RoundComboBox(accountsDesc, bgColor);
		accountComboDer.setFont(df);
		
		// the derivatives account falls back to the default account
		String defaultAccountIdDer = userSetup.getDefaultAccountDer();
		if(defaultAccountIdDer != null)
		{
			String desc = application.getUserManager().getDescFromAccountId(defaultAccountIdDer);
			accountComboDer.setSelectedItem(desc);
		}
		else if(defaultAccountId != null)
		{	
				String desc = application.getUserManager().getDescFromAccountId(defaultAccountId);
					accountComboDer.setSelectedItem(desc);
		}

		//hideAvailabilityCheck
		hideAvailabilityCheck = new JCheckBox(application.getResourceString("HIDE_AVAILAB_LABEL"), userSetup.getHideAvailability());
		hideAvailabilityCheck.setBackground(bgColor);
		hideAvailabilityCheck.setForeground(fgColor);
		hideAvailabilityCheck.setFont(bold);

		//  drag mode
		dragModeCheck = new JCheckBox("DragMode (best performance)", userSetup.getDragMode() == 1);
		dragModeCheck.setBackground(bgColor);
		dragModeCheck.setForeground(fgColor);
		dragModeCheck.setFont(bold);

		//  Panel account
		JPanel accountPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 5, 0));
		accountPanel.setBackground(bgColor);

		accountPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application
				.getConfLine2Color(), 1)));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		accountPanel.setLayout(gbl);

		//  account
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 10, 3, 5);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(accountPanel, accountLabel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(accountPanel, accountCombo, gbc, 1, 0, 1, 1);
		
		//  account Der
		GraphicUtil.gblAdd(accountPanel, accountLabelDer, gbc, 0, 1, 1, 1);
		GraphicUtil.gblAdd(accountPanel, accountComboDer, gbc, 1, 1, 1, 1);
		

		gbc.insets = new Insets(5, 5, 3, 5);
		// These checkboxes span both columns, below the combos at rows 2 and 3.
		GraphicUtil.gblAdd(accountPanel, hideAvailabilityCheck, gbc, 0, 2, 2, 1);
		GraphicUtil.gblAdd(accountPanel, dragModeCheck, gbc, 0, 3, 2, 1);
		gbc.weightx = 1;
		// An empty label at column 2 with weightx 1 takes the extra width, so the other columns
		// stay at the left.
		GraphicUtil.gblAdd(accountPanel, new JLabel(""), gbc, 2, 0, 3, 1);

		// Chart symbol panel
		JPanel chartPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 10, 0));
		chartPanel.setBackground(bg1);

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();

		chartPanel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 0, 3, 5);
		gbc.weightx = 0;
		// The label and the symbol field share row 0; the field gets more left inset than the
		// label.
		GraphicUtil.gblAdd(chartPanel, lblOpenChart, gbc, 0, 0, 1, 1);
		gbc.insets = new Insets(5, 5, 3, 5);
		GraphicUtil.gblAdd(chartPanel, chartSymField, gbc, 1, 0, 1, 1);
		gbc.insets = new Insets(5, 0, 3, 5);

		//Chart && account panel
		JPanel southPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		southPanel.setBackground(bgColor);
		southPanel.setLayout(new BorderLayout(0, 0));
		southPanel.add("Center", chartPanel);
		southPanel.add("South", accountPanel);

		// order preferences panel
		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 3, 3));
		panel.setLayout(new BorderLayout(0, 5));
		panel.setBackground(bgColor);

		// The three message checkboxes are stacked using BorderLayout's North, Center and South
		// slots.
		panel.add("North", showCancelCheck);
		panel.add("Center", showOrderEntryCheck);
		panel.add("South", showExternalOrderEntryCheck);

		JPanel subPanelNew = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 0));
		subPanelNew.setLayout(new BorderLayout(0, 5));
		subPanelNew.setBackground(bgColor);
		// DOM panel
		JPanel domPanel = GraphicUtil.createPanelWithInsets(new Insets(3, 3, 10, 0));
		domPanel.setLayout(new BorderLayout(0, 5));
		domPanel.setBackground(bgColor);

		enableDom = new JCheckBox(application.getResourceString("ENABLE_DOM_LABEL"), userSetup.getEnableDom());
		enableDom.setBackground(bgColor);
		enableDom.setForeground(fgColor);
		enableDom.setFont(bold);
		
		ridirezMouse = new JCheckBox(application.getResourceString("RIDIR_MOUSE_LABEL"), userSetup.getRidirezMouse());
		ridirezMouse.setBackground(bgColor);
		ridirezMouse.setForeground(fgColor);
		ridirezMouse.setFont(bold);
		
		subPanelNew.add("North", ridirezMouse);
		
		keyBuyCheck = new JCheckBox(application.getResourceString("ENABLE_KEY_BUY_LABEL"), userSetup.isBuyKey());
		keyBuyCheck.setBackground(bgColor);
		keyBuyCheck.setForeground(fgColor);
		keyBuyCheck.setFont(bold);
		
		subPanelNew.add("Center", keyBuyCheck);
		
		modMultiplaCheck =  new JCheckBox(application.getResourceString("ENABLE_MOD_PRICE_LABEL"), userSetup.isModMultipla());
		modMultiplaCheck.setBackground(bgColor);
		modMultiplaCheck.setForeground(fgColor);
		modMultiplaCheck.setFont(bold);
		subPanelNew.add("South", modMultiplaCheck);


		domPanel.add("North", enableMouseModifyCheck);
		domPanel.add("Center", subPanelScreen);
		domPanel.add("South", enableDom);

		// Order Setup Panel
		JPanel northPanel = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		northPanel.setLayout(new BorderLayout(0, 0));
		northPanel.setBackground(bgColor);
		northPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(application.getConfLine1Color(), 1), new LineBorder(application
				.getConfLine2Color(), 1)));

		northPanel.add("North", panel);
		northPanel.add("Center", domPanel);
		northPanel.add("South", subPanelNew);
		
		
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
		panel3.setLayout(new BorderLayout(0, 0));
		panel3.setBackground(bgColor);
		panel3.add("North", northPanel);
		panel3.add("South", southPanel);

		

		// Filler in the Center slot, between the form and the buttons.
		JLabel empty = new JLabel("");
		empty.setBackground(bgColor);

		JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel2.setLayout(new BorderLayout(0, 0));
		panel2.setBackground(bg1);

		panel2.add("North", panel3);
		panel2.add("Center", empty);
		panel2.add("South", createButtonPanel());

		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 5, 5, 5));
		panel1.setBackground(bg1);
		// A 1x1 GridLayout makes panel2 fill all of panel1 inside its 5-pixel insets.
		panel1.setLayout(new GridLayout(1, 1));
		panel1.add(panel2);

		return panel1;
	}

	/**
	 * OK saves and closes, Apply saves and keeps the window open, and Cancel closes without
	 * saving; the flag passed to submit is what separates OK from Apply.
	 */
	public JPanel createButtonPanel()
	{
		JButton btnOk = GraphicUtil.createGradientTextButton(df, application.getResourceString("OK_BTN_LABEL"), bg1);
		// Width grows with the application font size; e.g. a size of 12 gives 73 + 12 = 85 pixels,
		// with a fixed height of 18.
		btnOk.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				submit(false);
			}
		});

		JButton btnCancel = GraphicUtil.createGradientTextButton(df, application.getResourceString("CANCEL_BTN_LABEL"), bg1);
		btnCancel.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		JButton btnApply = GraphicUtil.createGradientTextButton(df, application.getResourceString("APPLY_BTN_LABEL"), bg1);
		btnApply.setPreferredSize(new Dimension(73 + application.getFontSize().intValue(), 18));

		btnApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				submit(true);
			}
		});

		JPanel panel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 0, 0));
		panel.setBackground(bg1);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 3, 3, 5);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panel, btnOk, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnApply, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, btnCancel, gbc, 2, 0, 1, 1);

		return panel;
	}

	/**
	 * Validation and saving run in the worker's doInBackground; doAfter runs when it is done and
	 * reads the result through get(), so any exception thrown during saving reaches the catch
	 * blocks there.
	 */
	public void submit(final boolean flagApply)
	{

		InternalWindowSwingWorker<String, Object> worker = new InternalWindowSwingWorker<String, Object>()
		{

			// Kept as a worker field so doAfter can put the typed symbol into its warning text.
			String symbol;

			@Override
			protected String doInBackground() throws Exception
			{

				symbol = chartSymField.getText();
				// A null or blank symbol stops the save before any setting is touched; the code
				// given here is the one doAfter shows as the empty-field warning.
				if (symbol == null || symbol.trim().length() == 0)
				{

					ApplicationException exception = new ApplicationException(666909L);
					throw exception;
				}

				// The lookup uses the upper-cased text, and the value stored is field 1 of the row
				// found, not the typed text; e.g. typing "abc" looks up "ABC".
				DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol.toUpperCase());
				if (anag != null)
				{
					userSetup.setChartOpenSymb((String)anag.getFieldValue(1));
					// The selected combo indexes map back to ids through accountsIds.
					userSetup.setDefaultAccount(accountsIds[accountCombo.getSelectedIndex()]);
					userSetup.setDefaultAccountDer(accountsIds[accountComboDer.getSelectedIndex()]);
					boolean hideAvailability = hideAvailabilityCheck.isSelected();
					userSetup.setHideAvailability(hideAvailability);
					
					// A checked box stores 1 and an unchecked one stores 2, and the value is also
					// pushed to the application at once.
					int dragMode = dragModeCheck.isSelected() ? 1 : 2;
					userSetup.setDragMode(dragMode);
					application.setDragMode(dragMode);

					boolean showOEM = showOrderEntryCheck.isSelected();
					boolean showExtOEM = showExternalOrderEntryCheck.isSelected();
					boolean showCanc = showCancelCheck.isSelected();
					
					// The old values must be read before the setters below overwrite them, or the
					// change test would always see equal values.
					boolean showOEMold = userSetup.getShowOrderEntryMsg();
					boolean showCancold = userSetup.getShowCancelMsg();

					userSetup.setShowCancelMsg(showCanc);
					userSetup.setShowOrderEntryMsg(showOEM);
					userSetup.setShowExternalOrderEntryMsg(showExtOEM);
					userSetup.setEnableMouseModify(enableMouseModifyCheck.isSelected());

					if (enableScreenCheck.isSelected())
						userSetup.setFontScreen(new Integer(fontSizeCombo.getSelectedItem().toString()));
					else
						userSetup.setFontScreen(null);

					// the confirmations are sent to the server only when they changed
					if(showOEMold!=showOEM || showCancold!=showCanc )
						application.getUserManager().setClientConfirmations(showOEM ? "1" : "0", showCanc ? "1" : "0");
					
					// Always written as false, whatever its earlier value.
					userSetup.setEnableDeleteOrders(false);
					userSetup.setEnableDom(enableDom.isSelected());
					userSetup.setRidirezMouse(ridirezMouse.isSelected());
					userSetup.setBuyKey(keyBuyCheck.isSelected());
					userSetup.setModMultipla(modMultiplaCheck.isSelected());
					
					// Runs only after every field above has been set, so the written setup holds
					// all of this form's values.
					application.writeUserSetup(userSetup);
				}
				else
				{

					ApplicationException exception = new ApplicationException(666702L);
					throw exception;
				}

				// The result is only used to tell success from failure in doAfter.
				return null;

			}

			@Override
			protected void doAfter()
			{

				try
				{
					// get() rethrows any exception from doInBackground wrapped in an
					// ExecutionException, so close() is reached only after a successful save, and
					// only for OK.
					String stringa = get();
					if (!flagApply)
					{
						close();
					}
				}
				catch (InterruptedException e)
				{
					LoggingService.getDefaultLogger().logError(this, e);
				}
				catch (ExecutionException e)
				{
					// A cause that is not an Exception, such as an Error, is only logged and no
					// dialog is shown.
					if (e.getCause() instanceof Exception)
					{
						if (e.getCause() instanceof ApplicationException)
						{
							ApplicationException ae = (ApplicationException)e.getCause();
							// Only 666909 and 666910 have their own messages. Any other code,
							// including 666702 from an unknown symbol, goes to handleException
							// with its own code.
							if (ae.getErrorCode() == 666909)
							{
								String text = application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", chartSymField.getName());

								application.showMessageDialog(text);
							}
							else if (ae.getErrorCode() == 666910)
							{
								String text = application.getResourceStringParameter("CODE1_WARNING", symbol);
								application.showMessageDialog(text);
							}
							else
							{
								application.handleException(ae);
							}
						}
						else
						{
							// Passes the ExecutionException wrapper itself, not its cause.
							application.handleException(e);

						}
					}
					else
					{
						LoggingService.getDefaultLogger().logError(this, e);
					}

				}

			}

		};

		worker.executeEhanced(this);
	}

	/**
	 * Synchronous variant that validates and saves on the calling thread and returns false after
	 * showing a warning for a blank or unknown symbol. It shows the dialogs itself instead of
	 * throwing error codes.
	 */
	public boolean submit()
	{

		boolean submit = true;

		String symbol = chartSymField.getText();
		if (symbol == null || symbol.trim().length() == 0)
		{

			application.showMessageDialog(application.getResourceStringParameter("NO_EMPTY_FIELD_WARNING", chartSymField.getName()), application
					.getResourceString("WARNING_LABEL"));
			submit = false;
		}
		else
		{
			DataI anag = application.getStockAnagManager().getRowAnagFromSymbol(symbol.toUpperCase());

			if (anag != null)
			{

				userSetup.setChartOpenSymb((String)anag.getFieldValue(1));
				userSetup.setDefaultAccount(accountsIds[accountCombo.getSelectedIndex()]);
				userSetup.setDefaultAccountDer(accountsIds[accountComboDer.getSelectedIndex()]);
				boolean hideAvailability = hideAvailabilityCheck.isSelected();
				userSetup.setHideAvailability(hideAvailability);
				
				int dragMode = dragModeCheck.isSelected() ? 1 : 2;
				userSetup.setDragMode(dragMode);
				application.setDragMode(dragMode);
				

				boolean showOEM = showOrderEntryCheck.isSelected();
				boolean showExtOEM = showExternalOrderEntryCheck.isSelected();
				boolean showCanc = showCancelCheck.isSelected();

				userSetup.setShowCancelMsg(showCanc);
				userSetup.setShowOrderEntryMsg(showOEM);
				userSetup.setShowExternalOrderEntryMsg(showExtOEM);
				userSetup.setEnableMouseModify(enableMouseModifyCheck.isSelected());

				if (enableScreenCheck.isSelected())
					userSetup.setFontScreen(new Integer(fontSizeCombo.getSelectedItem().toString()));
				else
					userSetup.setFontScreen(null);

				try
				{
					// Unlike the worker, this sends the confirmations every time, even when they
					// did not change, and a failure only prints a stack trace before saving goes
					// on.
					application.getUserManager().setClientConfirmations(showOEM ? "1" : "0", showCanc ? "1" : "0");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				userSetup.setEnableDeleteOrders(false);
				userSetup.setEnableDom(enableDom.isSelected());
				userSetup.setRidirezMouse(ridirezMouse.isSelected());
				application.writeUserSetup(userSetup);
		
				
			}
			else
			{

				application.showMessageDialog(application.getResourceStringParameter("CODE1_WARNING", symbol), application.getResourceString("WARNING_LABEL"));

				submit = false;
			}

		}

		return submit;
	}

	/**
	 * setClosed can refuse the close by throwing; the exception is printed and the window stays
	 * open.
	 */
	public void close()
	{
		try
		{
			setClosed(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Together with the two methods below, this describes building the window from a single
	 * Application argument; the default value is one null element.
	 */
	public static Object[] getDefaultParameters()
	{
		return new Object[] { null };
	}

	public static Class[] getConstructorParamClasses()
	{
		return new Class[] { Application.class };
	}

	/**
	 * The saved WindowInfo is ignored; the window is rebuilt only from the Application.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl)
	{
		return new Object[] { appl };
	}

	@Override
	public String getHelpName()
	{
		// Returns null, so no help topic is given for this window.
		return null;
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public void reloadGraphics()
	{
	}

	@Override
	public void setHighlighterEnabled(boolean flag, boolean mono)
	{
	}

}
