/*
 * Callback contract for receiving a multipart result for a target object under a numeric id.
 * startUpdate signals the start, update delivers each received result with its progress value and
 * total, and endUpdate signals the end. updateException reports a failure together with an offset
 * and count.
 */
package it.milevo.net.app;

public interface MultipartListener
{

	/**Method void Notifica l' inizio dell' aggiornamento di per un Bean
	 * @param target : Object target.
	 * @param id : long Id xmanager *
	 * @return void
	 *
	 */
	public void startUpdate (Object target, long id);


	/**Method void Notifica di un aggiornamento per un Bean
	 * @param result : Object Oggetto ricevuto.
	 * @param id : long Id xmanager *
	 * @param target : Object target* 
	 * @return void
	 *
	 */
	public void update(Object target, long id, Object result, int progr, int total);

	
	/**Method void Notifica di fine aggiornamento per un Bean
	 * @param target : Object target 
	 * @param id : long Id xmanager *
	 * @return void
	 *
	 */
	public void endUpdate (Object target, long id);


	/**Method void Forza il lancio di un exception per un Bean
	 * @param exc : Exception Eccezione
	 * @param id : long Id xmanager * 
	 * @param target : Object target
	 * @return void
	 *
	 */
	public void updateException (Object target, long id, Exception exc, 
			int offset, int count);
}
