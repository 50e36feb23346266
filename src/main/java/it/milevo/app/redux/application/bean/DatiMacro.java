/*
 * A mutable holder for one row of ten values: three strings, three Doubles, three Dates and one
 * untyped value, each with a paired setter and getter, plus a one-line toString. DatiMacroArea
 * collects instances of it. Every field starts as null, and nothing is validated.
 */
package it.milevo.app.redux.application.bean;

import java.util.Date;

public class DatiMacro {

	protected String nome;
	protected String freq;
	protected Date rifer;
	protected Double last;
	protected Double mese1;
	protected Double mesi3;
	protected Date next;
	protected Date ora;
	/**
	 * Declared as Object, so any value is accepted. toString prints it through its own toString.
	 */
	protected Object stima; 
	protected String macroeconomia;
	
	
	public DatiMacro(){
		
	}
	

	public void setNome(String pNome) {
		this.nome = pNome;
	}
	
	public String getNome() {
		return this.nome;
	}
	
	public void setFreq(String pFreq) {
		this.freq = pFreq;
	}

	public String getFreq() {
		return this.freq;
	}
	
	public void setRifer(Date pRifer) {
		this.rifer = pRifer;
	}
	
	public Date getRifer() {
		return this.rifer;
	}
	
	public void setLast(Double pLast) {
		this.last = pLast;
	}
	public Double getLast() {
		return this.last;
	}
	
	public void setMese1(Double pMese1) {
		this.mese1 = pMese1;
	}

	
	public Double getMese1() {
		return this.mese1;
	}
	
	public void setMesi3(Double pMesi3) {
		this.mesi3 = pMesi3;
	}
	
	/**
	 * Returns mesi3 even though the getter is named getMese3. Code that reads this value must call
	 * getMese3, while code that writes it calls setMesi3.
	 */
	public Double getMese3() {
		return this.mesi3;
	}
	
	public void setNext(Date pNext) {
		this.next = pNext;
	}
	
	public Date getNext() {
		return this.next;
	}
	
	public void setOra(Date pOra) {
		this.ora = pOra;
	}
	
	public Date getOra(){
		return this.ora;
	}
	
	public void setStima(Object pStima) {
		this.stima = pStima;
	}
	
	public Object getStima() {
		return this.stima;
	}
	
	public void setMacroeconomia(String pMacroeconomia){
		this.macroeconomia = pMacroeconomia;
	}
	
	public String getMacroeconomia(){
		return this.macroeconomia;
	}

	/**
	 * Joins "label:value" pairs separated by two spaces. Null fields print as "null" and the dates
	 * use Date.toString.
	 */
	public String toString() {
		return new String("nome:" + this.nome + "  frequenza:" + this.freq 
						  + "  riferimento:" + this.rifer + "  last:" + this.last 
						  + "  mese1:" + this.mese1 + "  mesi3:" + this.mesi3 
						  + "  next:" + this.next + "  ora:" + this.ora 
						  + "  stima:" + this.stima 
						  + "  macroeconomia:" + this.macroeconomia);
	}
	
		
}
