package it.milevo.app.redux.util;

import it.milevo.app.redux.application.Application;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 *	This class is used to print things like text, tables, images etc.<br>
 *	Printed object will respect the rightmost X limit, which is the imageable
 *	width of the page unless it is set with setxLimit().<br>
 *	A very simple usage is this:
 *	<pre>
 *
 *		Printer printer = new Printer(PageFormat.PORTRAIT, getApplication(), true); //instance it
 * 		printer.appendText(MY_TEXT_TO_PRINT); //append text
 * 		printer.print(); //print what is in the queue (appended texts and such)
 *	</pre>
 *
 */
public class Printer {
	/**The default font*/
	protected Font font = new Font("Arial", Font.PLAIN, 7);
	/**
	 * Metrics for the current default font, used for page numbers and tables. setFont updates
	 * them, and texts are measured with their own font.
	 */
	protected FontMetrics myFm = new java.awt.Label().getFontMetrics(font);
	/**The printer job where to get the info about page*/
  	protected PrinterJob pj;
  	/**The set of values used to set the printer job*/
  	protected PageFormat pf;
  	/**The graphic where to draw things*/
  	protected Graphics graphics;
  	/**The things in queue*/
    protected Vector itemsToPrint = new Vector();
    /**The book of things to print...*/
  	protected Book book;
  	/**This number represents the maximum number of columns that will be printed.*/
  	protected final int NUM_MAX_COLUMNS = 12;
  	/**The values set for the x limit are fixed (different from default). This flag shows that.*/
  	protected boolean xLimitfixed = false;
  	/**If xLimitfixed is set, use this number as the X limit on the pages.*/
  	protected int xNumber;

  	/**The number of printed pages*/
  	public int numPag;
  	/**The total number of pages*/
    public int totPage;

    /**If page numbers have to be printed*/
    protected boolean pageNumbersB;

    protected HashPrintRequestAttributeSet attributeSet;


    protected Color orange = new Color(255, 200, 130);
  	protected Color rowsBackground = new Color(225, 225, 225);
  	protected Color black = new Color(0, 0, 0);
  	protected Application application;

  	/**
  	 *@param pageOrientation PageFormat.PORTRAIT or PageFormat.LANDSCAPE
  	 */
	public Printer(int pageOrientation, Application application, boolean pageNumbersB)  {
		numPag= 0;
		this.application = application;
		this.pageNumbersB = pageNumbersB;
		pj = PrinterJob.getPrinterJob();
		pf = pj.defaultPage();
		pf.setOrientation(pageOrientation);
		book = new Book();

	}

	public void print() {
	 	try {
	 		// The pages are laid out before the dialog opens. If the user cancels, nothing is
	 		// printed. Printer errors are only reported on the console.
	 		pj.setPageable(getPages());
	 		if(pj.printDialog()) {
			  pj.print();
        	}
		} catch (PrinterException pe) {
			pe.printStackTrace();
		}

	}
  /**Call this if you don't want the xLimit to be automatically set*/
  public void setxLimit(int xL) {
    xNumber = xL;
    xLimitfixed = true;
  }
	/**Sets the default font*/
	public void setFont(Font font) {
		// Only items appended after this call use the new font. Queued items keep the font they
		// were created with.
		this.font = font;
		myFm = new java.awt.Label().getFontMetrics(font);
	}

	public void setTitle(String str) {
		// The job name is the title followed by a period.
		pj.setJobName(str+".");
	}
    /**
    *Sets the text to print.
    *If this was already called and there are unprinted items,
    *they will be lost in this way.
    *<pre>
 	* 		printer.setText("Some text");  //Sets this new text
 	* 		printer.print(); //prints it
 	*</pre>
    *@param text the text to print.
    */
	public void setText(String text) {
		// Replaces the whole queue, dropping anything appended earlier.
		itemsToPrint = new Vector();
		itemsToPrint.add(new TextToPrint(text, font));
	}


    /**
	 * Appends text to print.
	 *@param text the text to print
	 */
	public void appendText(String text) {
		itemsToPrint.add(new TextToPrint(text, font));
	}
	/**
	 * Appends text to print.
	 *@param text the text to print
	 *@param f the font for this text
	 */
	public void appendText(String text, Font f) {
		itemsToPrint.add(new TextToPrint(text, f));
	}
	/**
	 *
	 * Appends text to print with left free margin.
	 *@param text the text to print
	 *@param f the font for this text
	 *@param x free margin on left side of page where to start drawing this text
	 */
	public void appendText(String text, Font f, int x) {
		itemsToPrint.add(new TextToPrint(text, f, x));
	}

	/**
     *Appends a text to print to the right side.
     *@param text the text to print
     *@param f the font to use to print the text
     */

	public void appendTextToRight(String text, Font f) {
		itemsToPrint.add(new TextToPrintRight(text, f, TextToPrintRight.RIGHT));
	}


      /**
     *Appends a text to print to the right side but leaving a free margin on left side (nobody writes here).
     *@param text the text to print
     *@param f the font to use to print the text
     *@param x free margin on left side of page where to start drawing this text
     */
	public void appendTextToRight(String text, Font f, int x) {
		itemsToPrint.add(new TextToPrintRight(text, f, TextToPrintRight.RIGHT, x));
	}


