package it.milevo.app.redux.util;

/**
 * 
 * Implementors of this class must implement an anag alert notify method.
 */
public interface AnagAlertListener {

  /**
   * This method should notify that the anag is updated.
   * 
   * @param pUpdateInfo the update info.
   */
  public void anagUpdate(String pUpdateInfo);

}
