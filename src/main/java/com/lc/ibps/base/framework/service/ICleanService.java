/*
 * Declares one operation that clears cached data for a given user id.
 */
package com.lc.ibps.base.framework.service;

/**
 * 清理缓存
 */
public interface ICleanService {

	void cleanUserCache(String userId);
}
