/*
 * Adds no behaviour; only its type differs from BaseException.
 */
package com.lc.ibps.base.core.exception;

/**
 * 不需要国际化处理的异常，消息原样返回
 */
public class NotRequiredI18nException extends BaseException {

	public NotRequiredI18nException(int state, String message) {
		super(state, message);
	}
}
