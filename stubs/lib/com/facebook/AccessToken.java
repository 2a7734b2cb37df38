// Stand-in for the Facebook SDK's com.facebook.AccessToken (a sign-in service, not rebuilt):
// signed out until setCurrentAccessToken is given a token.
package com.facebook;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
