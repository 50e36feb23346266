/*
 * Draws trading volume as bars on a chart, adds up to two optional moving-average lines over those
 * bars, and keeps a header panel and scale annotations in step with the latest values. attach
 * builds three renderers (bars, average 1, average 2) and sets up the first Y axis. refresh gives
 * those renderers data sets taken from the shared stock data, and detach removes the renderers and
 * restores the axis. The color, period, average-type and enablement setters change a field, then
 * call refresh and/or notifyChange so the renderers, annotations and inner display panel follow.
 * The class is also the bars' rendering hint, so each bar is colored by comparing open and close
 * at its index, and setStampa and setCopia export time/volume rows as tab-separated text.
 */
package it.milevo.app.charting.application.guiframed.indicator;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvColor;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.graphic.IlvDataRenderingHint;
import ilog.views.chart.renderer.IlvSingleBarRenderer;
import ilog.views.chart.renderer.IlvSinglePolylineRenderer;

import it.milevo.app.charting.application.ChartingSystem;
import it.milevo.app.charting.application.guiframed.FramedChart;
import it.milevo.app.charting.application.guiframed.StockDataFramed;
import it.milevo.app.charting.application.guiframed.ValuesDisplayer;
import it.milevo.app.charting.application.util.EnhancedNumberFormat;
import it.milevo.app.charting.application.util.FixedLabel;
import it.milevo.app.charting.application.util.LabelFormat;
import it.milevo.app.charting.util.PrintDebugUtil;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Implements IlvDataRenderingHint so the bar renderer asks getStyle for the style of each bar.
 */
public class VolumeIndicator extends TechnicalIndicator implements IlvDataRenderingHint {

   /**
    * Volume bar renderer. It is null before attach and after detach, and most methods treat null
    * as "not attached" and skip their renderer work.
    */
   IlvChartRenderer renderer;

   /**
    * Kept while detached, so the next attach builds the bar renderer with the latest value passed
    * to setCandleWidth.
    */
   double candleWidth;
   
   /**
    * Applied to the bar renderer only while attached. getPaintLineColor falls back to this field
    * when detached.
    */
   private Color paintLineColor = VOLUME_COLOR;
   
   /**
    * Stays null until getLastValueAnnotations runs, so the color setters, dataSourceChanged and
    * manageAverageAnnotations skip annotation updates until then.
    */
   private IlvScaleAnnotation[] annotations;
   
   /**
    * When this color equals fallTrendColor, getStyle returns the default style unchanged. Both
    * start at the same color, so per-bar coloring is off until one of them changes.
    */
   private Color raiseTrendColor = VOLUME_COLOR;
   private Color fallTrendColor = VOLUME_COLOR;
   
   
   private Color average1Color = VOLUME_AVERAGE_1_COLOR;
   
   private Color average2Color = VOLUME_AVERAGE_2_COLOR;

   /**
    * Periods passed to MovingAverageDataSet as its period argument each time refresh rebuilds an
    * average line.
    */
   private int average1Period = 20;
   
   private int average2Period = 50;

   /**
    * Codes 1, 2 and 3 map to "SMA", "EMA" and "WMA" in getMovingAverageType.
    * createMovingAverageDataSet passes the code through as the type argument.
    */
   private int movingAverageSelected = 2; //default EMA
   
   /**
    * Both average renderers are created in attach whether or not their average is enabled. A
    * disabled average simply has no data sets.
    */
   private IlvChartRenderer rendererAverage1;

   private IlvChartRenderer rendererAverage2;
   
   /**
    * Both averages start disabled, so only the volume bars show until a setter enables a line.
    */
   private boolean average1Enabled = false;
   
   private boolean average2Enabled = false;
   
   /**
    * The same objects as annotations[0] and annotations[1], also kept as fields so
    * manageAverageAnnotations can recolor their label backgrounds.
    */
   private IlvScaleAnnotation averageAnnotation;
   
   private IlvScaleAnnotation averageAnnotation2;
   
   /**
    * Supplies the chart background color for hidden annotations, the print format, the instrument
    * id and the selected frame used by the export methods.
    */
   private FramedChart framedChart;
   
   private static final Logger log = LoggingService.getDefaultLogger();

