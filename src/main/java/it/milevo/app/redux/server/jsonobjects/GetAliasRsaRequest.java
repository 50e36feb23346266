/*
 * Request carrying a context list and a codiceCliente string. It implements IRequestWithContext,
 * so the context can be read and replaced through that interface.
 */
package it.milevo.app.redux.server.jsonobjects;

import java.util.List;

public class GetAliasRsaRequest implements IRequestWithContext {

	private List<Context> context = null;
	private String codiceCliente;
	
	@Override
	public List<Context> getContext() {
		return context;
	}

	@Override
	public void setContext(List<Context> context) {
		this.context = context;
	}

	public String getCodiceCliente() {
		return codiceCliente;
	}

	public void setCodiceCliente(String codiceCliente) {
		this.codiceCliente = codiceCliente;
	}
}
