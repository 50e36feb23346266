/*
 * Exposes the ranking groups that RankingAgent returns as rows of strings, each holding an id and
 * a description.
 */
package it.milevo.app.redux.server.city;

import it.milevo.app.redux.server.agents.RankingAgent;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;

import java.util.Dictionary;

public class RankingHome extends HomesFoundations {
    // home attributes
    RankingAgent rankingAgent;

    DataTable stockAnagDataTable;

    // methods

    public RankingAgent getRankingAgent() {
        return rankingAgent;
    }

    public void setRankingAgent(RankingAgent rankingAgent) {
        this.rankingAgent = rankingAgent;
    }

    public String[][] getRankingGroupsList() throws IWException {
        Dictionary[] result = rankingAgent.getRankingGroupsList();
        return convertDictArrToBiArr(result);
    }
    
    /**
     * Builds one {id, description} row for each Dictionary, in the same order. A null array gives
     * null, a missing key gives a null cell, and a value that is not a String throws
     * ClassCastException.
     */
    protected String[][] convertDictArrToBiArr (Dictionary[] dictArr) {
        
        if (dictArr == null) return null;
        
        String[][] result = new String[dictArr.length][];
        
        for (int i=0; i<dictArr.length; i++) {
            result[i] = new String[] {(String) dictArr[i].get("id") , (String) dictArr[i].get("description") };
        }
        
        return result;
    }

    
    
}
