/*
 * Stores a dossier, a sound and a popup flag, and packs them into one pipe-separated text and back
 * through getParameters and setParameters.
 */
package it.milevo.app.redux.application.bean;

import java.util.StringTokenizer;

public class MasterAlarmCondition {

	private String dossier;
	private String sound;
	private boolean popup;
	
	public MasterAlarmCondition(String dossier, String sound, boolean popup) {
		this.dossier = dossier;
		this.sound = sound;
		this.popup = popup;
	}
	
	public MasterAlarmCondition() {
		
	}

	public String getDossier() {
		return dossier;
	}

	public void setDossier(String dossier) {
		this.dossier = dossier;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public boolean isPopup() {
		return popup;
	}

	public void setPopup(boolean popup) {
		this.popup = popup;
	}
	
	/**
	 * Produces dossier|sound|popup, for example A|beep|true; a null field appears as the word
	 * null.
	 */
	public String getParameters() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.dossier);
		sb.append("|");
		sb.append(this.sound);
		sb.append("|");
		sb.append(this.popup);
		return sb.toString();
	}
	/**
	 * Needs at least three non-empty tokens, because StringTokenizer skips empty ones and
	 * nextToken throws NoSuchElementException when none remain. A dossier or sound that contains a
	 * pipe does not survive the round trip.
	 */
	public void setParameters(String parameters) {
		StringTokenizer st = new StringTokenizer(parameters, "|");
		this.dossier = st.nextToken();
		this.sound = st.nextToken();
		String popupValue = st.nextToken();
		// Only the exact lower-case text true sets the flag.
		this.popup = (popupValue != null && popupValue.equals("true"))? true : false;
	}
	
}
