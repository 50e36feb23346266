/*
 * Dialog that hosts a SeriesViewer for one series, titled "Series data: " plus the given title.
 * The constructor stores the series and the min and max time bounds, then builds and adds the
 * viewer. The dialog is complete once constructed, but init neither sizes nor shows it.
 */
package it.milevo.app.charting.monitoring;

import it.milevo.app.charting.data.MarketCalendar;
import it.milevo.app.charting.data.Series;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog visualizzata in caso di visualizzazione delle serie.
 */
public class DataSeriesDialog extends JDialog
{
	private Series series;

	private MarketCalendar mktCalendar;

	private long min;

	private long max;

	private String title;


	public DataSeriesDialog( String title, Frame owner, boolean modal, Series series, MarketCalendar mktCalendar, long min, long max )
	{
		super( owner, "Series data: " + title, modal );
		this.series = series;
		this.mktCalendar = mktCalendar;
		this.min = min;
		this.max = max;
		this.title = title;
		init();
	}


	private void init()
	{
		// The dialog passes itself so the viewer's save dialog has an owner. initViewer must run
		// before the viewer is added, because the viewer's constructor builds no table.
		SeriesViewer seriesViewer = new SeriesViewer( series, min, max, title, this );
		seriesViewer.initViewer();

		getContentPane().add( seriesViewer, BorderLayout.CENTER );
		this.setLocationRelativeTo( getOwner() );
	}
}
