package it.milevo.app.charting.application.guiframed;
import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvAxisTransformerException;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.AxisListener;
import it.milevo.app.charting.application.ChartComponent;
import it.milevo.app.charting.application.GraphicInterface;
import it.milevo.app.charting.application.configuration.PropertyBeanContainer;
import it.milevo.app.charting.application.gui.AbstractChartExample;
import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.util.DefaultOpenWindow;
import it.milevo.app.charting.application.util.Frequency;
import it.milevo.app.charting.application.util.PopupButton;
import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;
import it.milevo.app.charting.monitoring.DataSeriesDialog;
import it.milevo.app.charting.monitoring.NeedUpdateCheck;
import it.milevo.app.charting.monitoring.UpdateChecker;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;

public class FramedChart extends AbstractChartExample implements ChartComponent, ActionListener, AxisListener, StockColors, NeedUpdateCheck {

    private boolean visibleFew=false;
    
    /*
     * if this boolean is true frequency is taken from default properties.
     */
    boolean frameIntervalDefaultSetFromProperties=false;
    /**da impostare se al primo cambio di frequenza in seguito al caricamento delle properties si è messo come default index il 
     * valore dalle properties file
     */
    int defaultOpenWindowIndexSetFromProperties;
    
    private boolean isLeftYAxisVisible=false;
    public double firstXTick;

    private Series series; 
    
    private boolean isFirstZoomY=true;  //memorizza se è la prima volta che si effettua lo zoom in Y
    private boolean isYScrollBarShown=false; //memorizza se la scrollbar Y è mostrata
    JScrollBar sbY;            //scrollbar Y
    private double lastTickXValue=0;
    protected GraphicInterface graphicComponent;
    
    private IlvDataInterval actualVisibleRange;
	private int yAxisAlingCount;
    private IlvChart mainChart;
    
    JPanel mainPanel;

    //Y Tech Grid Popup Menu
    private PopupButton techGridYButton;
    //X Grid Button
	private JToggleButton gridXButton;
    //Headers Button
	private JToggleButton headersButton;
    //Frames combo
    private JComboBox frequencyCombo;
    private JComboBox defaultOpenWindowCombo;
    //ZoomIn
    private JToggleButton  zoomInButton;
    //ZoomOut
    private JToggleButton zoomOutButton;
    //ZoomInY
    private JToggleButton  zoomInYButton;
    //ZoomYReset
    private JToggleButton  zoomYResetButton;
    //ZoomOutY
    private JToggleButton zoomOutYButton;
    //ResetZoom
    private JToggleButton  resetZoomButton;
    //Cross
    private JToggleButton crossButton;


    private static final Logger log = LoggingService.getDefaultLogger();
    private Calendar calendar;
    
    private StockDataFramed stockDataFramed=new StockDataFramed();    
    private double visibleMinProperty = 0;    
    public byte frameSelected=4;
    private MarketCalendar marketCalendar;
    
    private RendererManager redererManager;



    private boolean timeFrameChanged;
    private InteractorsManager interactorsManager;
    private DrawingManager drawingManager;
    private Color axisColor=AXIS_COLOR;
	private Color chartsBackground=Color.black;
    private boolean autoYResizing=true;
    
   
    
    double maxYScrollBar=-1, minYScrollBar=-1;

    public String instrumentId ;
    public boolean isForex;
    private String symbol = "";
    
    UpdateChecker updateChecker;
    boolean restablishHeadersButtonState=false;


