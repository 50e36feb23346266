// Stand-in for it.ubi.nim.util.facility.EsitoFacility (UBI utility library, not served by any
// registry): builds the outcome block of a middle-tier response.
package it.ubi.nim.util.facility;

import it.milevo.app.redux.server.jsonobjects.Esito;

public class EsitoFacility {

	public static Esito getEsitoPositivo(String codice, String messaggio) {
		return esito("true", codice, messaggio);
	}

	public static Esito getEsitoNegativo(String codice, String messaggio) {
		return esito("false", codice, messaggio);
	}

	public static Esito getEsitoNegativo(String messaggio) {
		return esito("false", null, messaggio);
	}

	private static Esito esito(String valore, String codice, String messaggio) {
		Esito e = new Esito();
		e.setEsito(valore);
		e.setCodice(codice);
		e.setMessaggio(messaggio);
		return e;
	}
}
