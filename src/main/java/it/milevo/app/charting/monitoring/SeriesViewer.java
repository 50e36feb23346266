/*
 * Displays the rows of a price series whose timestamps fall between min and max in a read-only
 * table with time, open, high, low, close and volume columns, and exports them through a popup
 * menu. The constructor resolves column indices, clamps the bounds, picks number formats from
 * system properties and builds the inner SeriesDataModel, which finds the first in-range row and
 * the in-range count. initViewer must then be called to create the table and attach the popup.
 * Menu commands reach actionPerformed, which copies rows as tab-separated text to the clipboard or
 * to a chosen file, or refreshes the table.
 */
package it.milevo.app.charting.monitoring;

import it.milevo.app.charting.application.configuration.DefaultBeanConfigurator;
import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.Series;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Component mostrato nella Dialog  in caso
 * di visualizzazione di una serie di dati 
 */
public class SeriesViewer extends JPanel implements ActionListener
{
	/**
	 * Null until initViewer runs; the popup actions read its selection, so they need it built.
	 */
	private JTable table;

	private SeriesDataModel model;
	//Clipboard
	private Clipboard system;

	/**
	 * Kept as a field and replaced on every clipboard copy; it also acts as the clipboard owner.
	 */
	private StringSelection stsel;

	//Formatters
	private DateFormat format = new SimpleDateFormat( "dd/MM/yyyy HH:mm" );

	/**
	 * formatD and formatH split each timestamp into separate date and time fields in exported
	 * text, while the table shows both in one cell.
	 */
	private DateFormat formatD = new SimpleDateFormat( "dd/MM/yyyy" );

	private DateFormat formatH = new SimpleDateFormat( "HH:mm" );

	/**
	 * Used only for clipboard and file output, so exported numbers follow the external separator
	 * properties.
	 */
	private NumberFormat numberFormat;

	/**
	 * Used by NumberRenderer for on-screen cells; it may be the same object as numberFormat.
	 */
	private NumberFormat internalNumberFormat;

	//CONSTANTS
	private static final String COPY_SELECTED_ACTION = "COPY_SELECTED_ACTION";

	private static final String COPY_FILE_ACTION = "COPY_FILE_ACTION";

	private static final String COPY_ALL_ACTION = "COPY_ALL_ACTION";

	private static final String REFRESH_ACTION = "REFRESH_ACTION";

	/**
	 * Style 0 is Font.PLAIN; this font is shared by the menu items and the table.
	 */
	private static final Font DEFAULT_FONT = new Font( "Dialog", 0, 11 );

	//Column grandezza
	private int timeIndex;

	private int closeIndex;

	private int highIndex;

	private int lowIndex;

	private int openIndex;

	private int volumeIndex;

	private String title;

	/**
	 * Frequency code of the series, used only to build the suggested file name in copyToFile.
	 */
	private int frameSelected;

	//Date di start & stop
	private long min;

	/**
	 * Holds Long.MAX_VALUE when the caller passes no positive upper bound.
	 */
	private long max;

	/**
	 * Owner of the save FileDialog opened by copyToFile.
	 */
	private DataSeriesDialog dialog;