	/**
	 * Append an horizontal line under what has been printed so far.
	 */
	public void appendHorizontalLine() {
		itemsToPrint.add(new SingleLineToPrint());
	}

	/**
	 * append a table to the pages waiting to be printed.
	 *@param header the table header.
	 *@param data the table rows (each row in a String[])
	 */
	public void appendTable(String[] header, Vector data) {
		itemsToPrint.add(new TableToPrint(font, header, data, null, null));
	}

	/**
	 * Appends a table to the pages waiting to be printed.
	 * Parameter columnWidth forces the table column width (relative to each other, not in a fraction fashion).
	 *@param header the table header.
	 *@param data the table rows (each row in a String[])
	 *@param columnWidth the width of columns (relative to each other, not fraction fashion).
	 */
	public void appendTable(String[] header, Vector data, int[] columnWidth) {
		itemsToPrint.add(new TableToPrint(font, header, data, columnWidth, null));
	}
	/**
	 * Appends a image to the pages waiting to be printed.
	 *@param imageLabel the resource name of the image
	 */
	public void appendImage(String imageLabel) {

		URL url = application.getResource(imageLabel);
		// A resource that cannot be found is skipped without notice.
		if (url != null) {
			ImageIcon image = new ImageIcon(url);
			itemsToPrint.add(new ImageToPrint(image.getImage()));
		}

	}

	/**
	 * Appends a image to the pages waiting to be printed.
	 *@param image the image to print
	 */
	public void appendImage(Image image) {
		itemsToPrint.add(new ImageToPrint(image));
	}

	public void appendImage(Image image, int imageWidth, int imageHeight) {
		itemsToPrint.add(new ImageToPrint(image, imageWidth, imageHeight));
	}

	/**
	 * Appends a table to the pages waiting to be printed (a unique table).<br>
	 * This variant of appendTable try to reconstruct the additional (freeze)
	 * column, printing both the columns.
	 *@param table the table to print
	 *@param headers  its headers (without additional col title)
	 *@param freezeTable the additional column of the table
	 */
	public void appendTableAndFreezeTable(JTable table, String[] headers, JTable freezeTable) {
		int rowsToPrint;
		int numberOfRows = table.getRowCount();
		int numberOfColumns = table.getColumnCount();
		int ind = 0;
		//If there are columns without headers it means that they have an image, so:
		//1 Eliminate the empty column headers and the column itself
		//2 Eliminate each column that has at least one value as "?????.gif"
		boolean[] columnsToDelete = new boolean[numberOfColumns];
		//number of columns to delete.
		int numToDelete = 0;
		for(int i = 0; i<columnsToDelete.length; i++) columnsToDelete[i] = false;
	    for(int j=0; j<numberOfColumns; j++){
			for(int i=0; i<numberOfRows; i++){
				// Any String cell ending in ".gif" removes its whole column.
				if((table.getValueAt(i, j) instanceof  String)){
					if (((String)table.getValueAt(i, j)).toString().endsWith(".gif")){
						columnsToDelete[j]=true;

					}
				}
			}
		}
		if(headers != null) {
			for(int i = 0; i<headers.length; i++) {
				// headers must not hold null entries or be longer than the table's column count.
				// An empty or "IMAGEICON" header also removes its column.
				if(headers[i].length()<1 || headers[i].equals("IMAGEICON")) {
					columnsToDelete[i] = true;
				}
			}
		}

		for(int j = 0; j<columnsToDelete.length; j++) {
			if(columnsToDelete[j]) numToDelete++;
		}
	   //Effective number of columns only if we do not skip the image...
		numberOfColumns = numberOfColumns - numToDelete;

		//The number of columns is reduced to avoid too many columns that print badly
		int numColonneEffettive = Math.min(NUM_MAX_COLUMNS, (numberOfColumns+1));

		//It is assumed that the default font has a constant width over all chars.
		//This assumption simplifies everything in term of reconstructing the fixed columns
		String[][] data = new String[numberOfRows][numColonneEffettive];
		Vector v = new Vector();
		int[] columnWidth = new int[numColonneEffettive+1];//One more column because we have to add the item name.
		//True columns will be printed right alligned
		boolean[] alignment = new boolean[numColonneEffettive+1];
		int cont = 0;
		//The first column holds the item name
		columnWidth[cont++] = 20;
		//Assign each column to a different sized number (but always of 4 bit at least).
		for(int i = 0; i < numberOfColumns+numToDelete; i++) {
			// cont starts at 1 because slot 0 is the name column, so at most 11 table columns
			// follow it and any later ones are dropped.
			if(cont < NUM_MAX_COLUMNS && !columnsToDelete[i]){
	          // Alignment is decided from row 0 only, so the table needs at least one row, and its
	          // renderers must return a JLabel.
	          String tmp = ((JLabel)table.getCellRenderer(0, i).getTableCellRendererComponent(table, table.getValueAt(0,i),false,false,0,i)).getText();

	          try{
				tmp = tmp.replace(",", "");
				tmp = tmp.replace(".", "");
				tmp = tmp.replace("/", "");
	            Double.parseDouble(tmp);
	            // With commas, dots and slashes removed, a text that parses as a number is
	            // right-aligned. For example, "1.234,50" becomes "123450".
	            alignment[cont] = true;
	          } catch(NumberFormatException nfe){
	          	alignment[cont] = false;
	          }
	          // An empty first cell also counts as right-aligned.
	          if(tmp.equals("")) alignment[cont] = true;
				// Widths are counted in characters: at least 4, the widest cell, or the header
				// length if longer. TableToPrint later turns them into shares of the row.
				columnWidth[cont] = 4;
				for(int k = 0; k<numberOfRows; k++) {
				  String str = ((JLabel)table.getCellRenderer(k, i).getTableCellRendererComponent(table, table.getValueAt(k,i),false,false,k,i)).getText();
					if(str != null) columnWidth[cont] = Math.max(columnWidth[cont], ((JLabel)table.getCellRenderer(k, i).getTableCellRendererComponent(table, table.getValueAt(k,i),false,false,k,i)).getText().length());
				}
				//Setting the width of each column to the maximum between the header and the widest cell.
				String str = null;
				if(headers != null) str = headers[i];
				if(str != null)columnWidth[cont] = Math.max(columnWidth[cont], str.length());
				cont++;
			}
		}
		//Prints the disposable columns
		rowsToPrint = numberOfRows;
		for(int i = 0; i < rowsToPrint; i++) {
			data[i][0] = new String(((JLabel)table.getCellRenderer(i, 0).getTableCellRendererComponent(table, table.getValueAt(i,0),false,false,i,0)).getText().toString());

		}

			for(int i = 0; i < rowsToPrint; i++) {
				cont =0;
				for(int q = 0; q < (numberOfColumns+numToDelete+1); q++) {
					if(cont < NUM_MAX_COLUMNS) {
						// q = 0 is the freezeTable column. q ≥ 1 maps to table column q - 1,
						// skipping removed ones.
						if(q==0) {

							data[i][cont++] = new String(((JLabel)freezeTable.getCellRenderer(i, q).getTableCellRendererComponent(freezeTable, freezeTable.getValueAt(i,q),false,false,i,q)).getText().toString());
						} else if (!columnsToDelete[q-1]) {
							data[i][cont++] = new String(((JLabel)table.getCellRenderer(i, q-1).getTableCellRendererComponent(table, table.getValueAt(i, q-1),false,false,i,q-1)).getText().toString());

						}
					}
				}
				v.add(data[i]);
			}


		ind = 0;
		String[] newHeaders = null;

		if(headers != null) {

			newHeaders = new String[numberOfColumns+1];
			// The first header is the localized title of the name column.
			newHeaders[ind++] = application.getResourceString("DC_name");
			for(int i = 0; i<headers.length; i++) {
				if(!columnsToDelete[i]) {
					newHeaders[ind++] = headers[i];
				}
			}
		}

		itemsToPrint.add(new TableToPrint(font, newHeaders, v, columnWidth, alignment));
	}

