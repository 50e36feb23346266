package it.milevo.app.redux.data;

import java.io.Serializable;
import java.util.Vector;

/**
 * Ausiliaria per il trasferimento dei dati tra entity di diversi di format
 * dati.
 */
public class DataTranscriber implements Serializable {

    /** indici dei field sorgenti da scrivere nell'entity destinazione  */
    protected Integer[] indecesS;
    
    /** indici dei field destinazione a cui corrispondono gli indeces sorgenti */
    protected Integer[] indecesD;

    /**
     * Costruttore dati il formato di una entity sorgente e di una destinazione
     * che si suppone abbiano campi diversi. Costruisce gli indici che
     * congiungono i campi della sorgente con quelli della destinazione che
     * hanno lo stesso nid
     */
    public DataTranscriber(DataFormatI dataFormatS, DataFormatI dataFormatD) {

	// The two vectors are parallel: element k of each forms one source-to-destination pair.
	Vector indecesVectorS = new Vector();

	Vector indecesVectorD = new Vector();

	/*
	 * Cerco le componenti dell'entity sorgente "uguali" a dell'entity
	 * target. Raccolgo in un vettore gli indici dei field
	 * condivisi.
	 */
	for (int i = 0; i < dataFormatS.getFieldCount(); i++) {
	    boolean find = false;
	    int nidS = dataFormatS.getFieldByIndex(i).getNid();
	    // Only the first destination field with the same nid is used. Source fields without a
	    // match are left out, and source fields sharing a nid map to the same destination index.
	    for (int j = 0; (!find) && (j < dataFormatD.getFieldCount()); j++) {
		if (nidS == dataFormatD.getFieldByIndex(j).getNid()) {
		    indecesVectorS.addElement(new Integer(i));
		    indecesVectorD.addElement(new Integer(j));
		    find = true;
		}
	    }
	}
	// Both arrays have the same length, with pairs in source field order.
	indecesS = new Integer[indecesVectorS.size()];
	indecesD = new Integer[indecesVectorD.size()];
	indecesVectorS.copyInto(indecesS); 
	indecesVectorD.copyInto(indecesD);
    }

    /**
     * Come il costruttore precedente, limitato ai campi della sorgente il cui
     * nid e' presente anche nel formato filtro
     */
    public DataTranscriber(DataFormatI dataFormatS, DataFormatI dataFormatD, DataFormatI dataFormatFilter) {

 	Vector indecesVectorS = new Vector();

 	Vector indecesVectorD = new Vector();

 	/*
 	 * Cerco le componenti dell'entity sorgente "uguali" a dell'entity
 	 * target. Raccolgo in un vettore gli indici dei field
 	 * condivisi.
 	 */
 	for (int i = 0; i < dataFormatS.getFieldCount(); i++) {
	    // verifico che il nid del campo sorgente sia presente nel formato filtro
	    int nidS = dataFormatS.getFieldByIndex(i).getNid();
	    boolean found = false;
	    // The filter only decides whether a source field is kept; its indexes are not stored.
	    for (int j = 0; (!found) && (j < dataFormatFilter.getFieldCount()); j++) {
		if (nidS == dataFormatFilter.getFieldByIndex(j).getNid())
		    found = true;
	    }
	    if (found) {
		// Reset so the destination search runs.
		found = false;
		for (int j = 0; (!found) && (j < dataFormatD.getFieldCount()); j++) {
		    if (nidS == dataFormatD.getFieldByIndex(j).getNid()) {
			indecesVectorS.addElement(new Integer(i));
			indecesVectorD.addElement(new Integer(j));
			found = true;
		    }
		}
	    }
 	}
 	indecesS = new Integer[indecesVectorS.size()];
 	indecesD = new Integer[indecesVectorD.size()];
 	indecesVectorS.copyInto(indecesS); 
 	indecesVectorD.copyInto(indecesD);
     }

    /**
     * Trascrizione del dato di cui gli indici di sorgente e destinazione sono
     * gia stati calcolati
     */
    public void trascribeData(DataI dataS, DataI dataD) {
	// A null entity makes this a no-op. Null source values are skipped, so the destination keeps
	// its value, and a failing write is printed while the remaining fields are still copied.
	if ((dataS != null) && (dataD != null)) {
	    for (int i = 0; i < indecesS.length; i++) {
		Object value = dataS.getFieldValue(indecesS[i]
				.intValue());
		if (value != null) {
		    try {
			dataD.setFieldValue(indecesD[i].intValue(), value);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }
	}
    }

    
    /**
     * Trascrizione del dato di cui gli indici di sorgente e destinazione sono
     * gia stati calcolati
     */
    public void trascribeData(Object[] dataS, Object[] dataD) {
	// Unlike the DataI variant, nulls are copied and nothing is caught. Both arrays must cover
	// every stored index.
	for (int i = 0; i < indecesS.length; i++) {
		dataD[indecesD[i].intValue()] = dataS[indecesS[i].intValue()];
	}
    }

    /**
     * Trascrizione del dato di cui gli indici di sorgente e destinazione sono
     * gia stati calcolati, escluso il campo sorgente di indice noFieldIndex
     */
    public void trascribeDataNoField(DataI dataS, DataI dataD, int noFieldIndex) {
	if ((dataS != null) && (dataD != null)) {
	    for (int i = 0; i < indecesS.length; i++) {
		int index = indecesS[i].intValue();
		// noFieldIndex is a source index; the skipped field is printed instead of copied.
		if (index != noFieldIndex) {
		    Object value = dataS.getFieldValue(index);
		    if (value != null) {
			try {
			    dataD.setFieldValue(indecesD[i].intValue(),
					value);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		} else {
		    System.out.println(" index : " + index +" Value = "+dataS.getFieldValue(index));
		}
	    }
	}
    }
}
