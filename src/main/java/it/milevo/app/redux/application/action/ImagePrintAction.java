/*
 * Prints a chart as a PNG picture through the Java print service API. actionPerformed renders the
 * chart with SaveImages and shrinks it to fit 1000 by 800 pixels. It writes the result as
 * chart.png in the configuration folder and builds an attribute set with job name, landscape
 * orientation, one copy and A4 paper. A background thread then shows the print dialog, sends the
 * file to the chosen service and deletes the file at the end.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.util.ReduxFileFilter;
import it.milevo.app.redux.util.SaveImages;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class ImagePrintAction extends AbstractAction {

	protected FramedChart chart;
	protected Application appl;
	
	protected boolean landscape;
	/**
	 * Passed to SaveImages.exportImage as its third argument when the chart image is rendered.
	 */
	protected boolean biancoENero;
	
	protected String title;

	final Font bigFont = new Font("Verdana", Font.BOLD, 13);
	final Font normalFont = new Font("Arial", Font.PLAIN, 8);

	final Font smallFont = new Font("Arial", Font.PLAIN, 7);
	final Font smallestFont = new Font("Arial", Font.PLAIN, 6); 
	final String license;

	final int maxChartAreaW =700;
	final int maxChartAreaH = 400;

	protected int imageWidth;
	protected int imageHeight;
	
	protected JFileChooser fileChooser;
	protected ReduxFileFilter pngFilter;

	/**
	 * Pixel bounds for the printed image; width and height are each checked and scaled down
	 * separately.
	 */
	static final double MaxW = 1000;
	static final double MaxH = 800;
	
	public ImagePrintAction(Application appl, FramedChart chart, String name, boolean landscape, String title, boolean biancoENegro) {

		super(name);
		this.appl = appl;
		this.chart=chart; 
		this.title = title; 
		
		this.landscape = landscape;

		license = appl.getResourceString("LICENSE");
		biancoENero=biancoENegro;

	}

	public void actionPerformed(ActionEvent event) {

        	BufferedImage image = SaveImages.exportImage(appl, this.chart, biancoENero);
			
        	// The same factor goes to both axes, so proportions hold: a 2000x1000 image gets
        	// factor 0.5 and becomes 1000x500. The height test then runs on the already scaled
        	// image, so a 1500x1200 image becomes 1000x800 and needs no second pass.
        	if (image.getWidth() > MaxW)
			image = SaveImages.scale(image, MaxW / ((double) image.getWidth()), MaxW / ((double) image.getWidth()));

			if (image.getHeight() > MaxH)
			image = SaveImages.scale(image, MaxH / ((double) image.getHeight()), MaxH / ((double) image.getHeight()));

			// The file name is joined straight onto the folder path, so that path must end with a
			// separator.
			final File file = new File (  appl.getConfigurationDataloader().getConfigurationFolderPath()  + "chart.png");
			
			if (file != null)
				 
			try {
				// Creates the configuration folder if it is missing; a write failure is only
				// printed, and the print thread then hits FileNotFoundException, which is printed
				// as well.
				file.getParentFile().mkdirs();
				ImageIO.write(image, "png", file);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			Date date = new Date();
			SimpleDateFormat shortFormatter = new SimpleDateFormat("dd-MM-yy HH-mm");
			// This pattern always yields 14 characters, so index 11 is the dash between hour and
			// minute that the next line removes.
			String shortDate = shortFormatter.format(date);
			
			// sostituisco il trattino tra ore e minuti con uno spazio
			String dateToPrint =shortDate.substring(0, 11) + " " + shortDate.substring(12);

			// Create an attribute set to describe jobs
			//Settaggio del nome del documento
			final PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();


			String titolo=chart.getSymbol() + " "+ dateToPrint;
			
			//Mette al posto dei punti degli spazi. 
			titolo = titolo.replace('.', ' ');
			// The job name is the chart symbol followed by the time of printing.
			pras.add(new JobName(titolo, Locale.ITALIAN));
			
			pras.add(OrientationRequested.LANDSCAPE);

			final	 int x = 20;
			final int  y = 20;
			final int w = 100;
			final int h = 100;
			final int units = 1000;

			//Settaggio delle copie. 
			pras.add(new Copies(1));

			//Settaggio del formato 
			pras.add(MediaSizeName.ISO_A4);


			final DocFlavor  flavor = DocFlavor.INPUT_STREAM.PNG;


			// Runs on its own thread, so actionPerformed returns while the dialog and job proceed;
			// pras, file and flavor are final so this anonymous class can capture them. The file
			// is deleted at the end of run whether or not a job was sent.
			final Runnable runnable = new Runnable() {

				public void run() {
					// Only services that accept PNG streams with these attributes are offered in
					// the dialog.
					PrintService[] pss = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.PNG,pras);
					try {
						//settaggio stampante
						PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();

						PrintService service = ServiceUI.printDialog(null, 200, 200, pss, defaultService, flavor,pras);

						// A null service means the dialog was cancelled, and nothing is printed.
						if (service != null) {
							//Settaggio proprieta del documento


							DocPrintJob job = service.createPrintJob();

							//			Utilizza un documento di tipo file
							try {
								FileInputStream fis = new FileInputStream(file);
								//			Setta il documento
								Doc doc = new SimpleDoc(fis, flavor, null);

								job.print(doc, pras);

							} catch (PrintException e) {
								e.printStackTrace();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}

						}


					} catch (IllegalArgumentException iae) {
						// printDialog throws IllegalArgumentException when the service list is
						// empty, which is reported here as a missing printer.
						appl.showMessageDialog(appl.getResourceString("NO_PRINTER_WARNING"),appl.getResourceString("WARNING_LABEL"));
					}

					//Cancello il file alla fine
					file.delete(); 
				}
			};

			new Thread(runnable).start();

	}

}