	public void appendTable(JTable table, String[] headers) {
		int rowsToPrint;
		int numberOfRows = table.getRowCount();
		int numberOfColumns = table.getColumnCount();
		int ind = 0;
		//If there are columns without headers it means that they have an image, so:
		//1 Eliminate the empty column headers and the column itself
		//2 Eliminate each column that has at least one value as "?????.gif"
		boolean[] columnsToDelete = new boolean[numberOfColumns];
		//number of columns to delete.
		int numToDelete = 0;
		for(int i = 0; i<columnsToDelete.length; i++) columnsToDelete[i] = false;
	    for(int j=0; j<numberOfColumns; j++){
			for(int i=0; i<numberOfRows; i++){
				if((table.getValueAt(i, j) instanceof  String)){
					if (((String)table.getValueAt(i, j)).toString().endsWith(".gif")){
						columnsToDelete[j]=true;
					}
				}
			}
		}
		if(headers != null) {
			for(int i = 0; i<headers.length; i++) {
				if(headers[i].length()<1 || headers[i].equals("IMAGEICON")) {
					columnsToDelete[i] = true;
				}
			}
		}

		for(int j = 0; j<columnsToDelete.length; j++) {
			if(columnsToDelete[j]) {
				numToDelete++;
			}
		}
		numberOfColumns = numberOfColumns - numToDelete;
		//The number of columns is reduced to avoid too many columns that print badly
		int numColonneEffettive = Math.min(NUM_MAX_COLUMNS, numberOfColumns);
		//It is assumed that the default font has a constant width over all chars.
		//This assumption simplifies everything in term of reconstructing the fixed columns
		String[][] data = new String[numberOfRows][numColonneEffettive];
		Vector v = new Vector();
		int[] columnWidth = new int[numColonneEffettive];
		boolean[] alignment = new boolean[numColonneEffettive];
		int cont = 0;
		//Assign each column to a different sized number (but always of 4 bit at least).
		for(int i = 0; i < numberOfColumns+numToDelete; i++) {
			// At most NUM_MAX_COLUMNS kept columns are printed; further ones are dropped.
			if(cont < NUM_MAX_COLUMNS && !columnsToDelete[i]){
	          String tmp = ((JLabel)table.getCellRenderer(0, i).getTableCellRendererComponent(table, table.getValueAt(0,i),false,false,0,i)).getText();
	          try{
				tmp = tmp.replace(",", "");
				tmp = tmp.replace(".", "");
				tmp = tmp.replace("/", "");
	            Double.parseDouble(tmp);
	            alignment[cont] = true;
	          } catch(NumberFormatException nfe){
	          	alignment[cont] = false;
	          }
	          if(tmp.equals("")) alignment[cont] = true;
				columnWidth[cont] = 4;
				for(int k = 0; k<numberOfRows; k++) {
				  String str = ((JLabel)table.getCellRenderer(k, i).getTableCellRendererComponent(table, table.getValueAt(k,i),false,false,k,i)).getText();
					if(str != null) columnWidth[cont] = Math.max(columnWidth[cont], ((JLabel)table.getCellRenderer(k, i).getTableCellRendererComponent(table, table.getValueAt(k,i),false,false,k,i)).getText().length());
				}
				//Setting the width of each column to the maximum between the header and the widest cell.
				String str = null;
				if(headers != null) str = headers[i];
				if(str != null) {
					columnWidth[cont] = Math.max(columnWidth[cont], str.length());
				}
				cont++;
			}
		}
		//Prints the disposable columns
		rowsToPrint = numberOfRows;
		for(int i = 0; i < rowsToPrint; i++) {
			cont =0;
			for(int q = 0; q < (numberOfColumns+numToDelete); q++) {
				// Uses the same kept-column order as the width loop, so data and widths line up.
				if(cont < NUM_MAX_COLUMNS && !columnsToDelete[q]) {
						data[i][cont++] = new String(((JLabel)table.getCellRenderer(i, q).getTableCellRendererComponent(table, table.getValueAt(i,q),false,false,i,q)).getText().toString());
				}
			}
			v.add(data[i]);
		}
		ind = 0;
		String[] newHeaders = null;

		if(headers != null) {
			newHeaders = new String[numberOfColumns];
			for(int i = 0; i<headers.length; i++) {
				if(!columnsToDelete[i]) {
					newHeaders[ind++] = headers[i];
				}
			}
		}
		itemsToPrint.add(new TableToPrint(font, newHeaders, v, columnWidth, alignment));
	}