	/**
	 * Bounds and column indices are set before the model is created, because the SeriesDataModel
	 * constructor calls computeInRangeRows, which reads timeIndex, min and max.
	 */
	public SeriesViewer( Series series, long min, long max, String title, DataSeriesDialog dialog )
	{
		super();
		//dati del filtraggio dati
		this.min = min < 0 ? 0 : min;
		// A negative min becomes 0, and a max of 0 or less means no upper bound; for example, min
		// -1 and max 0 keep every row.
		this.max = max <= 0 ? Long.MAX_VALUE : max;
		this.title = title;

		this.dialog = dialog;
		//definisco il timeframe salvato
		this.frameSelected = series.getFrequency();

		//Columns index
		this.timeIndex = Column.findColumn( series.getColumns(), "TIME" ).getIndex();
		// Each index is the named column's position in the series' columns; it serves both as the
		// TableColumn model index and as the second subscript into getPointsValues.
		this.closeIndex = Column.findColumn( series.getColumns(), "CLOSE" ).getIndex();
		this.highIndex = Column.findColumn( series.getColumns(), "HIGH" ).getIndex();
		this.lowIndex = Column.findColumn( series.getColumns(), "LOW" ).getIndex();
		this.openIndex = Column.findColumn( series.getColumns(), "OPEN" ).getIndex();
		this.volumeIndex = Column.findColumn( series.getColumns(), "VOLUME" ).getIndex();

		//creo il table model
		model = new SeriesDataModel( series );

		//Visualizzo l'external format
		this.numberFormat = new DecimalFormat( "######.#########" );
		// The external format is applied only when this property is set; otherwise numberFormat
		// keeps the default pattern and the default locale's symbols.
		String ds = System.getProperty( "ts.externaldecimalseparator" );

		if( ds != null )
		{
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			// The first character after trimming becomes the separator, so " , " gives ','.
			dfs.setDecimalSeparator( ds.trim().charAt( 0 ) );
			String gs = System.getProperty( "ts.externalgroupingseparator" );

			if( gs != null )
			{
				( (DecimalFormat) this.numberFormat ).applyPattern( "###,###.#########" );
				// Grouping is enabled only together with a grouping character; with decimal ','
				// and grouping '.', 1234.5 is written as 1.234,5.
				dfs.setGroupingSeparator( gs.trim().charAt( 0 ) );
			}
			else
			{
				( (DecimalFormat) this.numberFormat ).applyPattern( "######.#########" );
			}

			( (DecimalFormat) this.numberFormat ).setDecimalFormatSymbols( dfs );
		}

		//Visualizzo l'internal format
		this.internalNumberFormat = new DecimalFormat( "######.#########" );
		// The internal properties follow the same rules as the external ones, but for the table
		// display.
		ds = System.getProperty( "ts.internaldecimalseparator" );

		if( ds != null )
		{
			DecimalFormatSymbols dfs = new DecimalFormatSymbols();
			dfs.setDecimalSeparator( ds.trim().charAt( 0 ) );
			String gs = System.getProperty( "ts.internalgroupingseparator" );

			if( gs != null )
			{
				( (DecimalFormat) this.internalNumberFormat ).applyPattern( "###,###.#########" );
				dfs.setGroupingSeparator( gs.trim().charAt( 0 ) );
			}
			else
			{
				( (DecimalFormat) this.internalNumberFormat ).applyPattern( "######.#########" );
			}

			( (DecimalFormat) this.internalNumberFormat ).setDecimalFormatSymbols( dfs );
		}
		else
		{
			if( System.getProperty( "ts.externaldecimalseparator" ) != null )
			{
				// With only the external separator configured, the table shares the exported
				// format, so screen and export look the same.
				this.internalNumberFormat = this.numberFormat;
			}
		}
	}


	/**
	 * Creatione PopOut menu
	 */
	private void createPopupMenu()
	{
		//Build the popup menu.
		JPopupMenu popup = new JPopupMenu();

		JMenuItem item = new JMenuItem( "Copy all" );
		item.setFont( DEFAULT_FONT );
		item.addActionListener( this );
		item.setActionCommand( COPY_ALL_ACTION );
		popup.add( item );

		item = new JMenuItem( "Copy selected" );
		item.setFont( DEFAULT_FONT );
		item.setActionCommand( COPY_SELECTED_ACTION );
		item.addActionListener( this );
		popup.add( item );

		item = new JMenuItem( "Copy to file" );
		item.setFont( DEFAULT_FONT );
		item.setActionCommand( COPY_FILE_ACTION );
		item.addActionListener( this );
		popup.add( item );

		popup.addSeparator();
		item = new JMenuItem( "Refresh" );
		item.setFont( DEFAULT_FONT );
		item.setActionCommand( REFRESH_ACTION );
		item.addActionListener( this );
		popup.add( item );

		//Add listener to the table so the popup menu can come up.
		table.addMouseListener( new PopupListener( popup ) );
	}


