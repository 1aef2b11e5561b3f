/*
 * State codes carried by APIResult; SUCCESS's 200 is APIResult's default state, and any other code
 * makes isFailed return true.
 */
package com.lc.ibps.api.base.constants;

/**
 * 接口返回状态
 */
public enum StateEnum {

	SUCCESS(200, "成功"),
	ERROR(500, "错误"),
	ILLEGAL_REQUEST(400, "非法请求"),
	ILLEGAL_TOKEN(401, "非法令牌"),
	EXPIRED_TOKEN(402, "令牌已过期"),
	ILLEGAL_LIMIT_STATE(403, "受限状态，需重新登录");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
