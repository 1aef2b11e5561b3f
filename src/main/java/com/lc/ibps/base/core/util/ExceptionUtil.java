/*
 * Delegates to Hutool, which walks the exception and its chain of causes looking for the given
 * type.
 */
package com.lc.ibps.base.core.util;

public class ExceptionUtil {

	/**
	 * 异常本身或其原因链中是否有指定类型
	 */
	public static boolean isCausedBy(Throwable e, Class<? extends Exception> causeClass) {
		return cn.hutool.core.exceptions.ExceptionUtil.isCausedBy(e, causeClass);
	}
}