   /**
    * Crea un indicatore Volume Il candleWidth é usato per impostare e mantenere l'allinemanento
    * con i renderers delle candele. Il candleWidth é insirito con le informazioni che arrivano dal
    * FramedChart (ovvero dal renderer delle candele)
    */
   public VolumeIndicator(FramedChart framedChart, StockDataFramed stockDataFramed, Font labelsFont, Color labelsColor,
         double candleWidth) {
      super(stockDataFramed, labelsFont, labelsColor);
      if (log.isLoggingInfo())
         log.logInfo(this, "Creating Volume Indicator");
      this.framedChart = framedChart;
      // Must come after framedChart is assigned, because the VolumeDisplayPanel constructor passes
      // VolumeIndicator.this.framedChart to its superclass.
      setValuesDisplayer(new VolumeDisplayPanel());
      this.candleWidth = candleWidth;
   }

   /**
    * Permette di collegare la grafica dell'indicatore (renderer) al grafico.
    */
   @Override
   public void attach(IlvChart chart) {
      super.attach(chart);
      if (log.isLoggingInfo())
         log.logInfo(this, "Attaching Chart");
      // Creo il renderer per il volume
      IlvStyle style = new IlvStyle(IlvColor.darker(raiseTrendColor), raiseTrendColor);
      // Fill uses raiseTrendColor and stroke uses a darker shade of it. candleWidth is the same
      // value that setCandleWidth later applies through setWidthPercent.
      renderer = new IlvSingleBarRenderer(style, candleWidth);
      renderer.setName(" Volume");
      chart.addRenderer(renderer);
     
      IlvStyle styleAverage1 = new IlvStyle(average1Color, average1Color);

      // The average lines are polylines over the same chart, added even when disabled so the
      // enable setters only have to change their data.
      rendererAverage1 = new IlvSinglePolylineRenderer(styleAverage1);

      chart.addRenderer(rendererAverage1);
      rendererAverage1.setName("Average1");

      IlvStyle styleAverage2 = new IlvStyle(average2Color, average2Color);
      rendererAverage2 = new IlvSinglePolylineRenderer(styleAverage2);
      chart.addRenderer(rendererAverage2);
      rendererAverage2.setName("Average2");

      // Pins the volume axis to start at zero. detach turns automatic minimum back on.
      chart.getYAxis(0).setDataMin(0);
      // Skip mode 2 and the number format are undone in detach, which sets mode 1 and a null
      // format.
      chart.getYScale(0).setSkipLabelMode(2);
      chart.getYScale(0).setLabelFormat(new EnhancedNumberFormat());
      // Until this point refresh returns at once because renderer is null. Here it fills the new
      // renderers and registers the rendering hint.
      refresh();
   }

   /**
    * Scollega la grafica dell'indicatore dal grafico.
    */
   @Override
   public void detach() {
      // A null chart means the indicator is not attached, so there is nothing to remove.
      if (chart == null)
         return;
      chart.removeRenderer(renderer);
      // Reverses the axis and scale settings made in attach, and also clears any transformer on
      // the first Y axis.
      chart.getYAxis(0).setAutoDataMin(true);
      chart.getYAxis(0).setTransformer(null);
      chart.getYScale(0).setLabelFormat(null);
      chart.getYScale(0).setSkipLabelMode(1);
     

      renderer = null;
      // The average renderers are null-checked because detach can run after a previous detach has
      // already cleared them.
      if (rendererAverage1 != null) {
         chart.removeRenderer(rendererAverage1);
         rendererAverage1 = null;
      }

      if (rendererAverage2 != null) {
         chart.removeRenderer(rendererAverage2);
         rendererAverage2 = null;
      }

      // Called last because the steps above still read the chart field.
      super.detach();
   }

   /**
    * Set CandleWidth
    */
   public void setCandleWidth(double candleWidth) {
      this.candleWidth = candleWidth;
      // While detached, only the field changes. attach picks it up later.
      if (renderer != null) {
         ((IlvSingleBarRenderer) renderer).setWidthPercent(candleWidth);
         refresh();
      }
   }

