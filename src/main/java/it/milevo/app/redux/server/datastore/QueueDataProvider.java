/*
 * Specializes GenericDataProvider for text payloads: each Datum value is split into key=value
 * pairs, and the resulting HashMap goes to the callback registered for the subject prefix instead
 * of the Datum. When both its own flag and the global tuner are enabled, the dispatch is timed
 * with matching in and out calls on the tuner.
 */
package it.milevo.app.redux.server.datastore;

import it.milevo.dataprovider.Datum;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.tuning.TuningService;

import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class QueueDataProvider extends GenericDataProvider{
	
	private boolean tuningEnabled = false;
	   
    public boolean isTuningEnabled(){
        return tuningEnabled;
    }
    public void setTuningEnabled(boolean tuningEnabled){
        this.tuningEnabled = tuningEnabled;
    }
    
    
    
    /**
     * StringTokenizer treats every character of this string as a separator between pairs.
     */
    private String delimFields;
    
    /**
	 * @param delimFields the delimFields to set
	 */
	public void setDelimFields(String IN_delimFields) {
		delimFields = IN_delimFields;
	}

	/**
	 * @return the delimFields
	 */
	public String getDelimFields() {
		return delimFields;
	}

    
    /**
     * Tokens without '=' are dropped, and each other token is split at its first '=': with
     * delimiter ";", "A=1;B=x=y;C" gives {A=1, B=x=y}. A repeated key keeps its last value, and an
     * empty string gives an empty map.
     */
    public HashMap parseResult(String IN_value) {
        HashMap result = new HashMap();
        StringTokenizer st = new StringTokenizer(IN_value, this.delimFields);
        try{
            while(st.hasMoreTokens()){
                String token = st.nextToken();
                int delim = token.indexOf("=");
                if (delim != -1)
                    result.put(token.substring(0, delim), token.substring(delim + 1));
            }    
        }catch(NoSuchElementException ex){};
        
        return result;  
    }
	
	@Override
    public void onData(Datum datum){
        String idm = "QueueDataProvider.onData(Datum) - ";
        String[] eventsIds = null;
        if(datum==null || datum.getValue() ==null){
            MilevoLog.logError(this,idm + "Datum passed as parameter is null");
            return;
        }
        if(datum.getValue() ==null){
            MilevoLog.logError(this,idm + "Datum.getValue object return is null");
            return;
        }
        
        if(isLoggingDebug()) MilevoLog.logDebug(this,idm + " datum passed as parameter is  = " + datum.toString() + " -  datum.getValue() is  =" + datum.getValue());
        // dummyId and eventsIds come from the tuner's in call and go back to its out call in
        // finally, so the measurement is closed even when dispatch throws.
        long dummyId = 0;
        if(isTuningEnabled())
            if(TuningService.getDefaultTuner().isTuningEnabled()){
                eventsIds = new String[]{"QUEUEDB",getCorrectSubject(datum.getSubject())};
                dummyId = TuningService.getDefaultTuner().in(eventsIds,null);
            }
        HashMap mResult = parseResult(datum.getValue().toString());
        if (isLoggingDebug()) MilevoLog.logDebug(this,idm + " result parsed HashMap is " + mResult);
        Object genericDataProviderCallbackI = hGenericDataProviderCallbackI.get(getCorrectSubject(datum.getSubject()));
        // Callback exceptions are logged and not propagated.
        try{
            if(genericDataProviderCallbackI!=null)
                ((GenericDataProviderCallbackI)genericDataProviderCallbackI).onData(mResult);
            else {
                MilevoLog.logError(this,idm + " For subject "+getCorrectSubject(datum.getSubject()) + " not exists any GenericDastaProviderCallbackI ");
            }               
        }
        catch(Exception ex){
            MilevoLog.logError(this,ex);
        }
        finally{
            if(isTuningEnabled()){
                if(TuningService.getDefaultTuner().isTuningEnabled()){
                    TuningService.getDefaultTuner().out(eventsIds,dummyId,null);
                }
            }
        }
    }



}
