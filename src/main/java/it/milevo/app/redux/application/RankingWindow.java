package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.action.CheckDetachInternalWindowAction;
import it.milevo.app.redux.application.action.CloseAction;
import it.milevo.app.redux.application.action.CopyTextAction;
import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.application.manager.RankingManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.MySeparator;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.CopyTable;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.DragSourceTable;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataChangeHighlighter;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.TableModelSorter;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.app.redux.util.OrderEntry;
import it.milevo.app.redux.util.PopupListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Classe finestra di ranking.
 * 
 */

public class RankingWindow extends InternalWindow {

	/**
	 * Tabella per il ranking
	 */
	protected Table table;

	/**
	 * Formato della tabella
	 */
	protected TableFormat tableFormat;
	/**
	 * Formato dei dati
	 */
	protected DataFormat dataFormat;
	/**
	 * Dati vuoti
	 */
	protected TableDataI emptyData;
	/**
	 * Dati della tabella
	 */
	protected TableDataSource tableDataSource;

	/**
	 * Evidenziatore delle variazioni dei dati della tabella
	 */
	protected TableDataChangeHighlighter dataChangeHighlighter;

	/**
	 * Filtri di ricerca ranking
	 */
	protected JPanel searchPanel;
	/**
	 * Pannello principale
	 */
	protected JPanel mainPanel;
	/**
	 * ScrollPane della tabella
	 */
	protected JScrollPane tableScrollPane;

	/** Colore del background dei pannelli */
	protected Color bgColor, fgColor;
	/** Font di default */
	protected Font font;

	/**
	 * Combo per i gruppi di default
	 */
	protected JComboBox groupCombo;
	/**
	 * Combo per i campi di default
	 */
	protected JComboBox fieldCombo;
	/**
	 * Bottone per selezionare i best
	 */
	protected JRadioButton bestBtn;
	/**
	 * Bottone per selezionare i worst
	 */
	protected JRadioButton worstButton;
	/**
	 * Etichetta per il gruppo
	 */
	protected JLabel groupLabel;
	/**
	 * Etichetta per il campo
	 */
	protected JLabel fieldLabel;
	/**
	 * Array contenente la lista dei gruppi
	 */
	protected String[][] groupsArray;
	/**
	 * Array contenente la lista dei campi
	 */
	protected String[][] filedsArray;
	/**
	 * Strumenti associati a ciascuna riga del ranking.
	 */
	protected String[] composition;
	/**
	 * Vettore contenente i filtri per il ranking
	 */
	protected String[] rankingFilter = new String[3];
	/**
	 * Vettore contenente i filtri selezionati per il settaggio
	 */
	protected String[] pametersArray = new String[3];
	/**
	 * Stringa contenete il concatenamento di tutti i filtri usati.
	 */
	protected String allFilters = null;
	/**
	 * Manager del Ranking.
	 */
	protected RankingManager rankingManager;

	/**
	 * Listener per il ranking
	 */
	protected RankingListener rankingListener;
	/**
	 * Listener per i prezzi
	 */
	protected PricesListener pricesListener;

	private Vector smartInstruments = new Vector();

	/**
	 * Menu popup per la tabella
	 */
	protected JPopupMenu popup;
	/**
	 * Listener della popup
	 */
	protected MouseListener popupListener;

	/**
	 * Azione per visualizzare l'order entry
	 */
	protected DetachInternalWindowAction detachOrderEntry;
	/**
	 * Azione per visualizzare l'iw chart
	 */
	protected DetachInternalWindowAction iwChartAction;
	/**
	 * Azione di chiusura della finsetra
	 */
	protected ActionTemplate closeAction;
	/**
	 * Azione per nascondere il pannello di ricerca
	 */
	protected ActionTemplate hideAction;

	/**
	 * Indica se il pannello di ricerca deve essere visualizzato
	 */
	protected boolean hideFilterON = true;

	/**
	 * Numero di righe della tabella del ranking
	 */
	protected int rankingDepth = 5;

	/**
	 * Etichetta da visualizzare a seconda del pannello di ricerca
	 */
	protected String hideFilterStr, showFilterStr;
	
	/**
	 * Used both as the settings menu label and as the action command passed to the shared
	 * "confRanking" action.
	 */
	protected String SETTING_COMAND;

	/**
	 * Menu action that toggles the search panel; its label is swapped in popup.show.
	 */
	public class HideFilterAction extends ActionTemplate {
		public HideFilterAction(String name) {
			super(name, RankingWindow.this.application);
		}

		public void actionPerformed(ActionEvent evt) {
			hideFilterPanel();
		}
	}

