package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.table.tableformat.ClientTableFormat;

import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * composition is null until a setComposition call. addInstrumentId and the remove methods throw
 * NullPointerException before that.
 */
public class ForexWatchlistComposition {

    /**
     * L'array di composizioni
     */
    protected String composition[];

    /**
     * La versione del file.
     */
    protected String version = "0.0";

    protected NumberFormat numberFormat;

    /**
     * Il client table format
     */
    protected ClientTableFormat clientTableFormat;

    public ForexWatchlistComposition(NumberFormat nf){
       this.numberFormat = nf;
    }

    /**
     * @return il vettore di codici da visualizzare nella schermata
     */
    public String[] getComposition(){
    	return this.composition;
    }

    /**
     * Keeps only tokens that numberFormat can parse. NumberFormat.parse reads a leading number, so
     * "12abc" is kept and "abc" is dropped. Kept tokens are not trimmed. An empty string yields an
     * empty array.
     */
    public void setComposition(String param){
    	StringTokenizer st = new StringTokenizer(param,"|");
        Vector vector = new Vector();
        int i=0;
        String element = null;
        while (st.hasMoreElements()){
            boolean valid = true;
            element = st.nextToken();
            if(element != null){
                try{
                    numberFormat.parse(element);
                }catch(Exception e){
                    valid = false;
                }
                if(valid){
                    vector.add(element);
                }
            }
            i++;
        }
        composition = new String[vector.size()];
        for(int j = 0; j < vector.size(); j++)
            composition[j] = (String)vector.elementAt(j);
    }

    /**
     * Copies the array, so later changes to the caller's array do not reach the watchlist. A null
     * array throws.
     */
    public void setComposition(String[] array){
        composition = new String[array.length];
        for(int i = 0 ; i < array.length; i++)
            composition[i] = array[i];
    }


    /**
     * Aggiunge alla watchlist lo strumento passato, se non gia presente.
     * @param instrumentId l'id dello strumento da aggiungere
     * @return true se lo strumento era nuovo ed e stato aggiunto,
     * false se lo strumento era gia presente nella watchlist
     */
    public boolean addInstrumentId(String instrumentId){
        // Exact equals match. A null instrumentId throws NullPointerException.
        boolean found = false;
        for (int i =0; i < this.composition.length ; i++){
            if(instrumentId.equals(this.composition[i])){
                found = true;
                break;
            }
        }

        if (!found){
            // A new id is appended at the end.
            String[] array2 = new String[composition.length + 1];
            System.arraycopy(composition,0,array2,0,composition.length);
            array2[composition.length] = instrumentId;
            this.composition = new String[array2.length];
            for(int j = 0; j < array2.length; j++)
                composition[j] = array2[j];
        }

        return !found;
    }

    public String getVersion(){
        return version;
    }

    /**
     * Imposta la versione del file.
     * @param version la versione
     */
    public void setVersion(String version){
        this.version = version;
    }

    /**
     * Setta il clienTableFormat di una watchlist
     * @param ctf the client table format
     */
    public void setClientWLTableFormat(ClientTableFormat ctf){
        this.clientTableFormat = ctf;
    }

    /**
     * Torna il client table format della tabella della watchlist
     * @return the client table format
     */
    public ClientTableFormat getClientTableFormat(){
    	return this.clientTableFormat;
    }

    /**
     * Rimuove dalla Watchlist l'id dello strumento finanziario specificato.
     * @param instrumentId l'id dello strumento
     * @return la posizione nella watchlist in cui si trovava lo strumento,
     * -1 se non era presente
     */
    public int removeInstrumentId(String instrumentId){
        int pos = -1;
        // Se lo strumento non e presente la watchlist resta invariata
        boolean present = false;
        // A null entry in composition throws here. An id that is absent leaves the watchlist
        // unchanged and returns -1.
        for (int i = 0; i < this.composition.length && !present; i++)
            present = this.composition[i].equals(instrumentId);
        if (!present)
            return pos;
        String array2[] = new String[composition.length - 1];
        int j = 0;
        boolean found = false;
        for (int i = 0; i < this.composition.length; i++){
            // The found flag makes only the first occurrence go. Later duplicates stay.
            if(!this.composition[i].equals(instrumentId) || found){
                array2[j] = this.composition[i];
                j++;
            }else{
                found = true;
                pos = i;
            }
        }

        this.composition = new String[array2.length];
        for (int i =0; i < array2.length; i++)
            composition[i] = array2[i];

        return pos;
    }


    /**
     * Removes every occurrence of each listed id, keeps the order of the rest, and returns how
     * many entries went. For example, [A,B,A,C] minus {A} returns 2.
     */
    public int removeInstrumentIds(String[] instrumentIds){

        int removedItem = 0;
        boolean found = false;
        Vector temp = new Vector();
        int before = composition.length;
        for(int i = 0; i < composition.length ; i++){
            for(int j = 0; ! found && j < instrumentIds.length ; j++){
                if(composition[i].equals(instrumentIds[j])){
                    found = true;
                }
            }
            if(!found){ //Nel vettore di supporto vanno gli strumenti da mantenere
                temp.addElement(composition[i]);
            }
            found = false;
        }
        composition = new String[temp.size()];
        for(int i = 0; i < temp.size(); i++){
            composition[i] = (String)temp.elementAt(i);
        }
        int after = composition.length;
        removedItem = before - after;
        return  removedItem;
    }


}
