package it.milevo.app.charting.application.util;

import ilog.views.chart.IlvValueFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe per la formattazione delle label per l'asse X del grafico.
 * implementa ilog.views.chart.IlvValueFormat per utilizzare la classe
 * ilog.views.chart.datamodel.IlvAxisModel
 **/
public class LabelFormat implements IlvValueFormat {
	/**
	 * Shared by every formatValue call and returned by getDateFormat. SimpleDateFormat is not
	 * thread-safe, so concurrent use needs outside synchronization.
	 */
	private SimpleDateFormat dateFormat;
 
	/**
	 * Constructor
	 * @param format la stringa di formattazione (ad es. "hh:mm")
	 */
	public LabelFormat(String format) {
		this.dateFormat = new SimpleDateFormat(format);
	}

	/**
	 * 
	 * @param value un valore di timestamp (lungo)
	 * @return la stringa dell'asse x, formattata secondo la stringa di formattazione configurata
	 */
	public String formatValue(double value) {
		// The value is read as epoch milliseconds. The cast drops any fraction, so 1500.9 becomes
		// 1500 ms.
		Date d = new Date((long) value);
		return dateFormat.format(d);
	}

	/**
	 * 
	 * @return l'istanza di DateFormat usata per la formattazione
	 */
	public DateFormat getDateFormat() {
		return dateFormat;
	}
}
