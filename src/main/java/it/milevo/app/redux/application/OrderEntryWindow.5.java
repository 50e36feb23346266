package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.DateField;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.NumberField;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.awt.SpinNumberField;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.DynamicTickDecoder;
import it.milevo.app.redux.util.HotKeyI;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;
import it.milevo.app.redux.util.OrderBookI;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class OrderEntryWindow extends InternalWindowDropTarget implements OrderEntry, HotKeyI, OrderBookI {
	/**
	 * This is fixed when the window is created and used as the earliest allowed validity date.
	 */
	protected Date today = new Date(System.currentTimeMillis());

	protected Color bgColor;

	protected Font df;

	protected TableDataI stockInfoData;

	protected String stockInstrumentId;

	protected String stockSymbol;

	protected NumberField priceField;

	protected SpinNumberField snfPrice;

	protected NumberField quantityField;

	protected SpinNumberField snfQuantity;

	protected DateField validityField;

	protected NumberField conditionField;

	protected SpinNumberField snfCondition;

	protected RoundTextField symbolField;

	protected ListTooltip listTooltip;

	protected ClientLuceneSearcher searcher;

	protected NumberField takeField;

	protected SpinNumberField snfTake;

	protected NumberField stopField;

	protected SpinNumberField snfStop;

	protected JPanel close;

	protected JButton searchButton;

	protected DynamicTickDecoder priceTickDecoder;

	protected JPanel saerchCondPanel;

	protected ActionTemplate searchAction;

	protected Number pfQuantity = null;

	private LastRequestConsumer consumer;

	private Thread consumerThread;

	protected void createTextFields() {
		// ----------------------------------------------------------------------
		// CAMPO QUANTITA'
		// ----------------------------------------------------------------------
		quantityField = createIntegerField(8);
		quantityField.setName(application.getResourceString("LONG_QTA_LABEL"));
		quantityField.setMinimumNumber(new Double(0));
		quantityField.setAllowMinimumNumber(false);
		quantityField.setAllowEmpty(false);

		final Number last = getLastPrice(stockInstrumentId);
		final Number added = application.getUserSetup().getAddedQuantity(stockInfoData.getRowData(0));
		snfQuantity = new SpinNumberField(quantityField, added, Color.lightGray, 4, bgColor);

		Number def = null;
		// Both a portfolio quantity and an instrument must be present. Otherwise the default comes
		// from the user setup.
		if (pfQuantity != null && stockInstrumentId != null) {
			// se ho la quantità da portfolio la prendo da qui
			def = new Double(Math.abs(pfQuantity.doubleValue()));
			// The portfolio quantity is used for one build only. Clearing it makes the next build
			// fall back to the user setup.
			pfQuantity = null;
		} else {
			def = application.getUserSetup().getDefultQuantity(stockInfoData.getRowData(0));

			if (def == null || def.intValue() == 0) {
				// se e' null o zero la ricavo dal controvalore configurato
				def = application.getUserSetup().getContervalue((String) stockInfoData.getRowData(0).getFieldValue(1));
				if (def != null && def.intValue() != 0 && last != null) {
					// The quantity is derived from the configured countervalue divided by the last
					// price, truncated toward zero. For example, a countervalue of 10000 at a last
					// price of 3.7 gives 2702. The countervalue is itself truncated by intValue()
					// before the division.
					def = new Integer((int) (def.intValue() / last.doubleValue()));
				} else {
					// With no usable countervalue or no last price, the field starts at 0 and is
					// made updateable.
					quantityField.setUpdateable(true);
					def = new Integer(0);
				}
			}
		}
		quantityField.setNumber(def);

		quantityField.setFont(df);
		Dimension dim = quantityField.getPreferredSize();
		quantityField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// CAMPO PREZZO
		// ----------------------------------------------------------------------

		Number tick = null;
		// If there is no stock info, tick stays null for every spin field below.
		if (stockInfoData != null) {
			tick = (Number) stockInfoData.getRowData(0).getFieldValue(9);
		}
		priceField = createNumberField(8);
		priceField.setName(application.getResourceString("LONG_PZO_LABEL"));
		// Price and condition step with the dynamic tick decoder. Take and stop step only by the
		// fixed tick.
		snfPrice = new SpinNumberField(priceField, tick, priceTickDecoder, Color.lightGray, 4, bgColor);
		priceField.setMinimumNumber(new Double(0));
		priceField.setAllowMinimumNumber(false);
		priceField.setAllowEmpty(true);
		priceField.setFont(df);
		dim = priceField.getPreferredSize();
		priceField.setPreferredSize(new Dimension(dim.width, 17));
		if (last != null) {
			priceField.setNumber(last);
		}

		// ----------------------------------------------------------------------
		// VALIDITA'
		// ----------------------------------------------------------------------
		validityField = createDateField(8);
		validityField.setName(application.getResourceString("VALIDITY_LABEL"));
		validityField.setMinimumDate(today);
		validityField.setAllowEmpty(true);
		validityField.setFont(df);
		dim = validityField.getPreferredSize();
		validityField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// CONDIZIONE
		// ----------------------------------------------------------------------
		conditionField = createNumberField(7);
		conditionField.setName(application.getResourceString("CONDITION_LABEL"));
		snfCondition = new SpinNumberField(conditionField, tick, priceTickDecoder, Color.lightGray, 4, bgColor);
		conditionField.setMinimumNumber(new Double(0));
		conditionField.setAllowMinimumNumber(false);
		conditionField.setAllowEmpty(true);
		conditionField.setFont(df);
		dim = conditionField.getPreferredSize();
		conditionField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// TAKE
		// ----------------------------------------------------------------------
		takeField = createNumberField(8);
		takeField.setName("Take Profit");
		snfTake = new SpinNumberField(takeField, tick, Color.lightGray, 4, bgColor);
		takeField.setMinimumNumber(new Double(0));
		takeField.setAllowMinimumNumber(false);
		takeField.setAllowEmpty(true);
		takeField.setFont(df);
		dim = takeField.getPreferredSize();
		takeField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// STOP
		// ----------------------------------------------------------------------
		stopField = createNumberField(8);
		stopField.setName("Stop Loss");
		snfStop = new SpinNumberField(stopField, tick, Color.lightGray, 4, bgColor);
		stopField.setMinimumNumber(new Double(0));
		stopField.setAllowMinimumNumber(false);
		stopField.setAllowEmpty(true);
		stopField.setFont(df);
		dim = stopField.getPreferredSize();
		stopField.setPreferredSize(new Dimension(dim.width, 17));

		// ----------------------------------------------------------------------
		// SYMBOL
		// ----------------------------------------------------------------------
		if (symbolField == null) {
			symbolField = new RoundTextField("", 5, bgColor);
			symbolField.setFont(df);
			symbolField.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					doSearchSymbol(e);
				}
			});
			symbolField.setFont(df);
			dim = symbolField.getPreferredSize();
			symbolField.setPreferredSize(new Dimension(dim.width, 17));

			if (application.getUserSetup().isLuceneSearchIsSelected() && application.getStockAnagManager().isOptSearchActive()) {
				int luceneSearchLevel = application.getStockAnagManager().getLuceneSearchLevel();
				// Any tooltip from an earlier build is closed before it is replaced.
				if (listTooltip != null) {
					listTooltip.close();
				}
				listTooltip = new ListTooltip(application.getExternalFrame(), application, symbolField);
				listTooltip.setInternalFrame(this);
				listTooltip.setVisibleOnAdd(true);
				// A client-side searcher exists only at this search level. With any other level,
				// searcher stays null and key input goes to the background consumer instead.
				if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
					searcher = new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid",
							application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(),
							application.getUserSetup());
				}
				String jv = System.getProperties().getProperty("java.version");
				// The focus-loss hiding of the tooltip is installed only when the running Java
				// version starts with "1.6".
				if (jv != null && jv.startsWith("1.6")) {
					symbolField.addFocusListener(new FocusListener() {
						public void focusGained(FocusEvent e) {
						}

						public void focusLost(FocusEvent e) {
							if (listTooltip.isVisible()) {
								listTooltip.setVisible(false);
							}
						}
					});
				}
				symbolField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (!listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.updateToolTip(0, 0);
						}
					}

					public void keyReleased(KeyEvent e) {
						if (symbolField.getText() != null && symbolField.getText().trim().length() != 0) {
							// The arrow keys only move the tooltip selection and return without
							// starting a new search.
							if (e.getKeyCode() == KeyEvent.VK_DOWN) {
								listTooltip.selectionDown();
								return;
							} else if (e.getKeyCode() == KeyEvent.VK_UP) {
								listTooltip.selectionUp();
								return;
							} else if (application.getUserSetup().isLuceneSearchIsSelected()) {
								if (searcher != null) {
									searcher.optimazeSearch(symbolField.getText());
								} else {
									// The consumer and its thread are created lazily on the first
									// searched key release.
									if (consumer == null) {
										consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
										consumerThread = new Thread(consumer);
										consumerThread.start();
									} else {
										if (consumerThread == null || !consumerThread.isAlive()) {
											System.out.println("ATTENZIONE consumerThread NOT ALIVE");
											// un thread terminato non puo' essere riavviato
											consumerThread = new Thread(consumer);
											consumerThread.start();
										}
									}
									// Each request carries the current text and the field to
									// search, "instrumentid".
									consumer.add(new String[] { symbolField.getText(), "instrumentid" });
								}
							}
						} else if (listTooltip.isVisible() && application.getUserSetup().isLuceneSearchIsSelected()) {
							listTooltip.setVisible(false);
						}
					}
				});
			}

			searchButton = new javax.swing.JButton(application.getImage("lenteSmall"));
			searchButton.setMargin(new Insets(0, 0, 0, 0));
			searchButton.setBorder(BorderFactory.createEmptyBorder());
			searchButton.setActionCommand("search");
			searchButton.addActionListener(searchAction);
			searchButton.setBackground(bgColor);

			saerchCondPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 3, 0, 0));
			saerchCondPanel.setBackground(bgColor);
			saerchCondPanel.setLayout(new BorderLayout(0, 0));
			saerchCondPanel.add(BorderLayout.CENTER, symbolField);
			saerchCondPanel.add(BorderLayout.EAST, searchButton);
		}

	}

	protected void doSearchSymbol(final ActionEvent e) {

		InternalWindowSwingWorker<TableDataI, Object> worker = new InternalWindowSwingWorker<TableDataI, Object>() {
			String instId;

			String symbol;

			@Override
			protected void doBefore() {
				// A selected tooltip entry wins over the typed text. Its instrument id skips the
				// symbol lookup.
				if (listTooltip == null) {
					symbol = e.getActionCommand().trim();
					instId = null;
				} else {
					// se e' selezionato un elemento del tooltip uso direttamente il suo instrument id
					instId = listTooltip.getSelectedDatum();
					if (instId == null) {
						symbol = e.getActionCommand().trim();
					} else {
						symbol = null;
					}
					listTooltip.setVisible(false);
				}
			}

			@Override
			protected TableDataI doInBackground() throws Exception {
				if (instId == null) {
					instId = application.getStockAnagManager().getInstrumentIdFromSymbol(symbol);
				}
				if (instId != null) {
					// Asking again for the instrument already shown returns null and loads
					// nothing.
					if (stockInstrumentId == null || !instId.equals(stockInstrumentId)) {
						return application.getStockAnagManager().getStocksFromInstrumentIds(new String[] { instId });
					} else {
						return null;
					}
				}
				return null;
			}

			@Override
			protected void doAfter() {
				if (instId != null) {
					// This repeats the background check. For the same instrument, only the focus
					// transfer below happens.
					if (stockInstrumentId == null || !instId.equals(stockInstrumentId)) {

						TableDataI anag = null;
						String service = null;

						try {
							anag = get();
							if (anag != null) {
								service = (String) anag.getRowData(0).getFieldValue(17);
							}
						} catch (InterruptedException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						} catch (ExecutionException e1) {
							LoggingService.getDefaultLogger().logError(this, e1);
						}

						// Instruments whose field 17 is "I" are rejected with the CODE4 warning.
						// So is a failed or empty fetch, since service then stays null.
						if (service != null && !service.equalsIgnoreCase("I")) {
							// The stored symbol is always the typed text in upper case, even when
							// the instrument came from the tooltip selection.
							stockSymbol = e.getActionCommand().trim().toUpperCase();
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
							refresh(instId, anag);
							setCursor(Cursor.getDefaultCursor());
						} else {
							application.showMessageDialog(application.getResourceStringParameter("CODE4_WARNING", e.getActionCommand()));
						}
					}
				} else {
					application.showMessageDialog(application.getResourceStringParameter("CODE5_WARNING", e.getActionCommand()));
				}

				// Focus moves on in every outcome, including the warning paths.
				symbolField.transferFocus();

			}

		};

		worker.executeEhanced(OrderEntryWindow.this);

	}

}
