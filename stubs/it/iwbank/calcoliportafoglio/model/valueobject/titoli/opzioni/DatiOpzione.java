// Stand-in for it.iwbank.calcoliportafoglio.model.valueobject.titoli.opzioni.DatiOpzione (IWBank
// portfolio and option calculations, not served by any registry): an option (expiry, strike, price,
// dividend yield, CALL or PUT) and the TIMS group of its underlying.
package it.iwbank.calcoliportafoglio.model.valueobject.titoli.opzioni;

import it.iwbank.calcoliportafoglio.model.valueobject.opzioni.sottostante.GruppoTims;

import java.util.Date;

public class DatiOpzione {

	private final Date scadenza;
	private final Double strike;
	private final Double prezzo;
	private final Double dividendo;
	private final String tipo;
	private final GruppoTims gruppo;

	public DatiOpzione(Date scadenza, Double strike, Double prezzo, Double dividendo, String tipo, String stile,
			GruppoTims gruppo) {
		this.scadenza = scadenza;
		this.strike = strike;
		this.prezzo = prezzo;
		this.dividendo = dividendo;
		this.tipo = tipo;
		this.gruppo = gruppo;
	}

	public Date getScadenza() {
		return scadenza;
	}

	public Double getStrike() {
		return strike;
	}

	public Double getPrezzo() {
		return prezzo;
	}

	public Double getDividendo() {
		return dividendo;
	}

	public String getTipo() {
		return tipo;
	}

	public GruppoTims getGruppo() {
		return gruppo;
	}
}
