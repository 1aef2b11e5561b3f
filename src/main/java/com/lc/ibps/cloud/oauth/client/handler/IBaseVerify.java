package com.lc.ibps.cloud.oauth.client.handler;

/**
 * 校验接口的基础类型
 */
public interface IBaseVerify {
}