	/**
	 * Font usato per il contenuto della tabella
	 */
	protected Font contentFont;
	/**
	 * Colore di background per le righe dispari della tabella
	 */
	protected Color tableODDBGColor;
	/**
	 * Colore di foreground del contenuto della tabella
	 */
	protected Color tableFGColor;
	/**
	 * Colore di background della tabella
	 */
	protected Color tableBGColor;
	/**
	 * Colore di background dell'header della tabella
	 */
	protected Color headerBGColor;
	/**
	 * Colore di forground dell'header della tabella
	 */
	protected Color headerFGColor;
	/**
	 * Font usato per l'header della tabella
	 */
	protected Font headerFont;

	/**
	 * Impostazioni grafiche della tabella di ranking
	 */
	protected TableGraphics tableGraphics;

	/**
	 * Crea la finestra di ranking
	 * @param appl Informativa all'applicazione
	 */
	public RankingWindow( Application appl, boolean hideFilter, String[] paramArray ) {
		super( appl, "Ranking", null, "", true, true, true, true );

		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		font = application.getDefaultFont();
		
		dataFormat = application.getDataFormat("Ranking");

		rankingManager = application.getRankingManager();
		rankingListener = new RankingListener();
		pricesListener = new PricesListener();

		hideFilterON = hideFilter;
		// rankingDepth sets the placeholder row count, the row-count check in refresh and the row
		// bound in RankingListener.
		rankingDepth = rankingManager.getRankingDepth();

		tableGraphics = application.getFontsColors().getTableGraphic("Ranking");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		headerBGColor = tableGraphics.getHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		hideFilterStr = application.getResourceString("HIDE_FILTER_LABEL");
		showFilterStr = application.getResourceString("SHOW_FILTER_LABEL");
		
		SETTING_COMAND = application.getResourceString("SETTINGS_LABEL");
		

		// Crea l'azione per OrderEntry
		int maxBook = application.getUserManager().getMaxNumberOfBook();
		detachOrderEntry = new CheckDetachInternalWindowAction( "book", application, OrderEntryWindow.class, null,
			OrderEntry.class, maxBook, application.getResourceStringParameter("BOOK_NUMBER_WARNING", Integer.valueOf( maxBook ) ) );

		// Crea l'azione per iWChart
		iwChartAction = new CheckDetachInternalWindowAction( "Graphic Tool", application, IWChartWindow.class, new Class[] { Application.class,
			String.class }, IWChartWindow.class, maxBook,
			application.getResourceStringMultiParameter( "TBT_NUMBER_WARNING", new Object[] { Integer.valueOf( maxBook ), "Graphic Tools" } ) );

		// Crea il popup una JPopupMenu con overriding il metodo show in modo da
		// mantenerne la posizione di apparizione all'interno del desktop
		popup = new JPopupMenu() {
			public void show( Component invoker, int x, int y ) {
				Table t = table;
				int row = t.getSelectedRow();
				// The popup is rebuilt on every show: actions are enabled only with a selected row
				// and a data source, and their constructor arguments are refreshed for the
				// selected instrument.
				boolean enable = (row >= 0) && tableDataSource.getDataSource() != null;
				String instrumentId = null;
				if( enable ) {
					// The sorter can reorder rows, so the selected view row is mapped to the model
					// row before reading field 6, the instrument id.
					row = t.convertViewRowToModel( t.getSelectedRow() );
					instrumentId = (String)tableDataSource.getDataSource().getRowData( row ).getFieldValue( 6 );
				}
				// Same constructor argument array as the double-click handler in createTable; the
				// two must stay in step.
				Object params[] = { application, instrumentId, new Integer(5), 0, false, null, null, null, null, null};
				detachOrderEntry.setConstructorParameters( params );
				detachOrderEntry.setEnabled( enable );

				params = new Object[] { application, instrumentId };
				iwChartAction.setConstructorParameters( params );
				iwChartAction.setEnabled( enable );
				
				// The label tracks the current panel state, so the item reads "hide" while the
				// filters are shown and "show" while they are hidden.
				if(hideFilterON) {
					hideAction.setName( hideFilterStr );
				} else {
					hideAction.setName( showFilterStr );
				}

				Dimension dim = popup.getPreferredSize();
				Point loc = RankingWindow.this.getLocation();

				// Calcola la posizione dell'angolo inferiore destro della popup rispetto al desktop,
				// considerando anche l'altezza dell'header della tabella
				int cy = y + dim.height + loc.y + table.getTableHeader().getSize().height;
				int cx = x + dim.width + loc.x;
				Dimension tot = application.getDesktopPaneDimension();

				boolean flagy = tot.height >= cy;
				boolean flagx = tot.width >= cx;

				if( !flagy ) y = y - (cy - tot.height);
				// Horizontally the popup is not shifted by the overflow but flipped by its full
				// width, so it opens to the left of the click.
				if( !flagx ) x = x - dim.width;

				super.show( invoker, x, y );
			}
		};

		popupListener = new PopupListener( popup );

		// 0 - Genera la tabella dei dati
		emptyData = new UpdatableTableData( 14, new Object[rankingDepth][34] );
		// Field 0 holds the row position as a string, "0" to rankingDepth-1. RankingListener
		// decodes this same field to find the target row.
		for( int i = 0; i < emptyData.getRowCount(); i++ ) {
			emptyData.getRowData( i ).setFieldValue( 0, "" + i );
		}

		// 1 - Panel principale
		getContentPane().add( createMainPanel() );

		// paramArray follows the getParameters layout: index 0 is the group label, 1 the type
		// flag, 2 the field label. It must be applied after createMainPanel, which creates the
		// combos. A type other than "b", in any case, selects worst.
		if( paramArray != null ) {
			groupCombo.setSelectedItem( paramArray[0] );

			if( paramArray[1].equalsIgnoreCase( "b" ) ) {
				bestBtn.setSelected( true );
			} else {
				worstButton.setSelected( true );
			}

			fieldCombo.setSelectedItem( paramArray[2] );

			// Here refresh runs synchronously on the constructor's thread, before the popup menus
			// are built.
			refresh();
		}

		// hideAction is created in createPopupMenus, and popup.show reads it, so this must run
		// before the popup can open.
		createPopupMenus();
		table.addMouseListener( popupListener );

		if( !isMaximum() ) {
			// Width is the preferred width plus 30, capped by the external frame's width; height
			// is the preferred height, capped at 300.
			setSize( Math.min( application.getExternalFrame().getWidth(), (getPreferredSize().width + 30) ), Math.min( getPreferredSize().height,
				300 ) );
		}

		setTitle( application.getResourceString( "rankingLabel" ) );
	}