	/**
	 * Appends a table to the pages waiting to be printed.
	 *@param header the table header.
	 *@param data the table rows (each row in a String[])
	 *@param rightAlligned set each column to be right alligned
	 */
	public void appendTable(String[] header, Vector data, boolean[] rightAlligned) {
		itemsToPrint.add(new TableToPrint(font, header, data, null, rightAlligned));
	}

	/**
	 * Appends a table to the pages waiting to be printed.
	 * Parameter columnWidth forces the table column width (relative to each other, not in a fraction fashion).
	 *@param header the table header.
	 *@param data the table rows (each row in a String[])
	 *@param columnWidth the width of columns (relative to each other, not fraction fashion).
	 *@param rightAlligned set each column to be right alligned
	 */
	public void appendTable(String[] header, Vector data, int[] columnWidth, boolean[] rightAlligned) {
		itemsToPrint.add(new TableToPrint(font, header, data, columnWidth, rightAlligned));
	}

	/**Devide all the text-things into pages
	*/
	private Book getPages() {
		book = new Book();
		numPag = 0;

		/*The X limit is set as a default to the imageable with*/
    	int yLimit = (int)pf.getImageableHeight() - 5;
    	int xLimit;
    	// Without setxLimit, the row width is the full imageable width of the page format.
    	if(xLimitfixed == false) xLimit = (int)pf.getImageableWidth();
    	else xLimit = xNumber;

        int currX = 0;
		int currY = 0;
		Vector currentPage = new Vector();
		for(int i = 0; i<itemsToPrint.size(); i++) {
			// Items are laid out in queue order. Anything that is not a table, line or image is
			// cast to TextToPrint, which also covers TextToPrintRight.
			if (itemsToPrint.elementAt(i) instanceof TableToPrint) {
				TableToPrint table = (TableToPrint)itemsToPrint.elementAt(i);
				currY = printTable(table, book, currentPage, currY, xLimit, yLimit);
			} else if (itemsToPrint.elementAt(i) instanceof SingleLineToPrint) {
				SingleLineToPrint line = (SingleLineToPrint)itemsToPrint.elementAt(i);
				currY = printLine(book, currentPage, currY, xLimit);
			} else if (itemsToPrint.elementAt(i) instanceof ImageToPrint) {
				currY = printImage((ImageToPrint)itemsToPrint.elementAt(i), book, currentPage, currY, xLimit, yLimit);
			} else {
				TextToPrint text = (TextToPrint)itemsToPrint.elementAt(i);
				currY = printText(text, book, currentPage, currY, xLimit, yLimit);
			}
		}
		// The last, partly filled page is added only if it holds something. book is created anew
		// at the start of each call, so pages from an earlier call are not printed again.
		if(currentPage.size()>0) book.append(new Page(currentPage), pf);

		 return book;

	}

