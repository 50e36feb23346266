/*
 * Integer error codes grouped into one range per subsystem: data store codes 112000–112999 and
 * communication codes 113000–113999, with generic communication codes at the bottom and request
 * codes from 113500. They sit beside the 111000 codes defined in IWException. The FIRST and LAST
 * constants bound each range inclusively, so code >= COD_DS_FIRST_CODE && code <= COD_DS_LAST_CODE
 * tests membership.
 */
package it.milevo.util;

public abstract class ExceptionsConstants {

	/** Constants for DataStruct Exceptions External Codes
	 * from 112000 to 112999
	 */
	final static public int COD_DS_FIRST_CODE = 112000;
	final static public int COD_DS_LAST_CODE = 112999;
	
	/**
	 * The generic data store code shares its value with COD_DS_FIRST_CODE, so a range check also
	 * accepts it.
	 */
	final static public int CODE_DS_GENERIC_EXCEPTION = 112000;
	final static public int CODE_DS_DATATABLE_NOT_FOUND = 112001;
	final static public int CODE_DS_DATASTORE_NOT_SET = 112002;
	final static public int CODE_DS_INVALID_DATATABLE = 112003;
	final static public int CODE_DS_DATATABLE_ALREADY_EXIST = 112004;
	final static public int CODE_DS_INVALID_METADATA_CONFIG_XML_FILE = 112005;
	final static public int CODE_DS_SERVICE_NOT_AVAILABLE = 112006;
	final static public int CODE_DS_DATATABLE_NOT_STARTED = 112007;
	final static public int CODE_DS_DATATABLE_ITEM_NOT_FOUND = 112008;
	final static public int CODE_DS_ACCESS_DENIED = 112009;


    /** Constants for ServiceCtl/Comm Exceptions External Codes
     * from 113000 to 113999
     * most generic comm exceptions: 113000-113099
     */
    final static public int COD_COMM_FIRST_CODE = 113000;
    final static public int COD_COMM_LAST_CODE = 113999;

    final static public int CODE_COMM_GENERIC_EXCEPTION = 113000;
    final static public int CODE_COMM_GENERIC_IO_EXCEPTION = 113001;
    final static public int CODE_COMM_RECOVEREABLE_EXCEPTION = 113002;
    final static public int CODE_COMM_TIMEOUT = 113003;
    final static public int CODE_COMM_STATUS_WAIT = 113004;
    final static public int CODE_COMM_NOT_CONNECTED = 113005;
    final static public int CODE_COMM_CONNECTION_FAILURE = 113006;
    final static public int CODE_COMM_HTTP_RESPONSE_ERROR_CODE = 113007;
    
    // Request Comune: 113500-113999
    final static public int COD_COMM_INVALID_DESTINATION_ADDRESS = 113500;
    /**
     * Request codes skip some values, 113501 and 113503 among them; a new constant must still
     * avoid every value already taken, since codes are compared by number.
     */
    final static public int COD_COMM_INVALID_CALL_MODE = 113502;
    final static public int COD_COMM_REQUEST_TIMEOUT = 113504;
    final static public int COD_COMM_REQUEST_EXCEPTION = 113505;
    final static public int COD_COMM_CLASS_NOT_FOUND =113506;
    final static public int COD_COMM_REFLECT_METHOD_UNDEFINED =113507;
    final static public int COD_COMM_METHOD_EXEPTION=113508;
    final static public int COD_COMM_ILLEGAL_ACCESS_EXEPTION=113509;
    final static public int COD_COMM_OBJECT_UNRESOLVED=113510;
    final static public int COD_COMM_BAD_SESSIONID=113511;
    final static public int RESOURCES_POOL_FULL = 113520;
    final static public int RESOURCES_ONE_TOO_MANY=113521;

    // Access control
    final static public int RESOURCE_ACCESS_DENIED = 113540;
}
