package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Outcome of one square check inside a BattagliaNavaleResult.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EsitoVerificaCasella extends Esito {
}
