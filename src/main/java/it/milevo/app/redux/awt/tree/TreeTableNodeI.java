package it.milevo.app.redux.awt.tree;

import it.milevo.app.redux.data.ArrayData;

/**
 * Interfaccia da implementare per gestire le statistiche della tree table
 * basandosi su un'interfaccia
 */
public interface TreeTableNodeI {


    /**
     * Descrizione
     */
    @Override
    public String toString();

    /**
     * Dati rappresentati come ArrayData
     * I dati scritti devono seguire lo schema dato dalla descrizione
     */
    public ArrayData getData();

    /**
     * Restituisce una descrizione della struttura
     */
    public String getDescription();

}