	protected void createPopupMenus() {
		JMenuItem menuItem;

		// si crea il menu di popup
		menuItem = new JMenuItem( detachOrderEntry );
		menuItem.setBackground( bgColor );
		menuItem.setForeground( fgColor );
		menuItem.setFont( font );
		popup.add( menuItem );

		menuItem = new JMenuItem( iwChartAction );
		menuItem.setBackground( bgColor );
		menuItem.setForeground( fgColor );
		menuItem.setFont( font );
		popup.add( menuItem );

		popup.add( new MySeparator( bgColor ) );
		
		// Settings
		ActionTemplate settingsAction = (ActionTemplate)application.commands.get("confRanking");
		menuItem = new JMenuItem(SETTING_COMAND);
		menuItem.setActionCommand(SETTING_COMAND);
		menuItem.addActionListener(settingsAction);
		KeyStroke keyStroke = settingsAction.getKeyStroke();
		if(keyStroke != null) {
			menuItem.setAccelerator(keyStroke);
		}
		
		menuItem.setBackground(bgColor);
		menuItem.setForeground(fgColor);
		menuItem.setFont(font);
		popup.add(menuItem);

		// Hide filter
		if( hideFilterON ) {
			hideAction = new HideFilterAction( hideFilterStr );
		} else {
			hideAction = new HideFilterAction( showFilterStr );
		}

		menuItem = new JMenuItem( hideAction );
		keyStroke = hideAction.getKeyStroke();
		if( keyStroke != null ) {
			menuItem.setAccelerator( keyStroke );
		}
		menuItem.setBackground( bgColor );
		menuItem.setForeground( fgColor );
		menuItem.setFont( font );
		popup.add( menuItem );

		popup.add( new MySeparator( bgColor ) );

		// Copia dati
		ActionTemplate copyAction = new CopyTextAction( popup, application );
		menuItem = new JMenuItem( copyAction );

		keyStroke = copyAction.getKeyStroke();
		if( keyStroke != null ) {
			menuItem.setAccelerator( keyStroke );
		}
		menuItem.setBackground( bgColor );
		menuItem.setForeground( fgColor );
		menuItem.setFont( font );
		popup.add( menuItem );

		popup.add( new MySeparator( bgColor ) );

		// Chiudi la finestra
		closeAction = new CloseAction( application.getResourceString( "CLOSE_LABEL" ), application, this );
		menuItem = new JMenuItem( closeAction );

		keyStroke = closeAction.getKeyStroke();
		if( keyStroke != null ) {
			menuItem.setAccelerator( keyStroke );
		}

		menuItem.setBackground( bgColor );
		menuItem.setForeground( fgColor );
		menuItem.setFont( font );
		popup.add( menuItem );
	}

	/**
	 * 1 - Panel principale
	 */
	protected JPanel createMainPanel() {
		mainPanel = GraphicUtil.createPanelWithInsets( new Insets( 0, 1, 0, 1 ) );
		mainPanel.setLayout( new BorderLayout( 0, 0 ) );

		createSearchPanel();

		// The search panel is always built so hideFilterPanel can attach it later even when it
		// starts hidden.
		if( hideFilterON ) {
			mainPanel.add( "North", searchPanel );
		}

		mainPanel.add( "Center", createTable() );

		mainPanel.setBackground( bgColor );

		return mainPanel;
	}

