// Stand-in for it.iwbank.calcoliportafoglio.client.ClientOptCorner (IWBank option calculations, not
// served by any registry). Implied volatility: the volatility, between the group's lower and upper
// bounds, at which a Cox-Ross-Rubinstein binomial tree with early exercise prices the option at its
// market price, found by bisection.
package it.iwbank.calcoliportafoglio.client;

import it.iwbank.calcoliportafoglio.application.ApplicationContext;
import it.iwbank.calcoliportafoglio.exception.CalcoliException;
import it.iwbank.calcoliportafoglio.model.domain.richieste.opzioni.bino.RichiestaOpzioneBinoVolatilita;
import it.iwbank.calcoliportafoglio.model.domain.risposte.opzioni.bino.RispostaOpzioneBino;
import it.iwbank.calcoliportafoglio.model.valueobject.opzioni.sottostante.GruppoTims;
import it.iwbank.calcoliportafoglio.model.valueobject.titoli.opzioni.DatiOpzione;

public class ClientOptCorner {

	/** Error code when no volatility within the bounds gives the option's price. */
	public static final int VOLATILITA_NON_TROVATA = 1;

	private static final int PASSI_DEFAULT = 100;
	private static final double VOL_MIN_DEFAULT = 0.0001;
	private static final double VOL_MAX_DEFAULT = 5.0;
	private static final double MS_ANNO = 365.0 * 24 * 60 * 60 * 1000;

	private static final ClientOptCorner instance = new ClientOptCorner();

	public static ClientOptCorner getInstance() {
		return instance;
	}

	public ApplicationContext execute(RichiestaOpzioneBinoVolatilita richiesta) throws CalcoliException {
		DatiOpzione o = richiesta.getDatiOpzione();
		GruppoTims g = o.getGruppo();
		if (g == null || g.getPrezzoSottostante() == null || o.getPrezzo() == null || o.getStrike() == null
				|| o.getScadenza() == null || g.getDataRiferimento() == null || o.getTipo() == null)
			throw new CalcoliException("dati dell'opzione incompleti");
		double t = (o.getScadenza().getTime() - g.getDataRiferimento().getTime()) / MS_ANNO;
		if (t <= 0)
			throw new CalcoliException("opzione scaduta");
		boolean call = "CALL".equalsIgnoreCase(o.getTipo());
		double s = g.getPrezzoSottostante().doubleValue();
		double k = o.getStrike().doubleValue();
		double r = valore(g.getTassoFreeRisk(), 0);
		double q = valore(o.getDividendo(), 0);
		int n = g.getNumIntervalli() == null || g.getNumIntervalli().intValue() < 1 ? PASSI_DEFAULT
				: g.getNumIntervalli().intValue();
		double low = valore(g.getInfVol(), VOL_MIN_DEFAULT);
		double high = valore(g.getSupVol(), VOL_MAX_DEFAULT);
		double target = o.getPrezzo().doubleValue();

		// the price grows with the volatility
		double pLow = prezzo(call, s, k, r, q, t, low, n);
		double pHigh = prezzo(call, s, k, r, q, t, high, n);
		if (target < pLow || target > pHigh)
			return new ApplicationContext(null, new ApplicationContext.Errore(VOLATILITA_NON_TROVATA,
					"prezzo " + target + " fuori dall'intervallo [" + pLow + ", " + pHigh + "]"));
		for (int i = 0; i < 100 && high - low > 1e-7; i++) {
			double mid = (low + high) / 2;
			if (prezzo(call, s, k, r, q, t, mid, n) < target)
				low = mid;
			else
				high = mid;
		}
		return new ApplicationContext(new RispostaOpzioneBino(Double.valueOf((low + high) / 2)), null);
	}

	private static double valore(Double d, double seNull) {
		return d == null ? seNull : d.doubleValue();
	}

	/** Binomial price with early exercise: n steps to expiry t (years), rate r, dividend yield q. */
	static double prezzo(boolean call, double s, double k, double r, double q, double t, double vol, int n) {
		double dt = t / n;
		double u = Math.exp(vol * Math.sqrt(dt));
		double d = 1 / u;
		double p = (Math.exp((r - q) * dt) - d) / (u - d);
		double sconto = Math.exp(-r * dt);
		double[] v = new double[n + 1];
		for (int j = 0; j <= n; j++)
			v[j] = payoff(call, s * Math.pow(u, j) * Math.pow(d, n - j), k);
		for (int i = n - 1; i >= 0; i--) {
			for (int j = 0; j <= i; j++) {
				double cont = sconto * (p * v[j + 1] + (1 - p) * v[j]);
				v[j] = Math.max(cont, payoff(call, s * Math.pow(u, j) * Math.pow(d, i - j), k));
			}
		}
		return v[0];
	}

	private static double payoff(boolean call, double s, double k) {
		return Math.max(call ? s - k : k - s, 0);
	}
}
