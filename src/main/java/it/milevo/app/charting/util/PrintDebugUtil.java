/*
 * Debug helpers that write a text buffer to a file named after a chart frame code, or copy it to
 * the system clipboard. A shared number format uses the decimal separator from a system property
 * when that property is set, and a period otherwise.
 */
package it.milevo.app.charting.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PrintDebugUtil {
	
	public static DecimalFormat	numberFormat	= new DecimalFormat("#####.####");
	static {
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		// Only the first character left after trimming is used, so " , " gives ','.
		String ds = System.getProperty("ts.externaldecimalseparator");

		if (ds != null) {
			dfs.setDecimalSeparator(ds.trim().charAt(0));
		} else {
			dfs.setDecimalSeparator('.');
		}

		numberFormat.setDecimalFormatSymbols(dfs);
	}
	
	public static void printFile(StringBuffer buffer, String nome, double fr) {
		double frameSelected = fr;
        String timeframe = null;
        // Turns the numeric frame code into a label for the file name, so 8 gives
        // <nome>_1Hour.txt; codes not listed leave the label null.
        if (frameSelected == 11) timeframe = "1Month";
        else if (frameSelected == 10) timeframe = "1Week";
        else if (frameSelected == 9) timeframe = "1Day";
        else if (frameSelected == 8) timeframe = "1Hour";
        else if (frameSelected == 7) timeframe = "30min";
        else if (frameSelected == 6) timeframe = "15min";
        else if (frameSelected == 4) timeframe = "5min";
        else if (frameSelected == 3) timeframe = "3min";
        else if (frameSelected == 1) timeframe = "1min"; 
        else if (frameSelected == 0) timeframe = "RealTime";
		
        File f = new File("C:\\Imiweb\\" + nome + "_" + timeframe + ".txt");
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		PrintStream ps = new PrintStream(output);
		
			// An empty buffer still creates or truncates the file, because the stream was already
			// opened above.
			if (buffer.length() != 0) {

				ps.print(buffer);
	    	}
		ps.close();
	    
	}
	
	 public static void copyToClipBoard(StringBuffer buffer) {

		    // An empty buffer leaves the clipboard as it was.
		    if (buffer.length() != 0) {

		      /* Copy to ClipBoard */
		      StringSelection string_selection = new StringSelection(buffer.toString());
		      Clipboard clip_board = Toolkit.getDefaultToolkit().getSystemClipboard();
		      // The selection also acts as its own clipboard owner.
		      clip_board.setContents(string_selection, string_selection);
		    }
		  } // eof copyToClipBoard

}