   /**
    * Rinfresca i dataSets associati al renderer
    */
   @Override
   public void refresh() {

      // Nothing to feed before attach or after detach.
      if (renderer == null) {
         return;
      }
      IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();

      // Disabled averages are emptied first, so a line that was just switched off disappears even
      // though the branches below skip it.
      if ((!isAverage1Enabled()) && (rendererAverage1 != null)) {
         rendererAverage1.getDataSource().setDataSets(null);
      }

      if ((!isAverage2Enabled()) && (rendererAverage2 != null)) {
         rendererAverage2.getDataSource().setDataSets(null);
      }

      // With no volume data, all three renderers are emptied.
      if (volumeDataSet == null) {
         renderer.getDataSource().setDataSets(null);
         rendererAverage1.getDataSource().setDataSets(null);
         rendererAverage2.getDataSource().setDataSets(null);
      } else {
         renderer.getDataSource().setDataSets(new IlvDataSet[] { volumeDataSet });

         if (isAverage1Enabled()) {
            // A new moving-average data set is built on each refresh, which is how a change of
            // period or average type reaches the line.
            IndicatorDataSet movingAverageDataSet = createMovingAverageDataSet(volumeDataSet, average1Period, movingAverageSelected);
            rendererAverage1.getDataSource().setDataSets(new IlvDataSet[] { movingAverageDataSet });
         }

         if (isAverage2Enabled()) {
            IndicatorDataSet movingAverageDataSet2 = createMovingAverageDataSet(volumeDataSet, average2Period, movingAverageSelected);
            rendererAverage2.getDataSource().setDataSets(new IlvDataSet[] { movingAverageDataSet2 });
         }
         // Runs after the average data sets are replaced, because it reads the last values from
         // those renderers' first data set.
         manageAverageAnnotations();
      }
      // The hint is registered once per renderer instance. detach discards the renderer, so the
      // next attach and refresh register it again.
      if (renderer.getRenderingHint() == null) {
         renderer.setRenderingHint(volumeDataSet, this);
      }

   }

   /**
    * Get HighLight Point
    */
   @Override
   public IlvDisplayPoint getHighlightedPoint(int dataIdx) {
      // Returns the display point of the volume bar at dataIdx in the renderer's first data set,
      // or null when detached or when no data set is present.
      return ((renderer != null) && (renderer.getDataSource().getDataSetCount() != 0)) ? renderer
            .getDisplayPoint(renderer.getDataSource().getDataSet(0), dataIdx) : null;
   }

   /**
    * Name
    */
   @Override
   public String getName() {
      // Same text as the bar renderer's name set in attach.
      return " Volume";
   }

   /** Get MainDS
    */
   @Override
   public IlvDataSet getMainDataSet() {
      return ((renderer != null) && (renderer.getDataSource().getDataSetCount() != 0)) ? renderer
            .getDataSource().getDataSet(0) : null;
   }
   
   //gestione dei colori

   /** Permette di settare il colore di linea.
    * 
    */
   public void setPaintLineColor(Color color){
	   this.paintLineColor = color;
	   if (renderer != null) {
		   // Replaces the style of data set 0 with the new color as fill and a darker shade as
		   // stroke.
		   renderer.setStyle(0, new IlvStyle(IlvColor.darker(paintLineColor), paintLineColor)); 
	   }
	   notifyChange();
   }
   
   /** Permette di recuperare il colore di linea.
    * 
    */
   public Color getPaintLineColor(){
	   // When attached, the fill color of the renderer's first style is returned instead of the
	   // field.
	   if (renderer == null) return this.paintLineColor;
	   return renderer.getStyle(0).getFillColor();
   }
   
   /**
    * @param raiseTrendColor The raiseTrendColor to set.
    */
   public void setRaiseTrendColor(Color raiseTrendColor) {
	   this.raiseTrendColor = raiseTrendColor;
	   // refresh does not restyle the bars. The new color takes effect through getStyle on the
	   // next draw and in attach.
	   refresh();
	   if (annotations  != null){
	   	// Index 2 is the volume annotation in the array built by getLastValueAnnotations.
	   	annotations[2].getLabelRenderer().setBackground(getRaiseTrendColor());
	   }
	   notifyChange();
	   
   }
   /**
    * @return Returns the raiseTrendColor.
    */
   public Color getRaiseTrendColor() {
      return raiseTrendColor;
   }

   /**
    * @param fallTrendColor The fallTrendColor to set.
    */
   public void setFallTrendColor(Color fallTrendColor) {
      this.fallTrendColor = fallTrendColor;
   	
   	// Only getStyle reads this color, so the change shows once bars are redrawn. No annotation or
   	// panel update is made here.
   	refresh();
   }
   
