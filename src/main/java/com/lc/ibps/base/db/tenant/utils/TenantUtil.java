/*
 * Reads tenant.enabled through AppUtil; a missing value, or anything but "true" (case ignored),
 * gives false.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

public class TenantUtil {

	/**
	 * 是否启用多租户，设置项 tenant.enabled
	 */
	public static boolean isTenantEnabled() {
		return Boolean.parseBoolean(AppUtil.getProperty("tenant.enabled"));
	}
}
