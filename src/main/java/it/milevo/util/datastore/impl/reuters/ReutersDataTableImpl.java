/*
 * Bridges a Reuters real-time record feed into the DataTableImpl datastore. startReutersFeeder
 * loads the properties through StaticCfg, builds column metadata from an XML file and opens the
 * broker service through ReutersService; it must run before any subscription, since sottoscrivi
 * needs both the service and the field list. onSubscribe and sottoscrivi register this object as a
 * client of one RTRecord per symbol, and the library's callbacks pass records to sendData and
 * spreadFunction. sendData maps each Reuters field to a column by its PROVIDERID, converts the
 * value and pushes it through update(); spreadFunction writes ask minus bid into a SPREAD column.
 * Stale and inactive records are kept in separate tables, and inactive ones are unsubscribed.
 */
package it.milevo.util.datastore.impl.reuters;

import com.reuters.sfc.realtime.general.RTDateTimeField;
import com.reuters.sfc.realtime.general.RTEnumeratedField;
import com.reuters.sfc.realtime.general.RTField;
import com.reuters.sfc.realtime.general.RTIntegerField;
import com.reuters.sfc.realtime.general.RTPriceField;
import com.reuters.sfc.realtime.general.RTRecord;
import com.reuters.sfc.realtime.general.RTRecordClient;
import com.reuters.sfc.realtime.impl.srcside.broker.BrokerRTRecordService;

