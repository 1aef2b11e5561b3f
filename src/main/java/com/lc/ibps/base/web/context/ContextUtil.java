/*
 * Holds the current user, position, organisation, roles, client, system and access token as
 * request-scope attributes prefixed with ibps.context.; they are set by the code that
 * authenticates the request and read later within that same request. Getters return null for
 * anything not set, and each getter's cast assumes the value was stored by the matching setter.
 */
package com.lc.ibps.base.web.context;

import cn.hutool.core.util.IdUtil;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.List;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前请求的用户上下文，存于当前线程绑定的请求中，请求结束即失效
 */
public class ContextUtil {

	/**
	 * As in TenantContext, this fails with IllegalStateException when no request is bound to the
	 * current thread.
	 */
	private static void set(String key, Object value) {
		RequestContextHolder.currentRequestAttributes().setAttribute("ibps.context." + key, value, RequestAttributes.SCOPE_REQUEST);
	}

	private static Object get(String key) {
		return RequestContextHolder.currentRequestAttributes().getAttribute("ibps.context." + key, RequestAttributes.SCOPE_REQUEST);
	}

	/**
	 * 当前请求ID
	 */
	public static String getId() {
		// The id is created lazily on first call as a 32-character UUID without dashes, and every
		// later call in the same request returns that same value.
		if (get("id") == null) {
			set("id", IdUtil.fastSimpleUUID());
		}
		return (String) get("id");
	}

	public static void setCurrentUser(PartyUserPo user) {
		set("user", user);
	}

	public static PartyUserPo getCurrentUser() {
		return (PartyUserPo) get("user");
	}

	public static void setCurrentPosition(PartyPositionPo position) {
		set("position", position);
	}

	public static PartyPositionPo getCurrentPosition() {
		return (PartyPositionPo) get("position");
	}

	public static void setCurrentOrg(PartyOrgPo org) {
		set("org", org);
	}

	public static PartyOrgPo getCurrentOrg() {
		return (PartyOrgPo) get("org");
	}

	public static void setCurrentRole(List<DefaultPartyRolePo> roles) {
		set("roles", roles);
	}

	/**
	 * The cast cannot check element types; a list stored through setCurrentRole holds
	 * DefaultPartyRolePo entries.
	 */
	@SuppressWarnings("unchecked")
	public static List<DefaultPartyRolePo> getCurrentRole() {
		return (List<DefaultPartyRolePo>) get("roles");
	}

	public static void setCurrentUserIp(String ip) {
		set("ip", ip);
	}

	public static String getCurrentUserIp() {
		return (String) get("ip");
	}

	public static void setCurrentUri(String uri) {
		set("uri", uri);
	}

	public static String getCurrentUri() {
		return (String) get("uri");
	}

	/**
	 * The access token is kept here for the request; ExampleController's context endpoint does not
	 * include it.
	 */
	public static void setCurrentAccessToken(String accessToken) {
		set("accessToken", accessToken);
	}

	public static String getCurrentAccessToken() {
		return (String) get("accessToken");
	}

	public static void setCurrentClientId(String clientId) {
		set("clientId", clientId);
	}

	public static String getCurrentClientId() {
		return (String) get("clientId");
	}

	public static void setCurrentSystemId(String systemId) {
		set("systemId", systemId);
	}

	public static String getCurrentSystemId() {
		return (String) get("systemId");
	}

	public static void setCurrentSystemAlias(String systemAlias) {
		set("systemAlias", systemAlias);
	}

	public static String getCurrentSystemAlias() {
		return (String) get("systemAlias");
	}
}
