/*
 * Delegates client IP lookup to Hutool's ServletUtil, which falls back to the request's remote
 * address.
 */
package com.lc.ibps.cloud.utils;

import cn.hutool.extra.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

	/**
	 * 客户端IP，优先取代理头（X-Forwarded-For等）
	 */
	public static String getIpAddr(HttpServletRequest request) {
		return ServletUtil.getClientIP(request);
	}
}
