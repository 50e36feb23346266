// Stand-in for org.ubi.jose4j.jwt.JwtClaims (a relocated copy of jose4j, not served by any
// registry): hands on to the served org.jose4j.jwt.JwtClaims.
package org.ubi.jose4j.jwt;

import java.util.Map;

public class JwtClaims {

	private final org.jose4j.jwt.JwtClaims claims;

	public JwtClaims(org.jose4j.jwt.JwtClaims claims) {
		this.claims = claims;
	}

	public Map<String, Object> getClaimsMap() {
		return claims.getClaimsMap();
	}
}
