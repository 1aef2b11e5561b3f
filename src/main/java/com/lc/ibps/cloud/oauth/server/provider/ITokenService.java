/*
 * Contract that DefaultTokenVerify forwards to: accessToken issues tokens, and verify checks them
 * when local JWT checking is off.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

/**
 * OAuth服务端的令牌接口
 */
public interface ITokenService {

	APIResult<TokenEntity> accessToken(String grantType, String username, String password, String clientId, String clientSecret, String systemId, String tenantId, String scope);

	/**
	 * 校验令牌，成功时data为用户名或客户端ID，变量含 grant.type、clientId、context
	 */
	APIResult<String> verify(String accessToken);
}
