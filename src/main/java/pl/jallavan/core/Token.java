/*
 * Serializable token record holding access and refresh token strings, a lifetime count, a type and
 * a scope.
 */
package pl.jallavan.core;

import java.io.Serializable;

public class Token implements Serializable {

	private static final long serialVersionUID = 7018446193772501235L;

	private String accessToken;

	/**
	 * A long that is stored as given; nothing here turns it into a point in time.
	 */
	private long expiresIn;

	/**
	 * The only field with no setter, so only deserialization or reflection can fill it.
	 */
	private String tokenType;

	private String scope;

	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getTokenType() {
		return tokenType;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
