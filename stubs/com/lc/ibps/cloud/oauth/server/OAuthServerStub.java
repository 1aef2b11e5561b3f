package com.lc.ibps.cloud.oauth.server;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.server.provider.ITokenService;
import com.lc.ibps.cloud.oauth.server.provider.IUserService;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;

/**
 * OAuth服务端的替身（stand-in）：真实的服务端是登录服务，这里无法获得。
 * 在内存中按 oauth-data.json 的客户端和用户签发JWT（密钥与客户端共用 authorization.jwt-secret），
 * 记住签发过的token，校验token，按用户缓存上下文。
 */
@SuppressWarnings("unchecked")
public class OAuthServerStub implements ITokenService, IUserService {

	private final Map<String, Object> clients;
	private final Map<String, Map<String, Object>> users;
	/** 签发过的token */
	private final Set<String> issued = ConcurrentHashMap.newKeySet();
	/** 按用户名缓存的上下文 */
	private final Map<String, Map<String, Object>> contextCache = new ConcurrentHashMap<>();

	@Value("${authorization.jwt-secret}")
	private String jwtSecret;

	/** token有效期（秒） */
	@Value("${oauth.server.expires-in:3600}")
	private long expiresIn;

	public OAuthServerStub() throws IOException {
		Map<String, Object> data = new ObjectMapper().readValue(new ClassPathResource("oauth-data.json").getInputStream(), Map.class);
		clients = (Map<String, Object>) data.get("clients");
		users = (Map<String, Map<String, Object>>) data.get("users");
	}

	@Override
	public APIResult<TokenEntity> accessToken(String grantType, String username, String password, String clientId, String clientSecret, String systemId, String tenantId, String scope) {
		if (clientId == null || !Objects.equals(clients.get(clientId), clientSecret)) {
			return failed(StateEnum.ILLEGAL_REQUEST, "客户端ID或密钥错误");
		}
		JWTCreator.Builder builder = JWT.create().withClaim("grant_type", grantType).withClaim("client_id", clientId)
				.withExpiresAt(new Date(System.currentTimeMillis() + expiresIn * 1000));
		if ("password_credentials".equals(grantType)) {
			Map<String, Object> user = users.get(username);
			if (user == null || !Objects.equals(user.get("password"), password)) {
				return failed(StateEnum.ERROR, "用户名或密码错误");
			}
			builder.withSubject(username).withClaim("context", context(username));
		} else if ("client_credentials".equals(grantType)) {
			builder.withSubject(clientId);
		} else {
			return failed(StateEnum.ILLEGAL_REQUEST, "不支持的授权类型：" + grantType);
		}
		String token = builder.sign(Algorithm.HMAC256(jwtSecret));
		issued.add(token);
		APIResult<TokenEntity> result = new APIResult<>();
		result.setData(new TokenEntity(token, expiresIn));
		return result;
	}

	@Override
	public APIResult<String> verify(String accessToken) {
		APIResult<String> result = check(accessToken);
		if (result.isFailed()) {
			return result;
		}
		DecodedJWT jwt = JWT.decode(accessToken);
		result.setData(jwt.getSubject());
		result.addVariable("grant.type", jwt.getClaim("grant_type").asString());
		result.addVariable("clientId", jwt.getClaim("client_id").asString());
		if (users.containsKey(jwt.getSubject())) {
			result.addVariable("context", context(jwt.getSubject()));
		}
		return result;
	}

	@Override
	public APIResult<Map<String, Object>> tenantContext(String accessToken, String username, String tenantId) {
		APIResult<Map<String, Object>> result = check(accessToken);
		if (result.isFailed()) {
			return result;
		}
		Map<String, Object> tenantContext = new HashMap<>();
		for (String key : new String[] { "tenantId", "isTenantAdmin", "mainTenant", "tenants" }) {
			tenantContext.put(key, context(username).get(key));
		}
		result.setData(tenantContext);
		return result;
	}

	@Override
	public APIResult<Map<String, Object>> cleanUserCache(String accessTokenHeader, String accessToken, String userId) {
		APIResult<Map<String, Object>> result = check(accessToken);
		if (result.isFailed()) {
			return result;
		}
		for (Map.Entry<String, Map<String, Object>> user : users.entrySet()) {
			Map<String, Object> userData = (Map<String, Object>) ((Map<String, Object>) user.getValue().get("context")).get("user");
			if (userData.get("id").equals(userId)) {
				contextCache.remove(user.getKey());
				return result;
			}
		}
		return failed(StateEnum.ERROR, "用户不存在：" + userId);
	}

	/**
	 * token须是本服务签发且未过期
	 */
	private <T> APIResult<T> check(String accessToken) {
		if (accessToken == null || !issued.contains(accessToken)) {
			return failed(StateEnum.ILLEGAL_TOKEN, "非法令牌");
		}
		if (JWT.decode(accessToken).getExpiresAt().before(new Date())) {
			return failed(StateEnum.EXPIRED_TOKEN, "令牌已过期");
		}
		return new APIResult<>();
	}

	private Map<String, Object> context(String username) {
		return contextCache.computeIfAbsent(username, key -> new HashMap<>((Map<String, Object>) users.get(key).get("context")));
	}

	private static <T> APIResult<T> failed(StateEnum state, String cause) {
		APIResult<T> result = new APIResult<>();
		result.setState(state.getCode());
		result.setCause(cause);
		return result;
	}
}