	/**
	 * Must be called once after the constructor: it builds the table, styles the header, wraps the
	 * table in a scroll pane and attaches the popup.
	 */
	public void initViewer()
	{
		setLayout( new BorderLayout() );

		//Creazione Table
		table = new JTable();
		// Must come before setModel, or JTable would build columns from the model itself; the
		// columns are added by hand in createTableColumns.
		table.setAutoCreateColumnsFromModel( false );
		table.setModel( model );
		table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

		Column[] cols = model.getColumns();
		createTableColumns( cols );
		JTableHeader header = table.getTableHeader();
		header.setUpdateTableInRealTime( false );
		header.setBackground( Color.decode( "0x18416A" ) );
		header.setForeground( Color.white );
		header.setFont( table.getFont() );
		header.setDefaultRenderer( new DefaultBeanConfigurator.HeaderTableCellRenderer() );
		table.getTableHeader().setReorderingAllowed( false );

		//SCROLL PANE per la table
		JScrollPane pane = new JScrollPane( table );
		pane.setBorder( BorderFactory.createEmptyBorder() );
		pane.getViewport().setOpaque( true );

		add( pane, BorderLayout.CENTER );
		// Runs last because the popup listener is attached to the table created above.
		createPopupMenu();
	}


	/**
	 * Creazione colonne della tabella
	 * @param cols array di colonne
	 */
	private void createTableColumns( Column[] cols )
	{
		TableColumn column = null;
		TableCellRenderer renderer = null;

		// TIMESTAMP
		renderer = new DateRenderer();
		// Columns point at model indices, so the on-screen order of time, open, high, low, close
		// and volume is fixed here whatever the series' column order. A null header renderer
		// leaves drawing to the header's default renderer set in initViewer.
		int width = 95;
		column = new TableColumn( timeIndex, width, renderer, null );
		table.addColumn( column );

		// One NumberRenderer instance is shared by all five numeric columns; volume values arrive
		// as Long and are formatted through Number.doubleValue.
		renderer = new NumberRenderer();
		width = 50;

		// OPEN
		column = new TableColumn( openIndex, width, renderer, null );
		table.addColumn( column );

		// HIGH
		column = new TableColumn( highIndex, width, renderer, null );
		table.addColumn( column );

		// LOW
		column = new TableColumn( lowIndex, width, renderer, null );
		table.addColumn( column );

		// CLOSE
		column = new TableColumn( closeIndex, width, renderer, null );
		table.addColumn( column );

		// VOLUME
		column = new TableColumn( volumeIndex, width, renderer, null );
		table.addColumn( column );

		table.setRowHeight( 20 );
		table.setFont( DEFAULT_FONT );
	}


	/**
	 * Azioni sulla jtable
	 * @param e
	 */
	public void actionPerformed( ActionEvent e )
	{
		// Commands come from the items built in createPopupMenu; any other command is ignored.
		if( e.getActionCommand().equals( COPY_ALL_ACTION ) )
		{
			copyToClipboard( false );
		}
		else
		{
			if( e.getActionCommand().equals( COPY_SELECTED_ACTION ) )
			{
				copyToClipboard( true );
			}
			else
			{
				if( e.getActionCommand().equals( COPY_FILE_ACTION ) )
				{
					copyToFile();
				}
				else if( e.getActionCommand().equals( REFRESH_ACTION ) )
				{
					// Makes the table query the model again, so cells show the series' current
					// values.
					model.fireTableDataChanged();
				}
			}
		}
	}


