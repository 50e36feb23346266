// Stand-in for org.ubi.jose4j.jwt.consumer.JwtConsumerBuilder (a relocated copy of jose4j, not
// served by any registry): hands on to the served org.jose4j.jwt.consumer.JwtConsumerBuilder.
package org.ubi.jose4j.jwt.consumer;

import java.security.Key;

public class JwtConsumerBuilder {

	private final org.jose4j.jwt.consumer.JwtConsumerBuilder builder = new org.jose4j.jwt.consumer.JwtConsumerBuilder();

	public JwtConsumerBuilder setDecryptionKey(Key key) {
		builder.setDecryptionKey(key);
		return this;
	}

	public JwtConsumerBuilder setVerificationKey(Key key) {
		builder.setVerificationKey(key);
		return this;
	}

	public JwtConsumer build() {
		return new JwtConsumer(builder.build());
	}
}
