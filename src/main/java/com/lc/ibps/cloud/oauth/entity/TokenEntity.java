/*
 * Immutable access token returned by login, with its lifetime in seconds; 7200 means two hours
 * after issue.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 访问令牌
 */
public class TokenEntity {

	private final String accessToken;
	/** 有效期（秒） */
	private final long expiresIn;

	public TokenEntity(String accessToken, long expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}
}
