/*
 * Runtime exception carrying a numeric state code, which handlers copy into APIResult's state.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的运行时异常
 */
public class BaseException extends RuntimeException {

	private final int state;

	public BaseException(int state, String message) {
		super(message);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
