/*
 * Holds the authorization properties that drive the token filter and DefaultTokenVerify: whether
 * checks run, which URLs skip them, and how a token is verified and its context built.
 */
package com.lc.ibps.cloud.oauth.client.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.AntPathMatcher;

/**
 * 鉴权设置，前缀 authorization
 */
public class AuthorizationConfig {

	private static final AntPathMatcher MATCHER = new AntPathMatcher();

	/**
	 * Both switches default to true, so checks run unless properties turn them off.
	 */
	private boolean enable = true;
	private boolean validatorFilterEnable = true;
	/** 不鉴权的URL，Ant风格 */
	private List<String> ignoreUrls = new ArrayList<>();
	/** true：本地校验JWT；false：由OAuth服务端校验 */
	private boolean jwt = true;
	/** JWT模式下，true：上下文全部取自token；false：租户信息向服务端获取 */
	private boolean direct = true;
	/** true：用hutool转换上下文数据；false：用Jackson */
	private boolean convertEnabled;
	/** 与OAuth服务端共用的JWT签名密钥 */
	private String jwtSecret;

	public boolean isIgnoreUrl(String uri) {
		return ignoreUrls.stream().anyMatch(pattern -> MATCHER.match(pattern, uri));
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isValidatorFilterEnable() {
		return validatorFilterEnable;
	}

	public void setValidatorFilterEnable(boolean validatorFilterEnable) {
		this.validatorFilterEnable = validatorFilterEnable;
	}

	public List<String> getIgnoreUrls() {
		return ignoreUrls;
	}

	public void setIgnoreUrls(List<String> ignoreUrls) {
		this.ignoreUrls = ignoreUrls;
	}

	public boolean isJwt() {
		return jwt;
	}

	public void setJwt(boolean jwt) {
		this.jwt = jwt;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public boolean isConvertEnabled() {
		return convertEnabled;
	}

	public void setConvertEnabled(boolean convertEnabled) {
		this.convertEnabled = convertEnabled;
	}

	public String getJwtSecret() {
		return jwtSecret;
	}

	/**
	 * Must equal the secret the OAuth server signs with, otherwise DefaultTokenVerify rejects
	 * every JWT at signature verification.
	 */
	public void setJwtSecret(String jwtSecret) {
		this.jwtSecret = jwtSecret;
	}
}