	/**
	*This method is used to print texts only.
	*@param text the text to print
	*@param book
	*@param currentPage the actual page...
	*@param currY the current Y position on the page
	*@param xLimit the width of a row in pixels
	*@param yLimit the height of a page in pixels
	*@return the new Y position on the page
	*/
    private int printText(TextToPrint text, Book book, Vector currentPage, int currY, int xLimit, int yLimit) {

		int rowHeight = 13;
		FontMetrics textFm = new java.awt.Label().getFontMetrics(text.font);

		// drawString places text on its baseline, so the first row starts one row height down
		// instead of at the top edge.
		if(currY == 0) currY = rowHeight;
		StringTokenizer st = new StringTokenizer(text.text, "\n", true);
		boolean emptyRow = true;

		while(st.hasMoreTokens()) {
			String currentRow = st.nextToken();
			int pixelLength = 0;
			/*Considers pages number length in knowing the imageable width*/
			pixelLength = myFm.stringWidth("Pag. " + numPag);
			// The tokenizer also returns the newline delimiters. A newline right after text only
			// closes that row, since the text branch already advanced currY. Each further
			// consecutive newline adds one blank row, so "a\n\nb" leaves one empty row between a
			// and b.
			if (currentRow.equals("\n")) {
				if(emptyRow) {
					currY += rowHeight;
					// A page is closed once fewer than 20 units remain above yLimit. The page
					// number then goes on the new page, 5 units below its first row.
					if(currY + 20 >= yLimit) {
						book.append(new Page((Vector)currentPage.clone()), pf);
						currentPage.removeAllElements();
						currY = rowHeight;
						numPag++;
						/*Calculates the position of page number*/
						pixelLength = myFm.stringWidth("Pag. " + numPag);
						if(pageNumbersB)
							currentPage.add(new StringToPrint("Pag. " + numPag, font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY + 5));
					}
				}else {
					emptyRow = true;
				}
			} else {
				emptyRow = false;

				//This instruction causes a devision of the rows to print into smaller (but compatible with the page width) portions
				FontMetrics pageFm = myFm;
				myFm = textFm;
				Enumeration rows = splitString(currentRow, xLimit - text.x).elements();
				myFm = pageFm;

				/*Looks if the text to print is disposed on the right (text requires a right allignment instead of a left allignment)*/
				if(text instanceof TextToPrintRight) {

					/*Takes each row of the text and:
					 1) Calculates the lenght
					 2) Set the position to the right
					 3) Draws it.
					*/
					while(rows.hasMoreElements()) {
						String str = (String)rows.nextElement();
						pixelLength = textFm.stringWidth(str);
						currentPage.add(new StringToPrint(str, text.font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY));
						// Wrapped rows go one under the other; the last row is shared with the next
						// item, as in the print header (label left, date right).
						if(rows.hasMoreElements()) currY += rowHeight;
						/*If we have to print on new page..*/
						if(currY + 20 >= yLimit) {
							/*New page is created*/
							book.append(new Page((Vector)currentPage.clone()), pf);
							currentPage.removeAllElements();
							/*Returns on the top of the page*/
							currY = rowHeight;
							/*Print the number of pages on the right*/
							numPag++;
							pixelLength = myFm.stringWidth("Pag. " + numPag);
							if(pageNumbersB)
								currentPage.add(new StringToPrint("Pag. " + numPag, font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY + 5));

						}

					}
				}
				/*Normal (left-alligned) printout*/
				else {
					while(rows.hasMoreElements()) {
						currentPage.add(new StringToPrint((String)rows.nextElement(), text.font, (int)pf.getImageableX() + text.x, (int)pf.getImageableY() + currY));
						currY +=rowHeight;
						if(currY + 20 >= yLimit) {
							book.append(new Page((Vector)currentPage.clone()), pf);
							currentPage.removeAllElements();
							currY = rowHeight;
							numPag++;
							pixelLength = myFm.stringWidth("Pag. " + numPag);
							if(pageNumbersB)
								currentPage.add(new StringToPrint("Pag. " + numPag, font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY + 5));

						}
					}
				}
			}
		}
		return currY;
	}

	/**
	*This method is used to store images into a vector (page).
	*No scaling is done.
	*@param image the image to print
	*@param book
	*@param currentPage the actual page
	*@param currY the current Y position on the page
	*@return the new Y position on the page
	*/
	private int printImage(ImageToPrint image, Book book, Vector currentPage, int currY, int xLimit, int yLimit) {
		image.x = (int)pf.getImageableX();
		image.y = (int)pf.getImageableY() + currY;
		currentPage.add(image);
		// No page-break check is made for images. currY moves by the stored height.
		return currY + image.height;

	}


	/**
	*This method is used to print lines only
	*@param book
	*@param currentPage the actual page...
	*@param currY the current Y position on the page
	*@param xLimit the width of a row in pixels
	*@return the Y position on the page
	*/
	private int printLine(Book book, Vector currentPage, int currY, int xLimit) {
		 // The line always sits 15 units below the top of the imageable area, whatever currY is,
		 // and takes no vertical space.
		 currentPage.add(new LineToPrint((int)pf.getImageableX(), 15 + (int)pf.getImageableY(), (int)pf.getImageableX() + xLimit, 15 + (int)pf.getImageableY()));
		 return currY;
	}

