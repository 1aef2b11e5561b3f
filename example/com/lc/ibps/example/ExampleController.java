/*
 * Exposes three example endpoints over the OAuth client. Login forwards credentials to the token
 * verifier. Context echoes what the request-scoped user and tenant holders contain for the current
 * request. Clean-cache passes a user id to the clean service. A BaseException thrown by these
 * handlers becomes an APIResult carrying the exception's state code and message instead of an
 * error page.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ExampleController {

	@Autowired
	private ITokenVerify tokenVerify;

	@Autowired
	private ICleanService cleanService;

	/**
	 * 获取token（过滤器忽略此地址）
	 */
	@PostMapping("/login")
	public APIResult<TokenEntity> login(String grantType, String username, String password, String clientId, String clientSecret) {
		// Only grant type, user name, password and client credentials come from the form; system
		// id, tenant id and scope are passed as null, and DefaultTokenVerify forwards the call to
		// ITokenService.
		return tokenVerify.accessToken(grantType, username, password, clientId, clientSecret, null, null, null);
	}

	/**
	 * 过滤器为本次请求设置的上下文
	 */
	@GetMapping("/context")
	public Map<String, Object> context(HttpServletRequest request) {
		// LinkedHashMap keeps insertion order, so the JSON lists keys in this order; a holder
		// value not set during this request comes out null, and tenantAdmin comes out false.
		Map<String, Object> context = new LinkedHashMap<>();
		context.put("user", ContextUtil.getCurrentUser());
		context.put("position", ContextUtil.getCurrentPosition());
		context.put("org", ContextUtil.getCurrentOrg());
		context.put("roles", ContextUtil.getCurrentRole());
		context.put("ip", ContextUtil.getCurrentUserIp());
		context.put("uri", ContextUtil.getCurrentUri());
		context.put("clientId", ContextUtil.getCurrentClientId());
		context.put("systemId", ContextUtil.getCurrentSystemId());
		context.put("systemAlias", ContextUtil.getCurrentSystemAlias());
		context.put("tenantId", TenantContext.getTenantId());
		context.put("tenantAdmin", TenantContext.isTenantAdmin());
		context.put("tenant", TenantContext.getTenant());
		context.put("mainTenant", TenantContext.getMainTenant());
		context.put("tenants", TenantContext.getTenants());
		// The raw token header and the login.temporary attribute are read from the request itself
		// rather than from the context holders.
		context.put("tokenHeader", request.getHeader("X-Authorization-access_token"));
		context.put("loginTemporary", request.getAttribute("login.temporary"));
		return context;
	}

	/**
	 * 清理用户缓存
	 */
	@PostMapping("/users/{userId}/clean-cache")
	public APIResult<Void> cleanUserCache(@PathVariable String userId) {
		cleanService.cleanUserCache(userId);
		// A new APIResult already has state 200 (SUCCESS), so nothing else needs setting.
		return new APIResult<>();
	}

	/**
	 * Handles BaseException, including NotRequiredI18nException, thrown by this controller's
	 * handlers; the message is returned as is, with no lookup through I18nUtil.
	 */
	@ExceptionHandler(BaseException.class)
	public APIResult<Void> failed(BaseException e) {
		APIResult<Void> result = new APIResult<>();
		result.setState(e.getState());
		result.setCause(e.getMessage());
		return result;
	}
}