	/**
	 * Copia i dati della tabella nella clibpboard
	 * @param copySelected seleziono solo le righe selezionate 
	 * se di false copio tutte le righe
	 */
	private void copyToClipboard( boolean copySelected )
	{
		// Builds one line per row: date, time, open, high, low, close and volume, separated by
		// tabs and ending in '\n'. It then places the text on the system clipboard, replacing
		// whatever was there.
		StringBuffer sbf = new StringBuffer();

		model.series.getColumns();

		//get the rows
		int numrows = model.getRowCount();

		// Rows past the model's in-range count return a null time and are skipped.
		for( int i = 0; i < numrows; i++ )
		{
			Object timeVal = model.getValueAt( i, timeIndex );
			if( timeVal != null )
			{
				//Verifica del timestamp 
				double value = ( (Double) timeVal ).doubleValue();

				String stringValue = null;
				Object objVal;

				// The selection index is compared with model row i; no row sorter is installed, so
				// the two coincide.
				if( !copySelected || table.getSelectionModel().isSelectedIndex( i ) )
				{
					// Repeats the min and max test on the timestamp, so only rows inside the
					// bounds are copied.
					if( !( value < min ) && !( value > max ) )
					{
						stringValue = formatD.format( new Date( (long) value ) );
						sbf.append( stringValue );
						sbf.append( "\t" );
						stringValue = formatH.format( new Date( (long) value ) );
						sbf.append( stringValue );
						sbf.append( "\t" );

						//Open
						objVal = model.getValueAt( i, openIndex );

						// Cells the model reports as "N.A" are copied as that text; all others go
						// through the external numberFormat.
						if( objVal.equals( "N.A" ) )
						{
							stringValue = objVal.toString();
						}
						else
						{
							stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
						}

						sbf.append( stringValue );
						sbf.append( "\t" );

						//High
						objVal = model.getValueAt( i, highIndex );

						if( objVal.equals( "N.A" ) )
						{
							stringValue = objVal.toString();
						}
						else
						{
							stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
						}

						sbf.append( stringValue );
						sbf.append( "\t" );

						//Low
						objVal = model.getValueAt( i, lowIndex );

						if( objVal.equals( "N.A" ) )
						{
							stringValue = objVal.toString();
						}
						else
						{
							stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
						}

						sbf.append( stringValue );
						sbf.append( "\t" );

						//Close
						objVal = model.getValueAt( i, closeIndex );

						if( objVal.equals( "N.A" ) )
						{
							stringValue = objVal.toString();
						}
						else
						{
							stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
						}

						sbf.append( stringValue );
						sbf.append( "\t" );

						//volume
						objVal = model.getValueAt( i, volumeIndex );

						if( objVal.equals( "N.A" ) )
						{
							stringValue = objVal.toString();
						}
						else
						{
							// Volume comes back from the model as Long, not Double.
							stringValue = numberFormat.format( ( (Long) objVal ).longValue() );
						}

						sbf.append( stringValue );

						sbf.append( "\n" );
					}
				}
			}
		}

		// The same StringSelection is passed as content and as owner.
		stsel = new StringSelection( sbf.toString() );
		system = Toolkit.getDefaultToolkit().getSystemClipboard();
		system.setContents( stsel, stsel );
	}


