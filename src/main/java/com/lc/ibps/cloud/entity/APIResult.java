/*
 * Envelope returned by the endpoints: a state code defaulting to SUCCESS, an optional cause, typed
 * data and a map of extra variables, serialised through JacksonUtil.
 */
package com.lc.ibps.cloud.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回结果
 */
public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String cause;
	private T data;
	/**
	 * DefaultTokenVerify fills grant.type, clientId and context here when it verifies a JWT
	 * locally.
	 */
	private Map<String, Object> variables = new HashMap<>();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public Object getVariable(String key) {
		return variables.get(key);
	}

	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}

	@JsonIgnore
	public boolean isFailed() {
		return StateEnum.SUCCESS.getCode() != state;
	}

	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
