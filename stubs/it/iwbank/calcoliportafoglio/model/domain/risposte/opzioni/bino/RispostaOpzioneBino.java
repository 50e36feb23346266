// Stand-in for it.iwbank.calcoliportafoglio.model.domain.risposte.opzioni.bino.RispostaOpzioneBino
// (IWBank option calculations, not served by any registry): the value a binomial calculation gives.
package it.iwbank.calcoliportafoglio.model.domain.risposte.opzioni.bino;

public class RispostaOpzioneBino {

	private final Double value;

	public RispostaOpzioneBino(Double value) {
		this.value = value;
	}

	public Double getValue() {
		return value;
	}
}
