package it.milevo.app.redux.data;

/**
 * Insieme dei dati aggiornabili
 */
public interface UpdatableDataI extends DataI {}
