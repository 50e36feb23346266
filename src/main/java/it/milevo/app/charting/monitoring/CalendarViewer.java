/*
 * Shows a market calendar's opening and closing times as two labelled, disabled text fields in a 2
 * by 2 grid. The constructor only stores the calendar, so initViewer must be called once to build
 * the components.
 */
package it.milevo.app.charting.monitoring;

import it.milevo.app.charting.data.MarketCalendar;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CalendarViewer extends JPanel
{
	private MarketCalendar mkCal;

	public CalendarViewer(MarketCalendar mkCal)
	{
		this.mkCal = mkCal;
	}

	public void initViewer()
	{
		setLayout( new GridLayout( 2, 2 ) );
		JLabel openlbl = new JLabel( "Apertura" );
		this.add( openlbl );
		JTextField opentxt = new JTextField();
		opentxt.setEnabled( false );
		// Hour and minute are joined as plain numbers with no zero padding, so 9 and 5 show as
		// 9:5.
		opentxt.setText( mkCal.getOpenHour() + ":" + mkCal.getOpenMinute() );
		this.add( opentxt );
		JLabel closelbl = new JLabel( "Chiusura" );
		this.add( closelbl );
		JTextField closetxt = new JTextField();
		closetxt.setEnabled( false );
		closetxt.setText( mkCal.getCloseHour() + ":" + mkCal.getCloseMinute() );
		this.add( closetxt );
	}
}
