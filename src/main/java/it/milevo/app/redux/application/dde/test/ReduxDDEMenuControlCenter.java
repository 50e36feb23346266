/*
 * Builds a Swing menu bar that serves as a manual control panel for a ReduxDDEServer. The
 * constructor stores the server and an optional text component, then setMenu assembles the menu
 * tree and registers this object as the action listener of the leaf items. When an item is chosen,
 * actionPerformed finds it by identity in one long if/else chain and calls the matching server
 * method or static ReduxRegionalFormatUtil setter. It then passes a status line or a server report
 * to whereIWillLog, which stamps it with the current time in the dateFormat pattern and writes it
 * to the text component or to standard output. windowClosing performs an orderly shutdown: it
 * unsubscribes, stops the server and ends the process.
 */
package it.milevo.app.redux.application.dde.test;

import it.milevo.app.redux.application.dde.server.ReduxDDEServer;
import it.milevo.app.redux.util.ReduxRegionalFormatUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * <p>Description: class permette di far partire e stoppare il DDE Server</p> 
 *
 */
public class ReduxDDEMenuControlCenter extends JMenuBar implements ActionListener {
	/** Variabile protetta per il formato della data da loggare */
	protected String dateFormat = "yyyy.MM.dd HH:mm:ss "; //$NON-NLS-1$

	/** Variabile privata relativa al server DDE */
	private ReduxDDEServer server;
	/** Variabile che identifica il campo di log*/
	private JTextComponent txtLog = null;

	/**
	 * Costruttore
	 * @param IN_server - un oggetto di tipo <i>ReduxDDEServer</i>
	 * @param IN_txtLog - un oggetto di tipo <i>JTextComponent</i>
	 */
	public ReduxDDEMenuControlCenter(ReduxDDEServer IN_server, JTextComponent IN_txtLog) {
		// Keeps the server reference that every menu handler and windowClosing use. Nothing here
		// rejects a null server, so a null one would only surface as a NullPointerException at the
		// first menu action that calls it.
		server = IN_server;
		// When this component is non-null, whereIWillLog writes into it instead of standard
		// output. Each message replaces the component's text rather than being appended.
		txtLog = IN_txtLog;
		// setMenu runs last, but the menu fields are declared further down with initializers. Java
		// runs all instance initializers before the constructor body, so every JMenu and JMenuItem
		// already exists when setMenu attaches them.
		setMenu();
	}
	/**
	 * Costruttore
	 * @param IN_server - un oggetto di tipo <i>ReduxDDEServer</i>
	 */
	public ReduxDDEMenuControlCenter(ReduxDDEServer IN_server) {
		// This constructor leaves txtLog at its null default, so with this constructor every
		// message from whereIWillLog goes to System.out.
		server = IN_server;
		setMenu();
	}
	
	/**
	 * Setta il formato della data da loggare
	 * @param IN_dateFormat
	 */
	public void setDateFormat(String IN_dateFormat){
		// The pattern is not validated here. An invalid pattern makes the SimpleDateFormat
		// constructor throw IllegalArgumentException on the next whereIWillLog call, and a null
		// one throws NullPointerException. Either exception arises after that menu action's server
		// call has already run.
		dateFormat = IN_dateFormat;
	}
	
	/**
	 * Restituisce il formato della data che compare nel logging
	 * @return stringa contenente il formato della data
	 */
	public String getDateFormat(){
		// Returns the pattern as stored, including the trailing space of the default, which ends
		// up before the " - " separator in each logged line.
		return dateFormat;
	}

	/**
	 * Metodo che gestisce l'evento Mouse sopra l'elemento
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/** 
	 * Metodo che gestisce l'evento Mouse fuori dalla zona 
	 */
	public void mouseExited(MouseEvent e) {
	}

	/** 
	 * Metodo che gestisce l'evento Premo il mouse 
	 */
	public void mousePressed(MouseEvent e) {
	}

