/*
 * Shows one instrument's chart in an ISG ChartPanel, with a toolbar above it for typing a symbol,
 * switching between the uff and tah variants, opening a book window and dragging the instrument id
 * to other windows. The constructor resolves the starting symbol from params or the user setup,
 * looks up its row into anag and builds the chart through createChart. Later symbol changes from
 * the text field, favourites or addItem go through setChartSymbol or setReloadPreferedChart. These
 * queue a rebuild on the Swing event thread that swaps chartPanel and calls initDrop again.
 * createChart builds a fresh ChartSettings from a saved table, the previous settings or defaults,
 * then starts a ChartRunnable thread that waits for loading before restoring saved drawings.
 * getParameters and the assignParameters methods turn the public fields of ChartSettings into a
 * serialised Hashtable and back, by reflection.
 */
package it.milevo.app.redux.application.panel;

import isg.lib.ChartPanel;
import isg.lib.ChartSettings;
import isg.lib.Settings;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.ExternalFrameDropTarget;
import it.milevo.app.redux.application.ExtractWindow;
import it.milevo.app.redux.application.InternalWindowDropTarget;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.bean.ChartColor;
import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.dialog.PreferedChartsDialog;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.misc.ObjectToStringConverter;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ExternalChartPanel extends ExtractPanel implements DragSourceListener, DragGestureListener
{
	/**
	 * Colours and font come from the application configuration and are applied to every toolbar
	 * widget and popup item built here.
	 */
	protected Color bgColor;
	protected Color fgColor;
	protected Font df;
	/**
	 * Set in the constructor and used again by dragGestureRecognized to start each drag.
	 */
	protected DragSource dragSource = null;

	/**
	 * The application's ISG settings, passed to every ChartSettings and ChartPanel that
	 * createChart builds.
	 */
	private Settings settings;
	/**
	 * Replaced on every createChart call; the previous instance is read first so its parameters
	 * and drawing mode can carry over to the new chart.
	 */
	private ChartSettings chartSettings;
	/**
	 * Replaced on every rebuild; createChart disposes the old panel before making the new one, and
	 * callers remove it from this container first.
	 */
	private ChartPanel chartPanel;
	/**
	 * A single instance is reused: createChart overwrites its chartGraphics and then starts a new
	 * Thread on it.
	 */
	private ChartRunnable chartrunnable;

	/**
	 * Palette that setColors copies into each new ChartSettings.
	 */
	private ChartColor chartColor;

	protected JPopupMenu popup;
	protected PopupListener popupListener;

	protected JTextField addItemField;
	protected JLabel symbolLabel;
	protected JRadioButton uffButton, tahButton;

	/**
	 * Code handed to ChartSettings.setSymbol, derived from anag by anag2IsgSymbol; its last three
	 * characters pick the market hours in setOpenClose.
	 */
	protected String isgSymbol = ".FTMIB"; // al caricamento si imposta a .FTMIB
	/**
	 * Symbol shown in symbolLabel and addItemField, and saved under the "ric" key by
	 * getParameters.
	 */
	protected String ric = ".FTMIB";
	/**
	 * Row of the current instrument. Field 0 serves as the instrument id for drag and book, field
	 * 1 as the symbol, field 4 as the market and field 6 in the title.
	 */
	protected DataI anag = null;

	/**
	 * Whole hours between the configured zone and UTC, subtracted from each market hour in
	 * setOpenClose.
	 */
	protected int timeZoneOffset;

	/**
	 * Its type decides which popup items exist (Child, Chiudi) and how initDrop registers this
	 * panel.
	 */
	protected Container ownerFrame;

	protected Application application;

	/**
	 * Built once in the constructor; the book button gives it fresh constructor parameters on
	 * every click.
	 */
	protected CheckDetachInternalWindowAction bookAction;

	public ExternalChartPanel(Application appl, Object[] params, Container owner) {
		ownerFrame = owner;
		this.application = appl;
		bgColor = application.getConfBackgroundColor();
		fgColor = application.getConfForegroundColor();
		df = application.getDefaultFont();
		String symbol = null;
		// With params[0] set and params[1] null, params[0] is the symbol. With both set, symbol
		// stays null and ric comes from the table below. With params or params[0] null, the user
		// setup's open symbol is used. A non-null params[0] requires params to have at least two
		// elements.
		if (params != null && params[0] != null) {
			if (params[1] == null) {
				symbol = (String) params[0];
			}
		} else {
			symbol = application.getUserSetup().getChartOpenSymb();
		}

		chartColor = application.getFontsColors().getChartColor();

		chartrunnable = new ChartRunnable();
		Hashtable paramTable = null;
		// A serialised table in params[1] wins over any symbol, and it is kept in paramTable so
		// createChart restores its settings and drawings.
		if (params != null && params[1] != null) {
			paramTable = (Hashtable) ObjectToStringConverter.stringToObject((String) params[1]);
			ric = (String) paramTable.get("ric");
		} else {
			// If no symbol was found, ric keeps its initial ".FTMIB".
			if (symbol != null) {
				ric = symbol;
			}
		}

		String timeZone = (String) application.getTimeZone();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
		// DST and zone offsets are in milliseconds. For example 3,600,000 + 3,600,000 = 7,200,000
		// ms gives 2 hours below. Integer division truncates, so a 5.5-hour zone (19,800,000 ms)
		// becomes 5.
		int milli = c.get(Calendar.DST_OFFSET) + c.get(Calendar.ZONE_OFFSET);
		timeZoneOffset = milli / (1000 * 3600);

		// ric must resolve to a row, because anag is dereferenced later in this constructor
		// without a null check.
		anag = application.getStockAnagManager().getRowAnagFromSymbol(ric);

		// false asks for the uff code, matching uffButton being selected at start.
		isgSymbol = application.anag2IsgSymbol(anag, false);
		settings = application.getIsgSettings();

		// Keeps the popup inside the desktop pane. Example: y 400, popup height 150, owner at y
		// 100 gives cy 650; on a 600-high desktop y drops by 50 to 350. A horizontal overflow
		// instead moves the popup one full width to the left of the click.
		popup = new JPopupMenu() {
			public void show(Component invoker, int x, int y) {
				Dimension dim = popup.getPreferredSize();
				Point p = ownerFrame.getLocation();
				int cy = y + dim.height + p.y;
				int cx = x + dim.width + p.x;
				Dimension tot = application.getDesktopPaneDimension();
				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;
				if (!flagy) {
					y -= (cy - tot.height);
				}
				if (!flagx) {
					x -= dim.width;
				}
				super.show(invoker, x, y);
			}
		};
		popupListener = new PopupListener(popup);
		// Needs popup and ownerFrame already set, since it adds items to popup and tests the owner
		// type.
		createPopupMenu();

		setLayout(new BorderLayout());

		// Must run before the layout below, which adds the chartPanel that this call creates.
		createChart(paramTable);

		symbolLabel = GraphicUtil.createLabelWithLineBorder(" " + ric + " ", SwingConstants.CENTER, Color.gray);
		symbolLabel.setBackground(bgColor);
		symbolLabel.setForeground(fgColor);
		Font bold = new Font(df.getName(), Font.BOLD, df.getSize());
		symbolLabel.setFont(bold);

		addItemField = new RoundTextField(ric, 8, bgColor);
		addItemField.setFont(df);
		addItemField.setForeground(fgColor);

		addItemField.setPreferredSize(new Dimension(addItemField.getPreferredSize().width, 17));
		// Pressing Enter delivers the field text as the action command; it is trimmed and
		// upper-cased, and blank input is ignored.
		addItemField.addActionListener(new ActionListener() // se carica un nuovo ric
		{
			public void actionPerformed(ActionEvent e) {
				String userRic = e.getActionCommand();
				if (userRic != null && userRic.trim().length() != 0) {
					setChartSymbol(userRic.toUpperCase().trim());
				}
			}
		});

		JLabel label = new JLabel("Simbolo : ");
		label.setBackground(bgColor);
		label.setFont(df);
		label.setForeground(fgColor);

		// Pulsante per inserire un ordine sul titolo in analisi
		JButton btnBook = new JButton(application.getImage("bookSmall"));
		btnBook.setMargin(new Insets(0, 0, 0, 0));
		btnBook.setBackground(bgColor);
		btnBook.setBorder(BorderFactory.createEmptyBorder());
		btnBook.setToolTipText("Book");
		// The limit and its warning text go to the action, which checks how many book windows are
		// open.
		int max = application.getUserManager().getMaxNumberOfBook();
		bookAction =
				new CheckDetachInternalWindowAction("reductBook", application, ExtractWindow.class, null, OrderEntry.class,
						max, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf(max)));
		btnBook.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Parameters are built at click time so that the book opens on the instrument
				// currently charted, using anag field 0.
				bookAction.setConstructorParameters(new Object[] { application, ExtractWindow.ORDER_ENTRY_NID,
						new Object[] { (String) anag.getFieldValue(0), new Integer(0),
								new Integer(1)}, null, null });
				bookAction.actionPerformed(e);
			}
		});

		// Pulsante per ricaricare il grafico con il simbolo inserito
		JButton btnSearch = new JButton(application.getImage("refreshFund"));
		btnSearch.setMargin(new Insets(0, 0, 0, 0));
		btnSearch.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		btnSearch.setBackground(bgColor);
		// Same path as pressing Enter, but it reads the field text directly.
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String userRic = addItemField.getText();
				if (userRic != null && userRic.trim().length() != 0) {
					setChartSymbol(userRic.toUpperCase().trim());
				}
			}
		});

		uffButton = new JRadioButton("uff");
		uffButton.setBackground(bgColor);
		uffButton.setForeground(fgColor);
		uffButton.setSelected(true);

		tahButton = new JRadioButton("tah");
		tahButton.setBackground(bgColor);
		tahButton.setForeground(fgColor);
		// Only tahButton has a listener. Since the two buttons share a group, every switch between
		// uff and tah changes tah's state once and reloads the same ric. setChartSymbol then
		// recomputes isgSymbol from tahButton.isSelected(). Disabled buttons never trigger a
		// reload.
		ItemListener tahListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if ((((JRadioButton) e.getItem()).isEnabled())
						&& (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED)) {
					setChartSymbol(ric);
				}
			}
		};
		tahButton.addItemListener(tahListener);
		ButtonGroup group = new ButtonGroup();
		group.add(uffButton);
		group.add(tahButton);

		JPanel utilPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 5, 0, 5));
		utilPanel.addMouseListener(popupListener);
		utilPanel.setBackground(bgColor);
		utilPanel.setBorder(BorderFactory.createLineBorder(Color.gray));
		// Drag gestures are recognised on the toolbar panel and its labels and radio buttons only,
		// so typing in the text field and working with the chart are not taken over by dragging.
		dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(utilPanel, DnDConstants.ACTION_MOVE, this);
		dragSource.createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_MOVE, this);
		dragSource.createDefaultDragGestureRecognizer(uffButton, DnDConstants.ACTION_MOVE, this);
		dragSource.createDefaultDragGestureRecognizer(tahButton, DnDConstants.ACTION_MOVE, this);
		dragSource.createDefaultDragGestureRecognizer(symbolLabel, DnDConstants.ACTION_MOVE, this);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// One row of seven columns: book, label, field, search, uff, tah, symbol. Only symbolLabel
		// has weightx 1 and an EAST anchor, so it takes the spare width and sits at the right
		// edge.
		utilPanel.setLayout(gbl);
		gbc.insets = new Insets(3, 2, 3, 2);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd(utilPanel, btnBook, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(utilPanel, label, gbc, 1, 0, 1, 1);
		GraphicUtil.gblAdd(utilPanel, addItemField, gbc, 2, 0, 1, 1);
		GraphicUtil.gblAdd(utilPanel, btnSearch, gbc, 3, 0, 1, 1);

		gbc.insets = new Insets(0, 10, 0, 0);
		GraphicUtil.gblAdd(utilPanel, uffButton, gbc, 4, 0, 1, 1);
		gbc.insets = new Insets(0, 0, 0, 10);
		GraphicUtil.gblAdd(utilPanel, tahButton, gbc, 5, 0, 1, 1);
		gbc.insets = new Insets(0, 20, 0, 20);
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd(utilPanel, symbolLabel, gbc, 6, 0, 1, 1);

		// The string form of Container.add names the BorderLayout region.
		add("Center", chartPanel);
		add("North", utilPanel);

		// Enables tah only for market MTA or MCW or for four index symbols; the same rule is
		// repeated in both rebuild runnables, so keep the three copies in step.
		String mkt = (String) anag.getFieldValue(4);
		boolean enableTah =
				((mkt != null && (mkt.equals("MTA") || mkt.equals("MCW"))) || (ric.equals(".FTMIB")) || (ric.equals(".FTSTAR"))
						|| (ric.equals(".FTITMC")) || (ric.equals(".FTITLMS")));
		uffButton.setEnabled(enableTah);
		tahButton.setEnabled(enableTah);

		// drop
		initDrop(true);
	}

	protected void createPopupMenu() {
		ActionTemplate a = null;
		JMenuItem menuItem = null;
		KeyStroke keyStroke = null;

		// The Child item exists only when the owner is an internal window.
		if (ownerFrame instanceof InternalWindowDropTarget) {
			a = new ChildAction();
			menuItem = new JMenuItem("Child");
			menuItem.setActionCommand("Child");
			menuItem.addActionListener(a);
			keyStroke = a.getKeyStroke();
			if (keyStroke != null) {
				menuItem.setAccelerator(keyStroke);
			}
			menuItem.setBackground(bgColor);
			menuItem.setForeground(fgColor);
			menuItem.setFont(df);
			popup.add(menuItem);
		}
		popup.add(new MySeparator(bgColor));
		// The shared confChart command must exist, because its key stroke is read at once.
		a = application.commands.get("confChart");
		menuItem = new JMenuItem("Configura");
		menuItem.setActionCommand("Configura");
		menuItem.addActionListener(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// Salva impostazioni
		a = new ActionTemplate("Salva impostazioni", application) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				UserSetup us = ExternalChartPanel.this.application.getUserSetup();
				us.setChartDefault(ExternalChartPanel.this.getParameters());
				ExternalChartPanel.this.application.writeUserSetup(us);
			}
		};

		menuItem = new JMenuItem(a);
		keyStroke = a.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// Menu per i grafici "preferiti"
		menuItem = new PreferedChartsMenu("Preferiti ...");
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popup.add(menuItem);
		ActionTemplate addPrefered = new AddToPreferedAction();
		menuItem = new JMenuItem(addPrefered);
		keyStroke = addPrefered.getKeyStroke();
		if (keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		popup.add(new MySeparator(bgColor));
		PrintAction printAction = new PrintAction("Stampa");
		menuItem = new JMenuItem(printAction);
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(df);
		popup.add(menuItem);

		// The close item needs an internal window to close, so other owners get none.
		if (ownerFrame instanceof InternalWindowDropTarget) {
			CloseAction closeAction = new CloseAction("Chiudi", application, (InternalWindowDropTarget) ownerFrame);
			menuItem = new JMenuItem(closeAction);
			keyStroke = closeAction.getKeyStroke();
			if (keyStroke != null) {
				menuItem.setAccelerator(keyStroke);
			}
			menuItem.setBackground(bgColor);
			menuItem.setForeground(fgColor);
			menuItem.setFont(df);
			popup.add(menuItem);
		}
	}

	/**
	 * Expects a Hashtable from a saved favourite. An unknown "ric" does nothing, with no message.
	 * The rebuild is queued on the Swing event thread.
	 */
	public void setReloadPreferedChart(Hashtable params) {
		// anag and ric change at once, before the queued rebuild runs. ric is read from the row's
		// field 1, which need not equal the key that was looked up.
		DataI found = application.getStockAnagManager().getRowAnagFromSymbol((String) params.get("ric"));

		if (found != null) {
			anag = found;
			ric = (String) anag.getFieldValue(1);

			final Hashtable ht = params;
			Runnable runnable = new Runnable() {
				public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// The tah flag and the variant choice are worked out again for the new row
					// before the code is resolved.
					if (anag != null) {
						String mkt = (String) anag.getFieldValue(4);
						boolean enableTah =
								((mkt != null && (mkt.equals("MTA") || mkt.equals("MCW"))) || (ric.equals(".FTMIB"))
										|| (ric.equals(".FTSTAR")) || (ric.equals(".FTITMC")) || (ric.equals(".FTITLMS")));

						uffButton.setEnabled(enableTah);
						tahButton.setEnabled(enableTah);

						String isgCode = null;
						isgCode = application.anag2IsgSymbol(anag, tahButton.isSelected());
						// A null code shows the error and leaves the current chart in place.
						if (isgCode != null) {
							isgSymbol = isgCode;

							remove(chartPanel);
							// A non-null table takes the saved-table branch of createChart: its
							// fields and its chartGraphics drawings are restored.
							createChart(ht);
							add("Center", chartPanel);
							symbolLabel.setText(" " + ric + " ");
							addItemField.setText(ric);

							validate();

							// drop
							initDrop(true);
						} else {
							application.showMessageDialog("Strumento non riconosciuto o non abilitato", "Errore");
						}
					}
					setCursor(Cursor.getDefaultCursor());
				}
			};
			SwingUtilities.invokeLater(runnable);
		}
	}

	/**
	 * Works on a clone of the passed row. reload is true when the symbol is unchanged, which tells
	 * createChart to keep the current drawings. anag changes at once; ric changes only inside the
	 * rebuild queued on the Swing event thread.
	 */
	public void setChartSymbol(final DataI anagrafica) {
		if (anagrafica != null) {
			anag = (DataI) anagrafica.clone();
			final String symbol = (String) anag.getFieldValue(1);
			// True when the new row has the same symbol as the one shown, for example ".FTMIB"
			// against ".FTMIB". The uff/tah switch reaches this case, so drawings survive a
			// variant change.
			final boolean reload = symbol.equals(ric);

			Runnable runnable = new Runnable() {
				public void run() {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					// Runs on the event thread, after the caller may already have set ric from
					// anag.
					ric = (String) anag.getFieldValue(1); // aggiorno il ric

					if (anag != null) {
						String mkt = (String) anag.getFieldValue(4);
						boolean enableTah =
								((mkt != null && (mkt.equals("MTA") || mkt.equals("MCW"))) || (ric.equals(".FTMIB"))
										|| (ric.equals(".FTSTAR")) || (ric.equals(".FTITMC")) || (ric.equals(".FTITLMS")));

						uffButton.setEnabled(enableTah);
						tahButton.setEnabled(enableTah);

						String isgCode = null;
						isgCode = application.anag2IsgSymbol(anag, tahButton.isSelected());
						if (isgCode != null) {
							isgSymbol = isgCode;

							remove(chartPanel);
							// With no table, the previous settings are copied, and drawings are
							// carried over only when reload is true.
							createChart(null, reload);
							add("Center", chartPanel);
							symbolLabel.setText(" " + ric + " ");
							addItemField.setText(ric);

							validate();

							// drop
							initDrop(true);
						} else {
							application.showMessageDialog("Strumento non riconosciuto o non abilitato", "Errore");
						}
					}

					setCursor(Cursor.getDefaultCursor());
				}
			};
			SwingUtilities.invokeLater(runnable);

		} else {
			// A null row, such as a failed instrument-id lookup in addItem, ends here with no
			// change to the chart.
			application.showMessageDialog("Strumento non riconosciuto o non abilitato", "Errore");
		}
	}

	public void setChartSymbol(String userRic) {
		// The typed text is the lookup key; the found row's field 1 then becomes the displayed
		// ric.
		DataI found = application.getStockAnagManager().getRowAnagFromSymbol(userRic);
		if (found != null) {
			String symbol = (String) found.getFieldValue(1);
			// Se il ric e' valido setto il grafico e rendo valido sulla chartLabel
			setChartSymbol(found);
			// ric is set right away from the clone stored by the call above, instead of waiting
			// for the queued rebuild.
			ric = (String) anag.getFieldValue(1);
		} else {
			// The message quotes the text exactly as the caller passed it.
			application.showMessageDialog("Lo Strumento con codice " + (userRic) + " non esiste.", "Errore");
		}
	}

	protected void createChart(Hashtable paramsTable) {
		// Passing false means no drawings are read from the old panel; the constructor and
		// reloadGraphics use this form.
		createChart(paramsTable, false);
	}

	// bSameSymbol - true se il simbolo non cambia, false se è un nuovo simbolo
	protected void createChart(Hashtable paramsTable, boolean bSameSymbol) {
		// se paramsTable == null devo partire dai parametri di default memorizzati
		// altrimenti uso i parametri passati

		if (paramsTable == null) {
			// se era vecchio grafico parto dalle strutture del vecchi setings
			// e prendo grafica storica attuale
			String p = null;
			// Drawings are read before the settings are replaced. The time test picks the
			// getChartGraphics flag: time 5 gives true, while 0, -1, -2 and -5 give false.
			// getParameters and ChartRunnable use the same test, so change all three together.
			ChartSettings oldCs = chartSettings;
			if ((oldCs != null) && bSameSymbol) {
				if ((oldCs.time != 0) && (oldCs.time != -1) && (oldCs.time != -2) && (oldCs.time != -5))
					p = chartPanel.getChartGraphics(true);
				else
					p = chartPanel.getChartGraphics(false);
			}

			// setColors must follow the new instance because it writes into chartSettings.
			chartSettings = new ChartSettings(settings);
			setColors();

			// Previous settings are copied whenever they exist, even for a new symbol. Only the
			// first chart reads the saved user default.
			if (oldCs != null)
				// new symbol, reload same parameters
				assignParameters(oldCs);
			else {
				String chartDefault = application.getUserSetup().getChartDefault();
				if (chartDefault != null) {
					Hashtable cDefault = (Hashtable) ObjectToStringConverter.stringToObject(chartDefault);
					assignParameters(cDefault);
				} else {
					// Values used when neither previous settings nor a saved default exist.
					chartSettings.freq = 300;
					chartSettings.time = -1;
					chartSettings.chartstyle = 14;
				}
			}

			// Set after the parameters are copied, so the new symbol is the one used.
			chartSettings.setSymbol(isgSymbol);

			// The old panel is disposed before its replacement is built; callers have already
			// removed it from this container.
			if (chartPanel != null)
				chartPanel.dispose();

			chartPanel = new ChartPanel(chartSettings, settings);

			// Each row supplies the two arguments of one benchmark; an empty array adds none.
			String[][] benchmarks = application.getUserSetup().getChartBenchmarks();
			for (int b = 0; b < benchmarks.length; b++)
				chartPanel.addBenchmark(benchmarks[b][0], benchmarks[b][1]);

			// imposte orari apertura mercato
			if (paramsTable == null) {
				// Market hours are set from isgSymbol and anag, which callers update before
				// calling this.
				setOpenClose();
			}
			// The graphics string is handed over before the thread starts, since run reads it
			// after loading.
			chartrunnable.setChartGraphics(p);
			new Thread(chartrunnable).start();
		} else // secondo giro parto dai paramsTable passati
		{
			// Starts from the saved table: the symbol is set first, then the table's fields are
			// applied over it.
			chartSettings = new ChartSettings(settings);
			setColors();
			chartSettings.setSymbol(isgSymbol);

			assignParameters(paramsTable);

			if (chartPanel != null)
				chartPanel.dispose();
			chartPanel = new ChartPanel(chartSettings, settings);

			// A table without this key leaves nothing to restore after loading.
			String chartGraphics = (String) paramsTable.get("chartGraphics");

			// imposte orari apertura mercato
			if (paramsTable == null) {
				setOpenClose();
			}

			String[][] benchmarks = application.getUserSetup().getChartBenchmarks();
			for (int b = 0; b < benchmarks.length; b++)
				chartPanel.addBenchmark(benchmarks[b][0], benchmarks[b][1]);

			chartrunnable.setChartGraphics(chartGraphics);
			new Thread(chartrunnable).start();
		}
	}

	public void dispose() {
		// Nulling the field makes a ChartRunnable that has not yet started skip its work, because
		// run checks chartPanel first.
		if (chartPanel != null) {
			chartPanel.dispose();
			chartPanel = null;
		}
	}

	public String getHelpName() {
		return "grafici_(maiusc_+_f9).htm";
	}

	// Titolo Finestra
	public String getTitle() {
		// Uses the same field 6 as the title that initDrop sets.
		return "Grafici - " + anag.getFieldValue(6);
	}

	public String getParameters() {
		Hashtable hashtable = new Hashtable();
		// The "NEW" marker makes assignParameters use the reflective path instead of the fixed-key
		// assignParameters2.
		hashtable.put("NEW", "NEW");
		hashtable.put("ric", ric);
		String p = null;
		// The same time test as in createChart chooses which form of drawings to save.
		if ((chartSettings.time != 0) && (chartSettings.time != -1) && (chartSettings.time != -2) && (chartSettings.time != -5))
			p = chartPanel.getChartGraphics(true);
		else
			p = chartPanel.getChartGraphics(false);

		if (p != null)
			hashtable.put("chartGraphics", p);

		// Saves public ChartSettings fields that are primitive or arrays and not final, with
		// finality detected from Field.toString(). Primitives are boxed by Field.get, so int freq
		// 300 is stored as Integer 300. An int[] is stored as it is, while arrays of objects are
		// skipped and other reference fields fail the type test.
		Field[] fields = chartSettings.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Class type = fields[i].getType();
			if (type.isPrimitive() || type.isArray()) {
				try {
					if (fields[i].toString().indexOf("final") < 0) {
						Object value = fields[i].get(chartSettings);
						if (!(value instanceof Object[])) // skip array of objects
							hashtable.put(fields[i].getName(), fields[i].get(chartSettings));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The table becomes a string for the user setup, favourites or a child window, and is read
		// back by ObjectToStringConverter.stringToObject.
		return ObjectToStringConverter.objectToString(hashtable);
	}

	protected void assignParameters(Hashtable hashtable) {
		// Tables without the "NEW" marker are read by the fixed-key method.
		if (hashtable.get("NEW") == null) // vecchio setting
			assignParameters2(hashtable);
		else {
			Field[] fields = chartSettings.getClass().getFields();
			for (int i = 0; i < fields.length; i++) {
				Class type = fields[i].getType();
				// Each public field takes the table value stored under its own name. Field.set
				// unboxes, for example Integer 300 into an int field. A mismatched type throws,
				// and the exception is printed and skipped so the remaining fields still load.
				// Unlike getParameters, this path does not filter by type.
				Object value = hashtable.get(fields[i].getName());

				if (value != null) {
					try {
						if (fields[i].toString().indexOf("final") < 0)
							fields[i].set(chartSettings, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected void assignParameters2(Hashtable hashtable) {
		// SMA
		chartSettings.SMA[0] = ((Double) hashtable.get("SMA1")).intValue();
		chartSettings.SMA[1] = ((Double) hashtable.get("SMA2")).intValue();

		// The third element is optional and keeps its ChartSettings default when missing.
		Double temp = (Double) hashtable.get("SMA3");
		if (temp != null)
			chartSettings.SMA[2] = temp.intValue();

		// EMA
		chartSettings.EMA[0] = ((Double) hashtable.get("EMA1")).intValue();
		chartSettings.EMA[1] = ((Double) hashtable.get("EMA2")).intValue();
		temp = (Double) hashtable.get("EMA3");
		if (temp != null)
			chartSettings.EMA[2] = temp.intValue();

		// WMA
		chartSettings.WMA[0] = ((Double) hashtable.get("WMA1")).intValue();
		chartSettings.WMA[1] = ((Double) hashtable.get("WMA2")).intValue();
		temp = (Double) hashtable.get("WMA3");
		if (temp != null)
			chartSettings.WMA[2] = temp.intValue();

		// Bollinger Bands
		chartSettings.BB[0] = ((Double) hashtable.get("BB1")).intValue();
		chartSettings.BB[1] = ((Double) hashtable.get("BB2")).intValue();
		temp = (Double) hashtable.get("BB3");
		if (temp != null)
			chartSettings.BB[2] = temp.intValue();

		// Envelop
		chartSettings.ENV[0] = ((Double) hashtable.get("ENV1")).intValue();
		chartSettings.ENV[1] = ((Double) hashtable.get("ENV2")).intValue();
		temp = (Double) hashtable.get("ENV3");
		if (temp != null)
			chartSettings.ENV[2] = temp.intValue();

		// Bande Dinamiche
		chartSettings.BBD[0] = ((Double) hashtable.get("BBD1"));
		chartSettings.BBD[1] = ((Double) hashtable.get("BBD2"));
		temp = (Double) hashtable.get("BBD3");
		if (temp != null)
			chartSettings.BBD[2] = temp.intValue();

		// Envelop Dinamico
		chartSettings.ENVD[0] = ((Double) hashtable.get("ENVD1"));
		chartSettings.ENVD[1] = ((Double) hashtable.get("ENVD2"));
		temp = (Double) hashtable.get("ENVD3");
		if (temp != null)
			chartSettings.ENVD[2] = temp.intValue();

		// Parabolic SAR
		chartSettings.PARS[0] = ((Double) hashtable.get("PARS1"));
		chartSettings.PARS[1] = ((Double) hashtable.get("PARS2"));
		temp = (Double) hashtable.get("PARS3");
		if (temp != null)
			chartSettings.PARS[2] = temp.intValue();

		// Parabolic Wave
		chartSettings.PARM[0] = ((Double) hashtable.get("PARM1"));
		chartSettings.PARM[1] = ((Double) hashtable.get("PARM2"));
		temp = (Double) hashtable.get("PARM3");
		if (temp != null)
			chartSettings.PARM[2] = temp;

		// ZigZag
		chartSettings.ZZB[0] = ((Double) hashtable.get("ZZB1"));
		chartSettings.ZZB[1] = ((Double) hashtable.get("ZZB2"));
		temp = (Double) hashtable.get("ZZB3");
		if (temp != null)
			chartSettings.ZZB[2] = temp;

		// ROC
		chartSettings.ROCTage = ((Double) hashtable.get("ROCTage")).intValue();
		chartSettings.FSK = ((Double) hashtable.get("FSK")).intValue();
		chartSettings.FSD = ((Double) hashtable.get("FSD")).intValue();
		chartSettings.SSK = ((Double) hashtable.get("SSK")).intValue();
		// Slow Stochastics
		chartSettings.SSD = ((Double) hashtable.get("SSD")).intValue();
		chartSettings.SSSMA = ((Double) hashtable.get("SSSMA")).intValue();
		// WILLIAMS %R
		chartSettings.WVOLP = ((Double) hashtable.get("WVOLP")).intValue();

		// Williams
		chartSettings.WPRET = ((Double) hashtable.get("WPRET")).intValue();

		// Ultimate
		chartSettings.ULT1 = ((Double) hashtable.get("ULT1")).intValue();
		chartSettings.ULT2 = ((Double) hashtable.get("ULT2")).intValue();
		chartSettings.ULT3 = ((Double) hashtable.get("ULT3")).intValue();

		// MFI
		chartSettings.MFIRT = ((Double) hashtable.get("MFIRT")).intValue();

		// MOMENTUM
		chartSettings.MOMENTUMT = ((Double) hashtable.get("MOMENTUMT")).intValue();

		// MOMENTUM PROZENTO
		chartSettings.MOMProz = (Boolean) hashtable.get("MOMProz");

		// VHF
		chartSettings.VHFP = ((Double) hashtable.get("VHFP")).intValue();
		// PVT
		chartSettings.VPTP = ((Double) hashtable.get("VPTP")).intValue();
		// TBI
		chartSettings.TBI1 = ((Double) hashtable.get("TBI1")).intValue();
		chartSettings.TBI2 = ((Double) hashtable.get("TBI2")).intValue();
		// Only element 0 of the degree arrays is restored here and below.
		chartSettings.TBIGD[0] = ((Double) hashtable.get("TBI_GD")).intValue();

		// RSI
		chartSettings.RSIP = ((Double) hashtable.get("RSIP")).intValue();
		// CCI
		chartSettings.CCIP = ((Double) hashtable.get("CCIP")).intValue();
		chartSettings.CCIF = (Double) hashtable.get("CCIF");
		// DMI
		chartSettings.DMIP = ((Double) hashtable.get("DMIP")).intValue();
		// ADX
		chartSettings.ADXP = ((Double) hashtable.get("ADXP")).intValue();
		// MACD
		chartSettings.MACD1 = ((Double) hashtable.get("MACD1")).intValue();
		chartSettings.MACD2 = ((Double) hashtable.get("MACD2")).intValue();
		chartSettings.MACD3 = ((Double) hashtable.get("MACD3")).intValue();
		// Chaikin oscillator
		chartSettings.CHAIKIN1 = ((Double) hashtable.get("CHAIKIN1")).intValue();
		chartSettings.CHAIKIN2 = ((Double) hashtable.get("CHAIKIN2")).intValue();
		// Chaikin money flow
		chartSettings.CMFP = ((Double) hashtable.get("CMFP")).intValue();
		// AROON OSCILLATOR
		chartSettings.AROONP = ((Double) hashtable.get("AROONP")).intValue();
		// AROON upDown
		chartSettings.AROONUDP = ((Double) hashtable.get("AROONUDP")).intValue();
		// Stochastic RSI
		chartSettings.SRSIP = ((Double) hashtable.get("SRSIP")).intValue();

		// Gradi strumenti
		chartSettings.OBVGD[0] = ((Double) hashtable.get("OBV_GD")).intValue();
		chartSettings.PVIGD[0] = ((Double) hashtable.get("PVIGD")).intValue();
		chartSettings.NVIGD[0] = ((Double) hashtable.get("NVIGD")).intValue();
		chartSettings.ADLGD[0] = ((Double) hashtable.get("ADLGD")).intValue();

		// recupero MainIndicator; potrebbe essere null su Vecchio Setting
		// se diversi da null entro negli alri metodi if
		// quindi controllo che sia di tipo Double (salvata da vecchio setting)
		// salvo Double in int[0] con -1 nelle altre componenti
		Object obj = hashtable.get("MainIndicator");
		// A Double from a legacy table becomes a new array, for example 3.0 giving {3, -1, -1}. An
		// int[] is copied element by element into the existing array, so it must not be longer
		// than that array. Any other value leaves the field unchanged.
		if (obj != null && obj instanceof Double) {
			int i = ((Double) obj).intValue();
			chartSettings.MainIndicator = new int[] { i, -1, -1};
		} else
		// se è di tipo int[] (salvata da nuovo setting)
		// recupero valori puntati e li assegno al vettore esistente
		if (obj != null && obj instanceof int[])
		{
			int[] array = (int[])obj;
			for (int i = 0; i < array.length; i++)
				chartSettings.MainIndicator[i] = array[i];
		}

		// recupero ExtraIndicator; potrebbe essere null su Vecchio Setting
		// stessa logica di MainIndicator
		obj = hashtable.get("ExtraIndicator");
		if (obj != null && obj instanceof Double) {
			int i = ((Double) obj).intValue();
			chartSettings.ExtraIndicator = new int[] { i, -1, -1};
		} else if (obj != null && obj instanceof int[]) {
			int[] array = (int[])obj;
			// Here the copy stops at the shorter of the two arrays.
			for (int i = 0; i < array.length && i < chartSettings.ExtraIndicator.length; i++)
				chartSettings.ExtraIndicator[i] = array[i];
		}

		// Time, Scaling, Style
		chartSettings.time = ((Double) hashtable.get("time")).intValue();
		chartSettings.koordType = ((Double) hashtable.get("koordType")).intValue();
		chartSettings.chartstyle = ((Double) hashtable.get("chartstyle")).intValue();
		chartSettings.freq = ((Double) hashtable.get("freq")).intValue();

		// Selected Cursor
		chartSettings.selectedcursor = ((Double) hashtable.get("selectedcursor")).intValue();

		// Flag Abilita BTT
		chartSettings.btt = (Boolean) hashtable.get("btt");

		// Flag Abilita Close Line
		if (hashtable.get("bShowClose") != null)
			chartSettings.bShowClose = (Boolean) hashtable.get("bShowClose");

		// Flag Abilita Last ticks Limit
		if (hashtable.get("bTicksLimit") != null)
			chartSettings.bTicksLimit = (Boolean) hashtable.get("bTicksLimit");

		// Flag Abilita Set as Def
		chartSettings.bSetDef = (Boolean) hashtable.get("bSetDef");
	}

	protected void assignParameters(ChartSettings oldCs) {
		try {
			// Copies every public non-final primitive or array field from the old settings.
			// Field.get returns array references, so the old and new settings share the same array
			// instances, and array-typed colour fields set by setColors are replaced by the old
			// ones. A field that fails is printed with its index, and the loop continues.
			Field[] fields = chartSettings.getClass().getFields();

			for (int i = 0; i < fields.length; i++)
			{
				Class type = fields[i].getType();
				if (type.isPrimitive() || type.isArray()) {
					try {
						if (fields[i].toString().indexOf("final") < 0) { // skip final ...
							fields[i].set(chartSettings, fields[i].get(oldCs));
						}
					} catch (Exception e) {
						System.out.println("" + e.getMessage() + " ERRORE [" + i + "] " + fields[i] + " type = " + type);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setColors() {
		// Runs right after each new ChartSettings, before parameters are assigned. Colours come
		// from the application palette rather than from saved parameters.
		if (chartSettings != null) {
			// colori loogiche Grafici
			chartSettings.cChartBackground = chartColor.cChartBackground;
			chartSettings.cChartLegendBack = chartColor.cChartLegendBack;
			chartSettings.cScaleLines = chartColor.cScaleLines;
			chartSettings.cScaleText = chartColor.cScaleText;

			chartSettings.cIndUpperMount = chartColor.cIndUpperMount;
			chartSettings.cIndLowerMount = chartColor.cIndLowerMount;

			// colori disegni
			chartSettings.CloseLineColor = chartColor.cCloseLine;
			chartSettings.cLastBoxBack = chartColor.cLastBoxBack;
			chartSettings.cLastBoxFront = chartColor.cLastBoxFront;

			// colori Indicatori Principali
			chartSettings.cMainInd[0] = chartColor.cMainInd1;
			chartSettings.cMainInd[1] = chartColor.cMainInd2;
			// Optional palette entries are null-checked so that a missing one keeps the
			// ChartSettings default; the others are copied as they are.
			if (chartColor.cMainInd3 != null)
				chartSettings.cMainInd[2] = chartColor.cMainInd3;

			// colori Indicatori Ausiliari
			chartSettings.cAroonUp = chartColor.cAroonUp;
			chartSettings.cAroonDown = chartColor.cAroonDown;
			chartSettings.cADXMountain = chartColor.cADXMountain;
			chartSettings.cADX = chartColor.cADX;
			chartSettings.cVolumeUp = chartColor.cVolumeUp;
			chartSettings.cVolumeDown = chartColor.cVolumeDown;

			// colore Candle
			chartSettings.cCandlePos = chartColor.cCandlePos;
			if (chartColor.cPivotLines1 != null)
				chartSettings.cPivotLines[0] = chartColor.cPivotLines1;
			if (chartColor.cPivotLines2 != null)
				chartSettings.cPivotLines[1] = chartColor.cPivotLines2;
			if (chartColor.cPivotLines3 != null)
				chartSettings.cPivotLines[2] = chartColor.cPivotLines3;
			if (chartColor.cPivotLines4 != null)
				chartSettings.cPivotLines[3] = chartColor.cPivotLines4;
			if (chartColor.cPivotLines5 != null)
				chartSettings.cPivotLines[4] = chartColor.cPivotLines5;

			chartSettings.cCandleNeg = chartColor.cCandleNeg;

			// colori Indicatori Ritardo
			chartSettings.cAROON_OSC1 = chartColor.cAROON_OSC1;
			chartSettings.cAROON_OSC2 = chartColor.cAROON_OSC2;
			chartSettings.cAROON_OSC3 = chartColor.cAROON_OSC3;
			chartSettings.cAROON_OSC4 = chartColor.cAROON_OSC4;
			// colori Indicatori Domanda
			chartSettings.cADL = chartColor.cADL;
			chartSettings.cATR = chartColor.cATR;
			chartSettings.cCMF1 = chartColor.cCMF1;
			chartSettings.cCMF2 = chartColor.cCMF2;
			chartSettings.cCCI = chartColor.cCCI;
			chartSettings.cDMI = chartColor.cDMI;
			chartSettings.cDMI1 = chartColor.cDMI1;
			chartSettings.cDMI2 = chartColor.cDMI2;
			chartSettings.cFS = chartColor.cFS;
			chartSettings.cFSGD = chartColor.cFSGD;
			chartSettings.cMACD1 = chartColor.cMACD1;
			chartSettings.cMACD2 = chartColor.cMACD2;
			chartSettings.cMACD3 = chartColor.cMACD3;
			chartSettings.cMOMENTUM = chartColor.cMOMENTUM;
			chartSettings.cMFI = chartColor.cMFI;
			chartSettings.cNVI = chartColor.cNVI;
			chartSettings.cOBV = chartColor.cOBV;
			chartSettings.cPVI = chartColor.cPVI;
			chartSettings.cROC = chartColor.cROC;
			chartSettings.cRSI = chartColor.cRSI;
			chartSettings.cSRSI = chartColor.cSRSI;
			chartSettings.cSS = chartColor.cSS;
			chartSettings.cSSGD = chartColor.cSSGD;
			chartSettings.cTBI = chartColor.cTBI;
			chartSettings.cULT = chartColor.cULT;
			chartSettings.cVHF = chartColor.cVHF;
			chartSettings.cWPR = chartColor.cWPR;

			// colori della quotazione in rectangle
			chartSettings.cQuoteBackground = chartColor.cQuoteBackground;
			chartSettings.cQuoteForeground = chartColor.cQuoteForeground;
			chartSettings.cQuoteLines = chartColor.cQuoteLines;
			chartSettings.cQuotePos = chartColor.cQuotePos;
			chartSettings.cQuoteNeg = chartColor.cQuoteNeg;
		}
	}

	// ---------- Inizio Configurations ----------
	public void setOpenClose() {
		// Field 17 is the service code, compared with "I" for IND and ETR.
		String service = (String) anag.getFieldValue(17);
		if (isgSymbol != null) {
			// The last three characters of isgSymbol select the market, so isgSymbol needs at
			// least three characters. Each hour is reduced by timeZoneOffset; for example with
			// offset 2, NYS runs from 13:30 to 20:00.
			String isgMkt = isgSymbol.substring(isgSymbol.length() - 3, isgSymbol.length()); // mercato alla fine
			if (service != null && service.equalsIgnoreCase("I") && isgMkt.equalsIgnoreCase("IND")) {
				chartPanel.setFromDate(15 - timeZoneOffset, 30);
				chartPanel.setToDate(22 - timeZoneOffset, 0);
			} else if (isgMkt.equalsIgnoreCase("PSE")) {
				chartPanel.setFromDate(9 - timeZoneOffset, 0);
				chartPanel.setToDate(19 - timeZoneOffset, 15);
			} else if (isgMkt.equalsIgnoreCase("DTB")) {
				setEUXHours();
			} else if (isgMkt.equalsIgnoreCase("TAH"))
			{
				chartPanel.setFromDate(18 - timeZoneOffset, 0);
				chartPanel.setToDate(20 - timeZoneOffset, 30);
			} else if (isgMkt.equalsIgnoreCase("DER")) {
				chartPanel.setFromDate(9 - timeZoneOffset, 0);
				chartPanel.setToDate(17 - timeZoneOffset, 40);
			} else if (isgMkt.equalsIgnoreCase("STS")) {
				chartPanel.setFromDate(9 - timeZoneOffset, 15);
				chartPanel.setToDate(17 - timeZoneOffset, 30);
			} else if (isgMkt.equalsIgnoreCase("LIF")) {
				// LIF hours depend on the prefix of the row's field 1. Unmatched symbols start at
				// 0:00 with no offset applied.
				String symb = (String) anag.getFieldValue(1);
				if (symb.startsWith("FEI")) {
					chartPanel.setFromDate(8 - timeZoneOffset, 0);
					chartPanel.setToDate(18 - timeZoneOffset, 30);
				} else if (symb.startsWith("FFI") || symb.startsWith("FLG")) {
					chartPanel.setFromDate(9 - timeZoneOffset, 0);
					chartPanel.setToDate(18 - timeZoneOffset, 30);
				} else {
					chartPanel.setFromDate(0, 0);
					chartPanel.setToDate(18 - timeZoneOffset, 30);
				}
			} else if (isgMkt.equalsIgnoreCase("ETR")) {
				if (service != null && service.equalsIgnoreCase("I")) {
					chartPanel.setFromDate(9 - timeZoneOffset, 0);
					chartPanel.setToDate(17 - timeZoneOffset, 45);
				} else {
					chartPanel.setFromDate(9 - timeZoneOffset, 0);
					chartPanel.setToDate(20 - timeZoneOffset, 30);
				}
			} else if (isgMkt.equalsIgnoreCase("NYS") || isgMkt.equalsIgnoreCase("NAS")) {
				chartPanel.setFromDate(15 - timeZoneOffset, 30);
				chartPanel.setToDate(22 - timeZoneOffset, 0);
			} else if (isgMkt.equalsIgnoreCase("CME") || isgMkt.equalsIgnoreCase("CMF")) {
				setCMEHours();
			} else if (isgMkt.equalsIgnoreCase("CBT")) {
				// These round-the-clock markets pass 0:00 as given and offset only the end hour.
				chartPanel.setFromDate(0, 0);
				chartPanel.setToDate(23 - timeZoneOffset, 59);
			} else if (isgMkt.equalsIgnoreCase("ASE")) {
				chartPanel.setFromDate(15 - timeZoneOffset, 30);
				chartPanel.setToDate(22 - timeZoneOffset, 15);
			} else if (isgMkt.equalsIgnoreCase("NYM")) {
				chartPanel.setFromDate(0, 0);
				chartPanel.setToDate(23 - timeZoneOffset, 59);
			} else if (isgMkt.equalsIgnoreCase("TGT")) {
				chartPanel.setFromDate(0, 0);
				chartPanel.setToDate(23 - timeZoneOffset, 59);
			} else if (isgMkt.equalsIgnoreCase("AFF")) {
				// Field 15 equal to "1" chooses the shorter window; its value is trimmed before
				// comparison.
				String type = (String) anag.getFieldValue(15);
				if (type != null && type.trim().equals("1")) { // Eccezione alle 9.05 - 17.25
					chartPanel.setFromDate(9 - timeZoneOffset, 5);
					chartPanel.setToDate(17 - timeZoneOffset, 25);
				} else {
					chartPanel.setFromDate(9 - timeZoneOffset, 20);
					chartPanel.setToDate(17 - timeZoneOffset, 40);
				}
			} else {
				// Unknown markets, and a null isgSymbol below, both fall back to 9:20 to 17:40.
				chartPanel.setFromDate(9 - timeZoneOffset, 20);
				chartPanel.setToDate(17 - timeZoneOffset, 40);
			}
		} else {
			chartPanel.setFromDate(9 - timeZoneOffset, 20);
			chartPanel.setToDate(17 - timeZoneOffset, 40);
		}
	}

	public void setEUXHours() {
		// Hours are chosen by the prefix of the row's field 1; unmatched symbols get 8:00 to
		// 19:00.
		String sb = (String) anag.getFieldValue(1);
		if (sb.startsWith("STXX") || sb.startsWith("FDX") || sb.startsWith("FN50") || sb.startsWith("STXE")) {
			chartPanel.setFromDate(9 - timeZoneOffset, 0);
			chartPanel.setToDate(20 - timeZoneOffset, 0);
		} else if (sb.startsWith("FSMI")) {
			chartPanel.setFromDate(8 - timeZoneOffset, 30);
			chartPanel.setToDate(17 - timeZoneOffset, 20);
		} else {
			chartPanel.setFromDate(8 - timeZoneOffset, 0);
			chartPanel.setToDate(19 - timeZoneOffset, 0);
		}
	}

	public void setCMEHours() {
		// Unlike setEUXHours, prefixes are tested on isgSymbol. Unmatched codes span the whole
		// day.
		if (isgSymbol.startsWith("SP") || isgSymbol.startsWith("ND")) {
			chartPanel.setFromDate(9 - timeZoneOffset, 30);
			chartPanel.setToDate(15 - timeZoneOffset, 15);
		} else if (isgSymbol.startsWith("ED")) {
			chartPanel.setFromDate(14 - timeZoneOffset, 20);
			chartPanel.setToDate(21 - timeZoneOffset, 10);
		} else if (isgSymbol.startsWith("LB") || isgSymbol.startsWith("FC")) {
			chartPanel.setFromDate(16 - timeZoneOffset, 0);
			chartPanel.setToDate(20 - timeZoneOffset, 10);
		} else if (isgSymbol.startsWith("PB")) {
			chartPanel.setFromDate(16 - timeZoneOffset, 10);
			chartPanel.setToDate(20 - timeZoneOffset, 10);
		} else if (isgSymbol.startsWith("LH") || isgSymbol.startsWith("LC")) {
			chartPanel.setFromDate(16 - timeZoneOffset, 10);
			chartPanel.setToDate(20 - timeZoneOffset, 10);
		} else {
			chartPanel.setFromDate(0, 0);
			chartPanel.setToDate(23 - timeZoneOffset, 59);
		}
	}

	// ---------- Fine Configurations ----------

	// Thread per caricamento grafico
	public class ChartRunnable implements Runnable {
		/**
		 * Set by createChart before each start; null means there are no drawings to restore.
		 */
		String chartGraphics = null;

		public void setChartGraphics(String p) {
			chartGraphics = p;
		}

		/**
		 * Runs off the event thread. It waits up to 5 seconds for the chart to start working, then
		 * up to 30 seconds while it works. chartPanel is read at each check, so a rebuild in the
		 * middle makes it watch the new panel.
		 */
		public void run() {
			if (chartPanel != null) {
				int count = 0;
				int countInit = 0;
				try {
					while (!chartPanel.isWorking() && countInit < 5) {
						Thread.sleep(1000);
						countInit++;
					}

					// connessione isg, se al 30 timeout nessuna risposta (count mi serve anche per il grafico storico
					// vuoto)
					while (chartPanel.isWorking() && count < 30) {
						Thread.sleep(1000);
						count++;
						if (count == 19 && LoggingService.getDefaultLogger().isLoggingError())
							LoggingService.getDefaultLogger().logError(this, "ERRORE connessione grafico count 20");
					}
				} catch (Exception e) {
					// An interrupted wait is printed and the drop setup below still runs.
					e.printStackTrace();
				}

				// Inizio per gestione Drag & Drop
				initDrop(false);

				// Drawings are restored only when loading ended in under 20 seconds. For example a
				// 12-second load gives count 12 and restores them, while a 25-second load skips
				// them.
				if (chartGraphics != null && count < 20) {
					if ((chartSettings.time != 0) && (chartSettings.time != -1) && (chartSettings.time != -2)
							&& (chartSettings.time != -5))
						chartPanel.setChartGraphics(true, chartGraphics);
					else
						chartPanel.setChartGraphics(false, chartGraphics);
				}
			}
		}
	}

	//
	// Metodi Gestione Highlighters
	//
	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	public void addItem(String instrumentId) {
		if (instrumentId != null) {
			// Keeps the text before the first '|', so "123|ABC" becomes "123"; input without '|'
			// is used whole.
			for (int i = 0; i < instrumentId.length(); i++)
				if (instrumentId.charAt(i) == '|') {
					instrumentId = instrumentId.substring(0, i);
					break;
				}
		}
		// Dropping the instrument already charted does nothing. Otherwise the text field is
		// cleared and the row is looked up by instrument id.
		if (!anag.getFieldValue(0).equals(instrumentId)) {
			addItemField.setText("");
			DataI anagrafica = application.getStockAnagManager().getRowAnagFromInstrumentId(instrumentId);
			setChartSymbol(anagrafica);
			// anag has already been replaced by setChartSymbol, so ric follows it here without
			// waiting for the queued rebuild.
			ric = (String) anag.getFieldValue(1);
		}
	}

	public Dimension getDimension() {
		// Preferred initial size for the hosting window.
		return new Dimension(450, 300);
	}

	// Tasto grafici
	public boolean reloadGraphics()
	{
		// Rebuilds with the current settings on the Swing event thread. Always returns false, and leaves the
		// window title unchanged.
		Runnable runnable = new Runnable() {
			public void run() {
				remove(chartPanel);
				// The single-argument form passes false, so settings carry over but no drawings
				// are read from the old panel.
				createChart(null);
				add("Center", chartPanel);

				symbolLabel.setText(" " + ric + " ");
				addItemField.setText(ric);
				validate();

				// Drop
				initDrop(false);
			}
		};
		SwingUtilities.invokeLater(runnable);

		return false;
	}

	public void onClose() {
	}

	//
	// Metodi Drag
	//
	protected void initDrop(boolean setTitle) {
		// Owners of any other type get no drop target and no title change.
		if (ownerFrame instanceof InternalWindowDropTarget) {
			((InternalWindowDropTarget) ownerFrame).initDropTarget(this);
			if (setTitle)
				((InternalWindowDropTarget) ownerFrame).setTitle("Grafici - " + anag.getFieldValue(6));
		} else if (ownerFrame instanceof ExternalFrameDropTarget) {
			((ExternalFrameDropTarget) ownerFrame).initDropTarget(this);
			if (setTitle)
				((ExternalFrameDropTarget) ownerFrame).setTitle("Grafici - " + anag.getFieldValue(6));
		}
	}

	public void dragGestureRecognized(DragGestureEvent event) {
		event.getTriggerEvent();
		// The transfer is anag field 0 as plain text, the same id that addItem compares on a drop.
		StringSelection text = new StringSelection((String) anag.getFieldValue(0));
		dragSource.startDrag(event, DragSource.DefaultMoveDrop, text, this);
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	public void dragEnter(DragSourceDragEvent dsde) {
		DragSourceContext dsc = dsde.getDragSourceContext();
		// Keeps the move-drop cursor while dragging over targets.
		dsc.setCursor(DragSource.DefaultMoveDrop);
	}

	public void dragExit(DragSourceEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
		// The cursor is reset to move-drop whenever the user changes the drop action.
		DragSourceContext dsc = dsde.getDragSourceContext();
		dsc.setCursor(DragSource.DefaultMoveDrop);
	}

	// ========================================
	// PopupMenu Actions
	// ========================================
	public class PreferedChartsMenu extends JMenu {
		public PreferedChartsMenu(String name) {
			super(name);
			addMenuListener(new MenuListener() {
				public void menuCanceled(MenuEvent e) {
				}

				public void menuDeselected(MenuEvent e) {
					// Items are removed on close and rebuilt on the next open, so the list always
					// reflects the current favourites.
					removeAll();
				}

				public void menuSelected(MenuEvent e) {
					String[] names = application.getPreferedChartsName();
					// Null names are skipped, but i is still passed, so each item's index keeps
					// matching getPreferedChartsParam.
					for (int i = 0; i < names.length; i++) {
						if (names[i] != null) {
							JMenuItem mi = new JMenuItem(names[i]);
							mi.setBackground(bgColor);
							mi.setForeground(fgColor);
							mi.setFont(df);
							ActionTemplate a = new ReloadPreferdAction(names[i], i);
							mi.setAction(a);
							add(mi);
						}
					}
				}
			});
		}
	}

	public class ChildAction extends ActionTemplate {
		public ChildAction() {
			super("Child", ExternalChartPanel.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			// The two-element array of ric and serialised parameters has the same shape as this
			// panel's own params with a table in params[1].
			JFrame frame =
					new ExternalFrameDropTarget(ExternalChartPanel.this.application,
							new String[] { ric, ExternalChartPanel.this.getParameters()}, ExternalFrameDropTarget.CHART_NID);
			ExternalChartPanel.this.application.getWindowsManager().addChildren(frame);
			frame.setSize(new Dimension(500, 500));
			frame.show();
		}
	}

	public class ReloadPreferdAction extends ActionTemplate {
		int index = 0;

		public ReloadPreferdAction(String name, int i) {
			super(name, ExternalChartPanel.this.application);
			index = i;
		}

		public void actionPerformed(ActionEvent e) {
			// The index chosen when the menu was built selects the saved string, which is parsed
			// back into a table.
			String param = ExternalChartPanel.this.application.getPreferedChartsParam()[index];
			Hashtable ht = (Hashtable) ObjectToStringConverter.stringToObject(param);
			setReloadPreferedChart(ht);
		}
	}

	public class AddToPreferedAction extends ActionTemplate
	{
		public AddToPreferedAction() {
			super("Aggiungi a preferiti", ExternalChartPanel.this.application);
		}

		public void actionPerformed(ActionEvent e) {
			// The dialog receives this panel.
			PreferedChartsDialog dialog = new PreferedChartsDialog(ExternalChartPanel.this.application, ExternalChartPanel.this);
			dialog.setVisible(true);
		}
	}

	public class PrintAction extends AbstractAction {
		public PrintAction(String name) {
			super(name);
		}

		public void setName(String newName) {
			// Changing NAME updates the text of every menu item built on this action.
			putValue(Action.NAME, newName);
		}

		public void actionPerformed(ActionEvent e) {
			// Sets a clip on a Graphics from the panel, then prints chartPanel through GraphicUtil
			// with the application's external frame.
			chartPanel.getGraphics().setClip(10, 10, chartPanel.getWidth() + 10, chartPanel.getHeight() + 10);
			GraphicUtil.print(application.getExternalFrame(), chartPanel);
			chartPanel.getGraphics().setClip(null);
		}
	}
}
