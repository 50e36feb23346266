/*
 * Renders a FramedChart into an RGB image for saving. It paints the chart off-screen and, when the
 * toolbar is visible, crops away the toolbars and the scroll area. The result is drawn onto a
 * canvas 14 rows taller than the chart and filled with the chart background, with a header holding
 * the label, symbol, time frame and date, and a license line below. An optional pass turns the
 * canvas grey, inverting it when its diagonal reads dark. exportScaledImage resizes the result
 * with bicubic interpolation.
 */
package it.milevo.app.redux.util;

import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.redux.application.Application;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImages
{
	public static BufferedImage exportScaledImage (Application appl, FramedChart fC, boolean pngOttimizzataPerLaStampa, double scaleFactor)
	{
		BufferedImage image = exportImage(appl, fC,pngOttimizzataPerLaStampa);		
		// The same factor on both axes keeps the aspect ratio: an 800x600 chart gives an 800x614
		// canvas, and a factor of 0.5 turns it into 400x307.
		image = scale(image, scaleFactor, scaleFactor);
		return image;
	}
	
	public static BufferedImage exportImage (Application appl, FramedChart fC,boolean pngOttimizzataPerLaStampa)
	{
	    //dimensioni del grafico
        int width = fC.getWidth();
		int height = fC.getHeight();

		//crea immagine vuota in cui inserirvi la componente
		BufferedImage image = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
		//crea graphics
		Graphics2D g2 = image.createGraphics ();
			
		//paint
		fC.paint (g2);

		//rilascia le risorse del graphics
		g2.dispose ();
				
		int toolbarSize = fC.getToolbarSize();
		int westToolbarSize = fC.getWestToolBarSize();
		int scrollHeight = fC.getScrollHeight();
		boolean invertoGradazione = false;
		if(fC.isToolbarVisible()){
		 	// The crop starts at (west, top) and loses the top toolbar and scroll heights. For
		 	// example, 800x600 with west 40, top 30 and scroll 20 becomes the 760x550 region at
		 	// (40,30).
		 	image = image.getSubimage(westToolbarSize, toolbarSize,image.getWidth()-westToolbarSize, image.getHeight()-toolbarSize-scrollHeight);
		}
  		g2 = image.createGraphics ();
  		// The canvas keeps the uncropped width and adds 14 rows. The chart goes 30 pixels down,
  		// below header baselines at 10 and 24, and the license baseline sits 10 pixels above the
  		// bottom.
  		BufferedImage imageConScritta = new BufferedImage (width,height+14, BufferedImage.TYPE_INT_RGB);
        Graphics2D g3 = imageConScritta.createGraphics ();
			
        // A new TYPE_INT_RGB image starts black, so every pixel is painted with the chart
        // background first.
        for (int x = 0; x < imageConScritta.getWidth(); x++)
        {
          for (int y = 0; y < imageConScritta.getHeight(); y++)
          {
            imageConScritta.setRGB (x, y, fC.getBackground().getRGB());
          }
        }
		// The channel average picks the text colour: a background of (30,30,60) averages 40, below
		// 127, so the text is white.
		int gradazioneSfondo = (fC.getBackground().getBlue() + fC.getBackground().getRed() + fC.getBackground().getGreen()) / 3;
		if(gradazioneSfondo < 127)
  			g3.setColor(Color.white);
		else
  			g3.setColor(Color.black);
		Font fontIntestazione = new Font("Verdana", Font.PLAIN, 10);
		String intestazione = appl.getGraphicString("print_label");
		// A throwaway AWT Label serves only to supply FontMetrics, which measure each string
		// before it is placed.
		FontMetrics fm = (new Label ()).getFontMetrics (fontIntestazione);
		int lunghezzaIntestazione=fm.stringWidth (intestazione);
		Font fontSottostante = new Font("Verdana", Font.BOLD, 12);

		String symbol = fC.getSymbol();

		String sottostante=symbol+", Time frame: "+fC.timeFrameSelected();
		fm = (new Label ()).getFontMetrics (fontSottostante);
		int lunghezzaSottostante=fm.stringWidth (sottostante);
			
         g3.drawImage(image, 0, 30,null);
         
         
        //Testo licenza
		 Font fontLicenza = new Font("Verdana", Font.PLAIN, 9);
		 String licenza= appl.getResourceString("LICENSE");
		 fm = (new Label ()).getFontMetrics (fontLicenza);
		 int lunghezzaLicenza=fm.stringWidth (licenza);
		 
         Font fontData = new Font("Verdana",Font.PLAIN,9);
     	 g3.setFont(fontData);
         java.util.Date date = new java.util.Date();

      		SimpleDateFormat longFormatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
      		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy HH-mm");
      		String longDate=longFormatter.format(date);
      		// Characters 0 to 10 (the date and its comma), a space, then everything from index 12
      		// rebuild the same text as longDate, since the pattern puts its single space at index
      		// 11.
      		String dateToPrint=longDate.substring(0,11)+" "+longDate.substring(12);
		    FontMetrics fm1 = (new Label()).getFontMetrics(fontData);
		    int lunghezzaStrData=fm1.stringWidth(dateToPrint);
		    // The date is drawn right-aligned, 5 pixels from the edge, only if it fits with 20
		    // pixels to spare beside both the symbol line and the label. With width 300, a date of
		    // 80 and a symbol line of 150, the total is 250, so it draws.
		    if((lunghezzaStrData+lunghezzaSottostante+20)<imageConScritta.getWidth() && (lunghezzaStrData+lunghezzaIntestazione+20)<imageConScritta.getWidth())			
      			g3.drawString(longDate.substring(0,11)+" "+longDate.substring(12),imageConScritta.getWidth()-lunghezzaStrData-5,10);
		    
		    // Each text is skipped, not clipped, when its measured width plus margin reaches the
		    // canvas width.
		    if((lunghezzaSottostante+15)<imageConScritta.getWidth())
	            {	g3.setFont(fontSottostante);
	                g3.drawString(sottostante,10, 24);
	            }
		    
		    if((lunghezzaIntestazione+15)<imageConScritta.getWidth())
	            {	g3.setFont(fontIntestazione);
			        g3.drawString(intestazione,10, 10);
	            }
        
	        if(lunghezzaLicenza<imageConScritta.getWidth())
	            {   g3.setFont(fontLicenza);
	                g3.drawString(appl.getResourceString("LICENSE"),10, imageConScritta.getHeight() - 10);
	            }
			
            // METODO OTTIMIZZATO PER LA STAMPA applicazione di filtri di scala di grigi per stampa mono
	        if(pngOttimizzataPerLaStampa)
	        {
	            // Channel sums are read along the diagonal (y,y) over the shorter side only, so
	            // getRGB stays inside the image.
	            long sum = 0;
	            int latoCorto;
	            if(imageConScritta.getHeight()<imageConScritta.getWidth())
	                latoCorto=imageConScritta.getHeight();
	            else
	                latoCorto=imageConScritta.getWidth();                            
	                
	            //faccio 1 scansione diagonale dell'immagine per verificare se mettere sfondo bianco o nero
	            for(int y = 0; y < latoCorto; y++)
	            {
	                int color = (int) imageConScritta.getRGB(y, y);
	                Color col = new Color(color);
	                int red = col.getRed();
	                int green = col.getGreen();
	                int blue = col.getBlue();
	                sum+=(red + green + blue);
	            }
	            // The divisor includes sqrt(2), so this figure is about 0.707 of the plain mean.
	            // One hundred white pixels give 76500/424.26 = 180.3, so there is no inversion. A
	            // uniform grey of 170 gives 51000/424.26 = 120.2, so the image is inverted.
	            double mediaDiagonale = sum / (3*Math.sqrt(2) * latoCorto);
	            if (mediaDiagonale > 127)
	                invertoGradazione = false;
	            else
	                invertoGradazione = true;
	            
		        // Each pixel becomes its integer channel average, or 255 minus it when inverting:
		        // (30,60,90) becomes 60, or 195 when inverted.
		        for(int y = 0; y < imageConScritta.getHeight(); y++)
		        {
		            for(int x = 0; x < imageConScritta.getWidth(); x++)
		            {	// cambio il colore di ogni pixel in base alla media di ogni component
		                int color = (int) imageConScritta.getRGB(x, y);
		                Color col = new Color(color);
		                int red = col.getRed();
		                int green = col.getGreen();
		                int blue = col.getBlue();
		                int averageColor;
		                if(invertoGradazione)
		                    averageColor = 255-((red + green + blue) / 3);
		                else
		                    averageColor = ((red + green + blue) / 3);
		                imageConScritta.setRGB(x, y, new Color(averageColor, averageColor, averageColor).getRGB());
		            }
		        }
	        }
		    return imageConScritta;

	}
	
	public static BufferedImage scale(BufferedImage bi, double xScale, double yScale)
	{
	 AffineTransform tx = new AffineTransform();
	 tx.scale(xScale, yScale);
	 //bicubic interpolation
	 AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BICUBIC);
	 // With a null destination, filter creates a new image sized to the transformed bounds and
	 // leaves the source unchanged.
	 return op.filter(bi, null);
	}
}
