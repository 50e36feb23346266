/*
 * Contract for responses that expose a readable and writable Esito value.
 */
package it.milevo.app.redux.server.jsonobjects;

public interface IResponseWithEsito {
	public Esito getEsito();
	public void setEsito(Esito esito);
}