   /**
    * @return Returns the fallTrendColor.
    */
   public Color getFallTrendColor() {
      return fallTrendColor;
   }
   
   
   /**
    * @return Returns the average1Color.
    */
   public Color getAverage1Color() {
      return average1Color;
   }
   /**
    * @param average1Color The average1Color to set.
    */
   public void setAverage1Color(Color average1Color) {
 	  if (log.isLoggingInfo())
			log.logInfo(this, "Setting Average Color 1: " + average1Color);
	  this.average1Color = average1Color;
      if (rendererAverage1 != null) {
    	  // Style 0 is the only data set on the average renderer, as set in refresh.
    	  rendererAverage1.setStyle(0, new IlvStyle(average1Color, average1Color));
     }
      if ( annotations != null) {
      	// Index 0 is the average 1 annotation.
      	annotations[0].getLabelRenderer().setBackground(average1Color);          	
      }
      notifyChange();
      
   }
   /**
    * @return Returns the average2Color.
    */
   public Color getAverage2Color() {
      return average2Color;
   }
   
   /**
    * @param average2Color The average2Color to set.
    */
   public void setAverage2Color(Color average2Color) {
 	  if (log.isLoggingInfo())
			log.logInfo(this, "Setting Average Color 2: " + average2Color);
	  this.average2Color = average2Color;
      if (rendererAverage2 != null) {
    	  rendererAverage2.setStyle(0, new IlvStyle(average2Color, average2Color));
   }
      if (annotations != null) {
      	// Index 1 is the average 2 annotation.
      	annotations[1].getLabelRenderer().setBackground(average2Color);          	
      }
      notifyChange();
   }
   
   
   
 //gestione dei periodi 
   /**
    * @return Returns the average1Period.
    */
   public int getAverage1Period() {
      return average1Period;
   }
   /**
    * @param average1Period The average1Period to set.
    */
   public void setAverage1Period(int average1Period) {
      this.average1Period = average1Period;
	  if (log.isLoggingInfo())
			log.logInfo(this, "Setting Average Period 1: " + average1Period);
      // refresh rebuilds the line with the new period only if average 1 is enabled. Otherwise only
      // the field changes.
      refresh();
      notifyChange();
   }
   /**
    * @return Returns the average2Period.
    */
   public int getAverage2Period() {
      return average2Period;
   }
   /**
    * @param average2Period The average2Period to set.
    */
   public void setAverage2Period(int average2Period) {
      this.average2Period = average2Period;
	  if (log.isLoggingInfo())
			log.logInfo(this, "Setting Average Period 2: " + average2Period);
      refresh();
      notifyChange();
   }
   
   /** 
    * @return il tipo di media mobile selezionato
    */
   public int getMovingAverage() {
      return movingAverageSelected;
   }

   /**
    * Set Moving average
    */
   public void setMovingAverage(int movingAverageSelected) {
 	  if (log.isLoggingInfo())
			log.logInfo(this, " Setting movingAverage Selected: " + movingAverageSelected);
 	 this.movingAverageSelected =movingAverageSelected; 
      // Both enabled averages are rebuilt with the new type on this refresh.
      refresh();
      notifyChange();
   }

   /**
    * Get Moving average Type
    */
   private String getMovingAverageType (){
		String movingAverageType ="";
		// Unknown codes fall through every case and give an empty string.
		switch (getMovingAverage()) {
			case 2: {
				movingAverageType ="EMA"; 
				break;
		  }
			case 1: {
				movingAverageType ="SMA"; 
				break;
		  }
			case 3: {
				movingAverageType ="WMA"; 
				break;
		  }
		}
		return movingAverageType;
   }

	public boolean isAverage1Enabled() {
		return average1Enabled;
	}
	
	public void setAverage1Enabled(boolean average1Enabled) {
		this.average1Enabled = average1Enabled;
		if (log.isLoggingInfo())
		   log.logInfo(this, "Setting Average1Enabled: " + average1Enabled); 
		// Runs before refresh, against the renderer data as it stands. refresh calls it again
		// after rebuilding the data sets when volume data exists.
		manageAverageAnnotations();
		refresh();
		notifyChange();
	}
	
	public boolean isAverage2Enabled() {
		return average2Enabled;
	}
	
