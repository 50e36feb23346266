/*
 * Listens on the application's server-messages channel and turns incoming Message objects into
 * user notifications: a message from the fixed remote sender id marks the session as disconnected
 * and warns once, and other messages in the user's language from a configured allowed sender
 * either go to open news windows or appear in a centred popup. startService and stopService add
 * and remove this listener on the shared communication channel; update runs on the publisher's
 * thread.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.action.DetachInternalWindowAction;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.util.SpecializedListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.logging.LoggingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class PTTMessagesService implements SpecializedListener
{
	Application application;
	ReduxControlCenter iwCountry;
	SimpleDateFormat dateformat;

	public PTTMessagesService (Application application, ReduxControlCenter iwCountry)
	{
		this.application = application;
		this.iwCountry = iwCountry;
		// The pattern renders a sender time as, for example, "05/03/24 14:07:09", wrapped as "
		// [..]" after the title.
		dateformat = new SimpleDateFormat ("dd/MM/yy HH:mm:ss");
	}

	public void startService ()
	{
		iwCountry.getWideCommm().addListener(this, application.getServerMessagesChannel());
	}
	
	public void stopService ()
	{
		iwCountry.getWideCommm().removeListener(this, application.getServerMessagesChannel());
	}
	
	/**
	 * Lock that makes the check of the disconnected flag and its setting one step, so concurrent
	 * remote-sender messages raise at most one warning.
	 */
	Object sync = new Object();
	
	public void update (SpecializedPublisher publisher, Object arg, int channel)
	{
        LoggingService.getDefaultLogger().logDebug (this, "==>" + arg);
        System.out.println("!!!!!!!!!!!!!!==>" + arg + "channel = " + channel + " application.getServerMessagesChannel() = " + application.getServerMessagesChannel());
		if (arg != null && channel == application.getServerMessagesChannel())
			if (arg instanceof Message)
			{
				Message message = (Message)arg;
				String dateTxt = "";
				try
				{
					// The date suffix stays empty when creation time is zero or negative, when
					// dates are disabled in the user settings, or when formatting throws.
					if (message.getMessageCreationTime() > 0  &&  !iwCountry.getUserAppConf().isPTTMessagesDateDisabled())
						dateTxt = " [" + dateformat.format (new Date (message.getSenderTime())) + "]";
				} catch (Exception e) {}
				
				String language = message.getLanguage();
				
				//gestisce il caso dell'utente connesso in multiutenza
				if (message.getSenderId () != null  &&  message.getSenderId ().equals ("remoto"))
				{
					synchronized (sync)
					{
						// Only the first such message after a connection acts; once the flag is
						// set, later ones are ignored, and the flag is set even when the frame is
						// minimised and no warning is shown.
						if (!application.getIsDisconnected())
						{
							if (application.getExternalFrame().getState() != JFrame.ICONIFIED)
							{
								DetachInternalWindowAction detachAction = new DetachInternalWindowAction ("IWBankMessage", application, MessageWindow.class, null);
								detachAction.setConstructorParameters (new Object[] { application, application.getResourceString("NO_MULTIPLE_CONNECTIONS_PERMITTED"), " " + application.getResourceString("WARNING_LABEL") + dateTxt, null });
								detachAction.setLocaleOnCenter (true);
								detachAction.setAlwaysOnDispachThread (true);
								detachAction.actionPerformed (null);
							}
							
							application.setIsDisconnected (true);
						}
					}
				}
				else
				{
					// A message without a language matches only when the application language is
					// "IT"; otherwise the codes must be equal.
					if ((language == null  &&  application.getLanguage ().equals ("IT")) || 
						(language != null  &&  language.equals (application.getLanguage ())))
					{
						Vector<String> v = null;
						// Allowed senders come as one "|"-separated string, e.g. "A|B" gives ["A",
						// "B"]; when it is absent v stays null and no message passes the check
						// below.
						String allowedSenders = application.getGraphicString ("allowedSender");
						if (allowedSenders != null)
							{
							StringTokenizer st = new StringTokenizer (allowedSenders, "|");
							v = new Vector<String> ();
							while (st.hasMoreTokens ())
							{
								String allowedSender = st.nextToken ();
								v.add (allowedSender);
							}
						}
						
						String extraFields = message.getExtraFields();
						
						String flagPersistance = "false";
						String newsID = null;
						try
						{
							if (extraFields != null) 
							{	
								// Expected layout is "newsID:<id>:flagPersistance:<value>", e.g.
								// "newsID:42:flagPersistance:true" gives newsID "42" and flag
								// "true".
								if (extraFields.split(":")[0].equals("newsID")) 
									newsID = extraFields.split(":")[1]; 
								
								if (extraFields.split(":")[2].equals("flagPersistance")) 
									flagPersistance = extraFields.split(":")[3]; 
							}	
						}
						catch (ArrayIndexOutOfBoundsException e) 
						{
							//extraFields incompleti: il messaggio non e` persistente
							flagPersistance = "false";
							newsID = null;
						}
			
						// The sender id is upper-cased and trimmed before lookup, while tokens are
						// compared as written, so only upper-case tokens can match.
						if (v != null  &&  message.getSenderId () != null  &&  v.contains (message.getSenderId ().toUpperCase().trim()))
						{	
							if (flagPersistance.equals("true")) 
							{
								//la news viene inviata come persistente
								Vector<JInternalFrame> windowsOpen = application.getWindowsManager().getAllWindows(); 
								// The news row is pushed once per open NewsWindow, so nothing is
								// sent when none is open and duplicates are sent when several are.
								for (JInternalFrame window : windowsOpen)
								{
									if(window instanceof NewsWindow)
									{
										ArrayData data = new ArrayData(13, new Object[] {newsID, "News Banca", null, false, message.getSenderTime(), null, null, message.getSenderId().equals("FideuramDirect") ? "FD" : message.getSenderId(), "IT".equals(message.getLanguage()) ? "ITA" : message.getLanguage(), false});
										application.getNewsManager().update(data);
									}
								}
							}
							// A flag other than "true" or "false" shows nothing, and a
							// non-persistent message is dropped while the main frame is minimised.
							if (flagPersistance.equals("false") && application.getExternalFrame().getState() != JFrame.ICONIFIED)
							{
								DetachInternalWindowAction detachAction = new DetachInternalWindowAction ("IWBankMessage", application, MessageWindow.class, null);
								detachAction.setConstructorParameters (new Object[] { application, ((Message)arg).getSubject(), " " + ((Message)arg).getSenderId () + dateTxt, null });
								detachAction.setLocaleOnCenter (true);
								detachAction.setAlwaysOnDispachThread (true);
								detachAction.actionPerformed (null);
							}
						}
					}
				}
			}
	}
}
