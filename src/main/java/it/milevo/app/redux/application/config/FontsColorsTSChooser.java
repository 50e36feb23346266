/*
 * Previews and edits the colours and fonts of a seven-column table of trades and bid/ask quotes. A
 * fixed four-row sample table is supplied whose renderer reads the inherited local colour and font
 * fields on every paint, so colour and font changes show on the next repaint. The constructor
 * sizes the columns and the window. confirm copies every local value onto the TableGraphics,
 * registers it under windowName if no entry exists yet, and asks the configuration to reload that
 * window's graphics.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class FontsColorsTSChooser extends FontsColorsChooser {

	public FontsColorsTSChooser( ConfigurationWindow configurationWindow, TableGraphics tg, String tgName, String windowName ) {
		// table is read right after super returns, so the superclass constructor must already have
		// built it.
		super( configurationWindow, tg, windowName, null, tgName );
		Dimension dim = table.getPreferredSize();
		int w = (int) ( ( dim.getWidth() - 100 ) / 5 );
		// The time column gets 100 px and each of the six numeric columns 55 px.
		table.getColumnModel().getColumn( 0 ).setPreferredWidth( 100 );
		table.getColumnModel().getColumn( 1 ).setPreferredWidth( 55 );
		table.getColumnModel().getColumn( 2 ).setPreferredWidth( 55 );
		table.getColumnModel().getColumn( 3 ).setPreferredWidth( 55 );
		table.getColumnModel().getColumn( 4 ).setPreferredWidth( 55 );

		table.getColumnModel().getColumn( 5 ).setPreferredWidth( 55 );
		table.getColumnModel().getColumn( 6 ).setPreferredWidth( 55 );

		setSize( 431, 314 );
	}


	protected void createPrewievTable() {

		// Sample rows alternate: rows 0 and 2 fill only the trade columns (time, price, quantity),
		// rows 1 and 3 only the four bid/ask columns.
		String f[][] = { { "15:45:20", "13.91", "18,478", "", "", "", "" }, { "", "", "", "2712", "13.91", "13.92", "1000" },
						 { "15:45:06", "13.91", "3000", "", "", "", "" }, { "", "", "", "18478", "13.91", "13.92",
																			"1000" } };
		final String[] names = { configuration.getApplication().getResourceString( "DC_lastTradeDateTime" ),
								 configuration.getApplication().getResourceString( "DC_lastPrice" ),
								 configuration.getApplication().getResourceString( "DC_lastQuantity" ),
								 configuration.getApplication().getResourceString( "DC_bidQuantity1" ),
								 configuration.getApplication().getResourceString( "DC_bidPrice1" ),
								 configuration.getApplication().getResourceString( "DC_askPrice1" ),
								 configuration.getApplication().getResourceString( "DC_askQuantity1" ) };
		final String[][] data = f;
		// Read-only model: no cell is editable, setValueAt ignores writes, and every column is
		// typed String so the String renderer below handles all cells.
		TableModel tableModel = new AbstractTableModel() {
			public String getColumnName( int column ) {
				return names[column];
			}


			public int getRowCount() {
				return data.length;
			}


			public int getColumnCount() {
				return names.length;
			}


			public Object getValueAt( int row, int col ) {
				return data[row][col];
			}

			public boolean isCellEditable(int row, int column)
			{
				return false;
			}

			public void setValueAt( Object value, int row, int col ) { }

			public Class getColumnClass( int column ) {
				return String.class;
			}
		};
		table = new JTable( tableModel );

		// When the even and odd backgrounds differ by RGB, the grid takes a darkened panel
		// background; when they match, it takes the content colour. Both local colours must be
		// non-null here.
		Color c = localBgColor.getRGB() != localBgOddColor.getRGB() ? GraphicUtil.getDarkColor( background, 90 ) : localBgColor;

		table.setGridColor( c );
		table.getTableHeader().setDefaultRenderer( new HeaderTableCellRenderer( 0, c ) );
		table.getTableHeader().setBackground( initHBgColor );
		table.getTableHeader().setForeground( initHFgColor );
		table.getTableHeader().setFont( initHFont );
		table.getTableHeader().setBorder( BorderFactory.createMatteBorder( 1, 1, 0, 1, Color.white ) );

		table.setBorder( BorderFactory.createLineBorder( GraphicUtil.getDarkColor( background, 90 ) ) );

		// Reads localCFont and the local colours at paint time; rows 0 and 2 use the odd-row
		// colours and rows 1 and 3 the content colours, whatever the selection or focus.
		table.setDefaultRenderer( String.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
															int column ) {
				setFont( localCFont );
				if ( row == 0 || row == 2 ) {
					setBackground( localBgOddColor );
					setForeground( localOddFgColor );
				} else {
					setBackground( localBgColor );
					setForeground( localFgColor );
				}
				if ( column == 0 )
					setAlignmentX( 0 );
				setText( (String) value );
				return this;
			}
		} );


	}


	/**
	 * Copies all eight local values onto tableGraphics, adds it to the fonts/colours store only
	 * when no entry exists for windowName, then reloads that window's graphics.
	 */
	protected void confirm() {
		tableGraphics.setCBG( localBgColor );
		tableGraphics.setOddBG( localBgOddColor );
		tableGraphics.setCFG( localFgColor );
		tableGraphics.setOddFG( localOddFgColor );
		tableGraphics.setHBG( localHBgColor );
		tableGraphics.setHFG( localHFgColor );
		tableGraphics.setCFont( localCFont );
		tableGraphics.setHFont( localHFont );
		TableGraphics tg = configuration.getApplication().getFontsColors().getTableGraphic( windowName );
		if ( tg == null )
			configuration.getApplication().getFontsColors().addTableGraphic( windowName, tableGraphics );
		configuration.reloadGraphic( windowName, watchListName );
	}

}
