/*
 * Renders table cells as labels whose text, icon, colors and tooltip come from a per-column
 * ColumnFormat held in a TableFormat, using number and date formats taken from the Application at
 * construction. For each cell, getTableCellRendererComponent looks up the column format by model
 * index and calls setFontAndColors to choose background, foreground, font, opacity and border. It
 * then clears the icon, and setRenderedValue picks one of the set* methods by the column's
 * renderer number. Each set* method hands values it cannot format to setValue, which covers null,
 * strings, EmptyValue, numbers, images and arrays. One instance serves every cell, so each call
 * resets the tooltip, icon, colors and text.
 */
package it.milevo.app.redux.table;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.table.tableformat.ColumnFormat;
import it.milevo.app.redux.table.tableformat.EmptyValue;
import it.milevo.app.redux.table.tableformat.Expression;
import it.milevo.app.redux.table.tableformat.RenderConstantList;
import it.milevo.app.redux.table.tableformat.TableFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomTableCellRenderer extends DefaultTableCellRenderer {
	
	/**
	 * Values for selectionPolicy; only ALLOW_SELECTION makes selected cells use the table's
	 * selection colors.
	 */
	public static int ALLOW_SELECTION=1;
	public static int NO_SELECTION=0;
	/**
	 * Fixed colors used by the "red"/"green" foreground rules and by the sign-based
	 * "redGreen"/"greenRed" rules in setFontAndColors.
	 */
	protected Color cRed=Color.decode("0xF30C0E");
	protected Color cGreen=Color.decode("0x2EA400");
	protected TableFormat tableFormat;
	protected NumberFormat integerFormat;
	protected DecimalFormat decimal2DigitFormat;
	protected DecimalFormat decimal4DigitFormat;
	protected DecimalFormat decimal5DigitFormat;
	protected DecimalFormat decimalMinDigitFormat;
	protected DateFormat dateFormat;
	protected DateFormat longTimeFormat;
	protected DateFormat shortTimeFormat;
	/**
	 * When true, every numeric formatter appends one space after the formatted text; date, time
	 * and string output is not affected.
	 */
	public boolean leftPadding=false;
	protected boolean isItalianLanguage=true;
	protected int selectionPolicy;

	/**
	 * Copies the formatter references from appl once; selection is ALLOW_SELECTION or NO_SELECTION
	 * and alignment goes to setHorizontalAlignment. The min-digit format is fetched with a null
	 * argument and can later be replaced through setDecimalMinDigitFormat.
	 */
	public CustomTableCellRenderer(TableFormat tf,int alignment,int selection,Application appl) {
		super();
		tableFormat=tf;
		selectionPolicy=selection;
		this.setHorizontalAlignment(alignment);
		integerFormat=appl.getIntegerFormat();
		decimal2DigitFormat=appl.getDecimal2digitFormat();
		decimal4DigitFormat=appl.getDecimal4digitFormat();
		decimal5DigitFormat=appl.getDecimal5digitFormat();
		decimalMinDigitFormat=appl.getDecimalMinDigitFormat(null);
		dateFormat=appl.getDateFormat();
		longTimeFormat=appl.getLongTimeFormat();
		shortTimeFormat=appl.getShortTimeFormat();
		isItalianLanguage=appl.isItalianLanguage();
	}
	

	
	/**
	 * No-op.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Skips the events that every setter call made while configuring a cell would otherwise
		// fire for each cell painted.
		return ;
	}

	/**
	 * Paints directly through the UI delegate.
	 */
	public void paint(Graphics g) {
		// ComponentUI.update fills the bounds with the background only when the component is
		// opaque, then paints the label; the opacity chosen in setFontAndColors decides whether
		// that fill happens.
		ui.update(g, this);
	}
	
	/**
	 * No-op.
	 */
	
	public void invalidate() {
	}

	/**
	 * No-op.
	 */
	public void repaint() {
	}

	
	

	/**
	 * Returns the component used for drawing the cell.  This method is
	 * used to configure the renderer appropriately before drawing.
	 *
	 * @param	table		the <code>JTable</code> that is asking the
	 * 						renderer to draw
	 * @param	value		the value of the cell to be rendered.  It is
	 *						up to the specific renderer to interpret
	 *						and draw the value.  <code>null</code> is a
	 *						valid value
	 * @param	isSelected	is the cell selected
	 * @param	hasFocus	the cell has focus
	 * @param	row			the row of the cell to render
	 * @param	column		the column of the cell to render 
	 * @return	this renderer
	 * @see	#setValue
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected, boolean hasFocus, int row, int column) {

		// The format is looked up by model index, so moving a column in the view carries its
		// format with it.
		ColumnFormat columnFormat=tableFormat.getColumn(table.convertColumnIndexToModel(column));
		// The cast requires the JTable to be a Table; colors are set before the value, so the set*
		// methods only touch text and icon.
		setFontAndColors((Table)table, value, isSelected, hasFocus, row, column, columnFormat);
		
		if (columnFormat.getCellTooltipExp()!=null){
			// The tooltip expression is evaluated with no row context, so every cell of the column
			// gets the same text, and the result must be a String or null.
			Object obj=columnFormat.getCellTooltipExp().evaluate(null);
			this.setToolTipText((String)obj);
		}
		else this.setToolTipText(null);

		// Clears any icon a previous image cell left on this shared instance; only the image
		// branches set a new one.
		setIcon(null);
		setRenderedValue(columnFormat, value);
		return this;
	}
	


	/**
	 * Set the default colors and the  font.
	 */
	protected void setFontAndColors(Table table, Object value, boolean isSelected, boolean hasFocus, int row, int column,ColumnFormat columnFormat) {

		Color c;
		// With NO_SELECTION a selected cell falls through to the normal coloring below, so the
		// selection is not shown.
		if (isSelected && selectionPolicy==ALLOW_SELECTION) {
			super.setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		}
		else {
			// Change highlighting, when the column asks for it and the table's highlighter is
			// enabled, takes priority over the background expression: the row's stripe color is
			// handed to the table, which returns the color for this cell.
			if (columnFormat.getHighlightDataChanges() && table.getHighlighter()!=null && table.getHighlighter().isEnabled()){
				Color color=this.getRowBackground(row, table);
				color=table.getBackground(color,row,column);
				setBackground(color );
			}
			else {
				if (columnFormat.getBgColorExp()!=null){
					// Evaluated with no row context and read with Color.decode, so it must be a
					// numeric color string and gives the same color on every row.
					Object obj=columnFormat.getBgColorExp().evaluate(null);
					c=Color.decode((String)obj);
					setBackground(c);
				}
				else{ //uses the rowBackground
					setBackground(this.getRowBackground(row, table));
				}
			}
			if (columnFormat.getFgColorExp()!=null){
				
				// The foreground expression needs row data, so it is evaluated only through a
				// TableDataSource model; any other model gets the plain row foreground.
				if (table.getModel() instanceof TableDataSource){
					Expression exp=columnFormat.getFgColorExp();
					Object obj=((TableDataSource)table.getModel()).evaluateExpression(exp, row);
					// A null result, a null cell or an EmptyValue cell keeps the stripe foreground
					// whatever the rule says.
					if (obj==null || value==null || value instanceof EmptyValue){
						c=this.getRowForeground(row, table);
					}
					else {	
						// Sign rule: for example -0.5 gives cRed while 0 and 3.2 give cGreen;
						// non-numeric values keep the row foreground.
						if (obj.equals("redGreen")) {
							if (!(value instanceof Number)) {
								c=this.getRowForeground(row, table);
							}
							else {
								double num=((Number)value).doubleValue();
								if (num<0) c=cRed;

								else c=cGreen;
							}
						}
						else if (obj.equals("greenRed")) {
							// greenRed inverts the mapping: negative values are green, zero and
							// positive ones red.
							if (!(value instanceof Number)) {
								c=this.getRowForeground(row, table);
							}
							else {
								double num=((Number)value).doubleValue();
								if (num<0) c=cGreen;
								else c=cRed;
							} 
						}
						else if (obj.equals("red")) {
							c=cRed;
						}
						else if (obj.equals("green")) {
							c=cGreen;
						}
						else  {
							// Any other result is taken as a color string; a failed cast or decode
							// prints the trace and uses the table foreground.
							try{
								c=Color.decode((String)obj);
							}
							catch(Exception e){
								e.printStackTrace();
								c= table.getForeground();
							}
						}
					}
					// A null row color falls back to the table foreground.
					if (c==null) c= table.getForeground();
					setForeground(c);
				}
				else {
					setForeground( this.getRowForeground(row, table));
					
				}
			}
			else {
				setForeground( this.getRowForeground(row, table));
			}

		}

		setFont(table.getFont());

		// Show rows and cells with the background color.
		Color back = getBackground();
		// When the cell color equals an opaque table's background, the renderer turns non-opaque
		// so the table's own background shows and update skips the fill; any other color makes the
		// renderer paint its own.
		boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
		setOpaque(!colorMatch);	

		// For an editable focused cell the UI focus colors replace whatever was chosen above,
		// selection colors included.
		if (hasFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			if (table.isCellEditable(row, column)) {
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
				super.setBackground(UIManager.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(noFocusBorder);
		}		
	}

	protected void setRenderedValue(ColumnFormat columnFormat, Object value){
		// Dispatches on the column's renderer number; unknown numbers, and image columns whose
		// value is already an Image, end in setValue, which also shows an Image as an icon.
		int renderNum=columnFormat.getRendererNum();
		if (renderNum==RenderConstantList.DOUBLE_RENDERER_NUM) setNum(value);
		else if (renderNum==RenderConstantList.INTEGER_RENDERER_NUM) setInt(value);
		else if (renderNum==RenderConstantList.DOUBLE_MIN_DIGIT_RENDERER_NUM) setMinDigitValue(value);
		else if (renderNum==RenderConstantList.DOUBLE_4DIGIT_RENDERER_NUM) this.set4DigitValue(value);
		else if (renderNum==RenderConstantList.DOUBLE_5DIGIT_RENDERER_NUM) this.set5DigitValue(value);
		else if (renderNum==RenderConstantList.DATE_RENDERER_NUM) this.setDate(value);
		else if (renderNum==RenderConstantList.LONG_TIME_RENDERER_NUM) this.setLongTime(value);
		else if (renderNum==RenderConstantList.SHORT_TIME_RENDERER_NUM) this.setShortTime(value);
		else if (renderNum==RenderConstantList.DATE_TIME_RENDERER_NUM) this.setDateTime(value);
		else if (renderNum==RenderConstantList.DATE_LONGTIME_RENDERER_NUM) this.setDateLongTime(value);
		else if (renderNum==RenderConstantList.STRING_RENDERER_NUM) this.setString(value);
		else if (columnFormat.getRendererNum().intValue()==RenderConstantList.IMAGE_RENDERER_NUM && !(value instanceof Image)) setImage(value);
		else setValue(value);
	}


	/**
	 * General fallback reached by every set* method: null shows empty text, numbers use the
	 * two-digit format, ImageIcon and Image become the icon with no text, and an array shows its
	 * first element by recursion.
	 */
	protected void setValue(Object value) {
		if (value==null) setText("");
		else if (value instanceof String) setText((String) value);
		else if (value instanceof EmptyValue) setText(value.toString());
		else if (value instanceof Number ) {
			if (leftPadding) setText(decimal2DigitFormat.format(value)+" ");
			else  setText(decimal2DigitFormat.format(value));
		}
		else if(value instanceof ImageIcon){
			setText("");
			setIcon((ImageIcon)value);
		}
		else if(value instanceof Image){
			value=new ImageIcon((Image)value);
			setText("");
			setIcon((ImageIcon)value);
		}
		else if(value instanceof Object[]){
			setValue(((Object[])value)[0]);
		}
		else setText(value.toString());
	}


	
	public void setSelectionPolicy(int s){
		selectionPolicy=s;
	}
	
	/**
	 * Stripes by view row: row 0 gets the table background and row 1 the odd color; the cast means
	 * an odd row needs an OddEvenTable.
	 */
	protected  Color getRowBackground(int row,JTable table){
		boolean isOddRow= row%2==1;
		if (isOddRow ){	return    ((OddEvenTable)table).getOddBgRowColor();} 
		else return table.getBackground();
	}
	/**
	 * Same striping for the text color, with the same OddEvenTable requirement on odd rows.
	 */
	protected Color getRowForeground(int row,JTable table){
		boolean isOddRow= row%2==1;
		if (isOddRow ){	return   ((OddEvenTable)table).getOddFgRowColor();} 
		else return table.getForeground();
	}
	
	 /**
	  * Null shows as empty text; everything else, numbers and dates included, uses toString with
	  * no formatting.
	  */
	 protected void setString(Object value){
		setText((value!=null?value.toString():""));
	 }
	/**
	 * Numbers use the four-digit format, EmptyValue shows its own text, and anything else, null
	 * included, goes to setValue.
	 */
	protected void set4DigitValue(Object value){
		if (value!=null && value instanceof Number)  {
			if (leftPadding) setText(decimal4DigitFormat.format(value)+" ");
			else  setText(decimal4DigitFormat.format(value));
		}
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}
	
	/**
	 * Same rules as set4DigitValue, with the five-digit format.
	 */
	protected void set5DigitValue(Object value){
		if (value!=null && value instanceof Number)  {
			if (leftPadding) setText(decimal5DigitFormat.format(value)+" ");
			else  setText(decimal5DigitFormat.format(value));
		}
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}

	/**
	 * Same rules again, with the min-digit format that setDecimalMinDigitFormat can replace at
	 * runtime.
	 */
	protected void setMinDigitValue(Object value){
		if (value!=null && value instanceof Number)  {
			if (leftPadding) setText(decimalMinDigitFormat.format(value)+" ");
			else  setText(decimalMinDigitFormat.format(value));
		}
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}


	/**
	 * Non-Number values are still tried with the two-digit format; DecimalFormat rejects them,
	 * null included, with IllegalArgumentException, which sends them to setValue, so a String such
	 * as "n/a" shows unchanged.
	 */
	protected void setNum(Object value){
		if (value instanceof Number) {
			if (leftPadding) setText(decimal2DigitFormat.format(value)+" ");
			else  setText(decimal2DigitFormat.format(value));
		}
		else if (value instanceof EmptyValue) setText(value.toString());
		else try{
			if (leftPadding) setText(decimal2DigitFormat.format(value)+" ");
			else  setText(decimal2DigitFormat.format(value));
		}catch(IllegalArgumentException e){setValue(value);}

	}

	/**
	 * Any non-null value is tried with the integer format; values it rejects with
	 * IllegalArgumentException, such as Strings, are shown by setValue.
	 */
	protected void setInt(Object value){
		if (value instanceof EmptyValue) setText(value.toString());
		else if (value!=null) try{
			if (leftPadding) setText(integerFormat.format(value)+" ");
			else  setText(integerFormat.format(value));
		}catch(IllegalArgumentException e){
			setValue(value);
		}
		else setValue(value);
	}

	/**
	 * An ImageIcon is shown as it is and a plain Image is wrapped in one; other values get the
	 * usual EmptyValue and setValue handling.
	 */
	protected void setImage(Object value){
		if (value instanceof ImageIcon) {
			setText("");
			setIcon((ImageIcon)value);
		}
		else if (value instanceof Image){
			value=new ImageIcon((Image)value);
			setText("");
			setIcon((ImageIcon)value);
		}
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}



	/**
	 * A Long is taken as epoch milliseconds and turned into a Date; the date and the short time
	 * are joined by one space.
	 */
	protected void setDateTime(Object value){
		if (value==null) setText("");
		else if (value instanceof Long) {

			setText(dateFormat.format(new Date(((Long)value).longValue() ) )+" "+shortTimeFormat.format(new Date(((Long)value).longValue() ) ));
		}
		
		else if (value instanceof Date) 		setText(dateFormat.format((Date)value)+" "+shortTimeFormat.format((Date)value));
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}

	/**
	 * Same rules as setDateTime, but with the long time format after the date.
	 */
	protected void setDateLongTime(Object value){
		if (value==null) setText("");
		else if (value instanceof Long) setText(dateFormat.format(new Date(((Long)value).longValue() ) )+" "+longTimeFormat.format(new Date(((Long)value).longValue() ) ));
		else if (value instanceof Date) 		setText(dateFormat.format((Date)value)+" "+longTimeFormat.format((Date)value));
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}


	/**
	 * Null shows empty, a Long counts as epoch milliseconds, a Date is formatted directly, and
	 * other values go to setValue.
	 */
	protected void setDate(Object value){
		if (value==null) setText("");
		else if (value instanceof Long) setText(dateFormat.format(new Date(((Long)value).longValue() ) ));
		else if (value instanceof Date) 		setText(dateFormat.format((Date)value));
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}

	/**
	 * Same rules as setDate, with the long time format.
	 */
	protected void setLongTime(Object value){
		if (value==null) setText("");
		else if (value instanceof Long) setText(longTimeFormat.format(new Date(((Long)value).longValue() ) ));
		else if (value instanceof Date) 		setText(longTimeFormat.format((Date)value));
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}

	/**
	 * Same rules as setDate, with the short time format.
	 */
	protected void setShortTime(Object value){
		if (value==null) setText("");
		else if (value instanceof Long) setText(shortTimeFormat.format(new Date(((Long)value).longValue() ) ));
		else if (value instanceof Date) 		setText(shortTimeFormat.format((Date)value));
		else if (value instanceof EmptyValue) setText(value.toString());
		else setValue(value);
	}



 
	
	/**
	 * A null argument is ignored and the current format is kept.
	 */
	public void setDecimalMinDigitFormat(DecimalFormat df){
			if (df!=null) decimalMinDigitFormat=df;
	}
	
	/**
	 * Lowers each channel by 20 per row and restores the original value of any channel that would
	 * leave 0..255; for (200,150,100) at row 3 the result is (140,90,40), while at row 6 blue
	 * would be -20, so it stays 100 and red and green become 80 and 30.
	 */
	public Color getBookBackground(Color color,int row){
		
		
		int blue=color.getBlue()-row*20;
		int red;
		if (blue<0) blue=color.getBlue();
		if (blue>255) blue=color.getBlue();
		
		red=color.getRed()-row*20;
		if (red<0) red=color.getRed();
		if (red>255) red=color.getRed();
		
		int green=color.getGreen()-row*20;
		if (green<0) green=color.getGreen();
		if (green>255) green=color.getGreen();
		return new Color(red,green,blue);
	}
	
	
	
}