	/**
	 * Salva il file dei dati
	 */
	private void copyToFile()
	{
		// Asks for a target file and writes a header line plus one tab-separated, CRLF-terminated
		// line per in-range row.
		StringBuffer sbf = new StringBuffer();

		//get the rows
		int numrows = model.getRowCount();

		String timeframe = null;

		// Frequency codes 0, 1, 3, 4 and 6 to 11 map to a name; any other code leaves timeframe
		// null, which string concatenation writes as "null" in the suggested file name.
		if( frameSelected == 11 )
		{
			timeframe = "1Month";
		}
		else
		{
			if( frameSelected == 10 )
			{
				timeframe = "1Week";
			}
			else
			{
				if( frameSelected == 9 )
				{
					timeframe = "1Day";
				}
				else
				{
					if( frameSelected == 8 )
					{
						timeframe = "1Hour";
					}
					else
					{
						if( frameSelected == 7 )
						{
							timeframe = "30min";
						}
						else
						{
							if( frameSelected == 6 )
							{
								timeframe = "15min";
							}
							else
							{
								if( frameSelected == 4 )
								{
									timeframe = "5min";
								}
								else
								{
									if( frameSelected == 3 )
									{
										timeframe = "3min";
									}
									else
									{
										if( frameSelected == 1 )
										{
											timeframe = "1min";
										}
										else
										{
											if( frameSelected == 0 )
											{
												timeframe = "RealTime";
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// An AWT FileDialog is modal, so setVisible(true) blocks until the user closes it.
		FileDialog fileDialog = new FileDialog( dialog );
		fileDialog.setTitle( "Save As" );
		fileDialog.setMode( FileDialog.SAVE );
		fileDialog.setFile( title + "_" + timeframe + ".txt" );
		fileDialog.setVisible( true );

		String file = fileDialog.getFile();

		// A null file name means the user cancelled the save dialog, so nothing is written.
		if( file == null )
		{
			return;
		}

		String directory = fileDialog.getDirectory();

		if( directory != null )
		{
			File f = new File( directory, file );

			sbf = new StringBuffer();

			//get the rows

			numrows = model.getRowCount();

			// DATE is followed by two tabs, and a blank line separates the header from the data.
			sbf.append( "DATE\t\tTIME\tOPEN\tHIGH\tLOW\tCLOSE\tVOLUME\r\n\r\n" );

			// No explicit min/max test here: getValueAt already starts at the first in-range row
			// and returns null past the in-range count.
			for( int i = 0; i < numrows; i++ )
			{
				Object timeVal = model.getValueAt( i, timeIndex );
				if( timeVal != null )
				{
					//Verifica del timestamp
					double value = ( (Double) timeVal ).doubleValue();

					String stringValue = null;
					Object objVal;

					//Date
					stringValue = formatD.format( new Date( (long) value ) );
					sbf.append( stringValue );
					sbf.append( "\t" );

					stringValue = formatH.format( new Date( (long) value ) );
					sbf.append( stringValue );
					sbf.append( "\t" );

					//Open
					objVal = model.getValueAt( i, openIndex );

					if( objVal.equals( "N.A" ) )
					{
						stringValue = objVal.toString();
					}
					else
					{
						stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
					}

					sbf.append( stringValue );
					sbf.append( "\t" );

					//High
					objVal = model.getValueAt( i, highIndex );

					if( objVal.equals( "N.A" ) )
					{
						stringValue = objVal.toString();
					}
					else
					{
						stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
					}

					sbf.append( stringValue );
					sbf.append( "\t" );

					//Low
					objVal = model.getValueAt( i, lowIndex );

					if( objVal.equals( "N.A" ) )
					{
						stringValue = objVal.toString();
					}
					else
					{
						stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
					}

					sbf.append( stringValue );
					sbf.append( "\t" );

					//Close
					objVal = model.getValueAt( i, closeIndex );

					if( objVal.equals( "N.A" ) )
					{
						stringValue = objVal.toString();
					}
					else
					{
						stringValue = numberFormat.format( ( (Double) objVal ).doubleValue() );
					}

					sbf.append( stringValue );
					sbf.append( "\t" );

					//volume
					objVal = model.getValueAt( i, volumeIndex );

					if( objVal.equals( "N.A" ) )
					{
						stringValue = objVal.toString();
					}
					else
					{
						stringValue = numberFormat.format( ( (Long) objVal ).longValue() );
					}

					sbf.append( stringValue );

					// File lines end in CRLF, while clipboard lines end in '\n' only.
					sbf.append( "\r\n" );
				}
			}

			FileOutputStream output = null;
			try
			{
				// If the file cannot be opened, the stack trace is printed and the method returns
				// without writing.
				output = new FileOutputStream( f );
			}
			catch( FileNotFoundException e )
			{
				e.printStackTrace();
				return;
			}
			PrintStream ps = new PrintStream( output );

			if( sbf.length() != 0 )
			{
				ps.print( sbf );
			}
			// Closing the PrintStream also closes the underlying FileOutputStream.
			ps.close();
		}
		else if( LoggingService.getDefaultLogger().isLoggingDebug() )
		{
			// Reached only when the dialog returns a file name without a directory.
			LoggingService.getDefaultLogger().logDebug( this, "Open command cancelled by user.\n" );
		}
	}

	/**
	 * Table model per i dati della serie
	 */
	class SeriesDataModel extends AbstractTableModel
	{
		private Series series;

		/**
		 * Offset of the first row whose time is at least min; table row r reads series row r +
		 * firstRow.
		 */
		private int firstRow = 0;

		/**
		 * Number of in-range rows; table rows at or past this count read as null.
		 */
		private int counter;


		public SeriesDataModel( Series series )
		{
			this.series = series;
			computeInRangeRows();
		}


		/**
		 * Reports the full series length, so the table also shows rows past the in-range count;
		 * they render empty because getValueAt returns null for them.
		 */
		public int getRowCount()
		{
			return series.getLength();
		}


		public int getColumnCount()
		{
			return computeInRangeRows();
		}


		/**
		 * Scans the series in order, counting rows from the first time at or above min until the
		 * first time above max. For example, with times 10, 20, 30, 40, min 15 and max 35,
		 * firstRow becomes 1 and counter becomes 2.
		 */
		private int computeInRangeRows()
		{
			counter = 0;
			boolean first = true;
			firstRow = 0;
			for( int ii = 0; ii < series.getLength(); ii++ )
			{
				//timestamp 
				double timeValue = series.getPointsValues()[ii][timeIndex];

				if( !( timeValue < min ) )
				{
					if( timeValue > max )
					{
						// Stops at the first time above max, so a later time back inside the range
						// is not counted.
						break;
					}

					counter += 1;

					if( first )
					{
						firstRow = ii;
						first = false;
					}
				}
			}

			return counter;
		}


		public Column[] getColumns()
		{
			return series.getColumns();
		}


		public Object getValueAt( int rowIndex, int columnIndex )
		{
			if( rowIndex > counter - 1 )
			{
				return null;
			}

			// The firstRow offset turns a table row into a series row.
			double v = series.getPointsValues()[rowIndex + firstRow][columnIndex];

			// A stored value of exactly -9999 is returned as the text "N.A" instead of a number.
			if( v == -9999 )
			{
				return "N.A";
			}

			// Only the volume column comes back as Long; every other column comes back as Double.
			if( columnIndex == volumeIndex )
			{
				return new Long( (long) v );
			}

			return new Double( v );
		}


		/**
		 * The argument is a model index, which the TableColumns take from the series' column
		 * positions.
		 */
		public String getColumnName( int column )
		{
			return series.getColumns()[column].getName();
		}
	}

	/**
	 * Render per i timestamp 
	 */
	class DateRenderer extends DefaultTableCellRenderer
	{
		DateFormat formatter;


		public DateRenderer()
		{
			super();
		}


		public void setValue( Object value )
		{
			if( value == null )
			{
				setText( "" );
			}
			else
			{
				// The time cell holds epoch milliseconds as a Double; it is cut to long and shown
				// with the outer class's combined date-time format.
				long time = (long) ( (Double) value ).longValue();
				Date date = new Date( time );
				setText( format.format( date ) );
			}
		}
	}

	/**
	 * Render per i double 
	 */
	class NumberRenderer extends DefaultTableCellRenderer
	{
		public NumberRenderer()
		{
			super();
		}


		/**
		 * Null shows as empty, Strings such as "N.A" are shown as they are, and any Number goes
		 * through internalNumberFormat.
		 */
		public void setValue( Object value )
		{
			if( value == null )
			{
				setText( "" );
			}
			else if( value instanceof String )
			{
				setText( value.toString() );
			}
			else
			{
				setText( internalNumberFormat.format( ( (Number) value ).doubleValue() ) );
			}
		}
	}


	public static class PopupListener extends MouseAdapter
	{
		protected JPopupMenu popup;


		public PopupListener( JPopupMenu popup )
		{
			this.popup = popup;
		}


		/**
		 * The popup is checked on both press and release, since platforms differ in which event
		 * reports isPopupTrigger.
		 */
		public void mousePressed( MouseEvent e )
		{
			maybeShowPopup( e );
		}


		public void mouseReleased( MouseEvent e )
		{
			maybeShowPopup( e );
		}


		private void maybeShowPopup( MouseEvent e )
		{
			if( e.isPopupTrigger() )
			{
				// The menu opens at the mouse position inside the table.
				popup.show( e.getComponent(), e.getX(), e.getY() );
			}
		}
	}
}
