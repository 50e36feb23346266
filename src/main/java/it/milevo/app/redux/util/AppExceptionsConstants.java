/*
 * Holds numeric error codes in the 888000 range as int constants; the private constructor prevents
 * instances, so the codes are only referenced as static fields.
 */
package it.milevo.app.redux.util;

public final class AppExceptionsConstants {
  public final static int COD_CC_ID_NULL = 888000;

  public final static int COD_ALREADY_LOGGED = 888001;

  public final static int COD_CONFIGURAZIONE_SERVER_INCOMPLETA = 888002;

  public final static int COD_NOT_LOGGED = 888003;

  public final static int COD_CRM_LOGIN_ID_NULL = 888004;

  public final static int PASSCODE_INCORRECT = 888005;

  public final static int COD_INVALID_PORT = 888005;

  public final static int COD_INVALID_HOST = 888006;

  public final static int COD_INSTRUMENT_ID_NOT_FOUND = 888007;

  public final static int COD_RIC_NOT_FOUND = 888008;

  public final static int COD_TROPPI_RISULTATI = 888009;

  private AppExceptionsConstants() {

  }

}
