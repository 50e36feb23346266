package it.milevo.util.datastore;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Meta informazioni relative ad una DataTable. <br>
 * Per esempio include il numero delle colonne, la descrizione per ogni colonna, il tipo per ogni
 * colonna, e le informazioni sulle singole caratteristiche per ogni colonna.
 *
 */
public class TableMetaData implements Serializable
{
	String id;
	String description;
	/**
	 * Capability flags. transactionalGetAvailable can also be set later by TransactionalDataTable
	 * before the table starts.
	 */
	boolean cached, transactionalGetAvailable,transactionalSearchAvailable,transactionalFilterAvailable
			,subscriptionsAvailable,filterSubscriptionsAvailable,searchSubscriptionsAvailable;
	/**
	 * Merging is disabled unless setMergingDisabled(false) is called. clone keeps the value.
	 */
	boolean mergingDisabled = true;
	Dictionary attributes;
	
	ColumnMetaData[] columnsMetaData;
	
	/** 
	 * Costruttore di un TableMetaData. <br>
	 * @param id - l'id (il nome) della tabella. deve essere univoco.
	 */
	public TableMetaData(String id, String description
			, boolean transactionalGetAvailable,boolean transactionalFilterAvailable
			, boolean transactionalSearchAvailable, boolean subscriptionsAvailable
			, boolean filterSubscriptionsAvailable, boolean serarchSubscriptionsAvailable
			, boolean cached, Dictionary attributes
			, ColumnMetaData[] columnsMetaData)
	{
		// Delegates to the simplified constructor, then sets the four flags that one leaves false.
		this(id,description, transactionalGetAvailable, subscriptionsAvailable, cached
			, attributes, columnsMetaData);
		this.transactionalFilterAvailable = transactionalFilterAvailable;
		this.transactionalSearchAvailable = transactionalSearchAvailable;
		this.searchSubscriptionsAvailable = serarchSubscriptionsAvailable;
		this.filterSubscriptionsAvailable = filterSubscriptionsAvailable;
	 }
	
	/**
	 * Costruttore semplificato.<br>
	 * Filtri e ricerche transazionali e sottoscrizioni filtrate o di ricerca 
	 * restano non disponibili.
	 */
	public TableMetaData(String id, String description
			, boolean transactionalGetAvailable 
			, boolean subscriptionsAvailable
			, boolean cached, Dictionary attributes
			, ColumnMetaData[] columnsMetaData)
	{
		this.id = id;
		this.subscriptionsAvailable = subscriptionsAvailable;
		this.transactionalGetAvailable = transactionalGetAvailable;
		this.cached = cached;
		this.description = description;
		this.columnsMetaData = columnsMetaData;
		this.attributes = attributes;
	}
	
	/** 
	 * Restituisce l'id (il nome) della tabella. deve essere univoco.
	 * @return l'id.
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Restituisce una breve descrizione della tabella.
	 * @return String descrizione.
	 */
	public String getDescription()
	{
		return description;
	}

	protected Dictionary getAttributes()
	{
		return attributes;
	}

	public Object getAttribute(String key)
	{
		// Returns null when no attribute dictionary was given.
		return (attributes==null?null:attributes.get(key));
	}

	public Enumeration getAttributesKeys()
	{
		// Returns null, not an empty enumeration, when there are no attributes.
		return (attributes==null?null:attributes.keys());
	}
	
	/** 
	 * Restituisce il numero di colonne fornito dalla tabella.
	 * @return numero di colonne.
	 */
	public int getColumnsCount()
	{
		// A null column array counts as 0 columns.
		return (columnsMetaData==null?0:columnsMetaData.length);
	}
	public ColumnMetaData[] getColumnsMetaData()
	{
		return columnsMetaData;
	}
	/**
	 * Recupera i ColumnsMetaData dei columnsIndex passati<br>
	 * Il ColumnsMetaData restituito avrà una lunghenza uguale a quella passata in input
	 * dove ogni posizione conterà il columnsMatadata in accordo al valore di columnsIndex[position]
	 * Se uno o + indici di columnsIndex[] son invalidi le posizioni vengolo riempite con null
	 * @param columnsIndex valori per cui restituire i columnsMetaData
	 * @return ColumnMetaData[of size columnsIndex.lenght] con i valori richiesti
	 */
	public ColumnMetaData[] getColumnsMetaData(byte[] columnsIndex)
	{
		// The result is aligned with the input, and invalid indexes leave null at their position.
		// Example: 3 columns and [2, 5, -1] give [col2, null, null]. The result is null if either
		// array is null.
		ColumnMetaData[] metaDatas = getColumnsMetaData();
		if (columnsIndex==null || metaDatas==null)
			return null;
		ColumnMetaData c[] = new ColumnMetaData[columnsIndex.length];
		for (int i=0; i<columnsIndex.length; i++)
			if (columnsIndex[i]>=0 && columnsIndex[i]<metaDatas.length)
				c[i] = metaDatas[columnsIndex[i]];
		return c;
	}

