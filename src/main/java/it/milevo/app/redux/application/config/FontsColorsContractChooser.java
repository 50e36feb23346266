/*
 * Lets the user pick fonts and colours for a contract table, previewed on a fixed five-row,
 * three-column sample table, with a checkbox that switches the preview rows between fixed
 * green/red colouring and the configured alternating colours. createPrewievTable builds the
 * checkbox and table, and createMainPanel lays them out under the inherited graphic panel. The
 * local* fields hold the pending choices; the cell renderer reads them on every repaint. setColor
 * and setBookDimensionToFont change those fields, and confirm writes them into the TableGraphics
 * and BookTableGraphic and then asks the configuration to reload the window's graphics.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.table.HeaderTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FontsColorsContractChooser extends FontsColorsChooser
{
	/**
	 * Fixed preview colours used while contract colouring is on: rows 0, 3 and 4 get green, rows 1
	 * and 2 red.
	 */
	protected Color red = Color.decode("0xCC3300");
	protected Color green = Color.decode("0x009900");
	
	protected BookTableGraphic tableGraphicsBook;
	
	protected JCheckBox contractColorCb;
	/**
	 * Value read from the book graphic at construction and restored by a "Reset" command;
	 * localContractColor is the pending value that the checkbox updates and the renderer reads.
	 */
	boolean initContractColor = true;
	protected boolean localContractColor = true;
	protected String bookTemplateName;

	
	public FontsColorsContractChooser(ConfigurationWindow configurationWindow, TableGraphics tg, BookTableGraphic btg, String tgName, String windowName, String template)
	{
		super(configurationWindow, tg, windowName, null, tgName);

		tableGraphicsBook = btg;
		bookTemplateName = template;
		// Both copies start from the book graphic, so "Reset" can later return to this value.
		initContractColor = tableGraphicsBook.getContractColor();
		localContractColor = initContractColor;
		
	    // When the book graphic's dimension flag is set, the content and header fonts are forced
	    // to the book's content font and the size combos are locked.
	    if (tableGraphicsBook.getDimensionFlag())
	    	setBookDimensionToFont(true, tableGraphicsBook.getCFont());
	    
		// The checkbox may not exist yet here. When it does, it is brought in line with the flag
		// just read, since it was built from whatever localContractColor held at that time.
		if(contractColorCb!=null)contractColorCb.setSelected(localContractColor);
	}

	/**
	 * Stacks the graphic panel, the checkbox row, the preview table and the button panel in one
	 * column. A last empty label with weighty 1.0 takes the spare height, so the rows stay at the
	 * top. table and contractColorCb must already be built by createPrewievTable.
	 */
	protected JPanel createMainPanel()
	{
		JPanel midleButtonPanel = createMidleButtonPanel();
		JPanel graphicPanel = createGraphicPanel();
		JPanel panel3 = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel3.setLayout(gbl);
		panel3.setBackground(background);
		gbc.insets = new Insets(0, 0, 3, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.WEST;

		GraphicUtil.gblAdd(panel3, contractColorCb, gbc, 0, 0, 1, 1);
		
		gbc.weightx = 1.0;
		GraphicUtil.gblAdd(panel3, new JLabel(""), gbc, 0, 0, 1, 1);	
		JPanel tablePanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

		tablePanel.setLayout(new BorderLayout(0, 0));
		tablePanel.setBackground(background);
		// Caps the table at its preferred 120x80 size so the layout cannot stretch it.
		table.setMaximumSize(table.getPreferredSize());	
		tablePanel.add("Center", table);
		// The table is not inside a scroll pane, so its header has to be added by hand above it.
		tablePanel.add("North", table.getTableHeader());
		JPanel mainPanel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));

		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		mainPanel.setLayout(gbl);
		mainPanel.setBackground(background);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
	
		GraphicUtil.gblAdd(mainPanel, graphicPanel, gbc, 0, 0, 1, 1);
		GraphicUtil.gblAdd(mainPanel, panel3, gbc, 0, 1, 1, 1);
		gbc.anchor = GridBagConstraints.CENTER;
		GraphicUtil.gblAdd(mainPanel, tablePanel, gbc, 0, 2, 1, 1);

		GraphicUtil.gblAdd(mainPanel, midleButtonPanel, gbc, 0, 3, 1, 1);

		gbc.weighty = 1.0;
		GraphicUtil.gblAdd(mainPanel, new JLabel(), gbc, 0, 4, 1, 1);

		return mainPanel;
	}

	protected void createPrewievTable() 
	{
		contractColorCb = new JCheckBox(configuration.getApplication().getResourceString("CONTRACT_COLORS_LABEL"));

		contractColorCb.setSelected(localContractColor);
		contractColorCb.setBackground(background);
		contractColorCb.setFont(font); 
		contractColorCb.setMargin(new Insets(1, 1, 1, 1));
		// Toggling only changes the pending flag and repaints the preview; nothing is stored until
		// confirm.
		contractColorCb.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					localContractColor = contractColorCb.isSelected();
					table.repaint();
				}
			}
		);
		
		Object[][] data = {
			{"11:24", "8.29", "11200"},
			{"11:23", "8.28", "1000"},
			{"11:22", "8.28", "3500"},
			{"11:21", "8.29", "10000"},
			{"11:20", "8.29", "500"}
		};

		Object[] names = {
			configuration.getApplication().getResourceString("TIME_LABEL"),
			configuration.getApplication().getResourceString("PZO_LABEL"),
			configuration.getApplication().getResourceString("QTA_LABEL")
		};

		StaticTableModel tableModel = new StaticTableModel(data, names);
		table = new JTable(tableModel);
		table.setBackground(localBgColor);
		table.setForeground(localFgColor);
		table.setFont(initCFont);
		table.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(0, background));
		table.getTableHeader().setBackground(localHBgColor);
		table.getTableHeader().setForeground(localHFgColor);
		table.getTableHeader().setFont(initHFont);  
		table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.white));
		table.setGridColor(background);
		table.setBorder(BorderFactory.createLineBorder(Color.white));
		// Reads the local* fields on each paint, so a change to them shows after a repaint. With
		// contract colouring on, row 1 ("11:23", "8.28") is red and row 3 is green. With it off,
		// row 1 takes localOddFgColor. The background alternates either way, with odd rows on
		// localBgOddColor.
		DefaultTableCellRenderer render = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				if(localContractColor)
				{
					if (row==0||row==3||row==4) setForeground(green);
					else								setForeground(red);
				}
				else
				{
					if (row%2==1)						setForeground(localOddFgColor);
					else								setForeground(localFgColor);
				}
				setFont(localCFont);
				if (row%2==1)						setBackground(localBgOddColor);
				else								setBackground(localBgColor);
				// The cast needs String values; every sample cell is a String.
				setText((String)value);
				return this;
			}
		};

		table.getColumnModel().getColumn(0).setCellRenderer(render);
		table.getColumnModel().getColumn(1).setCellRenderer(render);
		table.getColumnModel().getColumn(2).setCellRenderer(render);
		table.getColumnModel().getColumn(0).setPreferredWidth(40);
		table.getColumnModel().getColumn(1).setPreferredWidth(40);
		table.getColumnModel().getColumn(2).setPreferredWidth(40);
		// The fixed 120x80 size matches three 40-pixel columns.
		table.setPreferredSize(new Dimension(120,80));
		table.setMaximumSize(new Dimension(120,80));
		table.setMinimumSize(new Dimension(120,80));
	}

	/**
	 * The base class handles its colours first. "Reset" then restores the flag read at
	 * construction, and "ResetDefault" takes it from the default "Book" table graphic. Any other
	 * command leaves the flag alone. A null comand throws NullPointerException at equals.
	 */
	public void setColor(Color color, String comand) 
	{
		super.setColor(color, comand);
		if(comand.equals("Reset"))
		{
			localContractColor = initContractColor;
			contractColorCb.setSelected(localContractColor);
		}
		else if(comand.equals("ResetDefault"))
		{
			BookTableGraphic defaultTableGraphicsBook = (BookTableGraphic) configuration.getApplication().getDefaultFontsColors().getTableGraphic("Book");
			localContractColor = defaultTableGraphicsBook.getContractColor();
			contractColorCb.setSelected(localContractColor);
		}
	}

	/**
	 * Defaults for this chooser come from the "Contract" entry of the default fonts and colours.
	 */
	protected TableGraphics getDefaultTableGraphics()
	{
		return configuration.getApplication().getDefaultFontsColors().getTableGraphic("Contract");  
	}
	
	/**
	 * With the flag set, both fonts become f and both size combos are disabled. The header combo
	 * shows one size smaller, e.g. 12 becomes 11, while localHFont keeps size 12. Without the
	 * flag, the initial fonts and sizes return and the combos are enabled again. Either way the
	 * preview table gets the resulting fonts.
	 */
	public   void setBookDimensionToFont(boolean localDimensionFlag, Font f)
	{
		if(localDimensionFlag)
		{
			localCFont = f;
			fontNameCombo1.setSelectedItem(f.getName());
			fontSizeCombo1.setSelectedItem(new Integer(f.getSize()));      
			fontSizeCombo1.setEnabled(false);
			
			localHFont = f;
			fontNameCombo2.setSelectedItem(f.getName());
			fontSizeCombo2.setSelectedItem(new Integer(f.getSize()-1));
			fontSizeCombo2.setEnabled(false);
		}
		else
		{
			fontSizeCombo1.setEnabled(true);
			fontSizeCombo2.setEnabled(true);
			
			localCFont = initCFont;
			localHFont = initHFont;
			
			fontNameCombo1.setSelectedItem(initCFont.getName());
			fontNameCombo2.setSelectedItem(initHFont.getName());
			
			fontSizeCombo1.setSelectedItem(new Integer(initCFont.getSize()));
			fontSizeCombo2.setSelectedItem(new Integer(initHFont.getSize()));
		}

		table.setFont(localCFont);
	        
	    table.getTableHeader().setFont(localHFont);

	}

	protected void confirm() 
	{
		// The setters run before addBookTemplate and reloadGraphic, so both see the new values.
		tableGraphicsBook.setContractColor(contractColorCb.isSelected());

		tableGraphics.setCBG(localBgColor);
		tableGraphics.setOddBG(localBgOddColor);
		tableGraphics.setCFG(localFgColor);
		tableGraphics.setOddFG(localOddFgColor);				
				
	    tableGraphics.setHBG(localHBgColor);
	    tableGraphics.setHFG(localHFgColor);

		tableGraphics.setCFont(localCFont);
		tableGraphics.setHFont(localHFont);	
		
		// A null or "default_book" template is not registered, but the graphic objects are still
		// changed and the reload still runs.
		if(bookTemplateName != null && !bookTemplateName.equals("default_book"))
		{
			configuration.getApplication().getFontsColors().addBookTemplate(bookTemplateName, tableGraphicsBook, tableGraphics);
		}	
		
		configuration.reloadGraphic(windowName, bookTemplateName);
	}
	
	/**
	 * Read-only model over the arrays passed in. The row count is data.length and the column count
	 * names.length, so every data row needs at least names.length cells. setValueAt ignores
	 * writes.
	 */
	public class StaticTableModel extends AbstractTableModel
	{
		protected   Object[][]	data;
		protected   Object[]	names;

		public StaticTableModel(Object[][] data, Object[] names)
		{
			this.data = data;
			this.names = names;
		}

		public String getColumnName(int column)
		{
			return names[column].toString();
		}

		public int getRowCount()
		{
			return data.length;
		}
		
		public int getColumnCount()
		{
			return names.length;
		};

		public Object getValueAt(int row, int col)
		{
			return data[row][col];
		}

		public boolean isCellEditable(int row, int column)
		{
			return false;
		}

		public void setValueAt(Object value, int row, int col)
		{
		}

		public Class getColumnClass(int column)
		{
			return String.class;
		}
	}
}