    public void actionPerformed(ActionEvent evt) {
        // Every command is ignored until a series has been loaded.
        if (series==null) {
        	if(log.isLoggingDebug())
        		log.logDebug(this, "ActionPerformed rejected: request not yet completed");
            return;
        }

        if(evt.getActionCommand().equals("VIEW_DATA")){
        	if(log.isLoggingDebug())
        		log.logDebug(this, "VIEW_DATA Use Case");


        	DataSeriesDialog frame = new DataSeriesDialog(symbol, getApplicationFrame() , false, series, marketCalendar,(long)mainChart.getXAxis().getVisibleMin(),(long)mainChart.getXAxis().getVisibleMax());

        	frame.pack();
        	frame.setVisible(true);

        }
        else if (evt.getActionCommand().equals("RefPrice_CMD")) {
          if(log.isLoggingDebug())
        	  log.logDebug(this, "REPRICE_CMD Use Case");

          setRefPriceVisible(((JToggleButton)evt.getSource()).isSelected());

        }else if (evt.getActionCommand().equals(
            "ResizingRange_CMD")) {
          if(log.isLoggingDebug())
        	  log.logDebug(this, "RESIZING_RANGE_CMD Use Case");

          // The chart animates to the full data range, then automatic visible range is re-enabled.
          StockUtil.performAnimatedZoom(mainChart, 0, mainChart.getXAxis().getDataRange(), 0);
          IlvAxis xAxis = mainChart.getXAxis();
          xAxis.setAutoVisibleRange(true);

        } 
        else if (evt.getActionCommand().equals("XGrid_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "XGRID_CMD Use Case");
          
          boolean isSelected;
          // A menu item carries no selection state, so the new state is the inverse of the toggle
          // button's current one.
          if(evt.getSource() instanceof JMenuItem){
        	  isSelected=gridXButton.isSelected();
        	  isSelected=!isSelected;
          }else{
        	  isSelected=((JToggleButton)evt.getSource()).isSelected();
          }
          setXGridVisible(isSelected);
        		  
          showCloseTimeIndicator(isSelected);

        }else if(evt.getActionCommand().equals("YGrid_CMD")){
        	if(log.isLoggingDebug())
        		log.logDebug(this, "YGRID_CMD Use Case");
        	boolean isSelected;
            if(evt.getSource() instanceof JMenuItem){
          	  isSelected=techGridYButton.isSelected();
          	  isSelected=!isSelected;
            }else{
          	  isSelected=((JToggleButton)evt.getSource()).isSelected();
            }
        	
        	setYGridVisible( isSelected);
        	
        }else if(evt.getActionCommand().equals("YGrid_CMD_Few")){
          // visibleFew is set before setYGridVisible so the call sees the chosen mode.
          visibleFew=true;
          setYGridVisible(true);
          
        }else if(evt.getActionCommand().equals("YGrid_CMD_All")){
            visibleFew=false;
            setYGridVisible(true);
            
          }else if(evt.getActionCommand().equals("YGrid_CMD_None")){
              visibleFew=false;
              setYGridVisible(false);
          }
        
        
        else if(evt.getActionCommand().equals("Headers_CMD")){
        	if(log.isLoggingDebug())
        		log.logDebug(this, "HEADERS_CMD Use Case");

        	// An explicit headers toggle clears the pending restore of the headers button state.
        	restablishHeadersButtonState=false;
        	boolean isSelected;
            if(evt.getSource() instanceof JMenuItem){
          	  isSelected=headersButton.isSelected();
          	  isSelected=!isSelected;
            }else{
          	  isSelected=((JToggleButton)evt.getSource()).isSelected();
            }
        	setHeadersActive(isSelected);

        }else if(evt.getActionCommand().equals("YReversed_CMD")) {
          if(log.isLoggingDebug())
        	  log.logDebug(this, "YSCALE_CMD Use Case");
          
          // This command assumes its source is a JToggleButton.
          boolean isSelected=((JToggleButton)evt.getSource()).isSelected();
          isLeftYAxisVisible=isSelected;
          setLeftYAxisVisible(isSelected,mainChart);

        } else if(evt.getActionCommand().equals("ZoomIn_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_IN_CMD Use Case");

          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getXAxis().getVisibleRange();

          BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer)mainChart.getXAxis().getTransformer();

          try{
              // The transforms run before the emptiness check, so an IlvAxisTransformerException
              // skips the whole zoom. The button is still deselected afterwards.
              double lastTickXValueT = trans.apply(lastTickXValue);
              double visibleDataMinT = trans.apply(visibleDataInterval.getMin());
              double visibleDataMaxT = trans.apply(visibleDataInterval.getMax());

              if(!visibleDataInterval.isEmpty()){

              double newVisibleMin;
              if( (visibleDataInterval.getMin() <= lastTickXValue) && (lastTickXValue <= visibleDataInterval.getMax()) ) {
            	  // Zoom in keeps the visible max and moves the min a third of the way toward the
            	  // last tick, measured in transformed business-time units so closed periods do
            	  // not count. For example, with transformed min 0 and last tick 90 the new min is
            	  // the inverse of 30. If the last tick lies outside the visible range, a third of
            	  // the visible width is used instead.
            	  newVisibleMin = trans.inverse((lastTickXValueT-visibleDataMinT)/3.+visibleDataMinT);
              }else{
            	  newVisibleMin = trans.inverse(visibleDataMinT+(visibleDataMaxT-visibleDataMinT)/3.);
              }

              double newVisibleMax = visibleDataInterval.getMax();

              mainChart.getXAxis().setVisibleRange(newVisibleMin, newVisibleMax);

              resetDataRange();
              adjustYResizing(true);
              adjustXLabel();
              adjustScrollBar();
              }

          }catch(IlvAxisTransformerException e){
        	  log.logError(this, e);
          }
          zoomInButton.setSelected(false);
        } 
        else if(evt.getActionCommand().equals
            ("ZoomOut_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_OUT_CMD Use Case");

          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getXAxis().getVisibleRange();

          BusinessTimeAxisTransformer trans = (BusinessTimeAxisTransformer)mainChart.getXAxis().getTransformer();


          
          try{
              double lastTickXValueT = trans.apply(lastTickXValue);
              double visibleDataMinT = trans.apply(visibleDataInterval.getMin());
              double visibleDataMaxT = trans.apply(visibleDataInterval.getMax());

              if(!visibleDataInterval.isEmpty()){


              double newVisibleMin;

              if( (visibleDataInterval.getMin() <= lastTickXValue) && (lastTickXValue <= visibleDataInterval.getMax()) ) {
            	  // Zoom out moves the min left by half the transformed distance to the last tick.
            	  // For example, with min 0 and last tick 90 the new min is the inverse of -45. It
            	  // is then clamped to the axis data min just below, and the visible max is kept.
            	  newVisibleMin = trans.inverse(visibleDataMinT-(lastTickXValueT-visibleDataMinT)/2.);
              }else{
            	  newVisibleMin = trans.inverse(visibleDataMinT-(visibleDataMaxT-visibleDataMinT)/2.);
              }

              if(newVisibleMin<mainChart.getXAxis().getDataMin())
            	  newVisibleMin=mainChart.getXAxis().getDataMin();

              double newVisibleMax = visibleDataInterval.getMax();

              mainChart.getXAxis().setVisibleRange(newVisibleMin, newVisibleMax);

              adjustYResizing(true);
              adjustXLabel();
              adjustScrollBar();
              }

          }catch(IlvAxisTransformerException e){
        	  log.logError(this, e);
          }

          zoomOutButton.setSelected(false);
          
        }
        else if(evt.getActionCommand().equals
        ("ZoomInY_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_IN_Y_CMD Use Case");

          // -1 marks a scrollbar bound that was never recorded. The stored range is restored only
          // when both bounds are set and both the data min and max differ from them. A real bound
          // equal to -1 would be treated as unset.
          if(  ((minYScrollBar != -1) && (maxYScrollBar != -1)) && 
        		  ((mainChart.getYAxis(getActiveYAxis()).getDataMin()!=minYScrollBar) && (mainChart.getYAxis(getActiveYAxis()).getDataMax()!=maxYScrollBar))  ){
        	  mainChart.getYAxis(getActiveYAxis()).setDataRange(minYScrollBar, maxYScrollBar);
          } 
          if (isFirstZoomY) {
              isFirstZoomY = false;

              
          }
          // A manual Y zoom turns off automatic Y resizing. ZoomYReset_CMD turns it back on.
          autoYResizing = false;
          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getYAxis(0).getVisibleRange();

          double visibleYAxisLength = visibleDataInterval.getLength();
          // Each step trims 10% of the visible length from each side. For example, 100..200
          // becomes 110..190.
          double delta = (visibleYAxisLength*0.2)/2.;
          
          mainChart.getYAxis(0).setVisibleRange(visibleDataInterval.getMin()+delta, visibleDataInterval.getMax()-delta);
          
          zoomInYButton.setSelected(false);

          if (!isYScrollBarShown) {
            showYScrollbar();
          }
          adjustYScrollbar();

        } else if(evt.getActionCommand().equals("ZoomYReset_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_Y_RESET_CMD Use Case");

          autoYResizing = true;
          adjustYResizing(true);

          zoomYResetButton.setSelected(false);
          isYScrollBarShown = false;

          // The scrollbar is removed but sbY is kept. Because isYScrollBarShown is false, the next
          // Y zoom creates a new one.
          if (sbY != null)
            mainPanel.remove(sbY);

          revalidate();
          
        }else if(evt.getActionCommand().equals
        ("ZoomOutY_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "ZOOM_OUT_Y_CMD Use Case");

          if(  ((minYScrollBar != -1) && (maxYScrollBar != -1)) && 
        		  ((mainChart.getYAxis(getActiveYAxis()).getDataMin()!=minYScrollBar) && (mainChart.getYAxis(getActiveYAxis()).getDataMax()!=maxYScrollBar))  ){ 
        	  mainChart.getYAxis(getActiveYAxis()).setDataRange(minYScrollBar, maxYScrollBar);
          }
          
          if (isFirstZoomY) {
              isFirstZoomY = false;
          }
          autoYResizing = false;
          drawingManager.stopDraw();
          IlvDataInterval visibleDataInterval = mainChart.getYAxis(0).getVisibleRange();

          double visibleYAxisLength = visibleDataInterval.getLength();
          double delta = (visibleYAxisLength*0.2)/2.;
          
          // Zoom out widens by 10% per side only while the new min stays above 0. For example,
          // 100..200 becomes 90..210, but 5..105 is left unchanged.
          if (visibleDataInterval.getMin()-delta>0)
        	  mainChart.getYAxis(0).setVisibleRange(visibleDataInterval.getMin()-delta, visibleDataInterval.getMax()+delta);
          
          zoomOutYButton.setSelected(false);
          if (!isYScrollBarShown) {
            showYScrollbar();
          }
          adjustYScrollbar();

        }else if(evt.getActionCommand().equals("ResetZoom_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "RESET_ZOOM_CMD Use Case");

          drawingManager.stopDraw();
          // The reset range runs from the first tick to the last tick plus 20% of that span as a
          // right margin. For example, ticks 1000..2000 give 1000..2200.
          IlvDataInterval rangeToShow=new IlvDataInterval(firstXTick, lastTickXValue+(lastTickXValue-firstXTick)*0.2);
          
          StockUtil.performAnimatedZoom(mainChart, 0, rangeToShow, 0);

          // The listener is detached around programmatic selection so that actionPerformed is not
          // re-entered with CHANGE_OPEN_WINDOW_DEFAULT_CMD. Here the last window in the list is
          // selected.
          defaultOpenWindowCombo.removeActionListener(this);
          defaultOpenWindowCombo.setSelectedIndex(defaultOpenWindowCombo.getItemCount() - 1);
          defaultOpenWindowCombo.addActionListener(this);

          adjustYResizing(true);
          adjustXLabel();
          adjustScrollBar();
          resetZoomButton.setSelected(false);
        }else if(evt.getActionCommand().equals
            ("Cross_CMD")){
          if(log.isLoggingDebug())
        	  log.logDebug(this, "CROSS_CMD Use Case");

          boolean isSelected=false;
          if(evt.getSource() instanceof JMenuItem){
        	  isSelected=crossButton.isSelected();
        	  isSelected=!isSelected;
        	  // For the cross, the toggle button is also synced when the command comes from the
        	  // menu.
        	  if(crossButton.isSelected()!=isSelected)
        		  crossButton.setSelected(isSelected);
          }else{
        	  isSelected=((JToggleButton)evt.getSource()).isSelected();
          }
          setShowCross(isSelected);
  			  
        }else if(evt.getActionCommand().compareTo("LINE_CMD")==0){
            if(log.isLoggingDebug())
          	  log.logDebug(this, "LINE_CMD Use Case");
            setRendererType(0);
        }else if(evt.getActionCommand().compareTo("CANDLE_CMD")==0){
        	if(log.isLoggingDebug())
          	  log.logDebug(this, "CANDLE_CMD Use Case");
        	setRendererType(2);
        }else if(evt.getActionCommand().compareTo("STICK_CMD")==0){
        	if(log.isLoggingDebug())
          	  log.logDebug(this, "STICK_CMD Use Case");
        	setRendererType(1);
        }else if(evt.getActionCommand().compareTo("CHANGE_FREQUENCY_CMD")==0){
           if(log.isLoggingDebug())
          	  log.logDebug(this, "CHANGE_FREQUENCY_CMD Use Case");
            // The visible min taken from properties no longer applies after a manual frequency
            // change.
            setFrequency(((Frequency)(frequencyCombo.getSelectedItem())).getFreq(),true);
            visibleMinProperty=0;
        }else if(evt.getActionCommand().compareTo("CHANGE_OPEN_WINDOW_DEFAULT_CMD")==0){
            if(log.isLoggingDebug())
          	  log.logDebug(this, "CHANGE_OPEN_WINDOW_DEFAULT_CMD Use Case");
            setOpenWindowDefault((DefaultOpenWindow)(defaultOpenWindowCombo.getSelectedItem()));
        }else if(evt.getActionCommand().compareTo("Configure")==0){
            if(log.isLoggingDebug()){
           	  log.logDebug(this, "Configure Use Case");
            }
            PropertyBeanContainer.showContainter(getApplicationFrame(), this, this, "Configure", getConfBackgroundColor());
        }
    }

    
    /**
     * Clears the cached visible range and the Y alignment counter. It is called after the X
     * visible range changes.
     */
    private void resetDataRange() {
        actualVisibleRange = null;
        yAxisAlingCount = 0;
    }   

    
    private void showYScrollbar(){
    	      
    	    isYScrollBarShown = true;
            if (graphicComponent != null){
            	// The initial value and extent are the Y visible min and length truncated to int,
            	// within 0..Integer.MAX_VALUE.
            	sbY = graphicComponent.createScrollBar(chartsBackground, axisColor, JScrollBar.VERTICAL, (int)mainChart.getYAxis(0).getVisibleMin(), (int)mainChart.getYAxis(0).getVisibleRange().getLength(), 0, Integer.MAX_VALUE);
            }else{
            	sbY = new JScrollBar(JScrollBar.VERTICAL, (int)mainChart.getYAxis(0).getVisibleMin(), (int)mainChart.getYAxis(0).getVisibleRange().getLength(), 0, Integer.MAX_VALUE);
            }

            sbY.setUnitIncrement((1000000));
            sbY.setBlockIncrement(10000000);

            // The listener maps scrollbar model changes back onto the Y axis.
            sbY.getModel().addChangeListener(new YAxisChangeListener(mainChart, sbY.getModel(), this));

            mainPanel.add(sbY, BorderLayout.EAST);            
            // The scrollbar is added to an already laid-out panel, so revalidate is needed for it
            // to appear.
            revalidate();
    }

    /**
     * Sincronizza la scrollbar con il range Y visualizzato nel grafico
     */
    
    private void adjustYScrollbar(){
    	double visibleMin = mainChart.getYAxis(0).getVisibleMin();  //range visualizzato min
        double visibleMax = mainChart.getYAxis(0).getVisibleMax();  //range visualizzato max

        double minRange = mainChart.getYAxis(0).getDataMin();         //range totale min
        double maxRange = mainChart.getYAxis(0).getDataMax();         //range totale max

        //posizione scrollbar
        int value = (int)((maxRange-visibleMax)*((sbY.getMaximum()-sbY.getMinimum())/mainChart.getYAxis(0).getDataRange().getLength()));
        sbY.getModel().setValue(value);

        //dimensione Scrollbar
        double ratio = (visibleMax-visibleMin) / (maxRange-minRange);
        int newExtent = (int)(ratio * (sbY.getMaximum()-sbY.getMinimum()));

        // When the whole data range is visible, the extent is set to the full maximum rather than
        // to the computed ratio.
        if ((maxRange == visibleMax) && (minRange == visibleMin)) {
          sbY.getModel().setExtent(sbY.getModel().getMaximum());
        } else {
          sbY.getModel().setExtent(newExtent);
        }
    }
    
    
    private void setHeadersActive(boolean selected){

    	if(headersButton.isSelected()!=selected) headersButton.setSelected(selected);
    	

    	interactorsManager.setHeadersActive(selected);
      }


    
    /**
     * @param frequency - as defined in  Frequency.java
     * @param makeNewChart (for series selection).
     */
    private void setFrequency(byte frequency,boolean makeNewChart){
        Frequency freq=Frequency.findFor(frequency);
        
        if(log.isLoggingInfo())
        	log.logInfo(this, "changing freq from "+Frequency.findFor(frameSelected).getLabel()+ " to "
        			+ freq.getLabel()+ " to instrumentId "+instrumentId + " ifForex "+isForex);;
        
        // The combo is changed only when it disagrees with the requested frequency. Its listener
        // is detached meanwhile so CHANGE_FREQUENCY_CMD does not fire again.
        if(frequency!= ((Frequency)(frequencyCombo.getSelectedItem())).getFreq()){
        	frequencyCombo.removeActionListener(this);
        	frequencyCombo.setSelectedItem(freq);
        	frequencyCombo.addActionListener(this);
        }

        // Drawing is stopped and the style reset before frameSelected changes. The candle width
        // for renderer and interactors is then derived from the new frame.
        timeFrameChanged=true;
        drawingManager.stopDraw();
        drawingManager.changeDrawStyle("NONE_STYLE");
        frameSelected=frequency;
        
        redererManager.setHlocRendererWidth(FramedChartHelper.getCandleWidth(frameSelected));
        interactorsManager.notifyCandleChange(FramedChartHelper.getCandleWidth(frameSelected));


        // The combo is repopulated with only the windows compatible with the new frame. The
        // listener stays detached through removeAllItems, addItem and setSelectedItem, because
        // each of them can change the selection and fire an action.
        defaultOpenWindowCombo.removeActionListener(this);
        defaultOpenWindowCombo.removeAllItems();

        DefaultOpenWindow[] compatibleWindowOpen=DefaultOpenWindow.getTimeListFor(frameSelected);
        for(int i=0;i<compatibleWindowOpen.length;i++){
            defaultOpenWindowCombo.addItem(compatibleWindowOpen[i]);
        }
        // The window index from the properties is used once, on the first frequency change after
        // loading. The flag is then cleared, so later changes fall back to the frequency's own
        // default index.
        if(!(frameIntervalDefaultSetFromProperties) )
            defaultOpenWindowCombo.setSelectedItem(DefaultOpenWindow.defaultOpenWindow[freq.getDefaultWindowOpenIndex()]);
        else{
            defaultOpenWindowCombo.setSelectedItem(DefaultOpenWindow.defaultOpenWindow[defaultOpenWindowIndexSetFromProperties]);
            frameIntervalDefaultSetFromProperties=false;
        }
        defaultOpenWindowCombo.addActionListener(this);
        
        if(log.isLoggingInfo())
        	log.logInfo(this, "Making new chart for new freq");
        
        // Only the two-argument call with true rebuilds the chart. The one-argument overload
        // passes false, so it only updates state and combos.
        if(makeNewChart)
        	makeNewChart();
    }
    
    public byte getFrameSelected() {
        return frameSelected;
    }

    /**
     * @param defaultOpenWindow default open window as defined in  DefaultOpenWindow.java
     */
    private void setOpenWindowDefault(DefaultOpenWindow defaultOpenWindow){

        // Combo items are compared by label. The listener is detached while the combo is synced so
        // CHANGE_OPEN_WINDOW_DEFAULT_CMD does not loop.
        if(!defaultOpenWindow.getLabel().equals(((DefaultOpenWindow)(defaultOpenWindowCombo.getSelectedItem())).getLabel()) ){
        	defaultOpenWindowCombo.removeActionListener(this);
        	defaultOpenWindowCombo.setSelectedItem(defaultOpenWindow);
        	defaultOpenWindowCombo.addActionListener(this);
        }

        drawingManager.stopDraw();
        drawingManager.changeDrawStyle("NONE_STYLE");
        // The calendar is moved to the market open time first, so the default start is computed
        // from the beginning of the trading day.
        Date openTimeDate=marketCalendar.getOpenTime(calendar);
        calendar.setTime(openTimeDate);

        //in questo modo la data che cerco è quella dell'inizio della giornata.
        long defaultTimeToStart=defaultOpenWindow.getDefaultOpenTime(frameSelected, calendar, marketCalendar,FramedChartHelper.getDeltaFrame(frameSelected) );
        IlvDataSet closeDataSet = stockDataFramed.getCloseDataSet();

        double candlesIncrement=0;

        for(int i = 0 ; i<closeDataSet.getDataCount(); i++){
        	
        	if(closeDataSet.getXData(i)>=defaultTimeToStart){
                // The right margin is 20% of the candles from the first one at or after the start.
                // For example, with 101 candles and i=51 the margin is (101+1-51)*0.2 = 10.2,
                // truncated to 10 candles past the last one. If no candle reaches the start time,
                // the visible range is left unchanged but the adjustments below still run.
                candlesIncrement=(closeDataSet.getDataCount()+1-i)*0.2;
                double lastNewVisibleCandle=closeDataSet.getXData(closeDataSet.getDataCount()-1);
                lastNewVisibleCandle=updateChecker.getNewCandleTime((int)(candlesIncrement), lastNewVisibleCandle);


                mainChart.getXAxis().setVisibleRange(defaultTimeToStart, lastNewVisibleCandle);
          		break;
          	}

        }


  

        resetDataRange();
        adjustXLabel();
        // Y resizing runs after the X range is set so it fits the newly visible candles.
        adjustYResizing(true);
        adjustScrollBar();

    }
    
    
    private void setFrequency(byte frequency){
    	setFrequency(frequency,false);
    }
    
    
}
