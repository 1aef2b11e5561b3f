package com.lc.ibps.cloud.oauth.server.provider;

import com.lc.ibps.cloud.entity.APIResult;

import java.util.Map;

/**
 * OAuth服务端的用户接口
 */
public interface IUserService {

	/**
	 * 清理用户缓存的上下文，令牌同时作为请求头和参数传递
	 */
	APIResult<Map<String, Object>> cleanUserCache(String accessTokenHeader, String accessToken, String userId);

	/**
	 * 获取用户的租户上下文（tenantId、isTenantAdmin、mainTenant、tenants）
	 */
	APIResult<Map<String, Object>> tenantContext(String accessToken, String username, String tenantId);
}
