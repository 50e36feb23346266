package it.milevo.app.charting.application;

/**
 * ascoltatore di modifiche ai dati di ChartHome
 * 
 */
public interface ChartingListener {
	void notifySeriesReceived();
}
