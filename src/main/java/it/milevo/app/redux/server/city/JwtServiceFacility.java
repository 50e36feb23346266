/*
 * Reads the "bt" claim from a JWT that is encrypted to one RSA key and signed with another. The
 * constructor parses both JSON Web Keys once. getBTcode then builds a consumer that decrypts with
 * the private part of the first key, verifies with the public second key, and returns the claim as
 * a String.
 */
package it.milevo.app.redux.server.city;

import com.nimbusds.jose.jwk.JWK;

import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.text.ParseException;

import org.ubi.jose4j.jwt.JwtClaims;
import org.ubi.jose4j.jwt.consumer.JwtConsumer;
import org.ubi.jose4j.jwt.consumer.JwtConsumerBuilder;

public class JwtServiceFacility {

	/**
	 * RSA key whose private part decrypts incoming tokens.
	 */
	private JWK jsQt;
    /**
     * Public RSA key used to verify the token signature.
     */
    private JWK jsWebAppPub;

	private static String QT_PATH_INN = "./resources/jwk/QT/qt_jwk.json";
	private static String WEBAPP_PATH_INN = "./resources/jwk/QT/jwk_pub.json";
    private static String QT_PATH = "/var/share/iwb-nbd-rest/cert/QT/qt_jwk.json";
    private static String WEBAPP_PATH = "/var/share/iwb-nbd-rest/cert/QT/jwk_pub.json";

    
	/**
	 * Parse errors are caught and logged inside setKey, which leaves the key fields null.
	 */
	public JwtServiceFacility() {
    try {
	     setKey();
    } catch (IOException e) {
      LoggingService.getDefaultLogger().logError("Errore nella lettura dei JWK {}", e.getMessage());
    }
  }

  /**
   * A new consumer is built on each call. processToClaims throws when the token cannot be
   * decrypted or verified, and a missing bt claim gives null.
   */
  public String getBTcode(String token) throws Exception {
    JwtConsumer jwtConsumer = new JwtConsumerBuilder()
      .setDecryptionKey(jsQt.toRSAKey().toPrivateKey())
      .setVerificationKey(jsWebAppPub.toRSAKey().toPublicKey())
      .build();
    JwtClaims jwtClaims = jwtConsumer.processToClaims(token);
    LoggingService.getDefaultLogger().logInfo(JwtServiceFacility.class, "JWT claims processed");
    return (String) jwtClaims.getClaimsMap().get("bt");
  }

  /**
   * The keys are parsed from inline JSON. The two key fields are assigned in order, so a parse
   * failure on the second key leaves only the first one set.
   */
  private void setKey() throws IOException {
    LoggingService.getDefaultLogger().logInfo(JwtServiceFacility.class, "Setting keys for JWK QT");
	try {
		jsQt = JWK.parse("{\"kty\":\"RSA\",\"n\":\"hpg1nuofzVQqlda2uA_A41--Yys_feMo0ynAHQTHcofBEtkkYdnH2KOPn1-e6bQGlB1U_j5IfagochZTZCUbwXLoxN8GYk-Vhoyp6OZwdS9f2vVCd89sDKK1lM-Vkc1Cr8Ye8NZif_K2FrkihZFAWBlX8ZzJ5Q8ZrSQc6yhi4R3uS-IimdNm6d6VwDTHHRJBfWkHKFCfSZluqkytRZdp0CTebx4pM7HT205VHdPGUrwH1vyhj-rmykN1608tfgEDXK_fbJN5_wVyW5l60ZR_ukTg9WMWEz4ZnK-FdW3psav1vEVJ1-e77U2B7NTDNVkz1py8tVqRFuV2prndWPt6BQ\",\"e\":\"AQAB\",\"d\":\"<QT_PRIVATE_KEY_D>\",\"p\":\"<QT_PRIVATE_KEY_P>\",\"q\":\"<QT_PRIVATE_KEY_Q>\",\"dp\":\"<QT_PRIVATE_KEY_DP>\",\"dq\":\"<QT_PRIVATE_KEY_DQ>\",\"qi\":\"<QT_PRIVATE_KEY_QI>\"}");
	    jsWebAppPub = JWK.parse("{\"kty\": \"RSA\",\"n\":\"ps1KBFJD2K68dsHzOj5EaWoigLQzNVFYPh3HCDh6f1H4ZDx1KORe8Xur_MfNMyE7oW11b2aTTHMOPvn1mhnQqqvzybrbUgNbECn7ZvH7CzkTcOEatW3ZKXjkoUkOku7q-EfWn0HUWrW2FbJVAteczQHJATnV4m3Oxm2L1GOpfcbGfDxBZGG7cTvSp3dEP6GGwiVebVIafPZyOOJDsOTZelIcyDjObuI3CJBUVCMSJ9SxWX94YYZoOjYBoMzMXuwD4aHpofRYvFiSegtzg4lICMG-PNYy6hUmVOBAJ2KmqMLqlbMNUoRUKjCzRYSwU5l18R2wfZdtmKoZ4lJ4nZiQrw\",\"e\": \"AQAB\"}");
		
	} catch (ParseException e) {
	  LoggingService.getDefaultLogger().logError(JwtServiceFacility.class, "Errore setKey {}" + e.getMessage());
	}
  }

}
