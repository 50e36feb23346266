package it.milevo.util.datastore;

/**
 * Listener di {@link TimedNotifier} 
 *
 */
public interface TimedNotifierListener
{
	/**
	 * Notifica lanciata dal {@link TimedNotifier} in funzione di quanto definito su {@link TimedNotifier#notificationRequest} <br>
	 * @param th il TimedNotifier che ha lanciato la notifica
	 * @param notifyId l'id della notifica
	 * @param notificationInfos le informazioni extra inerenti la chiamata
	 */
	public void timedNotify(TimedNotifier th, String notifyId, Object notificationInfos); 
}