	public void setAverage2Enabled(boolean average2Enabled) {
		this.average2Enabled = average2Enabled;
		if (log.isLoggingInfo())
		   log.logInfo(this, "Setting Average2Enabled: " + average2Enabled);
		manageAverageAnnotations();
		refresh();
		notifyChange();
	}
   /**
    * Crea le annotazioni relative all'ultimo valore del volume e delle medie.
    *  Posizione 0: media 1, posizione 1: media 2, posizione 2: volume
    */
   @Override
   public IlvScaleAnnotation[] getLastValueAnnotations() { // creo un array di IlvScaleAnnotation perche'
                                                          // devo permettere la visualizzazione di piu'
                                                          // valori

      if (annotations == null) { // creo le medie indipendentemente dal fatto di essere o no attive e
                                 // inizializzo a 0 percioche' considero l'ultimo valore

         IlvScaleAnnotation volAnnotation = new IlvScaleAnnotation(0, null);
         // The volume label starts with the raise color as background and is opaque so the color
         // shows.
         IlvLabelRenderer labelRenderer = volAnnotation.getLabelRenderer();
         labelRenderer.setBackground(getRaiseTrendColor());
         labelRenderer.setOpaque(true);

         averageAnnotation = new IlvScaleAnnotation(0, null);
         labelRenderer = averageAnnotation.getLabelRenderer();
         labelRenderer.setBackground(getAverage1Color());
         labelRenderer.setOpaque(true);

         averageAnnotation2 = new IlvScaleAnnotation(0, null);
         labelRenderer = averageAnnotation2.getLabelRenderer();
         labelRenderer.setBackground(getAverage2Color());
         labelRenderer.setOpaque(true);
         // Built once. Later calls return this same array, so callers share the annotation objects
         // that the setters and dataSourceChanged change.
         annotations = new IlvScaleAnnotation[] { averageAnnotation, averageAnnotation2, volAnnotation };
      }

      return annotations;
   }

 

   /**
    * Consente di gestire i cambiamenti sui dati del dataSource:
    * aggiorna le annotazioni con l'ultimo valore del volume e delle medie.
    */
   @Override
   public void dataSourceChanged(DataSourceEvent event) {
      // Needs the annotations to exist and at least one volume point. Otherwise the event is
      // ignored.
      if ((annotations != null) && (stockDS.getVolumeDataSet() != null)
            && (stockDS.getVolumeDataSet().getDataCount() > 0)) {
         // Last index of the volume series. For example, 120 bars give position 119.
         int position = stockDS.getVolumeDataSet().getDataCount() - 1;
         double newValue = stockDS.getVolumeDataSet().getYData(position);
         // The value is set only when it changed, so an event with no new last volume leaves the
         // annotation untouched.
         if (annotations[2].getValue() != newValue) {
            annotations[2].setValue(newValue);
         }
         manageAverageAnnotations();
      }
   }
   
   //aggiornamento delle annotazioni
	private void manageAverageAnnotations(){
		// Chooses one of four cases by the two enabled flags. Each enabled average shows its last
		// non-zero value; each disabled one is set to 0 and its label background set to the chart
		// background.
		if (isAverage1Enabled() && isAverage2Enabled()){
			if ((rendererAverage1 != null) && (rendererAverage1.getDataSource() != null) && (rendererAverage1.getDataSource().getDataSetCount() != 0)){
				IlvDataSet averageDataSet = rendererAverage1.getDataSource().getDataSet(0);
				// Takes the last non-zero point rather than the last point, so trailing zeros in
				// the average series are skipped.
				double averageValue = getlastValueDifferentFromZero(averageDataSet);
				 if ((annotations != null)&& (annotations[0].getValue() != averageValue)){
			      	annotations[0].setValue(averageValue);          	
				}
			}

			if ((rendererAverage2 != null) && (rendererAverage2.getDataSource() != null) && (rendererAverage2.getDataSource().getDataSetCount() != 0)){
				IlvDataSet averageDataSet2 = rendererAverage2.getDataSource().getDataSet(0);
				double averageValue2 = getlastValueDifferentFromZero(averageDataSet2);
				 if ((annotations != null)&& (annotations[1].getValue() != averageValue2)){
					annotations[1].setValue(averageValue2);
				 }
			}
		}else if (isAverage1Enabled() && (isAverage2Enabled() == false)){
			if ((rendererAverage1 != null) && (rendererAverage1.getDataSource() != null) && (rendererAverage1.getDataSource().getDataSetCount() != 0)){
				IlvDataSet averageDataSet = rendererAverage1.getDataSource().getDataSet(0);
				double averageValue = getlastValueDifferentFromZero(averageDataSet);
				 if ((annotations != null)&& (annotations[0].getValue() != averageValue)){
			      	annotations[0].setValue(averageValue);          	
				}
			}
			if (annotations != null) {
	          	annotations[1].setValue(0);          	
	      }
			if (averageAnnotation2 != null) {
			   averageAnnotation2.getLabelRenderer().setBackground(framedChart.getChartsBackground());
	      }
		}else if ((isAverage1Enabled() == false) && isAverage2Enabled()){
			if ((rendererAverage2 != null) && (rendererAverage2.getDataSource() != null) && (rendererAverage2.getDataSource().getDataSetCount() != 0)){
				IlvDataSet averageDataSet2 = rendererAverage2.getDataSource().getDataSet(0);
				double averageValue2 = getlastValueDifferentFromZero(averageDataSet2);
				 if ((annotations != null)&& (annotations[1].getValue() != averageValue2)){
					annotations[1].setValue(averageValue2);
				 }
			}
			if (annotations != null) {
	          	annotations[0].setValue(0);          	
	      }
			if (averageAnnotation != null) {
				averageAnnotation.getLabelRenderer().setBackground(framedChart.getChartsBackground());
	      }
		}else{
			
			// Neither average is enabled: both average annotations are zeroed and get the chart
			// background.
			if (annotations != null) {
	          	annotations[0].setValue(0);
	          	annotations[1].setValue(0);
	      }
			if (averageAnnotation != null) {
				averageAnnotation.getLabelRenderer().setBackground(framedChart.getChartsBackground());
	      }
			if (averageAnnotation2 != null) {
				averageAnnotation2.getLabelRenderer().setBackground(framedChart.getChartsBackground());
	      }
		}
 }
	
