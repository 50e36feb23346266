package it.milevo.app.redux.server.datastore;

import it.milevo.app.redux.server.datastore.config.SimpleArrayBeanI;
import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dataprovider.Datum;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.util.HashMap;
import java.util.Vector;

/**
 * Maps subscriber subjects onto a fixed pool of provider keys. Each vctBox entry is {providerKey,
 * subscriberSubject}, and "" in position 1 marks a free slot.
 */
public class WrapperToQueueDataProvider extends QueueDataProvider {
	
	private String nidKey;
	private Vector vctBox;
	public void setNidKey(String IN_nidKey) {
		nidKey = IN_nidKey;		
	}

	public String getNidKey() {
		return nidKey;		
	}

    /**
     * Returns the live vector, not a copy.
     */
    public Vector getVctBox() {
    	return vctBox;
    }

	public void resetVector() {
		createBox();		
	}
    
    @Override
    public void onData(Datum datum) {
        String subject = datum.getSubject();
        String wSubject = null;
//RICERCO NEL VETTORE LA CHIAVE DEL DATAPROVIDER E, IN CASO POSITIVO, RITORNO IL SUBJECT SOTTOSCRITTO ASSOCIATO
        for (int x=0;x<vctBox.size();x++) {
            if(((String [] )vctBox.elementAt(x))[0].equals(subject)) {
                wSubject = ((String [] )vctBox.elementAt(x))[1];
                break;
            }
        }
//ATTENZIONE: IL SUBJECT NON E' STATO TROVATO NEL VETTORE DI APPOGGIO E NON E' POSSIBILE FARE IL CALLBACK
        if (wSubject == null) {
            MilevoLog.logError(this,"ATTENZIONE, IMPOSSIBILE FARE IL WRAPPING DEL SUBJECT " + subject);
            return;
        }
        String value = (String)datum.getValue();
//ATTENZIONE: IL VALUE PERVENUTO NON CONTIENE LA CHIAVE SU CUI ESEGUIRE IL REPLACING
        if (value.indexOf(nidKey + "=") == -1) {
            MilevoLog.logError(this,"ATTENZIONE, IL VALUE DI DATUM.GETVALUE() NON CONTIENE LA CHIAVE " + nidKey + "=");
            return;
        }
        MilevoLog.logDebug(this,"^^^^^^^^^^^ datum.getValue() is " + value);
//VISTO CHE E' TUTTO OK, VADO AVANTI CON IL REPLACING DELLA CHIAVE
		String value_1 = value.substring(0,value.indexOf(nidKey + "="));
        MilevoLog.logDebug(this,"^^^^^^^^^^^ value_1 is " + value_1);
		String value_2 = value.substring(value.indexOf(nidKey + "="));
        MilevoLog.logDebug(this,"^^^^^^^^^^^ value_2(1°step) is " + value_2);
        int ampPos = value_2.indexOf("&");
        value_2 = ampPos == -1 ? "" : value_2.substring(ampPos);
        MilevoLog.logDebug(this,"^^^^^^^^^^^ value_2(2°step) is " + value_2);
        // With nidKey "id", wSubject "A.123" and value "x=1&id=7&y=2": value_1 is "x=1&", value_2
        // is "&y=2", and the result is "x=1&id=123&y=2". Only the text after the first '.' of
        // wSubject is used; with no '.' the whole subject is kept.
        value = value_1 + nidKey + "=" + wSubject.substring(wSubject.indexOf(".") + 1) + value_2;
        MilevoLog.logDebug(this,"^^^^^^^^^^^ final value is " + value);
        HashMap mResult = parseResult(value);
        MilevoLog.logDebug(this,"######### WrapperDataProvider.onData - HashMap is " + mResult);
    	
    	// The callback is looked up by the subscribed subject through getCorrectSubject and gets
    	// the parsed map. Exceptions it throws are logged and not rethrown.
    	Object obj = hGenericDataProviderCallbackI.get(getCorrectSubject(wSubject));    	    	 	
        try {
            if (obj != null) {
                ((GenericDataProviderCallbackI)obj).onData(mResult);
            } else {
                MilevoLog.logError(this," For subject " + getCorrectSubject(wSubject) + " not exists any GenericDataProviderCallbackI ");
            }
        } catch (Exception ex) {
        	MilevoLog.logError(this,ex);
        }
    }

