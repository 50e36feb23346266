// Stand-in for it.iwbank.calcoliportafoglio.model.domain.richieste.opzioni.bino.
// RichiestaOpzioneBinoVolatilita (IWBank option calculations, not served by any registry): a
// request for the implied volatility of an option by the binomial model.
package it.iwbank.calcoliportafoglio.model.domain.richieste.opzioni.bino;

import it.iwbank.calcoliportafoglio.model.valueobject.titoli.opzioni.DatiOpzione;

public class RichiestaOpzioneBinoVolatilita {

	private final DatiOpzione datiOpzione;

	public RichiestaOpzioneBinoVolatilita(DatiOpzione datiOpzione) {
		this.datiOpzione = datiOpzione;
	}

	public DatiOpzione getDatiOpzione() {
		return datiOpzione;
	}
}
