/*
 * One shared ObjectMapper writes JSON and converts loosely typed objects, such as maps from token
 * claims, into typed DTOs.
 */
package com.lc.ibps.base.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class JacksonUtil {

	/**
	 * Unknown properties are ignored, so a map with extra keys still converts into PartyUserPo.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			// Wraps the checked Jackson exception so callers need no try block.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 将Map等对象转为指定类型
	 */
	public static <T> T getDTOByObject(Object o, Class<T> clazz) {
		return MAPPER.convertValue(o, clazz);
	}

	public static <T> List<T> getDTOListByObject(List<?> list, Class<T> clazz) {
		// A null list gives null and an empty list gives an empty list; otherwise each element is
		// converted on its own.
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<>();
		for (Object o : list) {
			result.add(getDTOByObject(o, clazz));
		}
		return result;
	}
}
