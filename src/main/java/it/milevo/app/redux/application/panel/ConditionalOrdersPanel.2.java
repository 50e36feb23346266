package it.milevo.app.redux.application.panel;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.InternalWindowSwingWorker;
import it.milevo.app.redux.application.SearchTabsWindow;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.StockTrading;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.application.sharedobject.ApplicationException;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundDateField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.awt.ui.RoundButtonUI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Conditional-order panel with a search row on top (symbol, time, date, negotiation, account), a
 * tree of order nodes, and a bottom row with the strategy name and a go button that parses the
 * tree.
 */
public class ConditionalOrdersPanel extends ExtractPanel {

	protected Color
		bgColor,
		bgColor1,
		compFgColor,
		fgColor;

	protected Font
		df,
		bold;

	protected JPanel
		panelButtons,
		saerchCondPanel,
		panel;

	protected JButton buttonS;

	protected Application application;

	protected InternalWindowDropTarget frame;

	protected DynamicTree dynamicTree;

	protected JSplitPane splitPane;

	protected JPanel
		upperPanel,
		buttonPanel;

	protected String stockInstrumentId;

	protected StockTrading stockTrading;

	protected RoundTextField symbolField;

	protected ListTooltip listTooltip;

	protected LastRequestConsumer consumer;

	protected ClientLuceneSearcher searcher;

	protected JLabel lblName;

	protected RoundTextField nameField;

	protected RoundComboBox timeCombo;

	protected RoundDateField timeField;

	protected RoundComboBox
		tahCombo,
		accountsCombo;

	protected JButton goBtn;

	protected ActionListener timeActionListener = null;

	protected ModifyNodeAction modifyNodeAction;

	protected PrintTreeAction printTreeAction;

	protected TreeCellRendererDelegator rendererDelegator;

	protected String negStr;

	/**
	 * Both dates are fixed once, when the panel is built; 86400000 ms is 24 h, so tomorrow is
	 * exactly one day after that instant, and later picks of EDF or VSD reuse these values.
	 */
	protected Date
		today = new Date(System.currentTimeMillis()),
		tomorrow = new Date(today.getTime() + 86400000L);

	public class ModifyNodeAction extends AbstractAction {

		public ModifyNodeAction(String name) {
			super(name);
		}

		public void setName(String newName) {
			putValue(Action.NAME, newName);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Modifying a node needs a chosen instrument; otherwise only a warning is shown.
			if (stockInstrumentId == null) {
				application.showMessageDialog(
					application.getResourceString("COND6_WARNING")
				);
			} else {
				modifyOrder(dynamicTree.getSelectedOrderNode());
			}
		}
	}

	public class PrintTreeAction extends AbstractAction {

		public PrintTreeAction(String name) {
			super(name);
		}

		public void setName(String newName) {
			putValue(Action.NAME, newName);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// print the tree with a clip area slightly larger than the tree, then reset the clip
			dynamicTree.getGraphics().setClip(10, 10, dynamicTree.getWidth() + 10, dynamicTree.getHeight() + 10);
			GraphicUtil.print(application.getExternalFrame(), dynamicTree);
			dynamicTree.getGraphics().setClip(null);
		}
	}

