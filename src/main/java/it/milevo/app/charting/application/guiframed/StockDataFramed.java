/*
 * Turns a price series into a seven-set chart data source for candlestick display. The sets are
 * open, high, low, close and volume, plus two base-stick sets that updateCloseDataSet fills from
 * low and high according to the bar's direction. Data arrives in bulk through the per-set setters
 * or arraysToDataSets. It can also arrive bar by bar, through createNewCandle and then
 * updateCloseDataSet, which share lastIndexDataSet as the index of the current bar. When a Series
 * is attached, the bar-by-bar calls also write into its rows through column indices found by name.
 * Most calls that change data end by firing a data source event so listeners can redraw.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.data.IlvAbstractDataSource;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.event.DataSourceEvent;

import it.milevo.app.charting.data.Column;
import it.milevo.app.charting.data.Series;

public class StockDataFramed extends IlvAbstractDataSource {
    IlvDefaultDataSet highDataSet = new IlvDefaultDataSet("highDataSet");

    IlvDefaultDataSet lowDataSet = new IlvDefaultDataSet("lowDataSet");

    IlvDefaultDataSet openDataSet = new IlvDefaultDataSet("openDataSet");

    IlvDefaultDataSet closeDataSet = new IlvDefaultDataSet("closeDataSet");

    IlvDefaultDataSet volumeDataSet = new IlvDefaultDataSet("volumeDataSet");
   
    IlvDefaultDataSet baseAStickDataSet = new IlvDefaultDataSet("baseAStickDataSet");
    
    IlvDefaultDataSet baseBStickDataSet = new IlvDefaultDataSet("baseBStickDataSet");
    
    /**
     * Optional. When null, updateCloseDataSet and createNewCandle skip every Series write and
     * change only the chart data sets.
     */
    private Series undelryingSeries;
   
    /**
     * Index of the bar that updateCloseDataSet edits; -1 means no bar yet. Only setHighDataSet
     * (sets it to length - 1), createNewCandle (increments it) and regenerateDataSource (resets
     * it) change it.
     */
    int lastIndexDataSet = -1;

    IlvDataSet[] dataSets; //Array per salvare i riferimenti ai DataSet (per effettuare il set)
    
    /**
     * Column positions within a Series row, looked up by name. They stay 0 until a non-null series
     * is supplied.
     */
    private int timeIndex;
    private int closeIndex;
    private int highIndex;
    private int lowIndex;
    private int openIndex;
    private int volumeIndex;
    
    public StockDataFramed() {
    	this(null);
    }

    public StockDataFramed(Series internalSeries) {
    	 undelryingSeries = internalSeries;
	        if (undelryingSeries != null) {
		        // The indices are read once here. A later change to the series' columns is not
		        // seen until setUndelryingSeries runs.
		        timeIndex    =  Column.findColumn(internalSeries.getColumns(), "TIME").getIndex();
		        closeIndex   =  Column.findColumn(internalSeries.getColumns(), "CLOSE").getIndex();
		        highIndex    =  Column.findColumn(internalSeries.getColumns(), "HIGH").getIndex();
		        lowIndex     =  Column.findColumn(internalSeries.getColumns(), "LOW").getIndex();
		        openIndex    =  Column.findColumn(internalSeries.getColumns(), "OPEN").getIndex();
		        volumeIndex  =  Column.findColumn(internalSeries.getColumns(), "VOLUME").getIndex();
	        }
	      
	        // Fills the array and sets undefined values before registering it with the data set
	        // list, so the positional getters below resolve to these seven sets from the start.
	        dataSets = new IlvDataSet[7];
	        assignDataSets();
	        setUndefinedValues();
	        getDataSetList().setDataSets(dataSets);
    }
    
   
    
    /**
     * Rebinds to another series and looks up the column indices again. The chart data sets keep
     * their points and no event fires, so the display changes only when data is reloaded.
     */
    public void setUndelryingSeries(Series series) {
    	undelryingSeries = series;
        if (undelryingSeries != null) {
	        timeIndex    =  Column.findColumn(undelryingSeries.getColumns(), "TIME").getIndex();
	        closeIndex   =  Column.findColumn(undelryingSeries.getColumns(), "CLOSE").getIndex();
	        highIndex    =  Column.findColumn(undelryingSeries.getColumns(), "HIGH").getIndex();
	        lowIndex     =  Column.findColumn(undelryingSeries.getColumns(), "LOW").getIndex();
	        openIndex    =  Column.findColumn(undelryingSeries.getColumns(), "OPEN").getIndex();
	        volumeIndex  =  Column.findColumn(undelryingSeries.getColumns(), "VOLUME").getIndex(); 
        } 
    }
    
    public Series getUnderlyingSeries() {
    	return undelryingSeries;
    }
    
    // -9999 marks undefined points in the price data sets
    private void setUndefinedValues() {
    	// volumeDataSet is the only set that gets no undefined value.
    	highDataSet.setUndefValue(new Double(-9999));
    	lowDataSet.setUndefValue(new Double(-9999));
    	openDataSet.setUndefValue(new Double(-9999));
    	closeDataSet.setUndefValue(new Double(-9999));
    	baseAStickDataSet.setUndefValue(new Double(-9999));
    	baseBStickDataSet.setUndefValue(new Double(-9999));
    	
    }
    
    public void setHighDataSet(double[] timeArr, double[] valueArr, int length) {
    	highDataSet.setData(timeArr,valueArr,length);
        // Only this setter moves lastIndexDataSet. For example, length 50 makes point 49 the bar
        // that updateCloseDataSet edits.
        lastIndexDataSet = length - 1;
        fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));  
    }
  
    public void setLowDataSet(double[] timeArr, double[] valueArr, int length) {
    	lowDataSet.setData(timeArr,valueArr,length);
    	fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));  
    }
    
    public void setOpenDataSet(double[] timeArr, double[] valueArr, int length) {
    	openDataSet.setData(timeArr,valueArr,length);
    	fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));  
    }
    
    public void setCloseDataSet(double[] timeArr, double[] valueArr, int length) {
    	closeDataSet.setData(timeArr, valueArr, length);
       	fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));  
    }
    
    public void setVolumeDataSet(double[] timeArr, double[] valueArr, int length) {
    	volumeDataSet.setData(timeArr, valueArr, length);
    	fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));
    }
    
    public void setBaseAStickDataSet(double[] timeArr, double[] valueArr, int length) {
    	baseAStickDataSet.setData(timeArr, valueArr, length);
    	fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));
    }
    
    public void setBaseBStickDataSet(double[] timeArr, double[] valueArr, int length) {
    	baseBStickDataSet.setData(timeArr, valueArr, length);
    	fireDataSourceEvent(new DataSourceEvent(this,0, 0, 0, null));
    }
    
    /**
     * Goes through the dataSets array, so it reaches all seven current sets, including those built
     * by regenerateDataSource.
     */
    public void setCategoryProperty(Double property){
    	for(int i=0; i < dataSets.length;i++){
    		IlvDataSetProperty.setCategory(dataSets[i], property);
        }
    }
    
    /**
     * Each getter reads the data set list by position. It returns whatever sits in that slot,
     * including a set installed through setDataSet or setDataSets.
     */
    public IlvDataSet getOpenDataSet(){
    	return getDataSet(0);
    }
    
    public IlvDataSet getHighDataSet(){
    	return getDataSet(1);
    }
    
    public IlvDataSet getLowDataSet(){
    	return getDataSet(2);
    }
    
    public IlvDataSet getCloseDataSet(){
    	return getDataSet(3);
    }

    public IlvDataSet getVolumeDataSet(){
    	return getDataSet(4);
    }
    
    public IlvDataSet getBaseAStickDataSet(){
    	return getDataSet(5);
    }
    
    public IlvDataSet getBaseBStickDataSet(){
    	return getDataSet(6);
    }
    
    /**
     * Order here is high, low, open, close, not the list order.
     */
    public IlvDataSet[] getHLOCDataSets(){
     	return new IlvDataSet[]{
     			getHighDataSet(),
				getLowDataSet(),
				getOpenDataSet(),
				getCloseDataSet()
    	};
    }
    
    /**
     * Base sticks A and B take the places that high and low hold in getHLOCDataSets.
     */
    public IlvDataSet[] getABOCDataSets(){
     	return new IlvDataSet[]{
     			getBaseAStickDataSet(),
				getBaseBStickDataSet(),
				getOpenDataSet(),
				getCloseDataSet()
    	};
    }
    
    /**
     * Applies a trade to the current bar: the price becomes the close, the low or high widens if
     * the price breaks it, and the volume is added to the bar total. It needs lastIndexDataSet >=
     * 0, so a bar must be loaded or created first.
     */
    public void updateCloseDataSet(double price, double volume){
    	double[] lastPoints = null;
   	     if (undelryingSeries != null) {
   		     // Series writes go to the series' last row, which this method treats as the same bar
   		     // as lastIndexDataSet.
   		     lastPoints = undelryingSeries.getPointsValues()[undelryingSeries.getLength() - 1];
   	     }
   	     // Keeps the bar's existing time and replaces only its y value.
   	     double timeValue = getCloseDataSet().getXData(lastIndexDataSet);
   	     getCloseDataSet().setData(lastIndexDataSet, timeValue, price);
   	     if (undelryingSeries != null) {
   		 	lastPoints[closeIndex] = price;
   	     } 	     
    	 // Low and high only widen. For example, with low 9 and high 13, a price of 8 sets the low
    	 // to 8 and leaves the high at 13.
    	 if(price < getLowDataSet().getYData(lastIndexDataSet)){
    		getLowDataSet().setData(lastIndexDataSet, timeValue, price);
    		if (undelryingSeries != null) {
    			lastPoints[lowIndex] = price;
    		}
    	 }
    	 if(price > getHighDataSet().getYData(lastIndexDataSet)){
    		getHighDataSet().setData(lastIndexDataSet, timeValue, price);
    		if (undelryingSeries != null) {
    			lastPoints[highIndex] = price;
    		}
    	 }
    	 
    	 // Volume accumulates: a bar total of 500 plus a trade of 20 gives 520.
    	 double totVolume = getVolumeDataSet().getYData(lastIndexDataSet);
    	 getVolumeDataSet().setData(lastIndexDataSet, timeValue, totVolume + volume);
    	 if (undelryingSeries != null) {
    		 lastPoints[volumeIndex] = ( totVolume + volume );
		 }
    	 // With open 10, close 12, low 9 and high 13, stick A gets 9 and stick B gets 13. When
    	 // open >= close, A gets the high and B the low.
    	 if(getOpenDataSet().getYData(lastIndexDataSet) < getCloseDataSet().getYData(lastIndexDataSet)){
    		 getBaseAStickDataSet().setData(lastIndexDataSet, timeValue, getLowDataSet().getYData(lastIndexDataSet));
    		 getBaseBStickDataSet().setData(lastIndexDataSet, timeValue, getHighDataSet().getYData(lastIndexDataSet));
         }
    	 else{
    		 getBaseAStickDataSet().setData(lastIndexDataSet, timeValue, getHighDataSet().getYData(lastIndexDataSet));
    		 getBaseBStickDataSet().setData(lastIndexDataSet, timeValue, getLowDataSet().getYData(lastIndexDataSet));
    	 }
    	 
    	 fireDataSourceEvent(new DataSourceEvent(this, 0, 0, 0, null));  
    }
    
    /**
     * Starts a bar whose open, high, low, close and both base sticks all equal the price.
     */
    public void createNewCandle(double time, double price, double volume){
    	 // Incremented first so that it indexes the point appended below.
    	 lastIndexDataSet++;
    	getHighDataSet().addData(time,price);
    	getLowDataSet().addData(time,price);
    	getOpenDataSet().addData(time,price);
    	getCloseDataSet().addData(time,price);
    	getVolumeDataSet().addData(time, volume);
    	getBaseAStickDataSet().addData(time, price);
    	getBaseBStickDataSet().addData(time, price);
    	if (undelryingSeries != null) {
    		// The row has six slots, so every column index must lie in 0..5. Values are placed by
    		// index, not by order.
    		double[] newPoints = new double[6];
    		newPoints[timeIndex]   = time; 
    		newPoints[highIndex]   = price; 
    		newPoints[lowIndex]    = price;
    		newPoints[openIndex]   = price;
    		newPoints[closeIndex]  = price;
    		newPoints[volumeIndex] = volume;
   		    undelryingSeries.addPointValues(newPoints);
    	}
        fireDataSourceEvent(new DataSourceEvent(this, 0, 0, 0, null));  
    }
    
    /**
     * Drops all points by building new sets. References taken earlier from the getters still point
     * to the old, detached sets.
     */
    public void regenerateDataSource(){
    	// Detaches the list before the fields are replaced, then re-registers the refilled array
    	// below.
    	getDataSetList().setDataSets(null);
        
        highDataSet = new IlvDefaultDataSet("highDataSet");
        lowDataSet = new IlvDefaultDataSet("lowDataSet");
        openDataSet = new IlvDefaultDataSet("openDataSet");
        closeDataSet = new IlvDefaultDataSet("closeDataSet");
        volumeDataSet = new IlvDefaultDataSet("volumeDataSet");
        baseAStickDataSet = new IlvDefaultDataSet("baseAStickDataSet");
        baseBStickDataSet = new IlvDefaultDataSet("baseBStickDataSet");
        
        // Reset so that the next createNewCandle produces index 0.
        lastIndexDataSet = -1;
        setUndefinedValues();
        assignDataSets();
        
        getDataSetList().setDataSets(dataSets);
       
        fireDataSourceEvent(new DataSourceEvent(this, 0, 0, 0, null));
    }
    
    
    /**
     * Replaces the list's sets and notifies listeners, unlike setDataSet below. The fields and the
     * dataSets array, which the setters and setCategoryProperty use, stay as they are.
     */
    public void setDataSets(IlvDataSet[] dataSets) {
    	super.setDataSets(dataSets);
    	fireDataSourceEvent(new DataSourceEvent(this, 0, 0, 0, null));
    }

    public void setDataSet(int index, IlvDataSet dataSet) {
    	super.setDataSet(index, dataSet);
    }

    /**
     * This slot order is the order the getters depend on: 0 open, 1 high, 2 low, 3 close, 4
     * volume, 5 and 6 the base sticks.
     */
    private void assignDataSets(){
    	 dataSets[0] = openDataSet;
         dataSets[1] = highDataSet;
         dataSets[2] = lowDataSet;
         dataSets[3] = closeDataSet;
         dataSets[4] = volumeDataSet;
         dataSets[5] = baseAStickDataSet;
         dataSets[6] = baseBStickDataSet;
    }
    
    /**
     * All seven sets take timeArr.length points, so every value array needs at least that many
     * entries. lastIndexDataSet is not changed here.
     */
    public void arraysToDataSets(double[] timeArr, double[] openArr, double[] highArr, double[] lowArr,
                                   double[] closeArr, double[] volumeArr, double[] baseAStickArr, double[] baseBStickArr){
    	openDataSet.setData(timeArr, openArr, timeArr.length);
    	highDataSet.setData(timeArr, highArr, timeArr.length);
        lowDataSet.setData(timeArr, lowArr, timeArr.length);
        closeDataSet.setData(timeArr, closeArr, timeArr.length);
        volumeDataSet.setData(timeArr, volumeArr, timeArr.length);
        baseAStickDataSet.setData(timeArr, baseAStickArr, timeArr.length);
        baseBStickDataSet.setData(timeArr, baseBStickArr, timeArr.length);
        
        fireDataSourceEvent(new DataSourceEvent(this, 0, 0, 0, null));
    }
}
