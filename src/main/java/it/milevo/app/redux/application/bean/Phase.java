/*
 * Reads one market phase from a dictionary row using the key names declared here, trimming each
 * value, and matches the phase against a segment and sector pair.
 */
package it.milevo.app.redux.application.bean;

import java.util.Dictionary;

/**
 * Fase di mercato di un segmento/settore, costruita dalla riga restituita da
 * StockAnagHome.getPhaseList: descrizione, ora di inizio e ora di fine.
 */
public class Phase {

	public static final String SEGMENT = "segment";
	public static final String SECTOR = "sector";
	public static final String PHASE_DESCR = "phaseDescr";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";

	protected String segment;
	protected String sector;
	protected String phaseDescr;
	protected String startTime;
	protected String endTime;

	public Phase(Dictionary row) {
		// A key missing from the row leaves its field null.
		segment = toString(row.get(SEGMENT));
		sector = toString(row.get(SECTOR));
		phaseDescr = toString(row.get(PHASE_DESCR));
		startTime = toString(row.get(START_TIME));
		endTime = toString(row.get(END_TIME));
	}

	/**
	 * Trims values so that padded strings compare equal; null stays null.
	 */
	private static String toString(Object o) {
		return o != null ? o.toString().trim() : null;
	}

	/**
	 * Vero se la fase appartiene al segmento e al settore dati; un settore nullo o vuoto
	 * corrisponde a una fase senza settore.
	 */
	public boolean matchPhaseKey(String segment, String sector) {
		// Both sides treat a null sector as "", and the argument is trimmed just as the field was
		// when read. For example, a phase with no sector matches the sector "  ", while a null
		// segment on either side never matches.
		String mySector = this.sector != null ? this.sector : "";
		String otherSector = sector != null ? sector.trim() : "";
		return this.segment != null && segment != null && this.segment.equals(segment.trim())
				&& mySector.equals(otherSector);
	}

	public String getSegment() { return segment; }
	public String getSector() { return sector; }
	public String getPhaseDescr() { return phaseDescr; }
	public String getStartTime() { return startTime; }
	public String getEndTime() { return endTime; }
}
