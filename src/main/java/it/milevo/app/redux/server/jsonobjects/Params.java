package it.milevo.app.redux.server.jsonobjects;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Parameters block of a ProspettoParam request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Params {
}