	/**
	 * Scans from the end toward index 0 and returns the first non-zero Y value. For Y values 0, 0,
	 * 10, 12, 0 it returns 12. An empty or all-zero set returns 0, and an empty set never enters
	 * the loop because lastValuePos is -1.
	 */
	private double getlastValueDifferentFromZero( IlvDataSet averageDataSet){
		int lastValuePos = averageDataSet.getDataCount() -1;
				
		for (int i = lastValuePos; i >= 0; i--) {
			 double averageValue = averageDataSet.getYData(i);
			if (averageValue != 0){
				return averageValue;
			}
		}
		return 0;		
	}
   
   /**
    * @return lo stile della barra in base all'andamento (rialzo o ribasso)
    */
    public IlvStyle getStyle(IlvDisplayPoint ilvDisplayPoint, IlvStyle ilvStyle) {
       // With equal colors, the default style the renderer passed in is returned unchanged.
       if (raiseTrendColor.equals(fallTrendColor)){ // se i colori coincidono uso lo stile di default per risparmiare le risorse usate
          return ilvStyle;
       }
       // The bar's index is used directly in the open and close data sets, so those sets must
       // share indices with the volume data set.
       int index = ilvDisplayPoint.index;
       double open = stockDS.getOpenDataSet().getYData(index);
       double close = stockDS.getCloseDataSet().getYData(index);
       IlvStyle style = null;
       // A strict rise gets the raise color. For example, open 10.0 and close 10.5 is a rise,
       // while open 10 and close 10 gets the fall color.
       if (open < close){
          style = new IlvStyle(raiseTrendColor, raiseTrendColor);
       }else {
          style = new IlvStyle(fallTrendColor, fallTrendColor);       	
       }
       return style;
  }
   
   
	
	/**
	 * Header panel for the indicator. It reads the outer instance's renderers, colors and flags
	 * directly.
	 */
	class VolumeDisplayPanel extends ValuesDisplayer{
	
		/**
		 * Fixed pixel width shared by the three value labels so the header layout does not shift
		 * as the numbers change.
		 */
		private final int WIDTH_HOUR = 80;
		
		JLabel volume; // volume
		
		private EnhancedNumberFormat format = new EnhancedNumberFormat();
		
		private JLabel volumeName;
		
		private Box box;
		
		JLabel average1;
		
		private JLabel average1Name;
		
		JLabel average2;

		private JLabel average2Name;
		/**
		 * Crea il box che mi permettera' di visualizzare il valore del Volume 
		 */
		public VolumeDisplayPanel(){
			super(new BorderLayout(), VolumeIndicator.this.framedChart);
			// Magnitude symbols are turned off, so the panel formats volumes differently from the
			// Y scale's EnhancedNumberFormat set in attach.
			format.setUseMagnitudeSimbol(false);
			box = Box.createHorizontalBox();
		
			setOpaque(false);

			// name
			createIcon(box, VolumeIndicator.this);
			volumeName = createLabel(" Volume:");
			box.add(volumeName);
			box.add(Box.createHorizontalStrut(6));
			
			// Valore del Volume 
			volume = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, VolumeIndicator.this.getLabelsFont(), raiseTrendColor);
			// Values sit between name labels with 6-pixel struts between items.
			box.add(volume);
			box.add(Box.createHorizontalStrut(6));
			
