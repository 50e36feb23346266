// Stand-in for it.ubi.scdd.scambiodocumentale.CookieJWT (UBI document-exchange library, not served
// by any registry): the session cookies a sign-in through the junction returned.
package it.ubi.scdd.scambiodocumentale;

public class CookieJWT {

	private String authJuncSessCookie;
	private String authJuncCookie;

	public void setAuthJuncSessCookie(String authJuncSessCookie) {
		this.authJuncSessCookie = authJuncSessCookie;
	}

	public void setAuthJuncCookie(String authJuncCookie) {
		this.authJuncCookie = authJuncCookie;
	}
}
