/*
 * Clears one user's cached data through the user service, passing the current request's access
 * token, and turns any non-success reply into an exception.
 */
package com.lc.ibps.cloud.oauth.client.handler.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.provider.IUserService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 清理用户缓存
 */
public class DefaultCleanService implements ICleanService {
    /**
     * Optional and lazily resolved, so this class can be created even when no user service bean is
     * available at startup.
     */
    @Autowired(required = false)
    @Lazy
    private IUserService iUserService;

    private final static Logger LOGGER = LoggerFactory.getLogger(DefaultCleanService.class);


    @Override
    public void cleanUserCache(String userId) {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("clean user cache thread id {}.", Thread.currentThread().getId());
        }
        // The current access token fills both of the first two arguments.
        APIResult<Map<String, Object>> result = iUserService.cleanUserCache(ContextUtil.getCurrentAccessToken(), ContextUtil.getCurrentAccessToken(), userId);
        // Any state other than the success code stops the caller with the service's own state and
        // cause.
        if(StateEnum.SUCCESS.getCode() != result.getState()) {
            throw new NotRequiredI18nException(result.getState(), result.getCause());
        }
    }
}