	/** 
	 * Metodo che gestisce l'evento Mouse rilasciato 
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/** 
	 * Metodo che gestisce l'evento Mouse Click
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * The class implements only ActionListener, so these window methods are plain public methods.
	 * Swing invokes them only through a subclass that implements WindowListener and is registered,
	 * or when code calls them directly.
	 */
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * The order is needed: items are unsubscribed while the server is still running, then the
	 * server is stopped, and only then does System.exit end the JVM. Calling exit first would skip
	 * both cleanup calls.
	 */
	public void windowClosing(WindowEvent e) {
		server.unsubscribeAllItems();
		server.stop();
		// The exit status 1 is non-zero, so a launching script sees this close as a non-success
		// termination. No statement after this call runs.
		System.exit(1);
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * The dispatch compares the event source with each item field in turn. JMenuItem inherits
	 * equals from Object, so the comparison is by identity, and items that share a label such as
	 * Enable are still told apart. The first equal field wins, and a source that matches no field
	 * falls through every branch and does nothing. Each branch calls the server or
	 * ReduxRegionalFormatUtil before logging, so if that call throws, nothing is logged.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Start calls restart rather than a plain start. The "Server started" line is written
		// before the alarm check, so it appears even when the dialog below then reports that
		// activation failed.
		if (ev.getSource().equals(miStart)) {
			server.restart();
			whereIWillLog("Server started"); //$NON-NLS-1$
			// The spy alarm flag is read only after restart has returned, so only a flag set
			// during or before restart triggers the dialog.
			if(server.isSpyAlarm()){
				// showMessageDialog is modal, so the flag reset on the next line happens only
				// after the user dismisses the dialog. The null parent makes Swing place the
				// dialog on a default frame rather than over this menu bar.
				JOptionPane.showMessageDialog(null, "Attenzione", "Il server DDE non si è attivato correttamente", JOptionPane.ERROR_MESSAGE);	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Clearing the flag means one failed start produces one dialog. A later Start
				// warns again only if the server sets the flag anew.
				server.setSpyAlarm(false);
			}	
		} else if (ev.getSource().equals(miStop)) {
			// Stop logs a fixed message once server.stop returns. It does not unsubscribe items,
			// unlike windowClosing.
			server.stop();
			whereIWillLog("Server stopped"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miReportTopic)) {
			// The report branches send strings built by the server straight to the log. With a
			// text component, setText replaces its whole content, so each report hides whatever
			// message was shown before.
			whereIWillLog(server.getLogPrintedTopics());
		} else if (ev.getSource().equals(miReportItems)) {
			// The logged text is whatever toString of the returned item copy produces. This branch
			// adds no header or formatting of its own.
			whereIWillLog(server.getCopyOfItems().toString());
		} else if (ev.getSource().equals(miReportPrintedItems)) {
			whereIWillLog(server.getPrintedItems());
		} else if (ev.getSource().equals(miReportSubscribeTable)) {
			whereIWillLog(server.getPrintedSubscribeHashMap());
		} else if (ev.getSource().equals(miReportUnsubscribeTable)) {
			whereIWillLog(server.getPrintedUnsubscribeHashMap());
		} else if (ev.getSource().equals(miStartSubscribe)) {
			// The four queue start and stop calls return the text that gets logged, so the outcome
			// message comes from the server rather than from a literal here.
			whereIWillLog(server.startSubscribeQueue());
		} else if (ev.getSource().equals(miStopSubscribe)) {
			whereIWillLog(server.stopSubscribeQueue());
		} else if (ev.getSource().equals(miStartUnsubscribe)) {
			whereIWillLog(server.startUnsubscribeQueue());
		} else if (ev.getSource().equals(miStopUnsubscribe)) {
			whereIWillLog(server.stopUnsubscribeQueue());
		} else if (ev.getSource().equals(miUnsubscribeAllItems)) {
			// Unsubscribes first and then logs a copy of the items taken afterwards, so the dump
			// shows what the server still holds once unsubscribeAllItems returns.
			server.unsubscribeAllItems();
			whereIWillLog("...unsubscribe all\n" + server.getCopyOfItems().toString()); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogServerErrorEnable)) {
			// Five categories (server, connection, transaction, subscribe queue, unsubscribe
			// queue) each have an enable and a disable branch for each of the error, warning and
			// debug levels. Every branch makes one server call and logs a fixed line naming the
			// category, level and new state.
			server.enableLogErrorServer();
			whereIWillLog("Server Log Error enabled");		 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogServerErrorDisable)) {
			server.disableLogErrorServer();
			whereIWillLog("Server Log Error disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogServerWarningEnable)) {
			server.enableLogWarningServer();
			whereIWillLog("Server Log Warning enabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogServerWarningDisable)) {
			server.disableLogWarningServer();
			whereIWillLog("Server Log Warning disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogServerDebugEnable)) {
			server.enableLogDebugServer();
			whereIWillLog("Server Log Debug enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogServerDebugDisable)) {
			server.disableLogDebugServer();
			whereIWillLog("Server Log Debug disabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogConnectionErrorEnable)) {
			server.enableLogErrorConnectionEvent();
			whereIWillLog("Connection Log Error enabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogConnectionErrorDisable)) {
			server.disableLogErrorConnectionEvent();
			whereIWillLog("Connection Log Error disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogConnectionWarningEnable)) {
			server.enableLogWarningConnectionEvent();
			whereIWillLog("Connection Log Warning enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogConnectionWarningDisable)) {
			server.disableLogWarningConnectionEvent();
			whereIWillLog("Connection Log Warning disabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogConnectionDebugEnable)) {
			server.enableLogDebugConnectionEvent();
			whereIWillLog("Connection Log Debug enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogConnectionDebugDisable)) {
			server.disableLogDebugConnectionEvent();
			whereIWillLog("Connection Log Debug disabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogTransactionErrorEnable)) {
			server.enableLogErrorTransactionEvent();
			whereIWillLog("Transaction Log Error enabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogTransactionErrorDisable)) {
			server.disableLogErrorTransactionEvent();
			whereIWillLog("Transaction Log Error disabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogTransactionWarningEnable)) {
			server.enableLogWarningTransactionEvent();
			whereIWillLog("Transaction Log Warning enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogTransactionWarningDisable)) {
			server.disableLogWarningTransactionEvent();
			whereIWillLog("Transaction Log Warning disabled");	//$NON-NLS-1$
		} else if (ev.getSource().equals(miLogTransactionDebugEnable)) {
			server.enableLogDebugTransactionEvent();
			whereIWillLog("Transaction Log Debug enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogTransactionDebugDisable)) {
			server.disableLogDebugTransactionEvent();
			whereIWillLog("Transaction Log Debug disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogSubscribeQueueErrorEnable)) {
			server.enableLogErrorSubscribeQueue();
			whereIWillLog("SubscribeQueue Log Error enabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogSubscribeQueueErrorDisable)) {
			server.disableLogErrorSubscribeQueue();
			whereIWillLog("SubscribeQueue Log Error disabled");	 //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogSubscribeQueueWarningEnable)) {
			server.enableLogWarningSubscribeQueue();
			whereIWillLog("SubscribeQueue Log Warning enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogSubscribeQueueWarningDisable)) {
			server.disableLogWarningSubscribeQueue();
			whereIWillLog("SubscribeQueue Log Warning disabled");	//$NON-NLS-1$
		} else if (ev.getSource().equals(miLogSubscribeQueueDebugEnable)) {
			server.enableLogDebugSubscribeQueue();
			whereIWillLog("SubscribeQueue Log Debug enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogSubscribeQueueDebugDisable)) {
			server.disableLogDebugSubscribeQueue();
			whereIWillLog("SubscribeQueue Log Debug disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogUnsubscribeQueueErrorEnable)) {
			server.enableLogErrorUnsubscribeQueue();
			whereIWillLog("UnsubscribeQueue Log Error enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogUnsubscribeQueueErrorDisable)) {
			server.disableLogErrorUnsubscribeQueue();
			whereIWillLog("UnsubscribeQueue Log Error disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogUnsubscribeQueueWarningEnable)) {
			server.enableLogWarningUnsubscribeQueue();
			whereIWillLog("UnsubscribeQueue Log Warning enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogUnsubscribeQueueWarningDisable)) {
			server.disableLogWarningUnsubscribeQueue();
			whereIWillLog("UnsubscribeQueue Log Warning disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogUnsubscribeQueueDebugEnable)) {
			server.enableLogDebugUnsubscribeQueue();
			whereIWillLog("UnsubscribeQueue Log Debug enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogUnsubscribeQueueDebugDisable)) {
			server.disableLogDebugUnsubscribeQueue();
			whereIWillLog("UnsubscribeQueue Log Debug disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogDebugAllEnable)) {
			// The "All" branches switch one level for every category with a single server call,
			// instead of the per-category calls above.
			server.enableAllLogDebug();
			whereIWillLog("All Log Debug enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogDebugAllDisable)) {
			server.disableAllLogDebug();
			whereIWillLog("All Log Debug disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogWarningAllEnable)) {
			server.enableAllLogWarning();
			whereIWillLog("All Log Warning enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogWarningAllDisable)) {
			server.disableAllLogWarning();
			whereIWillLog("All Log Warninig disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogErrorAllEnable)) {
			server.enableAllLogError();
			whereIWillLog("All Log Error enabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miLogErrorAllDisable)) {
			server.disableAllLogError();
			whereIWillLog("All Log Error disabled"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miSubscribeSleepTimeHalf)) {
			// Subscribe queue sleep times take six fixed values: 500, 1000, 2000, 4000, 8000 and
			// 15000. The logged number is a separate literal, so changing an argument also needs
			// the matching message edited to keep the log accurate.
			server.setSubscribeSleepTimeQueue(500);
			whereIWillLog("Changed sleep time for subscribe queue : 500"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miSubscribeSleepTime1)) {
			server.setSubscribeSleepTimeQueue(1000);
			whereIWillLog("Changed sleep time for subscribe queue : 1000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miSubscribeSleepTime2)) {
			server.setSubscribeSleepTimeQueue(2000);
			whereIWillLog("Changed sleep time for subscribe queue : 2000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miSubscribeSleepTime4)) {
			server.setSubscribeSleepTimeQueue(4000);
			whereIWillLog("Changed sleep time for subscribe queue : 4000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miSubscribeSleepTime8)) {
			server.setSubscribeSleepTimeQueue(8000);
			whereIWillLog("Changed sleep time for subscribe queue : 8000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miSubscribeSleepTime15)) {
			server.setSubscribeSleepTimeQueue(15000);
			whereIWillLog("Changed sleep time for subscribe queue : 15000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miUnsubscribeSleepTimeHalf)) {
			// The unsubscribe queue gets the same six values through its own setter, independently
			// of the subscribe queue.
			server.setUnsubscribeSleepTimeQueue(500);
			whereIWillLog("Changed sleep time for unsubscribe queue : 500"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miUnsubscribeSleepTime1)) {
			server.setUnsubscribeSleepTimeQueue(1000);
			whereIWillLog("Changed sleep time for unsubscribe queue : 1000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miUnsubscribeSleepTime2)) {
			server.setUnsubscribeSleepTimeQueue(2000);
			whereIWillLog("Changed sleep time for unsubscribe queue : 2000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miUnsubscribeSleepTime4)) {
			server.setUnsubscribeSleepTimeQueue(4000);
			whereIWillLog("Changed sleep time for unsubscribe queue : 4000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miUnsubscribeSleepTime8)) {
			server.setUnsubscribeSleepTimeQueue(8000);
			whereIWillLog("Changed sleep time for unsubscribe queue : 8000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miUnsubscribeSleepTime15)) {
			server.setUnsubscribeSleepTimeQueue(15000);
			whereIWillLog("Changed sleep time for unsubscribe queue : 15000"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miStopMsgServerToClient)) {
			// The two message directions, server to client and client to server, are started and
			// stopped separately, and each toggle leaves the other direction as it was.
			server.stopMessageServerToClient();
			whereIWillLog("Message Server to Client stopped"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miStartMsgServerToClient)) {
			server.startMessageServerToClient();
			whereIWillLog("Message Server to Client started"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miStopMsgClientToServer)) {
			server.stopMessageClientToServer();
			whereIWillLog("Message Client to Server stopped"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miStartMsgClientToServer)) {
			server.startMessageClientToServer();
			whereIWillLog("Message Client to Server started"); //$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatIT)) {
			// The regional format choices are static calls on ReduxRegionalFormatUtil rather than
			// server methods, so they do not go through this instance's server field.
			ReduxRegionalFormatUtil.setCurrentLocale(Locale.ITALY);
			whereIWillLog("Changing Locale for DDE Region Format - IT");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatUS)) {
			ReduxRegionalFormatUtil.setCurrentLocale(Locale.US);
			whereIWillLog("Changing Locale for DDE Region Format - US");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatDefault)) {
			// null is passed for the default choice. How it is interpreted is up to
			// ReduxRegionalFormatUtil, and here it is only labelled DEFAULT in the log.
			ReduxRegionalFormatUtil.setCurrentLocale(null);
			whereIWillLog("Changing Locale for DDE Region Format - DEFAULT");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom1)) {
			// Custom1 to Custom7 pass seven combinations of comma, dot and null as the two
			// arguments. The item label and the log text list the arguments in the same order as
			// the call, so Custom1 sends "," first and "." second.
			ReduxRegionalFormatUtil.setCustomDecimalFormat(",", "."); //$NON-NLS-1$ //$NON-NLS-2$
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM1 , - .");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom2)) {
			ReduxRegionalFormatUtil.setCustomDecimalFormat(".", ","); //$NON-NLS-1$ //$NON-NLS-2$
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM2 . - ,");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom3)) {
			ReduxRegionalFormatUtil.setCustomDecimalFormat(",", null); //$NON-NLS-1$
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM3 , - null");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom4)) {
			ReduxRegionalFormatUtil.setCustomDecimalFormat(null, ","); //$NON-NLS-1$
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM4 null - ,");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom5)) {
			ReduxRegionalFormatUtil.setCustomDecimalFormat(".", null); //$NON-NLS-1$
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM5 . - null");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom6)) {
			ReduxRegionalFormatUtil.setCustomDecimalFormat(null, "."); //$NON-NLS-1$
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM6 null - .");//$NON-NLS-1$
		} else if (ev.getSource().equals(miDDEDecimalFormatCustom7)) {
			// The last custom choice passes null for both arguments, which differs from the
			// Default item that passes null to setCurrentLocale instead.
			ReduxRegionalFormatUtil.setCustomDecimalFormat(null, null);
			whereIWillLog("Changing Locale for DDE Region Format - CUSTOM7 null - null");//$NON-NLS-1$
		}
	}

	/**
	 * Imposta la data nel caso di logging con la data di sistema
	 * @param value
	 */
	private void whereIWillLog(String value) {
		// A new SimpleDateFormat is built on every call from the current dateFormat. A pattern set
		// through setDateFormat therefore takes effect on the next message without any reset.
		SimpleDateFormat m_dateFormat = new SimpleDateFormat(dateFormat);
		// Example with the default pattern: the stamp reads year.month.day hour:minute:second
		// followed by one space. Appending " - " and the message then leaves two spaces before the
		// dash, as in "...:09  - Server stopped".
		String date = m_dateFormat.format(new Date());
		//if the textcomponent doesnt exists, the logs will be displayed on System.out
		if (txtLog == null)
            System.out.println(date + " - " + value); //$NON-NLS-1$
        else
			txtLog.setText(date + " - " + value); //$NON-NLS-1$
	}
	
	/**
	 * Sezione inserimento menù nuovi
	 */
	private void setMenu() {
		// main menu
		add(mAction);
		// The menu bar shows its top menus left to right in add order: Action, Report, Subscribe,
		// Unsubscribe, Log, DDE. The order of the field declarations has no effect on this.
		add(mReport);
		add(mSubscribe);
		add(mUnsubscribe);
		add(mLog);
		add(mDDE);

		// Action holds server start and stop first, then the two message-direction pairs, each
		// listed with stop before start.
		mAction.add(miStart);
		mAction.add(miStop);
		mAction.add(miStopMsgServerToClient);
		mAction.add(miStartMsgServerToClient);
		mAction.add(miStopMsgClientToServer);
		mAction.add(miStartMsgClientToServer);
		
		// The five Report items each log one server dump, as dispatched in actionPerformed.
		mReport.add(miReportTopic);
		mReport.add(miReportItems);
		mReport.add(miReportPrintedItems);
		mReport.add(miReportSubscribeTable);
		mReport.add(miReportUnsubscribeTable);
		
		// The Log menu lists the five category submenus first and then the six global level items
		// directly beneath them.
		mLog.add(miLogServer);
		mLog.add(miLogTransaction);
		mLog.add(miLogConnection);
		mLog.add(miLogSubscribeQueue);
		mLog.add(miLogUnsubscribeQueue);
		mLog.add(miLogDebugAllEnable);
		mLog.add(miLogDebugAllDisable);
		mLog.add(miLogWarningAllEnable);
		mLog.add(miLogWarningAllDisable);
		mLog.add(miLogErrorAllEnable);
		mLog.add(miLogErrorAllDisable);

		// Each category nests three level submenus, and each level submenu holds an Enable and a
		// Disable item. That gives three levels of menu from Log down to the clickable item.
		miLogServer.add(miLogServerError);
		miLogServer.add(miLogServerWarning);
		miLogServer.add(miLogServerDebug);		
		
		miLogTransaction.add(miLogTransactionError);
		miLogTransaction.add(miLogTransactionWarning);
		miLogTransaction.add(miLogTransactionDebug);
		
		miLogConnection.add(miLogConnectionError);
		miLogConnection.add(miLogConnectionWarning);
		miLogConnection.add(miLogConnectionDebug);
		
		miLogSubscribeQueue.add(miLogSubscribeQueueError);
		miLogSubscribeQueue.add(miLogSubscribeQueueWarning);
		miLogSubscribeQueue.add(miLogSubscribeQueueDebug);
		
		miLogUnsubscribeQueue.add(miLogUnsubscribeQueueError);
		miLogUnsubscribeQueue.add(miLogUnsubscribeQueueWarning);
		miLogUnsubscribeQueue.add(miLogUnsubscribeQueueDebug);
		
		// Only these Enable and Disable leaves receive the listener later on. The Error, Warning
		// and Debug submenus just open and fire nothing that actionPerformed handles.
		miLogServerError.add(miLogServerErrorEnable);
		miLogServerError.add(miLogServerErrorDisable);
		miLogServerWarning.add(miLogServerWarningEnable);
		miLogServerWarning.add(miLogServerWarningDisable);
		miLogServerDebug.add(miLogServerDebugEnable);
		miLogServerDebug.add(miLogServerDebugDisable);
		
		miLogTransactionError.add(miLogTransactionErrorEnable);
		miLogTransactionError.add(miLogTransactionErrorDisable);
		miLogTransactionWarning.add(miLogTransactionWarningEnable);
		miLogTransactionWarning.add(miLogTransactionWarningDisable);
		miLogTransactionDebug.add(miLogTransactionDebugEnable);
		miLogTransactionDebug.add(miLogTransactionDebugDisable);
		
		miLogConnectionError.add(miLogConnectionErrorEnable);
		miLogConnectionError.add(miLogConnectionErrorDisable);
		miLogConnectionWarning.add(miLogConnectionWarningEnable);
		miLogConnectionWarning.add(miLogConnectionWarningDisable);
		miLogConnectionDebug.add(miLogConnectionDebugEnable);
		miLogConnectionDebug.add(miLogConnectionDebugDisable);
				
		miLogSubscribeQueueError.add(miLogSubscribeQueueErrorEnable);
		miLogSubscribeQueueError.add(miLogSubscribeQueueErrorDisable);
		miLogSubscribeQueueWarning.add(miLogSubscribeQueueWarningEnable);
		miLogSubscribeQueueWarning.add(miLogSubscribeQueueWarningDisable);
		miLogSubscribeQueueDebug.add(miLogSubscribeQueueDebugEnable);
		miLogSubscribeQueueDebug.add(miLogSubscribeQueueDebugDisable);
				
		miLogUnsubscribeQueueError.add(miLogUnsubscribeQueueErrorEnable);
		miLogUnsubscribeQueueError.add(miLogUnsubscribeQueueErrorDisable);
		miLogUnsubscribeQueueWarning.add(miLogUnsubscribeQueueWarningEnable);
		miLogUnsubscribeQueueWarning.add(miLogUnsubscribeQueueWarningDisable);
		miLogUnsubscribeQueueDebug.add(miLogUnsubscribeQueueDebugEnable);
		miLogUnsubscribeQueueDebug.add(miLogUnsubscribeQueueDebugDisable);
		
		
		// Subscribe holds the queue start and stop items plus its own Sleep Time submenu.
		mSubscribe.add(miStartSubscribe);
		mSubscribe.add(miStopSubscribe);
		mSubscribe.add(miSubscribeSleepTime);

		// Unsubscribe additionally carries "Unsubscribe all", which immediately unsubscribes
		// everything rather than starting or stopping the queue.
		mUnsubscribe.add(miStartUnsubscribe);
		mUnsubscribe.add(miStopUnsubscribe);
		mUnsubscribe.add(miUnsubscribeAllItems);
		mUnsubscribe.add(miUnsubscribeSleepTime);

		// The six sleep values appear in ascending order, and each item passes its own literal
		// value in actionPerformed.
		miSubscribeSleepTime.add(miSubscribeSleepTimeHalf);
		miSubscribeSleepTime.add(miSubscribeSleepTime1);
		miSubscribeSleepTime.add(miSubscribeSleepTime2);
		miSubscribeSleepTime.add(miSubscribeSleepTime4);
		miSubscribeSleepTime.add(miSubscribeSleepTime8);
		miSubscribeSleepTime.add(miSubscribeSleepTime15);

		miUnsubscribeSleepTime.add(miUnsubscribeSleepTimeHalf);
		miUnsubscribeSleepTime.add(miUnsubscribeSleepTime1);
		miUnsubscribeSleepTime.add(miUnsubscribeSleepTime2);
		miUnsubscribeSleepTime.add(miUnsubscribeSleepTime4);
		miUnsubscribeSleepTime.add(miUnsubscribeSleepTime8);
		miUnsubscribeSleepTime.add(miUnsubscribeSleepTime15);

		// DDE has one submenu, Decimal Format, with ten choices: IT, US, Default and seven custom
		// separator pairs.
		mDDE.add(miDDEDecimalFormat);
		miDDEDecimalFormat.add(miDDEDecimalFormatIT);
		miDDEDecimalFormat.add(miDDEDecimalFormatUS);
		miDDEDecimalFormat.add(miDDEDecimalFormatDefault);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom1);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom2);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom3);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom4);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom5);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom6);
		miDDEDecimalFormat.add(miDDEDecimalFormatCustom7);


		// Adding a command takes three coordinated edits: place the item in the tree above,
		// register this object as its listener here, and add a branch in actionPerformed. An item
		// without a listener or without a branch does nothing when chosen.
		miStart.addActionListener(this);
		miStop.addActionListener(this);
		miStopMsgServerToClient.addActionListener(this);
		miStartMsgServerToClient.addActionListener(this);
		miStopMsgClientToServer.addActionListener(this);
		miStartMsgClientToServer.addActionListener(this);
		miReportTopic.addActionListener(this);
		miReportItems.addActionListener(this);
		miReportPrintedItems.addActionListener(this);	
		miReportSubscribeTable.addActionListener(this);
	    miReportUnsubscribeTable.addActionListener(this);
		miStartSubscribe.addActionListener(this);
		miStopSubscribe.addActionListener(this);
		miStartUnsubscribe.addActionListener(this);
		miStopUnsubscribe.addActionListener(this);
		miUnsubscribeAllItems.addActionListener(this);
		miSubscribeSleepTimeHalf.addActionListener(this);
		miSubscribeSleepTime1.addActionListener(this);
		miSubscribeSleepTime2.addActionListener(this);
		miSubscribeSleepTime4.addActionListener(this);
		miSubscribeSleepTime8.addActionListener(this);
		miSubscribeSleepTime15.addActionListener(this);
		miUnsubscribeSleepTimeHalf.addActionListener(this);
		miUnsubscribeSleepTime1.addActionListener(this);
		miUnsubscribeSleepTime2.addActionListener(this);
		miUnsubscribeSleepTime4.addActionListener(this);
		miUnsubscribeSleepTime8.addActionListener(this);
		miUnsubscribeSleepTime15.addActionListener(this);
		miLogDebugAllEnable.addActionListener(this);
		miLogDebugAllDisable.addActionListener(this);
		miLogWarningAllEnable.addActionListener(this);
		miLogWarningAllDisable.addActionListener(this);
		miLogErrorAllEnable.addActionListener(this);
		miLogErrorAllDisable.addActionListener(this);
		
		miLogServerErrorEnable.addActionListener(this);
		miLogServerErrorDisable.addActionListener(this);
		miLogServerWarningEnable.addActionListener(this);
		miLogServerWarningDisable.addActionListener(this);
		miLogServerDebugEnable.addActionListener(this);
		miLogServerDebugDisable.addActionListener(this);
		
		miLogTransactionErrorEnable.addActionListener(this);
		miLogTransactionErrorDisable.addActionListener(this);
		miLogTransactionWarningEnable.addActionListener(this);
		miLogTransactionWarningDisable.addActionListener(this);
		miLogTransactionDebugEnable.addActionListener(this);
		miLogTransactionDebugDisable.addActionListener(this);
		
		miLogConnectionErrorEnable.addActionListener(this);
		miLogConnectionErrorDisable.addActionListener(this);
		miLogConnectionWarningEnable.addActionListener(this);
		miLogConnectionWarningDisable.addActionListener(this);
		miLogConnectionDebugEnable.addActionListener(this);
		miLogConnectionDebugDisable.addActionListener(this);
		
		miLogSubscribeQueueErrorEnable.addActionListener(this);
		miLogSubscribeQueueErrorDisable.addActionListener(this);
		miLogSubscribeQueueWarningEnable.addActionListener(this);
		miLogSubscribeQueueWarningDisable.addActionListener(this);
		miLogSubscribeQueueDebugEnable.addActionListener(this);
		miLogSubscribeQueueDebugDisable.addActionListener(this);
		
		miLogUnsubscribeQueueErrorEnable.addActionListener(this);
		miLogUnsubscribeQueueErrorDisable.addActionListener(this);
		miLogUnsubscribeQueueWarningEnable.addActionListener(this);
		miLogUnsubscribeQueueWarningDisable.addActionListener(this);
		miLogUnsubscribeQueueDebugEnable.addActionListener(this);
		miLogUnsubscribeQueueDebugDisable.addActionListener(this);
		
		// The decimal format items are registered last. They follow the same rule that only leaf
		// JMenuItems, never the enclosing JMenu, get this listener.
		miDDEDecimalFormatIT.addActionListener(this);
		miDDEDecimalFormatUS.addActionListener(this);
		miDDEDecimalFormatDefault.addActionListener(this);
		miDDEDecimalFormatCustom1.addActionListener(this);
		miDDEDecimalFormatCustom2.addActionListener(this);
		miDDEDecimalFormatCustom3.addActionListener(this);
		miDDEDecimalFormatCustom4.addActionListener(this);
		miDDEDecimalFormatCustom5.addActionListener(this);
		miDDEDecimalFormatCustom6.addActionListener(this);
		miDDEDecimalFormatCustom7.addActionListener(this);
	}

	/**
	 * These fields are declared after setMenu but, being instance initializers, they all run
	 * before either constructor body. Their menu-bar position comes only from the add calls in
	 * setMenu.
	 */
	private JMenu mAction = new JMenu("Action");
	private JMenu mReport = new JMenu("Report");
	private JMenu mSubscribe = new JMenu("Subscribe");
	private JMenu mUnsubscribe = new JMenu("Unsubscribe");
	private JMenu mLog = new JMenu("Log");
	private JMenu mDDE = new JMenu("DDE");
	
	/**
	 * The Report items are plain leaves whose handlers only read from the server and log the
	 * result.
	 */
	private JMenuItem miReportTopic = new JMenuItem("Print Topic");
	private JMenuItem miReportItems = new JMenuItem("Print Items");
	private JMenuItem miReportPrintedItems = new JMenuItem("Print ordered Items");
	private JMenuItem miReportSubscribeTable = new JMenuItem("Print Subscribe Table");
	private JMenuItem miReportUnsubscribeTable = new JMenuItem("Print Unsubscribe Table");

	/**
	 * Start triggers server.restart and the spy alarm check, while Stop only stops the server.
	 */
	private JMenuItem miStart = new JMenuItem("Start server");
	private JMenuItem miStop = new JMenuItem("Stop server");

	/**
	 * The stop and start toggles for server-to-client messages.
	 */
	private JMenuItem miStopMsgServerToClient = new JMenuItem("Stop Message Server To Client");
	private JMenuItem miStartMsgServerToClient = new JMenuItem("Start Message Server To Client");

	/**
	 * The stop and start toggles for client-to-server messages, handled separately from the other
	 * direction.
	 */
	private JMenuItem miStopMsgClientToServer = new JMenuItem("Stop Message Client To Server");
	private JMenuItem miStartMsgClientToServer = new JMenuItem("Start Message Client To Server");

	/**
	 * "Unsubscribe all" sits in the Unsubscribe menu. The start and stop items act on the
	 * subscribe and unsubscribe queues through the server.
	 */
	private JMenuItem miUnsubscribeAllItems = new JMenuItem("Unsubscribe all");
	private JMenuItem miStartSubscribe = new JMenuItem("Start subscribe");
	private JMenuItem miStopSubscribe = new JMenuItem("Stop subscribe");
	private JMenuItem miStartUnsubscribe = new JMenuItem("Start unsubscribe");
	private JMenuItem miStopUnsubscribe = new JMenuItem("Stop unsubscribe");
	/**
	 * Both submenus carry the label "Sleep Time". Which queue they tune depends only on whether
	 * setMenu places them under Subscribe or Unsubscribe.
	 */
	private JMenu miSubscribeSleepTime = new JMenu("Sleep Time");
	private JMenu miUnsubscribeSleepTime = new JMenu("Sleep Time");

	/**
	 * Each field suffix is its value divided by 1000, with Half standing for 500. The label text
	 * is never parsed, so editing a label alone does not change the value sent to the server.
	 */
	private JMenuItem miSubscribeSleepTimeHalf = new JMenuItem("500");
	private JMenuItem miSubscribeSleepTime1 = new JMenuItem("1000");
	private JMenuItem miSubscribeSleepTime2 = new JMenuItem("2000");
	private JMenuItem miSubscribeSleepTime4 = new JMenuItem("4000");
	private JMenuItem miSubscribeSleepTime8 = new JMenuItem("8000");
	private JMenuItem miSubscribeSleepTime15 = new JMenuItem("15000");

	/**
	 * These mirror the subscribe items with identical labels, and they are distinguished only by
	 * object identity in actionPerformed.
	 */
	private JMenuItem miUnsubscribeSleepTimeHalf = new JMenuItem("500");
	private JMenuItem miUnsubscribeSleepTime1 = new JMenuItem("1000");
	private JMenuItem miUnsubscribeSleepTime2 = new JMenuItem("2000");
	private JMenuItem miUnsubscribeSleepTime4 = new JMenuItem("4000");
	private JMenuItem miUnsubscribeSleepTime8 = new JMenuItem("8000");
	private JMenuItem miUnsubscribeSleepTime15 = new JMenuItem("15000");

	/**
	 * The five category submenus under Log, each later filled with Error, Warning and Debug
	 * submenus.
	 */
	private JMenu miLogServer = new JMenu("Server");
	private JMenu miLogTransaction = new JMenu("Transaction");
	private JMenu miLogConnection = new JMenu("Connection");
	private JMenu miLogSubscribeQueue = new JMenu("SubscribeQueue");
	private JMenu miLogUnsubscribeQueue = new JMenu("UnsubscribeQueue");
	
	/**
	 * The global items change one level across all categories through a single server call each.
	 */
	private JMenuItem miLogDebugAllEnable = new JMenuItem("Enable All Log Debug");
	private JMenuItem miLogDebugAllDisable = new JMenuItem("Disable All Log Debug");
	private JMenuItem miLogWarningAllEnable = new JMenuItem("Enable All Log Warning");
	private JMenuItem miLogWarningAllDisable = new JMenuItem("Disable All Log Warning");
	private JMenuItem miLogErrorAllEnable = new JMenuItem("Enable All Log Error");
	private JMenuItem miLogErrorAllDisable = new JMenuItem("Disable All Log Error");
	
	/**
	 * Error, Warning and Debug submenus repeat for every category with identical labels, so their
	 * meaning comes only from the parent they are added to.
	 */
	private JMenu miLogServerError = new JMenu("Error");
	private JMenu miLogServerWarning = new JMenu("Warning");
	private JMenu miLogServerDebug = new JMenu("Debug");
	
	private JMenu miLogTransactionError = new JMenu("Error");
	private JMenu miLogTransactionWarning = new JMenu("Warning");
	private JMenu miLogTransactionDebug = new JMenu("Debug");
	
	private JMenu miLogConnectionError = new JMenu("Error");
	private JMenu miLogConnectionWarning = new JMenu("Warning");
	private JMenu miLogConnectionDebug = new JMenu("Debug");
	
	private JMenu miLogSubscribeQueueError = new JMenu("Error");
	private JMenu miLogSubscribeQueueWarning = new JMenu("Warning");
	private JMenu miLogSubscribeQueueDebug = new JMenu("Debug");
	
	private JMenu miLogUnsubscribeQueueError = new JMenu("Error");
	private JMenu miLogUnsubscribeQueueWarning = new JMenu("Warning");
	private JMenu miLogUnsubscribeQueueDebug = new JMenu("Debug");
	
	/**
	 * The labels Enable and Disable repeat across all thirty leaves below. Each field must keep
	 * its own instance, because actionPerformed matches by identity and two fields sharing one
	 * object would always hit the first branch.
	 */
	private JMenuItem miLogServerErrorEnable = new JMenuItem("Enable");
	private JMenuItem miLogServerErrorDisable = new JMenuItem("Disable");
	private JMenuItem miLogServerWarningEnable = new JMenuItem("Enable");
	private JMenuItem miLogServerWarningDisable = new JMenuItem("Disable");
	private JMenuItem miLogServerDebugEnable = new JMenuItem("Enable");
	private JMenuItem miLogServerDebugDisable = new JMenuItem("Disable");

	private JMenuItem miLogTransactionErrorEnable = new JMenuItem("Enable");
	private JMenuItem miLogTransactionErrorDisable = new JMenuItem("Disable");
	private JMenuItem miLogTransactionWarningEnable = new JMenuItem("Enable");
	private JMenuItem miLogTransactionWarningDisable = new JMenuItem("Disable");
	private JMenuItem miLogTransactionDebugEnable = new JMenuItem("Enable");
	private JMenuItem miLogTransactionDebugDisable = new JMenuItem("Disable");
	
	private JMenuItem miLogConnectionErrorEnable = new JMenuItem("Enable");
	private JMenuItem miLogConnectionErrorDisable = new JMenuItem("Disable");
	private JMenuItem miLogConnectionWarningEnable = new JMenuItem("Enable");
	private JMenuItem miLogConnectionWarningDisable = new JMenuItem("Disable");
	private JMenuItem miLogConnectionDebugEnable = new JMenuItem("Enable");
	private JMenuItem miLogConnectionDebugDisable = new JMenuItem("Disable");
	
	private JMenuItem miLogSubscribeQueueErrorEnable = new JMenuItem("Enable");
	private JMenuItem miLogSubscribeQueueErrorDisable = new JMenuItem("Disable");
	private JMenuItem miLogSubscribeQueueWarningEnable = new JMenuItem("Enable");
	private JMenuItem miLogSubscribeQueueWarningDisable = new JMenuItem("Disable");
	private JMenuItem miLogSubscribeQueueDebugEnable = new JMenuItem("Enable");
	private JMenuItem miLogSubscribeQueueDebugDisable = new JMenuItem("Disable");
	
	private JMenuItem miLogUnsubscribeQueueErrorEnable = new JMenuItem("Enable");
	private JMenuItem miLogUnsubscribeQueueErrorDisable = new JMenuItem("Disable");
	private JMenuItem miLogUnsubscribeQueueWarningEnable = new JMenuItem("Enable");
	private JMenuItem miLogUnsubscribeQueueWarningDisable = new JMenuItem("Disable");
	private JMenuItem miLogUnsubscribeQueueDebugEnable = new JMenuItem("Enable");
	private JMenuItem miLogUnsubscribeQueueDebugDisable = new JMenuItem("Disable");
	
	/**
	 * The custom item labels spell the two arguments passed to setCustomDecimalFormat in call
	 * order, with null written out literally.
	 */
	private JMenu miDDEDecimalFormat = new JMenu("Decimal Format");
	private JMenuItem miDDEDecimalFormatIT = new JMenuItem("IT");
	private JMenuItem miDDEDecimalFormatUS = new JMenuItem("US");
	private JMenuItem miDDEDecimalFormatDefault = new JMenuItem("Default");
	private JMenuItem miDDEDecimalFormatCustom1 = new JMenuItem("Custom , .");
	private JMenuItem miDDEDecimalFormatCustom2 = new JMenuItem("Custom . ,");
	private JMenuItem miDDEDecimalFormatCustom3 = new JMenuItem("Custom , null");
	private JMenuItem miDDEDecimalFormatCustom4 = new JMenuItem("Custom null ,");
	private JMenuItem miDDEDecimalFormatCustom5 = new JMenuItem("Custom . null");
	private JMenuItem miDDEDecimalFormatCustom6 = new JMenuItem("Custom null .");
	private JMenuItem miDDEDecimalFormatCustom7 = new JMenuItem("Custom null null");
	
}
