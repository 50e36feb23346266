/*
 * Shows, in an internal window, the derivative availability for one instrument, fetched from the
 * application's portfolio manager. The constructor builds a table panel with a refresh button
 * below it, loads the data once and packs the frame. Each press of the button reloads data for the
 * same instrument id. createDetailTable assigns the table field, so it must run before any
 * refresh. Static helpers describe the constructor's parameter types, its default parameters and
 * its saved parameters.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.data.ArrayTableData;
import it.milevo.app.redux.table.CustomTableCellRenderer;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.table.Table;
import it.milevo.app.redux.table.TableDataSource;
import it.milevo.app.redux.table.tableformat.TableFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class DerivativesDispoWindow  extends InternalWindow
{
	/**
	 * Shown again when the window closes; a null value means no frame is shown.
	 */
	protected JInternalFrame nextFocusWindow = null;
	/**
	 * Still null while createDetailTable runs, so the table gets data only from the first refresh.
	 */
	protected ArrayTableData derivativeDispo = null;
	protected String instrumentId = null;

	protected JTable table = null;

	private java.awt.Color bgColor ;
	private java.awt.Color fgColor ;
	private java.awt.Font df;

	public DerivativesDispoWindow(Application application,String st, String instrumentId, JInternalFrame nextFocusWindow )
	{
		super(application, "DerivativeDispo", "", "Disponibilit\u00e0 derivati - "+st, true, true, false, true);
		this.nextFocusWindow = nextFocusWindow;
		this.instrumentId = instrumentId;

		 bgColor = application.getBackgroundColor();
		 fgColor = application.getForegroundColor();
		 df = application.getDefaultFont();

		setBackground(bgColor);

		JLabel emptyLbl = new JLabel("");
		emptyLbl.setBackground( bgColor );

		JButton searchButton = GraphicUtil.createGradientTextButton( df, application.getResourceString("REFRESH_LABEL"), bgColor);
		// The width grows with the font size: a size of 12 gives 85 pixels. The height stays at
		// 18.
		searchButton.setPreferredSize( new java.awt.Dimension( 73+application.getFontSize().intValue(), 18 ) );
		searchButton.addActionListener( new java.awt.event.ActionListener()
			{
				public void actionPerformed( java.awt.event.ActionEvent e )
				{
					refresh();
				}
			});


		JPanel btnPanel = GraphicUtil.createPanelWithInsets(new java.awt.Insets(0,0,0,0) );
		btnPanel.setBackground( bgColor );

		java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

		btnPanel.setLayout( gbl );
		gbc.insets = new java.awt.Insets(3,3,3,3);
		gbc.fill = java.awt.GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = java.awt.GridBagConstraints.WEST;

		JLabel empty1 = new JLabel("");
		empty1.setBackground(bgColor);
		// An empty label with weight 1 takes all spare width, which pushes the button to the right
		// edge.
		gbc.weightx = 1;
		GraphicUtil.gblAdd( btnPanel, empty1, gbc, 0, 0, 1, 1);

		gbc.anchor = java.awt.GridBagConstraints.EAST;
		gbc.weightx = 0.0;
		GraphicUtil.gblAdd( btnPanel, searchButton, gbc, 1, 0, 1, 1 );



			JPanel panel1 = GraphicUtil.createPanelWithInsets( new java.awt.Insets(0,0,0,0 ) );
			{
				panel1.setBackground(bgColor);
				java.awt.BorderLayout p1bl = new java.awt.BorderLayout(0,3);
				panel1.setLayout(p1bl);
				// This call assigns the table field, which refresh below dereferences, so it has
				// to come first.
				panel1.add("Center", createDetailTable());
				panel1.add("South", btnPanel);

			}
			getContentPane().add(panel1);

		// First load; without it the table would keep the null data set during construction.
		refresh();

		pack();
	}



	protected JPanel createDetailTable()
	{
		TableFormat tableFormat = application.getTableFormat("DerivativesDispo");
		TableDataSource tableDataSource = new TableDataSource(tableFormat, application.getDataFormat("DerivativesDispo"), application);

		// refresh later casts this table's model to TableDataSource, and the next lines cast the
		// table to Table.
		table = new Table(tableDataSource, tableFormat, true, CustomTableCellRenderer.ALLOW_SELECTION, false);

		tableDataSource.setTable( table );

		HeaderTableCellRenderer render = new HeaderTableCellRenderer( 0, bgColor );

		table.setBackground( bgColor );
		table.setForeground( fgColor );
		((Table) table).setOddBgRowColor( java.awt.Color.white);

		table.setFont( df );
		table.getTableHeader().setDefaultRenderer( render );
		table.getTableHeader().setBackground( fgColor );
		table.getTableHeader().setForeground( java.awt.Color.white );
		table.getTableHeader().setReorderingAllowed( false );
		table.getTableHeader().setFont( df );
		table.getTableHeader().setBorder( BorderFactory.createMatteBorder(1,1,0,1,java.awt.Color.white) );
		table.setRowHeight( df.getSize()+3);
		table.setGridColor( GraphicUtil.getDarkColor(bgColor, 90));
		table.setBorder( BorderFactory.createLineBorder( java.awt.Color.white ));

		tableDataSource.setData( derivativeDispo);

		JPanel panel = GraphicUtil.createPanelWithInsets( new java.awt.Insets( 0,0,0,0));
		panel.setLayout( new java.awt.BorderLayout(0,0));
		panel.add("Center", table);
		// The header is added by hand because the table is not in a scroll pane, which would
		// otherwise supply it.
		panel.add("North", table.getTableHeader());

		return panel;
	}

	protected void refresh()
	{
		// Data is fetched again from the portfolio manager on each call and pushed into the table
		// model.
		derivativeDispo = application.getPortafoglioManager().getDerivativesDispo(instrumentId);
		((TableDataSource) table.getModel()).setData(derivativeDispo);
	}


	/**
	 * Maximizing, highlighting and graphics reloads do nothing for this window.
	 */
	public void setMaximum( boolean maximum ){}
	public void setHighlighterEnabled( boolean flag, boolean mono ) {}
	public void reloadGraphics()                                     {}


	public String getHelpName()
	{
		return "approfondimento_finestra_disponibilit_derivati.htm";
	}


	/**
	 * Four nulls, one for each of the four constructor parameter classes below.
	 */
	public static Object[] getDefaultParameters()
	{
		return new Object[]
			{
				null,
				null,
				null,
				null
			};
	}


	public static Class[] getConstructorParamClasses()
	{
		return new Class[]
			{
				Application.class,
				String.class,
				String.class,
				javax.swing.JInternalFrame.class
			};
	}


	/**
	 * Returns the application and the array built from windowInfo; the array stays null when
	 * windowInfo is null.
	 */
	public static Object[] getSavedParameters(WindowInfo windowInfo,Application appl)
	{
		String[] array = null;
		if (windowInfo!=null)
			array = windowInfo.createArrayParameters();

		return new Object[] { appl, array };
	}


	public void onClose()
	{
		// Gives focus back to the frame that opened this window, if there is one.
		if ( nextFocusWindow != null )
		{
			nextFocusWindow.show();
		}
	}

}