			//average 1
			average1Name = createLabel(" Average 1 Value:");
			box.add(average1Name);
			box.add(Box.createHorizontalStrut(6));
			
			// Valore della Media 1
			average1 = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, VolumeIndicator.this.getLabelsFont(), getAverage1Color());
			box.add(average1);
			box.add(Box.createHorizontalStrut(6));

			//average 2
			average2Name = createLabel(" Average 2 Value:");
			box.add(average2Name);
			box.add(Box.createHorizontalStrut(6));

			// Valore della Media 2
			average2 = new FixedLabel(WIDTH_HOUR, SwingConstants.LEFT, VolumeIndicator.this.getLabelsFont(),getAverage2Color());
			box.add(average2);

		}

		/**
		 * Visualizza i valori del volume e delle medie per il punto indicato
		 */
		@Override
		public void displayValue(IlvDisplayPoint dp) {
			// A null point clears only the values. The name labels stay.
			if (dp == null){ // pulisco i valori e lascio solo il nome
				clean();
			}else{
				int idx = dp.getIndex();
				// indice oltre i dati di volume disponibili
				if (idx >= VolumeIndicator.this.getStockDS().getVolumeDataSet().getDataCount()){
					// An index past the volume data returns early, which also skips the header
					// add/remove at the end.
					return;
				}
				double value = VolumeIndicator.this.getStockDS().getVolumeDataSet().getYData(idx);
				volume.setText(format.formatValue(value));
				if (isAverage1Enabled()){
					// Reads the average renderer's first data set at the same index as the volume
					// bar.
					if ((rendererAverage1 != null) && (rendererAverage1.getDataSource() != null)){
						IlvDataSet averageDataSet = rendererAverage1.getDataSource().getDataSet(0);
						double valueAverage1 = averageDataSet.getYData(idx);
						average1.setText(format.formatValue(valueAverage1));
					}
				}else{
					// A disabled average shows this text instead of a number.
					average1.setText("Not Enabled");
				}

				if (isAverage2Enabled()){
					if ((rendererAverage2 != null) && (rendererAverage2.getDataSource() != null)){
						IlvDataSet averageDataSet2 = rendererAverage2.getDataSource().getDataSet(0);
						double valueAverage2 = averageDataSet2.getYData(idx);
						average2.setText(format.formatValue(valueAverage2));
					}
				}else{
					average2.setText("Not Enabled");
				}

			}
			// Header visibility is applied on each call, adding or removing the box according to
			// isShowHeader.
			if (VolumeIndicator.this.isShowHeader()) add(box); else remove(box);
		}

		/**
		 * Set Change per la visualizzazione dei dati
		 */
		@Override
		public void notifyChange() {
			// The volume value always uses the raise color, even when the fall color differs.
			volume.setForeground(getRaiseTrendColor());
			volumeName.setForeground(VolumeIndicator.this.getLabelsColor());
			average1.setForeground(getAverage1Color());
			average1Name.setForeground(getAverage1Color());
			average2.setForeground(getAverage2Color());
			average2Name.setForeground(getAverage2Color());
		}

		/**
		 * Pulisce i valori
		 */
		public void clean() {
			// Empties only the value labels. The names and header visibility are unchanged.
			volume.setText("");
			average1.setText("");
			average2.setText("");
		}

		/**
		 * Crea una label in base al testo passato come parametro
		 */
		private JLabel createLabel(String text) {
			JLabel label = new JLabel(text);
			label.setForeground(VolumeIndicator.this.getLabelsColor());
			label.setFont(VolumeIndicator.this.getLabelsFont());
			return label;
		}
		
		/**
		 * Permette di visualizzare il valore del tooltip 
		 */
		@Override
		public ArrayList getTooltipList(){
			// Entries alternate a color and the text drawn in it, and end with the "NL" entry.
			// Only the volume name and value are included, not the averages.
			ArrayList tooltip = new ArrayList();
			tooltip.add(VolumeIndicator.this.getLabelsColor());
			tooltip.add(volumeName .getText()+ " ");
			tooltip.add(getRaiseTrendColor());
			tooltip.add(volume.getText());
			tooltip.add("NL");
			return tooltip;
		}

	}

	public boolean isStampa() {
		// Always false. Calling setStampa(true) triggers the file export.
		return false;
	}

	public void setStampa(boolean stampa) {
		if (stampa) {
			// Works only when attached and when volume data exists. Otherwise nothing happens.
			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			if ((chart != null) && (volumeDataSet != null)) {
				double[] valoriY = volumeDataSet.getData().getYValues();
				double[] valoriX = volumeDataSet.getData().getXValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				// The print format turns each X value into the time text.
				LabelFormat formato = framedChart.getPrintFormat();
				try {
					StringBuffer buffer = new StringBuffer();
					String strumento = ChartingSystem.getInstance().getInstrumentResolver()
							.getSymbolFromInstrumentId(framedChart.instrumentId);
					double frameSelected = framedChart.getFrameSelected();
					// The header is the symbol, the indicator name and a column row, each followed
					// by CRLF and a blank line.
					buffer.append(strumento + "\r\n\r\n");
					buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
					buffer.append("time      \tvolume\r\n\r\n");
					// The loop stops at the shorter of the X and Y arrays, so unequal lengths
					// never index past either array.
					for (int i = 0; (i < valoriX.length) && (i < valoriY.length); i++) {
						
						String valore = PrintDebugUtil.numberFormat.format((valoriY[i]));
						String tempo = formato.formatValue(valoriX[i]);
						buffer.append("" + tempo + "\t" + valore + "\r\n");
					}
					// Writes the buffer to a file for this symbol and selected frame.
					PrintDebugUtil.printFile(buffer, strumento, frameSelected);
				} catch (Exception e) {
					// Any failure, including symbol lookup, is only printed. No error reaches the
					// caller.
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isCopia() {
		// Always false. Calling setCopia(true) triggers the clipboard export.
		return false;
	}

	public void setCopia(boolean copia) {
		// Builds the same rows as setStampa, with an unpadded time column header, and sends them
		// to the clipboard instead of a file.
		if (copia) {
			IlvDataSet volumeDataSet = stockDS.getVolumeDataSet();
			if ((chart != null) && (volumeDataSet != null)) {
				double[] valoriY = volumeDataSet.getData().getYValues();
				double[] valoriX = volumeDataSet.getData().getXValues();
				IlvScale scala = chart.getYScale(1);
				if (scala == null) {
					scala = chart.getYScale(0);
				}
				LabelFormat formato = framedChart.getPrintFormat(); 
				try {
					StringBuffer buffer = new StringBuffer();

					buffer.append( ChartingSystem.getInstance().getInstrumentResolver().getSymbolFromInstrumentId(
							framedChart.instrumentId)+ "\r\n\r\n");
					buffer.append("Indicator: " + this.getName() + "\r\n\r\n");
					buffer.append("time\tvolume\r\n\r\n");

					for (int i = 0; i < valoriX.length && i < valoriY.length; i++) {
						String valore = PrintDebugUtil.numberFormat.format(valoriY[i]);
						String tempo = formato.formatValue(valoriX[i]);
						buffer.append("" + tempo + "\t" + valore + "\r\n");

					}
					// Any failure before or during the copy goes to the catch below and is only
					// printed.
					PrintDebugUtil.copyToClipBoard(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	* Create MovingAverage based on Type inserted
	* 
	*/
	private IndicatorDataSet createMovingAverageDataSet(IlvDataSet ds, int signalPeriod, int movingAverageSelected){
		if (log.isLoggingDebug()) {
			log
						.logDebug(this, "Call createMovingAverageDataSet having period ["
								+ signalPeriod + "] and average Type [" + movingAverageSelected + "]");
		}
		IndicatorDataSet signal = null;
		// The code passes through unchanged as the type argument. Any value other than 1, 2 or 3
		// leaves signal null.
		switch (movingAverageSelected) {
			case 2: {
				signal = new MovingAverageDataSet(ds, 2, signalPeriod);
				break;
		  }
			case 1: {
				signal  = new MovingAverageDataSet(ds, 1, signalPeriod);
				break;
		  }
			case 3: {
				signal = new MovingAverageDataSet(ds, 3, signalPeriod);
				break;
		  }
	
		}
		return signal;
	}
}