	protected JPanel createButtonPanel() {
		panelButtons = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		panelButtons.setBackground(bgColor);
		panelButtons.setBorder(BorderFactory.createLineBorder(fgColor, 1));

		String inputStr = application.getResourceString("ENTER_LABEL");
		goBtn = new JButton(inputStr);
		goBtn.setMargin(new Insets(0, 0, 0, 0));
		goBtn.setBackground(Color.decode("0x900e13"));
		goBtn.setForeground(Color.white);
		goBtn.setFont(bold);
		goBtn.setOpaque(true);
		RoundButtonUI ui = (RoundButtonUI) RoundButtonUI.createUI(goBtn);
		ui.setOutBorderColor(bgColor);
		ui.setMidleColor(Color.decode("0xe85a42"));
		goBtn.setUI(ui);
		goBtn.setBorder(BorderFactory.createEmptyBorder());
		goBtn.setPreferredSize(new Dimension(65, 17));
		goBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				// Only single clicks on an enabled button start a run; the button stays disabled
				// while treeParse() runs, so a second click cannot start another one.
				if (e.getClickCount() == 1 && goBtn.isEnabled()) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							// Without a chosen instrument, only the warning is shown and the
							// button is left enabled.
							if (stockInstrumentId == null) {
								application.showMessageDialog(
									application.getResourceString("COND6_WARNING")
								);
							} else {
								goBtn.setEnabled(false);
								try {
									treeParse();
								} catch (ApplicationException e) {
									String text = null;
									// Two specific error codes each show their own date warning;
									// any other ApplicationException goes to the application's
									// generic handler, and the button is re-enabled in every one
									// of these cases.
									if (e.getErrorCode() == 666900L) {
										text = application.getResourceString("DATE6_WARNING");
										application.showMessageDialog(text);
									} else if (e.getErrorCode() == 666902L) {
										text = application.getResourceString("DATE7_WARNING");
										application.showMessageDialog(text);
									} else {
										application.handleException(e);
									}
								}
								goBtn.setEnabled(true);
							}
							setCursor(Cursor.getDefaultCursor());
						}
					};
					// The parse runs on its own thread so the click handler returns at once.
					new Thread(runnable).start();
				}
			}
		});

		lblName = new JLabel(application.getResourceString("STRATEGY_NAME_LABEL"));
		lblName.setFont(df);
		lblName.setForeground(fgColor);

		nameField = new RoundTextField("", 8, bgColor);
		nameField.setFont(df);
		nameField.setForeground(compFgColor);
		nameField.setPreferredSize(new Dimension(nameField.getPreferredSize().width, 17));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelButtons.setLayout(gbl);
		gbc.insets = new Insets(2, 3, 2, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(panelButtons, lblName, gbc, 0, 0, 1, 1);
		// Only the name field stretches; the label and the button keep their preferred widths.
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panelButtons, nameField, gbc, 1, 0, 1, 1);
		gbc.weightx = 0;
		GraphicUtil.gblAdd(panelButtons, goBtn, gbc, 2, 0, 1, 1);

		buttonPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		buttonPanel.setBackground(bgColor);
		buttonPanel.setLayout(new BorderLayout(0, 0));
		buttonPanel.add(BorderLayout.CENTER, panelButtons);

		return buttonPanel;
	}

	protected void doSearchSymbol(final ActionEvent e) {
		InternalWindowSwingWorker<Void, Object> worker = new InternalWindowSwingWorker<Void, Object>() {

			String instrumentId;
			String symbol;

			@Override
			protected void doBefore() {
				if (listTooltip != null) {
					instrumentId = listTooltip.getSelectedDatum();
					listTooltip.setVisible(false);
				}
				if (instrumentId == null) {
					symbol = symbolField.getText();

					if (symbol != null && symbol.trim().length() != 0) {
						symbol = symbol.trim().toUpperCase();
					}
				}
			}

			@Override
			protected Void doInBackground() throws Exception {
				// A blank or missing symbol skips the lookup, so instrumentId stays null and the
				// warning branch runs.
				if (symbol != null && symbol.trim().length() != 0) {
					instrumentId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				}

				return null;
			}

			@Override
			protected void doAfter() {
				// On success the instrument is added and the divider is moved to 410; on failure
				// the warning quotes the raw field text, and the strategy name is cleared.
				if (instrumentId != null) {
					addItem(instrumentId);
					splitPane.setDividerLocation(410);
				} else {
					application.showMessageDialog(
						application.getResourceStringParameter("CODE1_WARNING", symbolField.getText()),
						application.getResourceString("WARNING_LABEL")
					);
					nameField.setText(""); // clean text field
				}
				timeField.requestFocus();
				symbolField.requestFocus();
			}
		};
		worker.executeEhanced();
	}

	/**
	 * Every call rebuilds all the fields of the search row and replaces the ones stored in the
	 * fields; colors, fonts, negStr and application must already be set.
	 */
	protected JPanel creteUpperPanel() {
		symbolField = new RoundTextField(7, bgColor);
		symbolField.setFont(df);
		symbolField.setForeground(compFgColor);
		symbolField.setPreferredSize(new Dimension(symbolField.getPreferredSize().width, 17));
		symbolField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSearchSymbol(e);
			}
		});

		// if a lucene search access exists
		if (application.getUserSetup().isLuceneSearchIsSelected()
			&& application.getStockAnagManager().isOptSearchActive()) {

			int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();

			// create the suggestion tooltip
			if (listTooltip != null) {
				listTooltip.close();
			}
			listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
			listTooltip.setInternalFrame(frame);

			// A client-side searcher is built only at the client search level; otherwise the
			// searcher field is left as it was, and key releases use the consumer.
			if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
				searcher = new ClientLuceneSearcher(
					listTooltip,
					application.getStockAnagManager().getIndexPath(),
					"symbol",
					application.getUserManager().getLocalMarkets(),
					application.getUserManager().getBlockedMarkets(), application.getUserSetup()
				);
			}

			consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
			new Thread(consumer).start();

			// listen for key pressing on symbol field
			symbolField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
						// show tooltip
						listTooltip.updateToolTip(0, 0);
						listTooltip.setVisible(true);
					}
				}
				@Override
				public void keyReleased(KeyEvent e) {
					// Empty text hides the tooltip; up and down arrows move the selection without
					// searching, and any other key starts a search.
					if (symbolField.getText() == null || symbolField.getText().trim().length() == 0) {
						if (listTooltip.isVisible()) {
							listTooltip.setVisible(false);
						}
					} else {
						if (e.getKeyCode() == KeyEvent.VK_DOWN) {
							// selection down
							listTooltip.selectionDown();
						} else if (e.getKeyCode() == KeyEvent.VK_UP) {
							// selection up
							listTooltip.selectionUp();
						} else if (application.getUserSetup().isLuceneSearchIsSelected()) {
							// search on client side
							if (searcher != null) {
								searcher.optimazeSearch(symbolField.getText());
							} else { // search through the search worker
								// The consumer is created here on demand if it does not exist yet.
								if (consumer == null) {
									consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
									new Thread(consumer).start();
								}
								consumer.add(new String[] {
									symbolField.getText(), "instrumentid"
								});
							}
						}
					}
				}
			});
		}

		saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		saerchCondPanel.setBackground(bgColor);
		saerchCondPanel.setLayout(new BorderLayout(2, 0));

		buttonS = new JButton(application.getImage("lenteSmall"));
		buttonS.setMargin(new Insets(0, 0, 0, 0));

		buttonS.setBorder(BorderFactory.createEmptyBorder());

		DetachInternalWindowAction a = new DetachInternalWindowAction(
				"cerca",
				application,
				SearchTabsWindow.class,
				new Class[] { Application.class }
			);
		a.setConstructorParameters(new Object[] { application });

		buttonS.setActionCommand("search");
		buttonS.addActionListener(a);

		buttonS.setBackground(bgColor);

		saerchCondPanel.add(BorderLayout.WEST, symbolField);
		saerchCondPanel.add(BorderLayout.CENTER, buttonS);

		// if the listener has already been added to the time combo, it is removed to be redefined
		if (timeActionListener != null && timeCombo != null) {
			timeCombo.removeActionListener(timeActionListener);
		}

		// time of market
		timeCombo = new RoundComboBox(new String[] { "none " }, bgColor);
		timeCombo.setForeground(compFgColor);
		timeCombo.setFont(df);
		timeActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (stockTrading != null) {
					String[] timeArray = stockTrading.getTimeParameters();
					if (timeArray != null && timeArray.length > 0) {
						// The time combo entries must line up one-to-one with getTimeParameters(),
						// because the selected index is used directly as the array index.
						String timeParam = stockTrading.getTimeParameters()[timeCombo.getSelectedIndex()];
						if (timeParam != null) {
							// Any code other than the six listed leaves the date field unchanged;
							// the five listed here clear it, which the field permits through
							// setAllowEmpty(true).
							if (timeParam.equals("VSC")
								|| timeParam.equals("VAC")
								|| timeParam.equals("VSS")
								|| timeParam.equals("VSA")
								|| timeParam.equals("ESP")) {
								timeField.setText("");
							} else if (timeParam.equals("EDF")) {
								// the date is tomorrow date
								timeField.setDate(tomorrow);
							} else if (timeParam.equals("VSD")) {
								// the date is today date
								timeField.setDate(today);
							}
						}
					}
				}
			}
		};
		timeCombo.addActionListener(timeActionListener);
		timeCombo.setPreferredSize(new Dimension(timeCombo.getPreferredSize().width + 3, 17));

		// negotiation date
		timeField = new RoundDateField(application.getDateFormat(), 6, "0123456789/", "gg/mm/aa", bgColor);
		timeField.setInvalidColor(Color.lightGray);
		timeField.setMinimumDate(today);
		timeField.setAllowEmpty(true);
		timeField.setForeground(compFgColor);
		timeField.setFont(df);
		timeField.setPreferredSize(new Dimension(timeField.getPreferredSize().width, 17));

		// negotiation, optionally with TAH
		tahCombo = new RoundComboBox(new String[] { negStr, negStr + "+TAH" }, bgColor);
		tahCombo.setForeground(compFgColor);
		tahCombo.setFont(new Font(df.getName(), df.getStyle(), df.getSize() - 1));
		tahCombo.setPreferredSize(new Dimension(tahCombo.getPreferredSize().width + 3, 17));

		// accounts
		accountsCombo = new RoundComboBox(new String[] { "none " }, bgColor);
		accountsCombo.setForeground(compFgColor);
		accountsCombo.setFont(new Font(df.getName(), df.getStyle(), df.getSize() - 1));
		accountsCombo.setPreferredSize(new Dimension(90, 17));

		panel = GraphicUtil.createPanelWithInsets(new Insets(1, 1, 1, 1));
		panel.setBackground(bgColor);
		panel.setBorder(BorderFactory.createLineBorder(fgColor, 1));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);
		gbc.insets = new Insets(2, 0, 2, 3);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(panel, saerchCondPanel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(panel, timeCombo, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(panel, timeField, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(panel, tahCombo, gbc, 3, 0, 1, 1);
		GraphicUtil.gblAdd(panel, accountsCombo, gbc, 4, 0, 1, 1);

		// The empty trailing label takes all the extra width, so the fields to its left keep their
		// preferred sizes and stay packed to the left.
		gbc.weightx = 1;
		GraphicUtil.gblAdd(panel, new JLabel(""), gbc, 5, 0, 1, 1);

		upperPanel = GraphicUtil.createPanelWithInsets(new Insets(2, 2, 2, 2));
		upperPanel.setBackground(bgColor1);
		upperPanel.setLayout(new BorderLayout(0, 0));
		upperPanel.add(BorderLayout.CENTER, panel);

		return upperPanel;
	}

	public void createTree() {
		Icon icon1 = application.getImage("ordine");
		Icon icon2 = application.getImage("takeprofit");
		Icon icon3 = application.getImage("stoploss");
		rendererDelegator = new TreeCellRendererDelegator(application, icon1, icon2, icon3);

		// Both actions act on dynamicTree, which is assigned right below, so they must not fire
		// before createTree() has finished.
		modifyNodeAction = new ModifyNodeAction(application.getResourceString("MOD_NODE_LABEL"));
		printTreeAction = new PrintTreeAction(application.getResourceString("PRINT_TREE_LABEL"));

		dynamicTree = new DynamicTree(
			rendererDelegator,
			23,
			modifyNodeAction,
			printTreeAction,
			application.getResourceString("REMOVE_ALL_LABEL"),
			application.getResourceString("REMOVE_ORDER_LABEL"),
			application.getConfBackgroundColor(),
			application.getConfForegroundColor(),
			df
		);
	}


}
