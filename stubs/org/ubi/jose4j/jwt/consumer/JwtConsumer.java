// Stand-in for org.ubi.jose4j.jwt.consumer.JwtConsumer (a relocated copy of jose4j, not served by
// any registry): hands on to the served org.jose4j.jwt.consumer.JwtConsumer.
package org.ubi.jose4j.jwt.consumer;

import org.jose4j.jwt.consumer.InvalidJwtException;
import org.ubi.jose4j.jwt.JwtClaims;

public class JwtConsumer {

	private final org.jose4j.jwt.consumer.JwtConsumer consumer;

	JwtConsumer(org.jose4j.jwt.consumer.JwtConsumer consumer) {
		this.consumer = consumer;
	}

	public JwtClaims processToClaims(String jwt) throws InvalidJwtException {
		return new JwtClaims(consumer.processToClaims(jwt));
	}
}