	/** 
	 * Restituisce true se l'operazione get è "transazionale", ovvero con 
	 * richiesta sincrona al server. 
	 * Se la simulazione della get di {@link TransactionalDataTable} è abilitata 
	 * il risultato sarà comunque true. <br>
	 * @return true se l'operazione è transazionale. 
	 */
	public boolean getTransactionalGetAvailable()
	{
		return transactionalGetAvailable;
	}

	/** 
	 * Restituisce true se l'operazione get con {@link DataFilter} è "transazionale", ovvero con 
	 * richiesta sincrona al server. <br>
	 * @return true se l'operazione è transazionale. 
	 */
	public boolean getTransactionalFilterAvailable()
	{
		return transactionalFilterAvailable;
	}

	/** 
	 * Restituisce true se l'operazione search è "transazionale", ovvero con 
	 * richiesta sincrona al server. <br>
	 * @return true se l'operazione è transazionale. 
	 */
	public boolean getTransactionalSearchAvailable()
	{
		return transactionalSearchAvailable;
	}
	
	/** 
	 * Restituisce true se la DataTable fornisce un sistema di sottoscrizione per
	 * ricevere asincronamente i dati {@link #getTransactionalGetAvailable()}.
	 * @return true se subscription è disponibile. 
	 */
	public boolean getSubscriptionsAvailable()
	{
		return subscriptionsAvailable;
	}
	/** 
	 * Restituisce true se la DataTable fornisce un sistema di sottoscrizione filtrata per
	 * ricevere asincronamente i dati {@link #getTransactionalFilterAvailable()}.
	 * @return true se subscription è disponibile. 
	 */
	public boolean getFilterSubscriptionsAvailable()
	{
		return filterSubscriptionsAvailable;
	}
	/** 
	 * Restituisce true se la DataTable fornisce un sistema di sottoscrizione ricerca per
	 * ricevere asincronamente i dati {@link #getTransactionalSearchAvailable()}.
	 * @return true se subscription è disponibile. 
	 */
	public boolean getSearchSubscriptionsAvailable()
	{
		return searchSubscriptionsAvailable;
	}
	
	/** 
	 * Restituisce il ColumnMetaData associato ad una determinata colonna.
	 * @param columnIndex - l'indice della colonna. es. 0 = prima colonna.
	 */
	public ColumnMetaData getColumnMetaData(byte columnIndex)
	{
		ColumnMetaData[] metaDatas = getColumnsMetaData();
		// Indexes are bytes, so only columns 0 to 127 can be addressed. Negative and out-of-range
		// indexes return null.
		return (metaDatas==null || columnIndex<0 || columnIndex>=metaDatas.length?null:metaDatas[columnIndex]);
	}
	
	/**
	 * Computed on the first call to getDataTableKeysIndex and reused afterwards.
	 */
	private byte[] keysIndex;

