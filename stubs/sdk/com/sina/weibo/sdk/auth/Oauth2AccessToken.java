// Stand-in for the Weibo SDK: the token read from an authorization answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private final String token;

	private Oauth2AccessToken(String token) {
		this.token = token;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		String token = values == null ? null : values.getString("access_token");
		return new Oauth2AccessToken(token == null ? "" : token);
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.length() > 0;
	}
}
