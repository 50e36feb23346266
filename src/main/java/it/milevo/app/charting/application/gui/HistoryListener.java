package it.milevo.app.charting.application.gui;

import java.util.EventListener;

/**
 * L'interfaccia di un listener per la gestione della storia (back forward) dei
 * comandi
 * 
 * 
 */
public interface HistoryListener extends EventListener {
	/**
	 * Evento di navigazione eseguito
	 */
	public void navigationPerformed();
}
