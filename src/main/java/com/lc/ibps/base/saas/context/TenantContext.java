/*
 * Stores tenant data as request-scope attributes of the request bound to the current thread, under
 * keys prefixed with ibps.tenant., so the data lasts only as long as that request. The private set
 * and get methods hold the prefix and scope. Each public pair reads and writes one key.
 */
package com.lc.ibps.base.saas.context;

import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 当前请求的租户上下文，存于当前线程绑定的请求中，请求结束即失效
 */
public class TenantContext {

	private static void set(String key, Object value) {
		// currentRequestAttributes throws IllegalStateException when no request is bound to the
		// thread, for example on a background thread.
		RequestContextHolder.currentRequestAttributes().setAttribute("ibps.tenant." + key, value, RequestAttributes.SCOPE_REQUEST);
	}

	private static Object get(String key) {
		return RequestContextHolder.currentRequestAttributes().getAttribute("ibps.tenant." + key, RequestAttributes.SCOPE_REQUEST);
	}

	public static void setTenantId(String tenantId) {
		set("id", tenantId);
	}

	public static String getTenantId() {
		return (String) get("id");
	}

	public static void setTenantAdmin(boolean tenantAdmin) {
		set("admin", tenantAdmin);
	}

	public static boolean isTenantAdmin() {
		// Comparing with Boolean.TRUE makes an unset flag read as false instead of failing on
		// unboxing.
		return Boolean.TRUE.equals(get("admin"));
	}

	public static void setMainTenant(Object mainTenant) {
		set("main", mainTenant);
	}

	public static Object getMainTenant() {
		return get("main");
	}

	public static void setTenants(Object tenants) {
		set("tenants", tenants);
	}

	public static Object getTenants() {
		return get("tenants");
	}

	public static void setTenant(Map<?, ?> tenant) {
		set("tenant", tenant);
	}

	public static Map<?, ?> getTenant() {
		return (Map<?, ?>) get("tenant");
	}
}