	private int printTable(TableToPrint table, Book book, Vector currentPage, int currY, int xLimit, int yLimit) {
		int pixelLength = myFm.stringWidth("Pag. " + numPag);
		int rowHeight = 13;
		if(currY == 0) currY = rowHeight;

		int[] columnWidth = (int[])table.columnWidth.clone();
		for(int i = 0; i < table.columnNr; i++) {
			// Turns the per-thousand widths into page units for this xLimit, e.g. 500 * 468 / 1000
			// = 234. A copy of the table's array is scaled, so the table keeps its per-thousand
			// values.
			columnWidth[i] = columnWidth[i] * xLimit / 1000;
		}
		int[] columnPos = new int[table.columnNr];
		/**calculate column position*/
		for(int i = 0; i < table.columnNr; i++) {
			// Each column starts 1 unit to the right of the sum of the widths before it: widths
			// 117 and 234 give positions 1, 118 and 352. The vertical separators are drawn at
			// position - 1.
			columnPos[i] = 1;
			for(int j = 0; j < i; j++) {
				columnPos[i] += columnWidth[j];
			}
		}
		/**trim column width so that we have overlap between columns*/
		for(int i = 0; i <  table.columnNr; i++) {
			// Narrowing after the positions are fixed keeps wrapped text 2 units short of the next
			// column's separator.
			columnWidth[i] -= 2;
		}

       Vector[] cell = new Vector[table.columnNr];
       int maxCellHeight = 0;
       if(table.header != null) {
       for(int i = 0; i < table.columnNr; i++) {
       	   cell[i] = splitString(table.header[i], columnWidth[i]);
       	   maxCellHeight = (maxCellHeight > cell[i].size()) ? maxCellHeight : cell[i].size();
       }
       // Added to the page before any header text, because Page paints items in list order. Its
       // bounds are filled in while the header lines are laid out.
       FillRectToPrint fillRect = new FillRectToPrint(orange);
	   currentPage.add(fillRect);
	   currentPage.add(new LineToPrint((int)pf.getImageableX(), (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY - rowHeight + 3));
       for(int i = 0; i < maxCellHeight; i++) {
       	   for(int j = 0; j < table.columnNr; j++) {
       	   	   if(j == 0) {
       	   	   	   fillRect.setX1((int)pf.getImageableX());
       	   	   	   fillRect.setY1((int)pf.getImageableY() + currY - rowHeight + 3);
       	   	   }
       	   	   if(cell[j].size() > i) {
				currentPage.add(new StringToPrint((String)cell[j].elementAt(i), font.deriveFont(Font.BOLD), (int)pf.getImageableX() + columnPos[j], (int)pf.getImageableY() + currY));
			   }
			   currentPage.add(new LineToPrint((int)pf.getImageableX() + columnPos[j] -1, (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + columnPos[j] - 1, (int)pf.getImageableY() + currY + 3));
			   if(j == table.columnNr - 1) {
				   fillRect.setWidth(xLimit);
				   fillRect.setHeight(rowHeight);
			   }

       	   }
		   currentPage.add(new LineToPrint((int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY + 3));
		   currentPage.add(new LineToPrint((int)pf.getImageableX(), (int)pf.getImageableY() + currY + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY + 3));
           currY += rowHeight;
           if(currY + 20 >= yLimit) {
				book.append(new Page((Vector)currentPage.clone()), pf);
				currentPage.removeAllElements();
				currY = rowHeight;
				numPag++;
				pixelLength = myFm.stringWidth("Pag. " + numPag);
				if(pageNumbersB)
					currentPage.add(new StringToPrint("Pag. " + numPag, font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY + 5));

			}

       }
       }

   	  rowHeight = 9;
       int oneCharlength = 10;
       for(int i = 0; i < table.data.size(); i++) {
       	   FillRectToPrint fillRect = new FillRectToPrint(rowsBackground);
       	   currentPage.add(fillRect);
	   	   currentPage.add(new LineToPrint((int)pf.getImageableX(), (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY - rowHeight + 3));

       	   cell = new Vector[table.columnNr];
       	   maxCellHeight = 0;
       	   String[] row= (String[])table.data.elementAt(i);

       	   for(int j = 0; j < table.columnNr; j++) {
       	   	   cell[j] = splitString(row[j], columnWidth[j]);
       	   	   maxCellHeight = (maxCellHeight > cell[j].size()) ? maxCellHeight : cell[j].size();
       	   }

       	   for(int j = 0; j < maxCellHeight; j++) {

       	   	   for(int k = 0; k < table.columnNr; k++) {
       	   	   	   // Only even rows get the gray band. On odd rows the rectangle keeps width and
       	   	   	   // height 0 and paints nothing. It is queued before the row's text, so it is
       	   	   	   // painted underneath it.
       	   	   	   if(k == 0 && i%2==0) {
       	   	   	   	   fillRect.setX1((int)pf.getImageableX() + columnPos[k] - 1);
       	   	   	   	   fillRect.setY1((int)pf.getImageableY() + currY - rowHeight + 3);
       	   	   	   }
        	       if(cell[k].size() > j) {
					 if(table.rightAlligned[k]) {
						 // Right alignment measures with myFm, the metrics of the current default
						 // font, not table.font.
						 currentPage.add(new StringToPrint((String)cell[k].elementAt(j), table.font, (int)pf.getImageableX() + columnPos[k] + columnWidth[k] - myFm.stringWidth((String)cell[k].elementAt(j)), (int)pf.getImageableY() + currY));
					 } else {
					   currentPage.add(new StringToPrint((String)cell[k].elementAt(j), table.font, (int)pf.getImageableX() + columnPos[k], (int)pf.getImageableY() + currY));
				 }

			   }
			   currentPage.add(new LineToPrint((int)pf.getImageableX() + columnPos[k] - 1, (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + columnPos[k] - 1, (int)pf.getImageableY() + currY + 3));

       	   }
       	   	   if(i%2==0) {
				   fillRect.setWidth((int)pf.getImageableX() + xLimit - fillRect.getX1());
				   fillRect.setHeight((int)pf.getImageableY() + currY + 3 - fillRect.getY1());
	          }

		   currentPage.add(new LineToPrint((int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY + 3));

           currY += rowHeight;
           // A table closes the page differently from text: it draws a bottom border and puts the
           // page number on the page being closed, before that page goes into the book.
           if(currY + 20 >= yLimit) {
           	    currentPage.add(new LineToPrint((int)pf.getImageableX(), (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY - rowHeight + 3));
				numPag++;
				pixelLength = myFm.stringWidth("Pag. " + numPag);
				if(pageNumbersB)
					currentPage.add(new StringToPrint("Pag. " + numPag, font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY + 5));

		    	book.append(new Page((Vector)currentPage.clone()), pf);

		    	currentPage.removeAllElements();
				currY = rowHeight;

			}

       }
       }
       currentPage.add(new LineToPrint((int)pf.getImageableX(), (int)pf.getImageableY() + currY - rowHeight + 3, (int)pf.getImageableX() + xLimit, (int)pf.getImageableY() + currY - rowHeight + 3));
       // Each table counts one page when it ends. Its number is shown only once more than one page
       // has been counted.
       numPag++;
       /*Prints the page number if we print more than one page per file.*/
       if(numPag > 1) {
       	   pixelLength = myFm.stringWidth("Pag. " + numPag);
       	   if(pageNumbersB)
			   currentPage.add(new StringToPrint("Pag. " + numPag, font, (xLimit + (int)pf.getImageableX() - pixelLength), (int)pf.getImageableY() + currY + 5));
       }
       return currY;
   	}

	private Vector splitString(String stringToSplit, float maxWidth) {
		Vector result = new Vector();
		// Text that already fits comes back as a single piece.
		if(maxWidth >= myFm.stringWidth(stringToSplit)) {
			result.add(stringToSplit);
			return result;
		}
		StringTokenizer st = new StringTokenizer(stringToSplit, " ");
		String row = "";
		while(st.hasMoreTokens()) {
			String word = st.nextToken();

			// Words are rejoined with one space each, and each piece keeps its trailing space.
			if(maxWidth>myFm.stringWidth(row+word)) row = row + word+" ";
			else if(!(row.equals(""))) {
				result.add(row);
			    row = word + " ";
			}
			/*This happens when we have a little row of text and a huge sentence (alphabet:)):
			we split this sentence into portions of chars.*/
			if(maxWidth<myFm.stringWidth(word)) {
				char[] chars = word.toCharArray();
				row = "";
				for(int i = 0; i<chars.length; i++) {
					if(maxWidth>myFm.stringWidth(row+chars[i])) {
						row = row + chars[i];
					}else {
						result.add(row);
						row =""+chars[i];
					}

				}
			}
		}
		if(!(row.equals(""))) result.add(row);

		return result;
	}

	/**
    *This is the concrete page to print
    */
 	class Page extends Canvas implements Printable {
    	/**
    	 * The items of one page, in paint order.
    	 */
    	public Vector text;

    	public Page(Vector text) {
    		this.text = text;
    	}

	   /**
	    *As required by the printer
	    */
    	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    		graphics = g;


    		for(int i = 0; i<text.size(); i++) {

    			if(text.elementAt(i) instanceof StringToPrint) {
    				StringToPrint currentString = (StringToPrint)text.elementAt(i);
    				g.setFont(currentString.font);
    				g.drawString(currentString.theString,currentString.xPos,currentString.yPos);
				} else if(text.elementAt(i) instanceof FillRectToPrint)	 {
					FillRectToPrint currentRect = (FillRectToPrint)text.elementAt(i);
					g.setColor(currentRect.color);
					g.fillRect(currentRect.x1, currentRect.y1, currentRect.width, currentRect.height);
					// Restores black after each fill so the strings and lines that follow are not
					// drawn in the fill color.
					g.setColor(black);
				} else if(text.elementAt(i) instanceof ImageToPrint)	 {
					ImageToPrint currentImage = (ImageToPrint)text.elementAt(i);
					// Images are drawn at the position laid out for them, at the stored width and
					// height.
					g.drawImage(currentImage.getImage(), currentImage.x, currentImage.y, currentImage.width, currentImage.height,this);
				} else {
					// Any item that is not a string, fill or image must be a LineToPrint, or this
					// cast fails.
					LineToPrint currentLine = (LineToPrint)text.elementAt(i);
					g.drawLine(currentLine.x1, currentLine.y1, currentLine.x2, currentLine.y2);
				}

    		}

			// The Book already holds the page count, so every index it hands over refers to a real
			// page.
			return Printable.PAGE_EXISTS;
		}

    }

    /**	Controls whether has been done the loading of an image
     *	@return true if image loads correctly, false otherwise.
     *	@param image the image
     *	@param c the Component used to track the image
     */
	public static boolean waitForImage(Image image, Component c) {
		MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(image, 0);
		try{
		 tracker.waitForAll();
		}catch(InterruptedException ie) {
			System.out.println("Printer, Errore");
		}
		// Returns false if loading hit an error. An interrupted wait falls through and reports
		// whatever state the tracker has.
		return !tracker.isErrorAny();
	}

	/**
	 * Table to print: object representing a table inside a text.
	 * It has an header and a data (in string form) and can be allingned right o left.
	 */
	class TableToPrint {
		/**
		 * columnWidth idea: each column will have a width proportional to its max lenght
		 */
		public int[] columnWidth;
		public boolean[] rightAlligned;
		public String[] header;
		public Vector data;
		public int columnNr;
	    public Font font;
		public TableToPrint(Font font, String[] header, Vector data, int[] columnWidth, boolean[] rightAlligned) {
			this.header = header;
			this.data = data;
			this.columnWidth = columnWidth;
			// The column count comes from the first data row. data needs at least one row, and
			// every row, and header when given, needs at least this many entries.
			columnNr = ((String[])data.get(0)).length;
			this.font = font;
			if(columnWidth == null) setDefaultColumnWidth();
			else {
				int	totalWidth = 0;
				for(int i = 0; i < columnNr; i++) {
					totalWidth += this.columnWidth[i];
				}
				for(int i = 0; i < columnNr; i++) {
					// Normalizes the caller's widths to parts per thousand of the row, so only
					// their ratio matters. For example, {4, 10, 6} sums to 20 and becomes {200,
					// 500, 300}. Integer division can leave the sum a little under 1000. The
					// widths must not sum to 0.
					this.columnWidth[i] = this.columnWidth[i] * 1000 / totalWidth;
				}
			}
			if(rightAlligned == null) setDefaultRightAlligned();
			else this.rightAlligned = rightAlligned;
		}

		private void setDefaultColumnWidth() {
			// Each column gets an equal share when no widths are given, e.g. 3 columns get 333
			// each (999 in total).
			int cw = 1000/columnNr;
			columnWidth = new int[columnNr];
			for(int i = 0; i < columnNr; i++) {
				columnWidth[i] = cw;
			}
		}

		private void setDefaultRightAlligned() {
			rightAlligned = new boolean[columnNr];
			for(int i = 0; i < columnNr; i++) {
				rightAlligned[i] = false;
			}
		}

	}


	/**
	 * Text to print: object representing a text. It has a string text and a font.
	 */
	class TextToPrint {
		public String text;
		public Font font;
		int x;

		public TextToPrint(String text, Font font) {
			this.text = text;
			this.font = font;
			this.x = 0;
		}
		public TextToPrint(String text, Font font, int x) {
			this.text = text;
			this.font = font;
			this.x = x;
		}
	}


	/**
	 * Text to print on the right: object representing a text posed on the right, not the left (default)
	 * . It has a string text and a font and the alignment parameter.
	 * The alignment parameter is set to 1, but nothing is controlled -> it could be generic
	 */

	class TextToPrintRight extends TextToPrint{
		public int alignment;
		static final int RIGHT = 1;
		public TextToPrintRight(String text, Font font, int alignment) {
			super(text, font);
			this.alignment = alignment;
		}
		public TextToPrintRight(String text, Font font, int alignment, int x) {
			super(text, font, x);
			this.alignment = alignment;
		}
	}


	/**
	 * Line to print: object representing a line to print over what has already been printed.
	 */
	class SingleLineToPrint {
		int x1, y1, x2, y2;
		public void SingleLineToPrint(int x1, int y1, int x2, int y2) {
		    this.x1 = x1;
		    this.y1 = y1;
		    this.x2 = x2;
		    this.y2 = y2;
		}
	}

	/**
	 * Filling rectangle useful to create colored background for rows or column names
	 */
	class FillRectToPrint {
		int x1, y1, width, height;
		Color color;
		public FillRectToPrint(Color c) {
			color = c;
		}

	    public FillRectToPrint(int x1, int y1, int width, int height, Color c) {
		    this.x1 = x1;
		    this.y1 = y1;
		    this.width = width;
		    this.height = height;
		    color = c;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getX1() {
			return x1;
		}

		public void setX1(int x1) {
			this.x1 = x1;
		}

		public int getY1() {
			return y1;
		}

		public void setY1(int y1) {
			this.y1 = y1;
		}
	}

	class StringToPrint {
		public String theString;
		public Font font;
		public int xPos;
		public int yPos;
		public  StringToPrint(String s, Font f, int x, int y) {
			theString = s;
			font = f;
			xPos = x;
			yPos = y;
		}
	}



	 /*
     * Line to print: object representing a line to print over what has already been printed.
     */
    class LineToPrint {
        int x1, y1, x2, y2;
        public LineToPrint(int x1, int y1, int x2, int y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /*Image object to print, with the size to draw it at*/
    class ImageToPrint {
    	Image img;
    	int width, height;
    	int x, y;

        public ImageToPrint(Image img) {
            this.img = img;
            ImageIcon icon = new ImageIcon(img);
            this.width = icon.getIconWidth();
            this.height = icon.getIconHeight();
         }

        public ImageToPrint(Image img, int width, int height) {
            this.width = width;
            this.height = height;
            this.img = img;
        }

        public Image getImage() {
	  	    return this.img;
    	}

    }

	class NumberOfPagePrinter {
		String currentPage;
		public String numberOfPage(){
		return currentPage;
		}

        public void setCurrentPage(String currentPage) {
            this.currentPage = currentPage;
        }

	}

}