	/**
	 * 2 - Crea il pannello di ricerca
	 */
	protected void createSearchPanel() {
		searchPanel = GraphicUtil.createPanelWithInsets( new Insets( 0, 0, 0, 0 ) );
		searchPanel.setBackground( bgColor );

		String groups[];

		// Each entry is {code, label}: the combo shows index 1 and refresh sends index 0. The two
		// rely on the combo index matching the array index.
		groupsArray = rankingManager.getRankingGroupsList();
		groups = new String[groupsArray.length];

		for( int i = 0; i < groupsArray.length; i++ ) {
			groups[i] = groupsArray[i][1];
		}

		groupCombo = new JComboBox( groups );
		groupCombo.setFont( font );
		groupCombo.setForeground( fgColor );
		groupCombo.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );

		groupLabel = new JLabel( application.getResourceString( "GROUP_LABEL" ) + ":" );
		groupLabel.setFont( font );
		groupLabel.setBackground( bgColor );
		groupLabel.setForeground( fgColor );

		bestBtn = new JRadioButton( application.getResourceString( "BEST_LABEL" ) );
		bestBtn.setBackground( bgColor );
		bestBtn.setForeground( fgColor );
		bestBtn.setSelected( true );
		bestBtn.setFont( font );

		worstButton = new JRadioButton( application.getResourceString( "WORST_LABEL" ) );
		worstButton.setBackground( bgColor );
		worstButton.setForeground( fgColor );
		worstButton.setFont( font );

		ButtonGroup group = new ButtonGroup();
		group.add( bestBtn );
		group.add( worstButton );

		fieldLabel = new JLabel( application.getResourceString( "CC_rankingValue" ) + ": " );
		fieldLabel.setBackground( bgColor );
		fieldLabel.setForeground( fgColor );
		fieldLabel.setFont( font );

		// Same {code, label} layout as groupsArray, with the same index alignment with fieldCombo.
		filedsArray = rankingManager.getRankingFiledsList();
		String[] fields = new String[filedsArray.length];
		
		for( int i = 0; i < filedsArray.length; i++ ) {
			fields[i] = filedsArray[i][1];
		}
		
