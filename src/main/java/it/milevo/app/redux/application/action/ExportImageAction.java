/*
 * Renders a chart to an image through SaveImages, asks for a target file in a save dialog filtered
 * to png/jpg/jpeg, and writes the image with ImageIO. The image is rendered before the dialog
 * opens, even if the user then cancels.
 */
package it.milevo.app.redux.application.action;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.util.ReduxFileFilter;
import it.milevo.app.redux.util.SaveImages;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class ExportImageAction	extends AbstractAction {

	protected FramedChart eP;
	protected Application appl;
	protected JFileChooser fileChooser;
	protected ReduxFileFilter pngFilter;
	/**
	 * Passed unchanged to SaveImages.exportImage.
	 */
	protected boolean pngOttimizzataPerLaStampa;
	
	public ExportImageAction(Application appl,FramedChart chart,String name,boolean pngOttimizzataPerLaStampa){
		super(name);
		this.appl=appl;
		this.eP=chart;
		this.pngOttimizzataPerLaStampa=pngOttimizzataPerLaStampa;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		
		BufferedImage image=SaveImages.exportImage(appl,eP,pngOttimizzataPerLaStampa);
		
		// A new chooser and filter are built on every action, so no directory or selection carries
		// over between exports.
		this.fileChooser = new JFileChooser();
		this.fileChooser.setDialogTitle(this.appl.getResourceString("SAVE_LABEL"));
		this.fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		this.pngFilter = new ReduxFileFilter();
		this.pngFilter.addExtension("png");
		this.pngFilter.addExtension("jpg");
		this.pngFilter.addExtension("jpeg");
		this.fileChooser.setFileFilter(this.pngFilter);
		int option = this.fileChooser.showSaveDialog(this.appl);
		if (option == JFileChooser.APPROVE_OPTION) {
			File file = this.fileChooser.getSelectedFile();
			if (file != null) {
				String fileName=file.getName();
				String estensione;
				// The suffix check is case-sensitive: "chart.jpg" is written as jpg, while "chart"
				// and "chart.PNG" become "chart.png" and "chart.PNG.png" as png.
				if(fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg"))
				{
					int pointPosition=fileName.lastIndexOf(".");
					estensione=fileName.substring(pointPosition+1,fileName.length());
				}
				else
				{
					file = new File(file.getAbsolutePath()+".png");
					estensione = "png";
				}
				try {
					// A write failure is only printed to standard output; the user gets no dialog.
					ImageIO.write(image,estensione,file);
				} catch (IOException ioe) {
					System.out.println(ioe.getMessage());
				}
			}
		}
	}
}
