/*
 * Shared constants and static helpers for calls to remote signing and document services. It builds
 * JSON requests and parses JSON responses with a Jackson ObjectMapper, checks return codes, turns
 * them into Italian user messages and maps them onto polling states. It also builds the SOAP
 * header for document archive calls. The conversion helpers log failures through writeLogError and
 * return null instead of throwing, so callers must check the result, typically with validaResponse
 * or validaResponseSrt.
 */
package it.milevo.app.redux.db;

import it.milevo.app.redux.fideuram.client.tempuri.EsitoPDF;
import it.milevo.app.redux.server.agents.FideuramAgent;
import it.milevo.app.redux.server.jsonobjects.AlfabetoResponse;
import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.axis.message.SOAPHeaderElement;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class FideuramUtil {
    /** FIDEURAM */
    //conferma firma OB
    public static String D4_TOKEN_PARAM = "tokenBt";
    public static String D4_USER_PARAM = "userD4";
    public static String D4_USER_VALUE = "D4_03296";
    public static String D4_USER_QT_PARAM = "user";
    public static String D4_USER_QT_VALUE = "QT_03296";

    //codici di risposta HTTP Alfabeto
    public static String HTTP_OK = "0";
    public static String HTTP_PENDING = "200";
    public static String HTTP_BAD_REQUEST = "400";
    public static String HTTP_ERROR = "500";
    public static String HTTP_INV_SCOPE = "invalid_scope";
    public static String HTTP_INV_CLIENT = "invalid_client";
    public static String HTTP_UNA_USER = "unauthorized_user";
    public static String HTTP_UNA_CLIENT = "unauthorized_client";
    public static String HTTP_UNS_GT = "unsupported_grant_type";
    public static String HTTP_INA_TOKEN = "inactive_token";
    public static String HTTP_INV_METHOD = "invalid_method";
    public static String HTTP_INV_REQUEST = "invalid_request";
    public static String HTTP_PENDING_RC = "authorization_pending";

    /**
     * objectToString returns this value for a null object or blank text.
     */
    public static String BLANK_PARAM = "";

    //srt
    public static long RETURN_CODE_OK = 0; //ok
    public static long RETURN_CODE_NOT_FIND = 1; //non trovato da srt
    public static long RETURN_CODE_ERROR = 3; //errore da srt

    //mappa polling
    public static int MAX_NUMBER_POLLING = 60;
    public static int OK_NUMBER_POLLING = 100;
    public static int ERR_NUMBER_POLLING = 500;
    public static long SLEEP_MS_INTERVAL = 5000;


    public static String GENERIC_ERROR = "Errore generico su server";

    public static String COD_APPLICAZIONE_IWB_SRT ="IWB";
    public static String COD_UTF_8 = "UTF-8";
    public static String FIDEURAM_NAME = "FIDEURAM";
    public static String FLAG_S = "S";
    public static String COD_TAB_I = "I"; // italiano
    public static String COD_TAB_E = "E"; //inglese
    public static String COD_TAB_N = "N";
    public static String FLAG_N = "N";

    /** SRT */
    public static String SRT_COD_APPLICAZIONE = "IWB";
    public static String SRT_NOME_UTENTE = "QT";
    public static String SRT_CODICE_UTENTE = "QT2022";
    public static int SRT_CODICE_TITOLO_DEF = 999999; //titolo di default

    /** RUD */
    public static final String RUD_ARCHIVIO = "ArchivioUnico";
    public static final String RUD_CODICE_CANALE = "01";
    public static final String RUD_ID_MATRICOLA = "U0X0001";
    public static final String RUD_CHIAVE_DOCUMENTUM = "chiaveDocumentum";
    public static final String RUD_NOME_ATTRIBUTO = "ALL";
    public static final String RUD_CODICE = "PRIIPS";
    public static final String MT_GUID_NAME = "GUID";
    public static final String MT_NOME_A1 = "ISIN";
    public static final String MT_NOME_NA1 = "Versione";
    public static final String ABI_FIDEURAM = "03296";
    public static final String RUD_FORMATO_DATA = "ddmmyyyy";

    /**
     * Assigned only inside writeLogError, which fetches the default logger on each call before
     * logging.
     */
    private static Logger log;

    /**
     * Restituisce l'oggetto Json dall'oggetto in pojo.
     *
     * @param mapper
     * @param simpleLoginObj
     * @return
     */
    public static String createReqParam(ObjectMapper mapper, Object simpleLoginObj) {
        // con il mapper trasformo l'oggetto simpleLogin in una stringa json, pronta
        // per essere inserita nella richiesta http
        String simpleLoginString = null;
        try {
            // writeValueAsString serializes the object's properties to a JSON string; on any of
            // the three caught failures the error is logged and null is returned.
            simpleLoginString = mapper.writeValueAsString(simpleLoginObj);
        } catch (JsonGenerationException jge) {
             writeLogError("CreateReqParam - JsonGenerationException:"+jge);
        } catch (JsonMappingException jme) {
            writeLogError("CreateReqParam - JsonMappingException:"+jme);
        } catch (IOException ioe) {
            writeLogError("CreateReqParam - IOException:"+ioe);
        }
        return simpleLoginString;
    }

    /**
     * Restituisce l'oggetto che estende AlfabetoResponse, a partire dalla stringa json della risposta
     *
     * @param mapper
     * @param res    stringa risposta di Alfabeto
     * @return null se errori nella conversione
     */
    public static <T extends AlfabetoResponse> T convertJsonResponse(ObjectMapper mapper, String res, Class<T> classe) {
        T response = null;

        try {
            // readValue binds the JSON text to the given AlfabetoResponse subclass; the three
            // caught failures are logged and leave the result null.
            response = mapper.readValue(res, classe);
        } catch (JsonParseException jpe) {
            writeLogError("convertJsonResponse - JsonParseException:"+jpe);
        } catch (JsonMappingException jme) {
            writeLogError("convertJsonResponse - JsonMappingException:"+jme);
        } catch (IOException ioe) {
            writeLogError("convertJsonResponse - IOException:"+ioe);
        }

        return response;
    }

    /**
     * Valida la response http, restituendo un booleano
     *
     * @param classe
     * @return
     */
    public static boolean validaResponse(AlfabetoResponse classe) {
        boolean valida = true;
        if (classe == null) {
            valida = false;
        } else if (isStringNotNullEmpty(classe.getReturnCode()) && classe.getReturnCode().equals(HTTP_OK)) {
            valida = true;
        }else{
            valida = false;
        }
        return valida;
    }

    /**
     * Controlla che la stringa sia diversa da null o vuota.
     *
     * @param stringa
     * @return
     */
    public static boolean isStringNotNullEmpty(String stringa) {
        // Trims before checking, so text made only of spaces counts as empty: "  " gives false and
        // " a " gives true.
        boolean nne = true;
        if (stringa == null) {
            nne = false;
        } else if (stringa.trim().equals("")) {
            nne = false;
        }
        return nne;
    }

    /**
     * Scrive log errore.
     *
     * @param logMessage
     */
    private static void writeLogError(String logMessage) {
        // Fetches the default logger on every call and stores it in the shared static field, and
        // errors are logged under FideuramAgent rather than this class.
        log = LoggingService.getDefaultLogger();
        log.logError(FideuramAgent.class, logMessage);
    }

    /**
     * Per ogni returnCode di errore in risposta alla conferma di firma, restituisce un messaggio.
     *
     * @param rc
     * @return
     */
    public static String convertMessage(String rc) {

        String newMessage = "";

        if (isStringNotNullEmpty(rc)) {
            // Normalizes the code first, so "INVALID_SCOPE " matches invalid_scope, while numeric
            // codes are unaffected.
            rc = rc.trim().toLowerCase();

            if (rc.equals(HTTP_OK)) {
                newMessage = "Chiamata effettuata con successo";
            } else if (rc.equals(HTTP_PENDING)) {
                newMessage = "In attesa di autorizzazione";
            } else if (rc.equals(HTTP_INV_SCOPE)) {
                newMessage = "Errore identificativo sistema 1";
            } else if (rc.equals(HTTP_INV_CLIENT)) {
                newMessage = "Errore identificativo sistema 2";
            } else if (rc.equals(HTTP_UNA_USER)) {
                newMessage = "Errore autorizzazione utente";
            } else if (rc.equals(HTTP_UNA_CLIENT)) {
                newMessage = "Errore autorizzazione sistema 1";
            } else if (rc.equals(HTTP_UNS_GT)) {
                newMessage = "Errore autorizzazione sistema 2";
            } else if (rc.equals(HTTP_INA_TOKEN)) {
                newMessage = "Errore autorizzazione utente non valida";
            } else if (rc.equals(HTTP_INV_METHOD)) {
                newMessage = "Errore identificativo sistema 3";
            } else if (rc.equals(HTTP_INV_REQUEST)) {
                newMessage = "Errore HTTP server su sistema Alfabeto";
            } else if (rc.equals(HTTP_ERROR)) {
                newMessage = "Errore generico su sistema Alfabeto";
            } else if (rc.equals(HTTP_BAD_REQUEST)) {
                newMessage = "Parametri mancanti in richiesta";
            } else {
                // Unknown codes keep the normalized value in the message: "Timeout" ends the
                // message with "RC:timeout".
                newMessage = "Errore generico di sistema nella chiamata ad Alfabeto - RC:" + rc;
            }
        } else {
            // A null or blank code also ends here, so the message ends with "RC:null" or with the
            // blank text itself.
            newMessage = "Errore generico di sistema nella chiamata ad Alfabeto - RC:" + rc;
        }
        return newMessage;
    }

    /**
     * Esegue la conversione dei codici trovati su alfabeto in valori necessari alla mappa per il polling.
     * Se il returnCode è "authorization_pending", allora è il caso in cui è in attesa di autorizzazione per pin dispositiva.
     * Un returnCode assente viene considerato come esito positivo.
     * @param rc
     * @return
     */
    public static String pendingConversion(String rc) {
        // Maps remote codes onto polling states and starts from the "500" default: a trimmed
        // authorization_pending gives "200", and an absent code or "0" gives "0". For example
        // "invalid_client" gives "500". There is no lowercasing here, so "AUTHORIZATION_PENDING"
        // also gives "500".
        String newReturnCode = HTTP_ERROR;

        if( isStringNotNullEmpty( rc ) && rc.trim().equals( HTTP_PENDING_RC ) ) {
            newReturnCode = HTTP_PENDING;
        }
        else if(  !isStringNotNullEmpty( rc ) || rc.trim().equals( HTTP_OK ) ) {
            newReturnCode = HTTP_OK;
        }
        return newReturnCode;
    }

    /**
     * Crea l'header da inviare in richiesta via SOAP per le chimate RUD.
     * @return header SOAP
     */
    public static SOAPHeaderElement creaHeaderRud(){

        // Builds a new header on each call with a fresh random TransactionId, and the element is
        // returned even if adding children threw, in which case only the children added before the
        // failure are present.
        SOAPHeaderElement header = new SOAPHeaderElement( "http://bank.example/",
                "ns1:ISPWebservicesHeader" );
        try {
            header.addChildElement("CodABI").setValue( ABI_FIDEURAM );
            header.addChildElement("CodCanale").setValue("31");
            header.addChildElement("CodSportello").setValue( "00700");
            header.addChildElement("CodIstituto").setValue( "01" );
            // Formats a two-digit day, two-digit month and four-digit year with no separators,
            // computed once so DataRichiesta and DataContabile always carry the same value.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String oggi = sdf.format(new Date());
            header.addChildElement("DataRichiesta").setValue( oggi );
            header.addChildElement("IdUtente").setValue( "00000U000001");
            header.addChildElement("TransactionId").setValue( UUID.randomUUID().toString() );
            header.addChildElement("DataContabile").setValue( oggi );
            header.addChildElement("IdCliente").setValue( "00000U000001");
            // These elements are added without a value, so they are sent empty.
            header.addChildElement("CodTerminaleCics");
            header.addChildElement("CodAziendaDest");
            header.addChildElement("CodRisRich").setValue( "127.0.0.1" );
            header.addChildElement("IDServizio").setValue( "INTEREPDOC" );
            header.addChildElement("VersioneServizio").setValue( "00" );
            header.addChildElement("TipoLingua").setValue( "I" );
            header.addChildElement("SSA").setValue( "3H" );
            header.addChildElement("FlagPaperless");
        } catch (Exception e) {
            log.logError(FideuramAgent.class,"Eccezione in creaHeaderRud:"+e);
        }

        return header;
    }

    /**
     * Valida la response di SRT, restituendo un booleano
     *
     * @param classe
     * @return
     */
    public static boolean validaResponseSrt(EsitoPDF classe) {
        // Valid only for a non-null result whose numeric return code equals RETURN_CODE_OK, which
        // is 0.
        boolean valida = true;
        if (classe == null) {
            valida = false;
        }
        if (classe == null) {
            valida = false;
        } else if (classe.getReturnCode() != RETURN_CODE_OK) {
            valida = false;
        }
        return valida;
    }

    public static String objectToString(Object o){
        // Never returns null: a null object, or a toString that is null or blank, gives
        // BLANK_PARAM, and otherwise the trimmed text is returned. For example Integer 42 gives
        // "42" and " x " gives "x".
        String result = null;

        if (o==null){
            result = BLANK_PARAM;
        }else {
            result = o.toString();
            if (isStringNotNullEmpty(result)){
                result=result.trim();
            } else{
                result=BLANK_PARAM;
            }
        }

        return result;
    }

}