		fieldCombo = new JComboBox( fields );
		fieldCombo.setFont( font );
		fieldCombo.setForeground( fgColor );
		fieldCombo.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.LOWERED ) );

		JButton searchButton = GraphicUtil.createGradientTextButton( font, application.getResourceString( "REFRESH_LABEL" ), bgColor );
		// Width grows with the font size: a size 12 font gives 85 px.
		searchButton.setPreferredSize( new Dimension( 73 + application.getFontSize().intValue(), 18 ) );
		searchButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				Runnable runnable = new Runnable() {
					public void run() {
						refresh();
					}
				};

				// refresh runs off the event thread so the click returns at once; since it is
				// synchronized, repeated clicks run one after another.
				new Thread( runnable ).start();
			}
		} );

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		searchPanel.setLayout( gbl );

		gbc.insets = new Insets( 3, 3, 2, 3 );
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		GraphicUtil.gblAdd( searchPanel, groupLabel, gbc, 0, 0, 1, 1 );

		GraphicUtil.gblAdd( searchPanel, groupCombo, gbc, 1, 0, 1, 1 );

		gbc.insets = new Insets( 3, 10, 2, 3 );
		GraphicUtil.gblAdd( searchPanel, bestBtn, gbc, 2, 0, 1, 1 );

		gbc.insets = new Insets( 3, 3, 2, 3 );
		GraphicUtil.gblAdd( searchPanel, worstButton, gbc, 3, 0, 1, 1 );

		gbc.insets = new Insets( 3, 10, 2, 3 );
		GraphicUtil.gblAdd( searchPanel, fieldLabel, gbc, 4, 0, 1, 1 );

		gbc.insets = new Insets( 3, 3, 2, 3 );
		GraphicUtil.gblAdd( searchPanel, fieldCombo, gbc, 5, 0, 1, 1 );

		gbc.insets = new Insets( 3, 3, 2, 10 );
		// Only the button takes extra width and is anchored east, so spare space pushes it to the
		// right edge while the other controls stay packed left.
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		GraphicUtil.gblAdd( searchPanel, searchButton, gbc, 6, 0, 1, 1 );
	}

	/**
	 * 2 - Crea la tabella dei risultati
	 */
	protected JScrollPane createTable() {
        tableFormat = application.getTableFormat("Ranking");
		tableDataSource = new TableModelSorter( tableFormat, dataFormat, application );

		table = new DragSourceTable( tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, true );
		((DragSourceTable)table).setDragParameters( 14, 6 );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

		dataChangeHighlighter = new TableDataChangeHighlighter( this, table, tableFormat.getMonitoredColums() );
		dataChangeHighlighter.setEnabled( application.getHighlighterStatus() );
		dataChangeHighlighter.setMonocromatic( application.getHighlighterMonocromatic() );
		dataChangeHighlighter.setColors( new Color( application.getUserSetup().getMonoColor() ), new Color( application.getUserSetup().getBiColor1() ), new Color(
			application.getUserSetup().getBiColor2() ) );

		table.setBackground( tableBGColor );
		table.setOddBgRowColor( tableODDBGColor );
		table.setForeground( tableFGColor );
		table.setFont( contentFont );
		// Row height is the font size plus 3, so a size 12 font gives 15 px rows.
		table.setRowHeight( contentFont.getSize() + 3 );

		table.getTableHeader().setDefaultRenderer( new HeaderTableCellRenderer( JLabel.CENTER, bgColor ) );

		table.getTableHeader().setBorder( BorderFactory.createMatteBorder( 1, 1, 0, 1, java.awt.Color.white ) );
		table.setGridColor( GraphicUtil.getDarkColor( bgColor, 20 ) );
		table.setBorder( BorderFactory.createLineBorder( java.awt.Color.white ) );

		table.getTableHeader().setBackground( headerBGColor );
		table.getTableHeader().setForeground( headerFGColor );
		table.getTableHeader().setFont( headerFont );

		MouseListener tableMouseAdapter = new MouseAdapter() {
			public void mousePressed( MouseEvent e ) {
				if( SwingUtilities.isLeftMouseButton( e ) ) {
					Point p = e.getPoint();
					int col = table.columnAtPoint( p );
					int row = table.rowAtPoint( p );

					TableDataI dataSource = tableDataSource.getDataSource();

					if( dataSource != null && row >= 0 && col >= 0 ) {
						int modelColumn = table.convertColumnIndexToModel( col );
						// The view row is mapped to the model row because the sorter can reorder
						// the display.
						int modelRow = table.convertViewRowToModel( row );

						String columnName = "";
						if( modelColumn > -1 ) {
							columnName = tableFormat.getColumn( modelColumn ).getColumnName();
							// A double click on the symbol or name column opens an order entry for
							// that row's instrument. Placeholder rows have a null id and are
							// ignored.
							if( (columnName.equals( "symbol" ) || columnName.equals( "name" )) && e.getClickCount() == 2 ) {
								String instrId = (String)dataSource.getRowData( modelRow ).getFieldValue( 6 );
								if( instrId != null ) {
									Object params[] = { application, instrId, new Integer(5), 0, false, null, null, null, null, null};
									detachOrderEntry.setConstructorParameters( params );
									detachOrderEntry.perform();
								}
							}
						}
					}
				}
			}
		};

		table.addMouseListener( tableMouseAdapter );

		tableDataSource.setTable( table );
		tableScrollPane = new JScrollPane( table );
		tableScrollPane.setBackground( bgColor );
		tableScrollPane.setBorder( BorderFactory.createEmptyBorder() );
		tableScrollPane.getViewport().setBackground( bgColor );
		// With no data source, the popup disables its actions and the mouse handler ignores clicks
		// until the first refresh.
		tableDataSource.setData( null );

		// The viewport asks for 30 px less than the table's real width; the constructor adds the
		// 30 back when it sizes the window.
		table.setPreferredScrollableViewportSize( new Dimension( table.getRealPreferredSize().width - 30, 150 ) );

		return tableScrollPane;
	}

	/**
	 * Richiede al servizio di avere il ranking corretto. Notare che una volta
	 * ottenuto il ranking per grandi linee, viene disposta la struttura
	 * asincrona a ricevere aggiornamenti senza che quindi si debba ripeterne lo svolgimento.
	 */
	protected synchronized void refresh() {
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		String group = groupsArray[groupCombo.getSelectedIndex()][0];

		String type = bestBtn.isSelected() ? rankingManager.getBestFlag() : rankingManager.getWorstFlag();
		String field = filedsArray[fieldCombo.getSelectedIndex()][0];

		// Salvataggio filtri per il settings
		pametersArray[0] = (String)groupCombo.getSelectedItem();
		pametersArray[1] = bestBtn.isSelected() ? rankingManager.getBestFlag() : rankingManager.getWorstFlag();
		pametersArray[2] = (String)fieldCombo.getSelectedItem();

		String newFilters = rankingManager.createStringFilter(group, type, field);

		// Se precedentemente la tabella aveva contenuti disiscrive tutti i prezzi relativi a tali elementi
		TableDataI data = tableDataSource.getDataSource();

		// Genera una nuova tabella di nulli
		tableDataSource.setData( (TableDataI)emptyData.clone() );
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		if( data != null ) {
			// The array is final so the runnable can capture it; the unsubscribe runs on its own
			// thread so refresh does not wait for it.
			final String[] unsubPrices = new String[data.getRowCount()];

			for( int i = 0; data != null && i < data.getRowCount(); i++ ) {
				unsubPrices[i] = (String)data.getRowData( i ).getFieldValue( 6 );
			}

			Runnable runnable = new Runnable() {

				public void run() {
					application.getStockInfoManager().multipleUnsubscribe( unsubPrices, pricesListener );
				}
			};

			new Thread( runnable ).start();
		}

		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		// Effettua la disiscrizione dal ranking solo se c'è un ranking precedetemente richiesto
		if( allFilters != null ) {
			rankingManager.unsubscribe( rankingFilter[0], rankingFilter[1], rankingFilter[2], rankingListener );
		}

		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		// Se il sever ha dati per questo ranking fornisce il vettore che li contiene, responso del server
		data = (UpdatableTableData)rankingManager.retreiveRanking( group, type, field );

		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		// Affinché la sorgente dei dati sia corretta è opportuno controllare la correttezza della risposta dle server,
		// in caso di dati tra loro incompatibili essi verranno scartati.                                           
		if( data == null || data.getRowCount() != rankingDepth ) {
			tableDataSource.setData( (TableDataI)emptyData.clone() );
			// The discarded rows are not subscribed: RankingListener subscribes the rows it writes.
			data = null;
		} else {
			tableDataSource.setData( data );
		}

		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		// Riadatta la dimensione dell'array in relazione al nuovo ranking
		composition = new String[tableDataSource.getDataSource().getRowCount()];

		// Registra i filtri usati
		rankingFilter[0] = group;
		rankingFilter[1] = type;
		rankingFilter[2] = field;

		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		// Subscribing after rankingFilter is updated keeps the stored key equal to the active
		// subscription, which the next refresh and onClose use to unsubscribe.
		rankingManager.subscribe( rankingFilter[0], rankingFilter[1], rankingFilter[2], rankingListener );

		//Si sottoscrivono i prezzi
		if( data != null ) {
			String[] subscriveInstruments = new String[data.getRowCount()];

			for( int i = 0; data != null && i < data.getRowCount(); i++ ) {
				subscriveInstruments[i] = (String)data.getRowData( i ).getFieldValue( 6 );
			}

			application.getStockInfoManager().subscribe( subscriveInstruments, pricesListener );
		}

		// I filtri impostati diventano tutti i filtri
		allFilters = newFilters;

		setCursor( Cursor.getDefaultCursor() );
	}

	/**
	 * Restituisce l'help dedicato alla finestra.
	 *
	 * @return il codice della pagina di help
	 */
	public String getHelpName() {
		// No help page is tied to this window.
		return null;
	}

	/**
	 * Setta colori e monocromatico per l'highlighter
	 * @param flag
	 * @param mono
	 */
	public void setHighlighterEnabled( boolean flag, boolean mono ) {
		// A new highlighter replaces the current one, built from the table format's monitored
		// columns and the user's colour setup.
		if (dataChangeHighlighter != null) { dataChangeHighlighter.stop(); dataChangeHighlighter.removeAslistner(); }
		dataChangeHighlighter = new TableDataChangeHighlighter( this, table, tableFormat.getMonitoredColums() );
		dataChangeHighlighter.setEnabled( flag );
		dataChangeHighlighter.setMonocromatic( mono );
		dataChangeHighlighter.setColors( new Color( application.getUserSetup().getMonoColor() ), new Color( application.getUserSetup().getBiColor1() ), new Color(
			application.getUserSetup().getBiColor2() ) );
	}

	/**
	 * Reload grafica delle impostazioni di grafica
	 */
	public void reloadGraphics() {
		tableGraphics = application.getFontsColors().getTableGraphic("Ranking");
		tableBGColor = tableGraphics.getCBG();
		tableODDBGColor = tableGraphics.getOddBG();
		tableFGColor = tableGraphics.getCFG();
		headerBGColor = tableGraphics.getHBG();
		headerFGColor = tableGraphics.getHFG();
		contentFont = tableGraphics.getCFont();
		headerFont = tableGraphics.getHFont();

		// Riassegna i colori
		table.setBackground( tableBGColor );
		table.setOddBgRowColor( tableODDBGColor );
		table.setForeground( tableFGColor );
		table.getTableHeader().setBackground( headerBGColor );
		table.getTableHeader().setForeground( headerFGColor );

		// Riassegna i font
		table.setFont( contentFont );
		// Row height follows the content font, font size plus 3, as set in createTable.
		table.setRowHeight( contentFont.getSize() + 3 );
		table.getTableHeader().setFont( headerFont );
	}

	/**
	 * Toglie/aggiunge il pannello con i pulsanti di search
	 */
	public void hideFilterPanel() {
		hideFilterON = !hideFilterON;

		Dimension dim = getSize();

		if( !hideFilterON ) {
			mainPanel.remove( searchPanel );
		} else {
			mainPanel.add( "North", searchPanel );
		}

		// The previous size is put back so toggling the filters does not resize the window; the
		// table area absorbs the change.
		setSize( dim );
	}

	/**
	 * Restituisce i settaggi della finestra: come da interfaccia.
	 * In particolare una stringa così composta: <B>gruppo|tipo|campo|flag</B>
	 * dove il primo parametro indica il gruppo, il secondo il flag best/worst (di default "b"),
	 * il terzo il campo e il flag vale 1 se il pannello dei filtri è visualizzato, 0 altrimenti.
	 */
	public String getParameters() {
		String group = pametersArray[0] == null ? (String)groupCombo.getSelectedItem() : pametersArray[0];
		// Before the first refresh, the combos' current labels are used and the type defaults to
		// "b". Example output: "G|b|F|1".
		String type = pametersArray[1] == null ? "b" : pametersArray[1];
		String field = pametersArray[2] == null ? (String)fieldCombo.getSelectedItem() : pametersArray[2];

		return group + "|" + type + "|" + field + "|" + (hideFilterON ? "1" : "0");
	}

	/**
	 * Metodo chiamato quando la finestra viene chiusa*/
	public void onClose() {
		// Nasconde l'highlighter
		dataChangeHighlighter.stop();

		((CopyTable)table).onClose();

		// Cancella il ranking a cui aveva effettuato l'ultima sottoscrizione
		if( rankingFilter[0] != null ) {
			// rankingFilter[0] is set only once a refresh has reached the point where filters are
			// recorded, so a window closed before any refresh skips the ranking unsubscribe.
			rankingManager.unsubscribe( rankingFilter[0], rankingFilter[1], rankingFilter[2], rankingListener );
		}

		// Disiscrive tutti i prezzi precedentemente richiesti
		TableDataI data = tableDataSource.getDataSource();

		if( data != null ) {
			final String[] unsubPrices = new String[data.getRowCount()];

			for( int i = 0; data != null && i < data.getRowCount(); i++ ) {
				String instrumentId = (String)data.getRowData( i ).getFieldValue( 6 );
				unsubPrices[i] = instrumentId;
			}

			Runnable runnable = new Runnable() {

				public void run() {
					application.getStockInfoManager().multipleUnsubscribe( unsubPrices, pricesListener );
				}
			};

			// Price unsubscription runs on its own thread so closing the window does not wait for
			// it.
			new Thread( runnable ).start();
		}
	}

	/**
	 * Listener degli aggiornamenti del ranking.
	 */
	public class RankingListener implements UpdateListener {
		public int update( DataI dataUpdate, int keyIndex ) {

			String durtyInstrument = null;
			String newInstrument = null;

			String intrumentId = (String)dataUpdate.getFieldValue( 6 );
			String position = (String)dataUpdate.getFieldValue( 0 );
			// Integer.decode reads a leading 0 as octal and a 0x or # prefix as hex, so a position
			// of "010" maps to row 8; a non-numeric position throws NumberFormatException and a
			// null one throws NullPointerException.
			int row = Integer.decode( position ).intValue();

			// Per eventuali ranking con più di rankingDepth elementi
			// viene fatto il controllo di sicurezza che l'array di appoggio dei colegamenti
			// tra strumenti possa gestire l'indice.
			if( row < (rankingDepth) ) {
				int result = row;
				DataI dataRow = tableDataSource.getDataSource().getRowData( row );

				// Riga già valorizzata ma non ancora associata ad uno strumento
				if( composition[row] == null && dataRow.getFieldValue( 6 ) != null ) {
					// Copia il campo 15 dall'aggiornamento se non ancora presente.
					if( dataRow.getFieldValue( 15 ) == null ) {
						dataRow.setFieldValue( 15, dataUpdate.getFieldValue( 15 ) );
					}
				} else {

					Object name = null;

					// A new instrument replacing a known one: its name is looked up from the
					// security master, field 6, and the old instrument is queued for price
					// unsubscription.
					if( intrumentId != null && composition[row] != null ) {
						// Prepara la disiscrizione dello strumento precedente
						// e recupera il nome del nuovo strumento dall'anagrafica.

						DataI anag = application.getStockAnagManager().getRowAnagFromInstrumentId( intrumentId );

						if( anag != null ) {
							name = anag.getFieldValue( 6 );
						}

						durtyInstrument = composition[row];
					} else {
						durtyInstrument = null;
					}

					// Con uno strumento presente la riga viene riscritta, altrimenti solo aggiornata.
					if( intrumentId != null ) {
						if( name != null ) {
							dataUpdate.setFieldValue( 15, name );
						}

						result = tableDataSource.writeRow( dataUpdate, keyIndex );
					} else {
						result = tableDataSource.update( dataUpdate, keyIndex );
					}

					// Prepara la sottoscrizione del nuovo strumento qualora vi sia
					// se non vi è uno strumento non vi è nulla che possa alimentare
					// l'aggiornamento.

					if( intrumentId != null ) {
						newInstrument = intrumentId;
					} else {
						newInstrument = null;
					}
				}

				// Aggiorna lo strumento associato alla riga.

				if( intrumentId != null ) {
					composition[row] = intrumentId;
				}

				// per completezza occorrere avviare il thread solo se i parametri in ingresso non siano entrambi nulli.
				if( durtyInstrument != null || newInstrument != null ) {
					// Unsubscribe runs before subscribe in BackRunnable, so if the old and new
					// instrument are the same id the row still ends up subscribed.
					BackRunnable runnable = new BackRunnable();
					runnable.setParameters( durtyInstrument, newInstrument );
					new Thread( runnable ).start();
				}

				return result;
			}

			// Positions at or beyond rankingDepth are dropped.
			return 0;
		}

		public void insertRow( DataI data ) {
		}

		public boolean isValidListener() {
			return tableDataSource.isValidListener();
		}

		public boolean update( TableDataI data ) {

			return true;
		}
	}

	public class BackRunnable implements Runnable {
		String durtyInstrument = null;
		String newInstrument = null;

		public void run() {
			if( durtyInstrument != null ) {
				application.getStockInfoManager().unsubscribe( durtyInstrument, pricesListener );
			}

			if( newInstrument != null ) {
				application.getStockInfoManager().subscribeStock( newInstrument, pricesListener );
			}
		}

		public void setParameters( String durty, String newIn ) {
			durtyInstrument = durty;
			newInstrument = newIn;
		}
	}

	/**
	 * Listener degli aggiornamenti dei prezzi degli strumenti del ranking.
	 */
	public class PricesListener implements UpdateListener {
		protected DataTranscriber priceToRanking;

		/**
		 * Costruttore.
		 */
		public PricesListener() {
			// Converts price updates from the "Stock" data format into this window's ranking
			// format.
			priceToRanking = new DataTranscriber( application.getDataFormat("Stock"), dataFormat );
		}

		public int update( DataI dataUpdate, int keyIndex ) {

			// Azzera il campo 6 dell'aggiornamento prima della trascrizione.

			dataUpdate.setFieldValue( 6, null );

			// 1) Trasforma il dato dei prezzi in un dato di ranking.

			ArrayData rnkUpdate = new ArrayData( 14, new Object[73] );
			priceToRanking.trascribeData( dataUpdate, rnkUpdate );
			// The returned row holds the values before this update and is used below to detect a
			// change in the ranking value.
			DataI oldData = tableDataSource.updateOld( rnkUpdate, 6 );

			// 2) controllo del valore del campo secondo cui viene misurato il ranking

			int field = rankingFilter[2].equals( "2" ) ? 26 : 29;
			Number value = (Number)dataUpdate.getFieldValue( field );

			if( value != null && rankingFilter[2] != null && rankingFilter[1] != null ) {
				// 3) Controllo per un eventuale riordinamento che avviene
				// solo se il valore è differente di prima.

				Object old = null;

				int rankFiled = rankingFilter[2].equals( "2" ) ? 13 : 14;

				if( oldData != null ) {
					old = oldData.getFieldValue( rankFiled );
				}

				// Number.equals compares the type as well as the value, so an Integer 5 against a
				// Double 5.0 counts as a change and triggers a sort. With no previous row, old is
				// null and any non-null value sorts.
				if( !value.equals( old ) ) {
					// 4) in base al campo e al tipo di ranking si determinano la colonna
					//    e il verso del riordinamento.
					int column = rankingFilter[2].equals( "2" ) ? 2 : 3;
					// The comparison is case-sensitive: only a type flag of exactly "B" sorts
					// from the highest value, every other flag from the lowest.
					boolean descending = rankingFilter[1].equals( "B" );

					if( descending ) {
						((TableModelSorter)tableDataSource).sortByColumn( column, true );
					} else {
						((TableModelSorter)tableDataSource).sortByColumn( column, false );
					}
				}
			}

			return 0;
		}

		public void insertRow( DataI data ) {
		}

		public boolean isValidListener() {
			return tableDataSource.isValidListener();
		}

		public boolean update( TableDataI data ) {
			return true;
		}
	}
}