import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.BackEndDataAdapterException;
import it.milevo.util.datastore.ColumnMetaData;
import it.milevo.util.datastore.DataTableImpl;
import it.milevo.util.datastore.DataTableXmlUtil;
import it.milevo.util.datastore.TableMetaData;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class ReutersDataTableImpl extends DataTableImpl implements RTRecordClient {
	
	/**
	 * Field ids looked up on records by number: RECORDTYPE picks time-zone exclusions, while
	 * SALTIM and TRDTIM_1 are combined into the IW_SALTIM column.
	 */
	public static final int RECORDTYPE_FID = 259;
	public static final int SALTIM_FID = 379;
	public static final int TRDTIM_1_FID = 18;
	public static final int RDN_EXCHID = 4;
	/**
	 * When true, the zone offset captured at start-up is added to IW_SALTIM values, except for
	 * record types excluded from the time-zone correction.
	 */
	private boolean milanOffsetEnabled = true;

	/**
	 * Point reads are refused; rows change only through updates pushed from subscriptions.
	 */
	public Object[] get(Object[] keyValues) throws BackEndDataAdapterException {
		throw new BackEndDataAdapterException("method get not allowed for Reuters feeder");
	}
	
	public Object[] get(Object[] keyValues, byte[] columnsIndex) throws BackEndDataAdapterException {
		throw new BackEndDataAdapterException("method get not allowed for Reuters feeder");
	}
	
	/**
	 * Only the first key value is used, as the Reuters symbol; a null key array or a null first
	 * key is ignored.
	 */
	protected void onSubscribe(Object[] keyValues) {
		if (keyValues == null || keyValues[0] == null)
			return;
		sottoscrivi((String) keyValues[0]);
	}
	
	/**
	 * Same key rule as onSubscribe: the first key value is the symbol to drop.
	 */
	protected void onUnsubscribe(Object[] keyValues) {
		if (keyValues == null || keyValues[0] == null)
			return;
		rimuovi((String) keyValues[0]);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// RTRecordClient interface methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void processRecordInfo(RTRecord record) {
		
		// Info and sync both send every element of the record (the _SYNK path), then recompute the
		// spread.
		sendData(record, _SYNK);
		spreadFunction(record);
	}
	
	public void processRecordSync(RTRecord record) {
		
		sendData(record, _SYNK);
		spreadFunction(record);
		
	}
	
	/**
	 * Nothing is sent to the table; the stale record is kept in staleSymbols under its symbol,
	 * where getStaleSymbols exposes it.
	 */
	public void processRecordStale(RTRecord record) {
		
		// non spedisco nulla a fe, ma conservo il riferimento dei record stale
		if (record.stale()) {
			getStaleSymbols().put(record.symbol(), record);
		}
		
	}
	
	/**
	 * After the symbol leaves the stale table, the whole record is sent as a sync, the same as
	 * processRecordSync.
	 */
	public void processRecordNotStale(RTRecord record) {
		
		// rimuovo il record dalla lista dei record stale
		if (!record.stale()) {
			getStaleSymbols().remove(record.symbol());
		}
		
		sendData(record, _SYNK);
		spreadFunction(record);
	}
	
	/**
	 * The subscription is dropped even when the record still reports active, so a later
	 * sottoscrivi for this symbol asks the service for a new record.
	 */
	public void processRecordInactive(RTRecord record) {
	
		// conservo il riferimento dei record inactive e rimuovo la sottoscrizione
		if (!record.active()) {
			getInactiveSymbols().put(record.symbol(), record);
		}
		
		rimuovi(record.symbol());
		
	}
	
	
	/**
	 * Only the fields changed in this update are sent (the _UPDATE path).
	 */
	public void processUpdateComplete(RTRecord record) {
		
		sendData(record, _UPDATE);
		spreadFunction(record);
	}
	
	/**
	 * Per-field updates and resync events are ignored; data reaches the table only from
	 * processUpdateComplete and the info, sync and not-stale callbacks.
	 */
	public void processUpdate(RTRecord record, int updateType) {
	}
	
	public void processRecordResync(RTRecord record) {
	}
	
	public void processResyncComplete(RTRecord record) {
	}
	
	
	/**
	 * Leaves the service and metadata null; startReutersFeeder must be called before any
	 * subscription or callback.
	 */
	public ReutersDataTableImpl() {}
	
	
	public ReutersDataTableImpl(String p_xmlFileDefiningColumnsMetaData, String p_propertiesFile) {
		startReutersFeeder(p_xmlFileDefiningColumnsMetaData,p_propertiesFile);
	}
	
	public void startReutersFeeder(String p_xmlFileDefiningColumnsMetaData, String p_propertiesFile) {
		
		MilevoLog.logDebug(this, "ReutersDataTableImpl startReutersFeeder START");
		String codPos = "ReutersDataTableImpl startReutersFeeder ";
		
		Calendar calendar = Calendar.getInstance();
		// Offset in milliseconds of the default time zone at start-up, e.g. 3,600,000 + 3,600,000
		// = 7,200,000 in summer at UTC+1; it is not recomputed, so a later daylight-saving change
		// does not affect it.
		timeZoneOffset = calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET); 
		
		setXmlfileColumnsMetaData(p_xmlFileDefiningColumnsMetaData);
		
		setPropertyFilePath(p_propertiesFile);
		
		MilevoLog.logDebug(this, "1. Carico la configurazione statica definita nel file di properties");
		// StaticCfg loads the file into a static Properties as a side effect of construction; the
		// instance is discarded and the set is read back through the static getter, so if the file
		// cannot be read ReutersService gets whatever was loaded before, or null.
		new StaticCfg(getPropertyFilePath());
		this.staticConfigurationFromPropertiesFile = StaticCfg.getProperties();
		MilevoLog.logDebug(this, "2. Costruisco la struttura del Metadata.");
		// Metadata comes before the connection so datastoreFields and subscribedReutersFields
		// exist before any record can arrive.
		makeMetaDataStructure(getXmlfileColumnsMetaData());
		MilevoLog.logDebug(this, "3. Apro la connessione verso Reuters.");
		// kept: once collected, ReutersService's finalize would disable the service in use
		this.reutersService = new ReutersService(staticConfigurationFromPropertiesFile);
		this.service = reutersService.getService();
		MilevoLog.logDebug(this, "ReutersDataTableImpl startReutersFeeder END");
		
	}
	
	
	/**
	 * Loads the TableMetaData and derives datastoreFields, indexed by column and holding each
	 * column's PROVIDERID (null when the column has none), which sendData uses to map incoming
	 * field names to columns, and subscribedReutersFields, the field names requested for every
	 * symbol. Any exception is printed and may leave these arrays unset or partly filled.
	 */
	public void makeMetaDataStructure(String p_xmlfileColumnsMetaData) {
		
		String fileXml = null;
		Reader r = null;
		try {
			
			fileXml =  p_xmlfileColumnsMetaData;
			tmd = DataTableXmlUtil.loadXmlMetaData(fileXml);
			
			this.datastoreFields = new String[tmd.getColumnsCount()];
			
			Vector reutersFields = new Vector();
			boolean saltimFound = false;
			
			// The index is a byte, matching the byte column ids that update() takes.
			for (byte i=0; i<this.datastoreFields.length; i++) {
				this.datastoreFields[i] = (String) tmd.getColumnMetaData(i).getAttribute("PROVIDERID");
				if (this.datastoreFields[i] != null) {
					reutersFields.add(this.datastoreFields[i]);
					// Names are trimmed and upper-cased here, so " iw_saltim " matches; the index
					// is stored so sendData can fill this computed column.
					if (this.datastoreFields[i].trim().toUpperCase().equals("IW_SALTIM")) {
						saltimFound = true;
						this.iwSaltimColumnId = i;
					}
					else if (this.datastoreFields[i].trim().toUpperCase().equals("TRADE_DATE")) {
						this.iwTradeDate = i;
					}
					
				}
			}
			
			// IW_SALTIM richiede i campi SALTIM, TRDTIM_1 e RDN_EXCHID
			if (saltimFound) {
				// These source fields are requested even when no column maps them;
				// recuperaPositionId then returns -1 for them, so they feed IW_SALTIM without
				// being sent as columns of their own.
				if (!reutersFields.contains("SALTIM")) {
					reutersFields.addElement("SALTIM");
				}
				if (!reutersFields.contains("TRDTIM_1")) {
					reutersFields.addElement("TRDTIM_1");
				}
				if (!reutersFields.contains("RDN_EXCHID")) {
					reutersFields.addElement("RDN_EXCHID");
				}
			}
			
			this.subscribedReutersFields = (String[]) ((Vector) reutersFields).toArray((String[]) new String[reutersFields.size()]);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized because _record is a shared scratch field. An already active subscription is
	 * kept as is; a missing or inactive one is replaced by a new record, and its first image is
	 * pushed at once as a sync when it has data, otherwise as info. A new record that is not
	 * active is dropped and not stored, so the symbol stays unsubscribed.
	 */
	public synchronized void sottoscrivi(String symbol) {
		
		
		
		_record = (RTRecord) subscribedSymbols.get(symbol);
		if (_record != null && _record.active())
			return;
		
		_record = service.rtRecord(symbol, this.subscribedReutersFields);
		
		_record.addClient(this);
		
		if (_record.active()) {
			if (_record.hasData()) {
				processRecordSync(_record);
			}
			else {
				processRecordInfo(_record);
			}
			subscribedSymbols.put(symbol, _record);
		}
		else {
			_record.dropClient(this);
			_record = null;
		}
		
	}
	
	
	/**
	 * Removing a symbol that is not subscribed does nothing.
	 */
	public void rimuovi(String p_symbol) {
		
		RTRecord recordToBeRemove = (RTRecord) subscribedSymbols.remove(p_symbol);
		
		if (recordToBeRemove != null) {
			recordToBeRemove.dropClient(this);
			recordToBeRemove = null;
		}
		
	}
	
	private void rimuoviTutti() {
		String symbol = null;
		for (Enumeration e= subscribedSymbols.keys(); e.hasMoreElements();) {
			symbol = (String) e.nextElement();
			rimuovi(symbol);
		}
	}
	
	/**
	 * When this object is collected, every subscribed record drops it as a client.
	 */
	public void finalize() {
		rimuoviTutti();
	}
	
	
	/**
	 * Walks the record's elements twice: once to count them so an empty set returns early, then to
	 * fill buffers sized to the column count with column-id and value pairs, which are trimmed to
	 * the filled length and published in one update() call. pos is the next free slot and
	 * iwSaltimPos the slot reserved for IW_SALTIM, taken at most once per call.
	 */
	public void sendData(RTRecord p_record, String p_updateType) {
		
		
		int numeroAggiornamenti = 0;
		
		Enumeration updateEnum = null;
		if (p_updateType.equals(_UPDATE)) {
			updateEnum = p_record.updatedElements();
		} else
		{
			updateEnum = p_record.elements();
		}
		
		while (updateEnum.hasMoreElements()) {
			updateEnum.nextElement();
			numeroAggiornamenti++;
		}
		
		if (numeroAggiornamenti == 0)
			return;	  
		
		
		byte[] listaColonneModificate_buffer = new byte[datastoreFields.length];
		Object[] values_buffer = new Object[datastoreFields.length];
		
		if (p_updateType.equals(_UPDATE)) {
			updateEnum = p_record.updatedElements();
		} else
		{
			updateEnum = p_record.elements();
		}
		
		boolean makeCorrectionOnTime = false;
		int pos = 0;
		int iwSaltimPos = -1;
		while (updateEnum.hasMoreElements()) {
			makeCorrectionOnTime = false;
			RTField field = (RTField) updateEnum.nextElement();
			int columnId = recuperaPositionId(datastoreFields,field.name());
				// IW_SALTIM = TRADE_DATE + SALTIM
				if (this.iwSaltimColumnId>=0 && field.fid()== TRDTIM_1_FID) {
					boolean isSaltim = false;
					RTField fieldSALTIM = p_record.field(SALTIM_FID);
					RTField fieldTRDTIM_1 = p_record.field(TRDTIM_1_FID);
					try {
						long secs = 0;
						if (isValidTime(fieldSALTIM)) {
							secs = ((RTDateTimeField)fieldSALTIM).second() * 1000;
						}
						if (iwSaltimPos < 0) {
							iwSaltimPos = pos++;
							listaColonneModificate_buffer[iwSaltimPos] = (byte) this.iwSaltimColumnId;
						}
						secs += ((RTDateTimeField)fieldTRDTIM_1).dateTime().getTime();
						// Drops the millisecond part so the value is a whole second.
						secs -= secs % 1000;
						// applica l'offset del fuso orario locale
						if (milanOffsetEnabled && checkTimeZoneEnabled(fieldSALTIM,
								p_record.hasField(RECORDTYPE_FID) ? p_record.field(RECORDTYPE_FID) : null))
							secs+=timeZoneOffset;
						values_buffer[iwSaltimPos] = new Long(secs);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				
			// Fields with no mapped column are skipped; a mapped one takes the next slot with its
			// column id as a byte.
			if (columnId >= 0) {
				
				listaColonneModificate_buffer[pos] = (byte)columnId;
				try {
					// Enumerated values map 1 to "+" and 2 to "-"; any other value leaves the slot
					// null while the column is still listed as changed.
					if (field instanceof RTEnumeratedField) {
						if (((RTEnumeratedField)field).enumeratedValue() == 1)
							values_buffer[pos] = "+";
						else if (((RTEnumeratedField)field).enumeratedValue() == 2)
							values_buffer[pos] = "-";
						
					}
					else {
						// Every other field is converted to the type declared for its column.
						if (p_record.hasField(RECORDTYPE_FID)) {
							
							values_buffer[pos] = spedisciInFormatoAppropriato(field,columnId, p_record.field(RECORDTYPE_FID));
						}
						else {
							values_buffer[pos] = spedisciInFormatoAppropriato(field,columnId,null);
						}
					}
					
				} catch (Exception e) {
					// A conversion failure is printed, and the column still goes out with a null
					// value because pos advances regardless.
					e.printStackTrace();
				}
				pos++;
				
			} 
			
			
		}
		
		// Nothing is published when no field mapped to a column.
		if (pos == 0)
			return;
		
		byte[] listaColonneModificate = new byte[pos];
		Object[] values = new Object[pos];
		
		
		
		System.arraycopy(listaColonneModificate_buffer, 0, listaColonneModificate, 0, pos);
		System.arraycopy(values_buffer, 0, values, 0, pos);
		
		// se il simbolo è mappato su un altro RIC uso quello come chiave dell'update
		String key = (String)getMapRicBook2Ric().get(p_record.symbol());
		// Both branches count the update under the same key they used for update().
		if (key!=null) {
			update(this, new Object[] {key}, listaColonneModificate, values);
			setNumOfUpdates(key);
		}
		else {
			update(this, new Object[] {p_record.symbol()}, listaColonneModificate, values);
			setNumOfUpdates(p_record.symbol());
		}
		
	}
	
	/**
	 * Accepts only date-time fields whose instant is at least 7,200,000 ms after the epoch; null,
	 * other field types and smaller instants are rejected, so SALTIM then adds 0 to IW_SALTIM.
	 */
	private boolean isValidTime(RTField field) {
		if (field != null && field instanceof RTDateTimeField) {
			RTDateTimeField newField = (RTDateTimeField) field;
			Date date = (Date) newField.dateTime();
			long time = date.getTime();
			if (time < 7200000)
				return false;
			else if (time == 0)
				return false;
			else
				return true;
		}
		return false;
	}
	
	
	
	/**
	 * Needs both BID and ASK on the record; the spread is ask minus bid as a double, e.g. 10.25 −
	 * 10.20 ≈ 0.05. The column is the first whose description is "SPREAD" in any case, and the row
	 * key is the record symbol itself, not looked up in mapRicBook2Ric.
	 */
	private void spreadFunction(RTRecord p_record) {
		
		RTPriceField bid = (RTPriceField) p_record.fieldByName("BID");
		RTPriceField ask = (RTPriceField) p_record.fieldByName("ASK");
		if (bid == null || ask == null) {
			return;
		}
		
		Double spread = new Double(ask.toDouble()-bid.toDouble());
		
		int indice = -1;
		for (int i = 0; i < getColumnsMetaData().length; i++) {
			ColumnMetaData c = getColumnsMetaData()[i];
			if (c.getDescription().toUpperCase().equals("SPREAD") ) {
				indice = i;
				break;
			}
		}
		
		if (indice != -1) {
			update(this, new Object[] {p_record.symbol()}, (byte) indice, spread);
		}
		
		
	}
	
	
	
	
	
	/**
	 * Linear, case-sensitive search for the first exact match; null entries are skipped and -1
	 * means no column.
	 */
	private int recuperaPositionId(String[] arr, String p_fieldName) {
		int id = -1;
		for (int i=0; i<arr.length;i++) {
			if (arr[i] != null && arr[i].equals(p_fieldName)) {
				id = i;
				break;
			}
		}
		return id;
	}
	
	/**
	 * Returns whether the offset is applied. With no field or no record type it is applied; only
	 * for the SALTIM field with an exclusion array set is the record type compared with each
	 * entry, e.g. exclusions {5, 7} and type 7 give false.
	 */
	private boolean checkTimeZoneEnabled(RTField p_fieldValue, RTField p_RECORDTYPE) {
		if (p_fieldValue == null || p_RECORDTYPE == null)
			return true;
		if (p_fieldValue.fid() == SALTIM_FID && recordTypesWithNoTimeZone != null) {
			int intRecordType = ((RTIntegerField)p_RECORDTYPE).toInteger();
			for (int i=0; i<recordTypesWithNoTimeZone.length; i++) {
				if (recordTypesWithNoTimeZone[i] == intRecordType)
					return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Date-time fields become a Long of epoch milliseconds. Other fields are built by reflection
	 * through the String constructor of the class named in the column's type; for Number
	 * subclasses the text is first normalised with a US-locale DecimalFormat that expects a sign,
	 * so "" becomes "+0" and "1,234.5" becomes "+1,234.5", parses to 1234.5 and is passed on as
	 * "1234.5". Every reflective or parse failure is wrapped with code 111000; a column with no
	 * metadata gives null.
	 */
	private Object spedisciInFormatoAppropriato(RTField p_fieldValue, int columnId,RTField p_RECORDTYPE) throws BackEndDataAdapterException {
		
		Object retVal = null;
		// date
		if (p_fieldValue instanceof RTDateTimeField) {
			
			Date d = ((RTDateTimeField)p_fieldValue).dateTime();
			
			retVal = new Long(d.getTime()); 
			
		}
		else {
			String stringValue = p_fieldValue.string();
			ColumnMetaData cmd = getColumnsMetaData()[columnId];
			if (cmd != null) {
				Class c;
				try {
					c = Class.forName(cmd.getType());
				} catch (ClassNotFoundException cne) {
					throw new BackEndDataAdapterException(cne.getMessage(),
							111000, cne);
				}
				Class cnum = Number.class;
				if (cnum.isAssignableFrom(c)) {
					DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
					df.setPositivePrefix("+");
					if (stringValue.length() == 0) {
						stringValue = "+0";
					} else {
						switch (stringValue.charAt(0)) {
						case '+':
						case '-':
							break;
						default:
							stringValue = "+" + stringValue;
						break;
						}
					}
					Number n;
					try {
						n = df.parse(stringValue);
					} catch (ParseException pe) {
						throw new BackEndDataAdapterException(pe.getMessage(),
								111000, pe);
					}
					stringValue = n.toString();
				}
				try {
					Constructor cs = c.getConstructor(new Class[] { String.class });
					Object o = cs.newInstance(new Object[] { stringValue });
					retVal = o;
				} catch (NoSuchMethodException nsme) {
					throw new BackEndDataAdapterException(nsme.getMessage(),
							111000, nsme);
				} catch (InstantiationException iste) {
					throw new BackEndDataAdapterException(iste.getMessage(),
							111000, iste);
				} catch (IllegalAccessException iae) {
					throw new BackEndDataAdapterException(iae.getMessage(),
							111000, iae);
				} catch (InvocationTargetException ie) {
					throw new BackEndDataAdapterException(ie.getMessage(),
							111000, ie);
				}
			}
		}
		return retVal;
	}
	
	
	final String _UPDATE = "UPDATE";
	final String _SYNK = "SYNK";
	/**
	 * Milliseconds added to IW_SALTIM; set once in startReutersFeeder.
	 */
	long timeZoneOffset = 0;
	TableMetaData tmd = null;
	
	public TableMetaData getTableMetaData() {
		return tmd;
	}
	
	/**
	 * Scratch record used only inside the synchronized sottoscrivi.
	 */
	private RTRecord _record = null;
	
	private BrokerRTRecordService service = null;
	private ReutersService reutersService = null;
	
	public BrokerRTRecordService getService() {
		return this.service;
	}
	
	/**
	 * Symbol to subscribed RTRecord; sottoscrivi stores only records that were active when
	 * requested.
	 */
	private Hashtable subscribedSymbols = new Hashtable();
	
	public Hashtable getSubscribedSymbols () {
		return this.subscribedSymbols;
	}
	
	/**
	 * Symbol to the key used as the row key in sendData; symbols not present use themselves. The
	 * setter replaces the whole table.
	 */
	private Hashtable mapRicBook2Ric = new Hashtable(); 
	
	public Hashtable getMapRicBook2Ric () {
		return mapRicBook2Ric;
	}
	
	public void setMapRicBook2Ric (Hashtable p_new) {
		mapRicBook2Ric = p_new;
	}
	
	public ColumnMetaData[] getColumnsMetaData() {
		
		return tmd.getColumnsMetaData();
	}
	
	private String[] datastoreFields = null;
	
	public String[] getDataStoreFields() {
		return datastoreFields;
	}
	
	private String[] subscribedReutersFields = null;
	
	public String[] getReutersFields() {
		return subscribedReutersFields;
	}
	
	
	/**
	 * -1 when the metadata has no IW_SALTIM column, which disables the computed value in sendData.
	 */
	private int iwSaltimColumnId = -1;
	private int iwTradeDate = -1;
	
	private Hashtable numOfUpdates = new Hashtable();
	
	public Hashtable getNumOfUpdates () {
		return this.numOfUpdates;
	}
	
	public Integer getNumOfUpdates (String p_symbol) {
		return (Integer) this.numOfUpdates.get(p_symbol);
	}
	
	/**
	 * The first update for a key stores 0 and each later one adds 1, so after three updates the
	 * value is 2.
	 */
	private void setNumOfUpdates (String p_symbol) {
		Integer i = (Integer) this.numOfUpdates.get(p_symbol);
		
		int newInt = 0;
		if (i!=null)
			newInt = ((Integer) this.numOfUpdates.get(p_symbol)).intValue()+1;
		numOfUpdates.put(p_symbol, new Integer(newInt));
	}
	
	
	
	
	
	private String propertyFilePath = null;
	
	public void setPropertyFilePath(String p_newPath) {
		this.propertyFilePath = p_newPath;
	}
	
	public String getPropertyFilePath() {
		return this.propertyFilePath;
	}
	
	
	private Properties staticConfigurationFromPropertiesFile = null;
	
	public void setStaticConfigurationFromPropertiesFile(Properties p_newVal) {
		this.staticConfigurationFromPropertiesFile = p_newVal;
	}
	
	public Properties getStaticConfigurationFromPropertiesFile() {
		return this.staticConfigurationFromPropertiesFile;
	}
	
	
	private String xmlfileColumnsMetaData = null;
	
	public void setXmlfileColumnsMetaData(String p_newString) {
		this.xmlfileColumnsMetaData = p_newString;
	}
	
	public String getXmlfileColumnsMetaData() {
		return this.xmlfileColumnsMetaData;
	}
	
	boolean logError = true;
	public boolean getLogError() {
		return logError; 
	}
	public void setLogError(boolean b) {
		logError= b;
	}
	boolean logDebug = true;
	public boolean getLogDebug() {
		return logDebug; 
	}
	public void setLogDebug(boolean b) {
		logDebug= b;
	}
	
	private Hashtable staleSymbols = new Hashtable(); // associazione tra simbolo e riferimento dell'rtrecord 
	
	public void setStaleSymbols (Hashtable newStaleSymbols) {
		staleSymbols = newStaleSymbols;
	}
	
	public Hashtable getStaleSymbols () {
		return staleSymbols;
	}
	
	private Hashtable inactiveSymbols = new Hashtable(); // associazione tra simbolo e riferimento dell'rtrecord
	/**
	 * null means no record type is excluded and the offset applies to all.
	 */
	private int[] recordTypesWithNoTimeZone; // recordtype esclusi dalla correzione del fuso orario
	
	public void setInactiveSymbols (Hashtable newInactiveSymbols) {
		inactiveSymbols = newInactiveSymbols;
	}
	
	public Hashtable getInactiveSymbols () {
		return inactiveSymbols;
	}
	
	/**
	 * Settaggio dell'array di recordtypes esclusi dalla correzione
	 * del fuso orario
	 * @param newRecordTypesWithNoTimeZone : array di recordtypes
	 */
	public void setRecordTypesWithNoTimeZone(int[] newRecordTypesWithNoTimeZone) {
		recordTypesWithNoTimeZone = newRecordTypesWithNoTimeZone;
	}
	
	public int[] getRecordTypesWithNoTimeZone() {
		return recordTypesWithNoTimeZone;
	}	
	
	public boolean isMilanOffsetEnabled() {
		return milanOffsetEnabled;
	}
	public void setMilanOffsetEnabled(boolean milanOffsetEnabled) {
		this.milanOffsetEnabled = milanOffsetEnabled;
	}
}