	/**
	 * Restituisce un array di byte con l'indice delle colonne che fungono da <b>chiave</b>. <br>
	 * L'array verrà popolato con gli indici delle colonne che hanno il setKey() a true.
	 * EX. <br>
	 * [1][Price][n][n][n][n][y]<br>
	 * [2][Ord  ][n][n][n][n][y]<br>
	 * [3][Stat ][n][n][y][n][y]<br>
	 * [byte(2),byte(3)] sarà l'array ritornato.<br>
	 * @return array di bytes con le key
	 */
	public byte[] getDataTableKeysIndex()
	{
		ColumnMetaData[] metaDatas = getColumnsMetaData();
		
		// Once computed, the cached array is returned even if the column flags change later.
		if (keysIndex!=null) return keysIndex;
		if (metaDatas==null) return null;
		int len = 0;
		
		// The first pass counts key columns so the array is sized exactly. Example: with keys on
		// columns 2 and 3 of 5, the result is [2, 3].
		for (int i=0; i<metaDatas.length; i++)
			if (metaDatas[i].isKey()) len++;
		
		byte[] keysIndex = new byte[len];
		
		len = 0;
		for (byte i=0; i<metaDatas.length; i++)
			if (metaDatas[i].isKey()) keysIndex[len++] = i;

		return (this.keysIndex = keysIndex);
	}			

	// utily methods
	
	public Object clone()
	{
		// Attributes are copied into a new Hashtable, so changing the clone's dictionary leaves
		// the original untouched. The column array is shared, and the key index cache is rebuilt
		// on demand.
		Dictionary hasht = null;
		if (attributes != null)
		{
			hasht = new Hashtable();
			Enumeration e = attributes.keys();
			Object key;
			while (e.hasMoreElements()) hasht.put(key = e.nextElement(), attributes.get(key));
		}
		TableMetaData tMD = new TableMetaData(id,description
				, transactionalGetAvailable,transactionalFilterAvailable
				, transactionalSearchAvailable, subscriptionsAvailable
				, filterSubscriptionsAvailable, searchSubscriptionsAvailable
				, cached, hasht, columnsMetaData);
		tMD.setMergingDisabled(mergingDisabled);
		return tMD; 
	}
	
	/**
	 * Restituisce una stringa che riassume il tableMetaData utilizzando come simbolo di <br>
	 * separazione riga il <b>"\n"</b><br>
	 * @return stringa con i metaData riassunti. 
	 */
	public String getInfos()
	{
		return getInfos("\n");
	}

	/**
	 * Restituisce una stringa che riassume il tableMetaData utilizzando parametrico il simbolo di <br>
	 * separazione riga <b>lineFeed</b><br>
	 * @param lineFeed simbolo di separazione
	 * @return stringa con i metaData riassunti. 
	 */
	public String getInfos(String lineFeed)
	{
		// Only the get and subscription flags are listed. The filter, search and merging flags are
		// left out.
		String dummy = "TableMetaData. ID:["+getId()+"] Description:["+getDescription()+"]";
		dummy += "ColumnsCount:["+getColumnsCount()+"] ";
		dummy += "TransactionalGetAvailable:["+getTransactionalGetAvailable()+"] ";
		dummy += "SubscriptionsAvailable:["+getSubscriptionsAvailable()+"] ";
		dummy += "Attributes:["+getAttributes()+"] ";
		dummy += lineFeed;
		for (int i=0; i<getColumnsCount(); i++)
		{
			ColumnMetaData clMd = getColumnMetaData((byte)i);
			dummy += i+") "+clMd.getInfos(lineFeed);
			dummy += lineFeed;			
		}
		return dummy;
	}
	
	/**
	 * Restituisce l'indice della colonna richiesta (senza distinzione tra maiuscole e minuscole) es.<br>
	 * [0][Price   ]<br>
	 * [1][Quantity]<br>
	 * Se vado a richiedere getColumnIndex("Quantity") mi retituirà il byte 1
	 * @param columnId id della colonna
	 * @return indice della colonna, -1 se non trovata
	 */
	public byte getColumnIndex(String columnId)
	{
		// Matching ignores case and the first match wins. Every column id must be non-null for the
		// comparison.
		if (columnId==null || columnsMetaData==null) return -1;
		for (byte i=0; i<columnsMetaData.length; i++)
			if (columnsMetaData[i].getId().equalsIgnoreCase(columnId))
				return i;
		return -1;
	}

	/**
	 * Ritorna il valore del flag mergingDisabled (default true).
	 * @return true se il merging è disabilitato
	 */
	public boolean isMergingDisabled()
	{
		return mergingDisabled;
	}

	/**
	 * Imposta il flag mergingDisabled (default true).
	 * @param mergingDisabled true per disabilitare il merging
	 */
	public void setMergingDisabled(boolean mergingDisabled)
	{
		this.mergingDisabled = mergingDisabled;
	}
}
