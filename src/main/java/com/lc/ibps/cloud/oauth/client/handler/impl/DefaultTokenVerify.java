/*
 * Handles token issuing and checking for the client. Issuing, and verification when jwt is off,
 * are forwarded to the OAuth server's ITokenService. With jwt on, the HMAC-256 signature is
 * checked locally with the configured secret. The result then takes the same shape the server
 * returns: data is the subject, and the variables hold grant.type, clientId and context. Tenant
 * context comes from IUserService, and the config flags are read on every call.
 */
package com.lc.ibps.cloud.oauth.client.handler.impl;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.config.AuthorizationConfig;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.server.provider.ITokenService;
import com.lc.ibps.cloud.oauth.server.provider.IUserService;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 默认的token校验：JWT模式在本地校验签名，否则由OAuth服务端校验
 */
public class DefaultTokenVerify implements ITokenVerify {

    @Autowired
    private AuthorizationConfig authorizationConfig;

    /**
     * Lazy injection supplies a proxy, so the service bean is resolved on first use rather than
     * when this class is created.
     */
    @Autowired
    @Lazy
    private ITokenService iTokenService;

    @Autowired
    @Lazy
    private IUserService iUserService;

    @Override
    public boolean isConvertEnabled() {
        return authorizationConfig.isConvertEnabled();
    }

    @Override
    public boolean isJwt() {
        return authorizationConfig.isJwt();
    }

    @Override
    public boolean isDirect() {
        return authorizationConfig.isDirect();
    }

    @Override
    public APIResult<TokenEntity> accessToken(String grantType, String username, String password, String clientId, String clientSecret, String systemId, String tenantId, String scope) {
        return iTokenService.accessToken(grantType, username, password, clientId, clientSecret, systemId, tenantId, scope);
    }

    @Override
    @Deprecated
    public APIResult<String> verify(String token) {
        return verify(token, false, false, null);
    }

    /**
     * JWT模式下java-jwt的异常（过期、格式、签名）交由调用方处理
     */
    @Override
    public APIResult<String> verify(String token, boolean checkIp, boolean checkUri, String uri) {
        if (!isJwt()) {
            return iTokenService.verify(token);
        }
        // A fresh verifier is built on each call from the current secret.
        DecodedJWT jwt = JWT.require(Algorithm.HMAC256(authorizationConfig.getJwtSecret())).build().verify(token);
        // A missing context claim yields null, which is passed on unchanged as the context
        // variable.
        Map<String, Object> context = jwt.getClaim("context").asMap();
        if (context != null && !isDirect()) {
            // 非直连模式只取用户，租户信息另向服务端获取
            context = new HashMap<>(context);
            context.put("user", JacksonUtil.getDTOByObject(context.get("user"), PartyUserPo.class));
        }
        APIResult<String> result = new APIResult<>();
        // The subject is the user name or client id, matching what ITokenService.verify puts in
        // data.
        result.setData(jwt.getSubject());
        result.addVariable("grant.type", jwt.getClaim("grant_type").asString());
        result.addVariable("clientId", jwt.getClaim("client_id").asString());
        result.addVariable("context", context);
        return result;
    }

    @Override
    public APIResult<Map<String, Object>> requestTenantContext(String accessToken, String username, String tenantId) {
        // Forwarded to IUserService.tenantContext unchanged.
        return iUserService.tenantContext(accessToken, username, tenantId);
    }

    @Override
    @Deprecated
    public APIResult<Map<String, Object>> requestContext(String accessToken, String username, String tenantId) {
        // Kept as an alias of requestTenantContext.
        return requestTenantContext(accessToken, username, tenantId);
    }
}
