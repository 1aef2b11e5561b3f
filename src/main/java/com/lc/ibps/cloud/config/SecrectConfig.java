/*
 * Bound from properties under the secrect prefix by OAuthClientConfig; holds the value expected
 * for anonymous access.
 */
package com.lc.ibps.cloud.config;

/**
 * 密钥设置，前缀 secrect
 */
public class SecrectConfig {

	/** 匿名访问标识 X-Authorization-anonymous 的值 */
	private String anonymousSecretValue;

	public String getAnonymousSecretValue() {
		return anonymousSecretValue;
	}

	public void setAnonymousSecretValue(String anonymousSecretValue) {
		this.anonymousSecretValue = anonymousSecretValue;
	}
}
