/*
 * A top-level container holding a date and a raw Vector of DatiMacroArea entries. The Vector
 * starts empty and addDatiMacroArea appends to it.
 */
package it.milevo.app.redux.application.bean;

import java.util.Date;
import java.util.Vector;

public class DatiMacroAreaAll {

	protected Date dataInvio;
	protected Vector vettore; 
	
	public DatiMacroAreaAll() {
		vettore = new Vector();
	}
	
	public void setDataInvio(Date pDataInvio) {
		this.dataInvio = pDataInvio;
	}

	
	public Date getDataInvio(){
		return this.dataInvio;
	}
	
	/**
	 * Replaces the list with the caller's Vector; a null here makes addDatiMacroArea throw
	 * NullPointerException.
	 */
	public void setVettore(Vector pVettore) {
		this.vettore = pVettore;
	}
	
	public Vector getVettore() {
		return this.vettore;
	}
	
	
	public void addDatiMacroArea(DatiMacroArea dMA) {
		this.vettore.add(dMA);
	}
}
