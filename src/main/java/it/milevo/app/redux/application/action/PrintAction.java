/*
 * Prints a table report with a header block and footer through the Printer utility. The
 * constructor stores the content sources, and actionPerformed calls print. print builds a Printer
 * in landscape or portrait, appends the date and time, a label, a rule, the title and two optional
 * lines. It then appends the table, with its frozen companion when one exists, an optional width
 * limit and the license text, and prints. The table and lines are read from their suppliers on
 * every print, so they reflect current data.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.util.Printer;
import it.milevo.app.redux.util.StringPrinterI;
import it.milevo.app.redux.util.TablePrinterI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTable;

public class PrintAction extends AbstractAction {

	Application application; 

	String title;
	
	String firstString;

	/**
	 * When null, filled from the table's column names on the first print and then kept, so later
	 * prints reuse those names.
	 */
	String[] headers; 

	TablePrinterI tablePrinter;
	
	//	 Componente padre da cui viene lanciato l'evento.
	Component parent;
	
	int printType;
	
	JFrame frame;
	
	Component component;
	
	//Pagina orizzontale
	boolean landscape;
	
	Dimension dim;

		Printer printer;
		
		/**
		 * Horizontal limit handed to the Printer; -1 means no limit is set.
		 */
		int width;
	final Font bigFont = new Font("Verdana", Font.BOLD, 13);
	final Font normalFont = new Font("Arial", Font.PLAIN, 8);
	
	StringPrinterI firstLine;
	StringPrinterI secondLine;
	
	final Font smallFont = new Font("Arial", Font.PLAIN, 7);
	final Font smallestFont = new Font("Arial", Font.PLAIN, 6); 
	final String license;


	public PrintAction(Application appl, Component parent, String name, TablePrinterI tablePrinter, String title, StringPrinterI firstLine, StringPrinterI secondLine, boolean landscape, String[] headers, int width) {
		super(name);
		this.application = appl; 
		this.parent = parent; 
		
		this.title = title; 

		this.tablePrinter = tablePrinter;
		
		this.firstLine = firstLine;
		this.secondLine = secondLine;
		
		this.width = width;
		this.headers = headers; 
		this.landscape = landscape; 
		this.width = width; 
		
		license = appl.getResourceString("LICENSE");
	}

	/**
	 * Storing under NAME lets buttons and menu items bound to this action show the new label.
	 */
	public void setName(String newName) {
        // Store the name in this object's default property.
        putValue(NAME, newName);
    }
	
	public void actionPerformed(ActionEvent e) {
//		 Method called when the action is invoked.
		
		print(); 
		
	}

	
	
	public void print() {

		Printer printer; 

		if (landscape) {
			printer = new Printer(PageFormat.LANDSCAPE, application,true);
		} else {
			printer = new Printer(PageFormat.PORTRAIT, application,true);
			}

        Date date = new Date();
		// This pattern gives 17 characters: substring(0,11) keeps the date with its trailing
		// comma, and substring(12) keeps HH:mm after the space at index 11.
		SimpleDateFormat longFormatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
		SimpleDateFormat shortFormatter = new SimpleDateFormat("dd-MM-yy HH-mm");
       
        String longDate = longFormatter.format(date);
        String shortDate = shortFormatter.format(date);
          
        printer.appendTextToRight(application.getResourceString("DC_orderDate") + " "+ longDate.substring(0,11) + " " + application.getResourceString("DC_lastTradeDateTime") + " "+longDate.substring(12), new Font("Arial", Font.PLAIN, 7));
        
        printer.appendText((application.getGraphicString("print_label") + "\n\n"), this.normalFont);
        printer.appendHorizontalLine(); 
        printer.appendText(title + "\n", new Font("Verdana", Font.BOLD, 13));
        // The print title pairs the title with the short format, whose dashes stand where the long
        // format has slashes and colons.
        printer.setTitle(title + " " + shortDate);
        
        // Each extra line is optional: a null supplier or a null value skips it.
        if (firstLine!=null && firstLine.getValue()!=null)
        printer.appendText(firstLine.getValue(), normalFont);
        if (secondLine!=null && secondLine.getValue()!=null)
        printer.appendText(secondLine.getValue(), smallFont);
        
        
        JTable tab = tablePrinter.getValue(); 
        
        if (headers == null) {
        	headers = new String[tab.getColumnCount()];
        	for (int i =0; i < headers.length; i++) {
        		headers[i] = tab.getColumnName(i);
        	}
        }


		// A non-null freeze table is printed together with the main table through
		// appendTableAndFreezeTable.
		if (tablePrinter.getFreezeValue() == null) {

			printer.appendTable(tab, headers);
		}
		else {
			JTable freezeTable = tablePrinter.getFreezeValue();					
			printer.appendTableAndFreezeTable(tab, headers, freezeTable);
		}

        if (width != -1)
        	printer.setxLimit(width);
        
        printer.appendText(license, smallestFont);

        printer.print();
 
	
	}

}
