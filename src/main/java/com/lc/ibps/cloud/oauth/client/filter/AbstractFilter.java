/*
 * Gives token filters the authorization settings, the token verifier and two helpers: one picks a
 * token from several sources, and one writes a line per call to the api.invoke logger.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import cn.hutool.core.util.StrUtil;

import com.lc.ibps.cloud.oauth.client.config.AuthorizationConfig;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;

import javax.servlet.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 鉴权过滤器基类
 */
public abstract class AbstractFilter implements Filter {

	private static final Logger API_LOGGER = LoggerFactory.getLogger("api.invoke");

	@Autowired
	protected AuthorizationConfig authorizationConfig;

	@Autowired
	protected ITokenVerify tokenVerify;

	/**
	 * 按顺序取第一个非空的token
	 */
	protected String getAccessToken(String... accessTokens) {
		// Callers list sources by priority and blank strings are skipped; (null, " ", "t1") gives
		// "t1", and null comes back when all are blank.
		return StrUtil.firstNonBlank(accessTokens);
	}

	/**
	 * 记录一次接口调用
	 */
	protected void logApiInvoke(String uri, String clientId, String account, String ip, String success, String message) {
		API_LOGGER.info("uri={}, clientId={}, account={}, ip={}, success={}, message={}", uri, clientId, account, ip, success, message);
	}
}
