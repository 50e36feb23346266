/*
 * Plain bean holding one mutable string, the login URI, which is read and written only through its
 * getter and setter.
 */
package it.milevo.app.redux.application.config;

/**
 * Proprieta' dell'ambiente di login (ConfigPropertiesLoader): l'indirizzo di verifica restituito
 * dall'autorizzazione Alfabeto.
 */
public class ConfigProperties {

	protected String uriLogin;

	public String getUriLogin() {
		return uriLogin;
	}

	public void setUriLogin(String uriLogin) {
		this.uriLogin = uriLogin;
	}
}
