/*
 * Holds one personal clock alarm and converts it to and from a pipe-separated string, so the
 * output of getParameters rebuilds an equal alarm through the string constructor.
 */
package it.milevo.app.redux.application.bean;


/**
 * Allarme personale dell'orologio: ora, minuto, messaggio, suono, ripetizione e data dell'ultimo
 * avviso. La forma testuale (getParameters) e' "HH|mm|messaggio|suono|loop|pastDate", la stessa
 * letta dal costruttore.
 */
public class PersonalAllarm {

	protected String hour;
	protected String minute;
	protected String message;
	/**
	 * Starts as "none" when no string is read.
	 */
	protected String sound = "none";
	protected boolean loop;
	/**
	 * Stays 0 until it is set or read from a sixth field.
	 */
	protected long pastDate;

	public PersonalAllarm() {
	}

	public PersonalAllarm(String parameters) throws Exception {
		// The -1 limit keeps trailing empty fields, so an empty message still yields its token.
		// Fewer than five fields throw ArrayIndexOutOfBoundsException, and a '|' inside the
		// message shifts every later field.
		String[] tok = parameters.split("\\|", -1);
		hour = tok[0];
		minute = tok[1];
		message = tok[2];
		sound = tok[3];
		// Only "true", in any letter case, gives true.
		loop = Boolean.valueOf(tok[4]).booleanValue();
		if (tok.length > 5)
			pastDate = Long.parseLong(tok[5]);
	}

	public String getParameters() {
		return hour + "|" + minute + "|" + message + "|" + sound + "|" + loop + "|" + pastDate;
	}

	public String getHour() { return hour; }
	public void setHour(String hour) { this.hour = hour; }
	public String getMinute() { return minute; }
	public void setMinute(String minute) { this.minute = minute; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getSound() { return sound; }
	public void setSound(String sound) { this.sound = sound; }
	public boolean isLoop() { return loop; }
	public void setLoop(boolean loop) { this.loop = loop; }
	public long getPastDate() { return pastDate; }
	public void setPastDate(long pastDate) { this.pastDate = pastDate; }
}