    @Override
    public void unsubscribe(String subject) throws IWException{
        String idm = "WrapperToQueueDataProvider.unsubscribe(String) - ";
        
    	try {
    		String wSubject = null;
    		String[] slot = null;
//RICERCO NEL VETTORE IL NOME DI NIDOBJECT E, IN CASO POSITIVO, RITORNO LA CHIAVE DEL DATAPROVIDER CHE CONTIENE IL REALE SUBJECT
            for (int x=0;x<vctBox.size();x++) {
                // The slot is freed once the provider unsubscribe succeeds.
                if(((String [] )vctBox.elementAt(x))[1].equals(subject)) {
                    wSubject = ((String [] )vctBox.elementAt(x))[0];
                    slot = (String [] )vctBox.elementAt(x);
                    break;
                }
            }
//ATTENZIONE: IL SUBJECT NON E' STATO TROVATO NEL VETTORE DI APPOGGIO E NON E' STATO SOTTOSCRITTO ALCUNCHE'
            if (wSubject == null)
                throw new IWException("NON E' MAI STATO SOTTOSCRITTO NULLA CON IL SUBJECT #" + subject +"#",111000);
    		// Any failure, including a subject never subscribed, is logged and rethrown with code
    		// 111000.
    		dataProvider.unsubscribe(wSubject,this);
    		slot[1] = "";
        } catch (Exception ex) {
        	MilevoLog.logError(this,ex);
        	throw new IWException(idm + ex.getMessage(),111000,ex);
        }
	}

	@Override
	public void subscribe(String subject, String[] fields) throws IWException {
        String idm = "WrapperToQueueDataProvider.subscribe(String[]) - ";

        MilevoLog.logDebug(this,"SUBSCRIBE - subject is " + subject);
        String wSubject = null;
//RICERCO NEL VETTORE IL NOME DI NIDOBJECT E, IN CASO POSITIVO, RITORNO LA CHIAVE DEL DATAPROVIDER CHE CONTIENE IL REALE SUBJECT
        for (int x=0;x<vctBox.size();x++) {
            // Resubscribing a known subject reuses its key, so a subject never holds two slots.
            if(((String [] )vctBox.elementAt(x))[1].equals(subject)) {
                wSubject = ((String [] )vctBox.elementAt(x))[0];
                break;
            }
        }
//LA CHIAVE ETICHETTA NON E' STATA TROVATA: SI OCCUPA LA PRIMA POSIZIONE LIBERA
        if (wSubject == null) {
            // The first free slot is claimed before super.subscribe runs, so it stays claimed even
            // if that call fails.
            for (int x=0;x<vctBox.size();x++) {
                if(((String [] )vctBox.elementAt(x))[1].equals("")) {
                    ((String [] )vctBox.elementAt(x))[1] = subject;
                    wSubject = ((String [] )vctBox.elementAt(x))[0];
                    break;
                }
            }
        }
//ATTENZIONE: IL SUBJECT NON E' STATO TROVATO E L'ARRAY DEI VALORI E' GIA' PIENO!
        if (wSubject == null) {
            MilevoLog.logWarning(this,"ATTENZIONE È UN ERRORE DEL GENERIC PROVIDER DI TEST - NESSUN PROBLEMA - ARRAY DEI VALORI PIENO");
            throw new IWException(idm + "ATTENZIONE È UN ERRORE DEL GENERIC PROVIDER DI TEST - NESSUN PROBLEMA - ARRAY DEI VALORI PIENO",111000);
        }
        super.subscribe(wSubject,fields,this);
    }
    
    private void createBox() {
        vctBox = new Vector();
        
        Object[] data = getSimpleArrayBeanI().getData();
        MilevoLog.logDebug(this,"i dati di simpleArrayBean sono " + ServerUtil.parseObject(data));
    	
        // Takes every second element starting at index 2, so data [a, b, k1, v1, k2, v2] yields
        // keys k1 and k2. The first pair never becomes a key.
        for (int x=2;x<data.length;x+=2) {
            String[] tmp = new String[2];
            tmp[0] = (String)data[x];
            tmp[1] = "";
            vctBox.addElement(tmp);
        }
        MilevoLog.logDebug(this,"IL VETTORE DELLE CHIAVI E' : " + ServerUtil.parseVector(vctBox));
    }

	@Override
	public void setSimpleArrayBeanI(SimpleArrayBeanI IN_simpleArrayBeanI) throws IWException {		

        super.setSimpleArrayBeanI(IN_simpleArrayBeanI);
        // The pool is rebuilt whenever the bean is set, discarding all claimed slots; resetVector
        // does the same.
        createBox();
    }

}
