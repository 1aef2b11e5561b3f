/*
 * Wraps a request so headers can be added after creation and seen by everything downstream that
 * reads the wrapper.
 */
package com.lc.ibps.base.web.request.wrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 可追加请求头的请求包装，追加的头覆盖原请求的同名头
 */
public class HeaderRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Case-insensitive keys follow servlet header rules, so a header added as X-Token is found by
	 * getHeader("x-token"); adding the same name again replaces the value.
	 */
	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public HeaderRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public String getHeader(String name) {
		return headers.containsKey(name) ? headers.get(name) : super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		// An added header yields exactly one value and hides every value the original request had
		// under that name.
		return headers.containsKey(name) ? Collections.enumeration(Collections.singleton(headers.get(name))) : super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// Merging into a case-insensitive set lists a name found in both sources only once.
		Set<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		names.addAll(Collections.list(super.getHeaderNames()));
		names.addAll(headers.keySet());
		return Collections.enumeration(names);
	}
}
