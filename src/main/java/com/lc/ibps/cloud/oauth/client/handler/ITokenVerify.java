/*
 * Builds the per-request user, organisation and tenant context from token data for the OAuth
 * client filters, and declares the token issue, verify and tenant-lookup calls that
 * implementations provide. setContextOnce is the entry point. It first stores the request IP, the
 * relative URI, the token, the client, the system ID and the system alias in ContextUtil. It then
 * hands the user data to one of two fill methods, chosen by the isJwt and isDirect flags. The JWT
 * fill sets only the user and fetches tenant details through requestTenantContext. The other fill
 * converts user, employee, position, org and roles from the map itself, and takes tenant details
 * from that map as well.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.map.MapUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证Oauth Token.
 */
public interface ITokenVerify extends IBaseVerify {

    /**
     * Interface fields are implicitly static and final, so all implementations share this logger;
     * the default methods use it only to debug-log the incoming user data map.
     */
    Logger LOGGER = LoggerFactory.getLogger(ITokenVerify.class);

    /**
     * Selects how map entries become entities in setContextAllInner: true uses hutool MapUtil and
     * Convert, false uses JacksonUtil.
     */
    boolean isConvertEnabled();

    /**
     * Together with isDirect, picks the fill method in setContextOnce: JWT and not direct goes to
     * setJwtContextAllInner, every other combination to setContextAllInner.
     */
    boolean isJwt();

    boolean isDirect();

    /**
     * 获取AccessToken
     *
     * @param grantType     授权类型.
     * @param username      用户名
     * @param password      密码
     * @param clientId      客户端ID
     * @param clientSecret  客户端密码
     * @param systemId      系统ID
     * @param tenantId      scope租户ID
     * @param scope         授权范围
     * @return AccessToken
     */
    APIResult<TokenEntity> accessToken(String grantType, String username, String password, String clientId, String clientSecret, String systemId, String tenantId, String scope);

    /**
     * 校验token.
     * 根据AccessToken的值获取AccessTokenEntity，然后将其转为TokenEntity.
     *
     * @param token 用户token
     * @return 校验结果
     * @deprecated 如需要校验IP和URI请使用{@link ITokenVerify#verify(String, boolean, boolean, String)}
     */
    @Deprecated
    APIResult<String> verify(String token);

    /**
     * 校验token.
     * 根据AccessToken的值获取AccessTokenEntity，然后将其转为TokenEntity.
     *
     * @param token    用户token
     * @param checkIp  是否校验IP
     * @param checkUri 是否校验URI
     * @param uri      URI
     * @return 校验信息
     */
    APIResult<String> verify(String token, boolean checkIp, boolean checkUri, String uri);


    /**
     * 根据用户数据设置用户上下文.
     *
     * @param request(必传) HttpServletRequest
     * @param accessToken(必传) 用户令牌
     * @param clientId(必传) 客户端ID
     * @param systemId(非必传) 系统ID
     * @param data(必传) 用户数据
     */
    default void setContextOnce(HttpServletRequest request, String accessToken, String clientId, String systemId, Map<String, Object> data) {
        // The system alias is passed as null, so the context alias is cleared to null for callers
        // of this overload.
        setContextOnce(request, accessToken, clientId, systemId, null, data);
    }

    /**
     * 根据用户数据设置用户上下文.
     *
     * @param request(必传)       HttpServletRequest
     * @param accessToken(必传)    用户令牌
     * @param clientId(必传)      客户端ID
     * @param systemId(非必传)     系统ID
     * @param systemAlias(非必传)  系统别名
     * @param data(必传)          用户数据
     */
    default void setContextOnce(HttpServletRequest request, String accessToken, String clientId, String systemId, String systemAlias, Map<String, Object> data) {
        // 获取客户端IP并设置到用户对象中
        setContextIp(request);
        // 获取请求URI并设置
        setContextUri(request);
        // 设置授权Token
        setContextAccessToken(accessToken);
        // 设置客户端ID
        setContextClientId(clientId);
        // 设置系统ID
        setCurrentSystemId(systemId);
        // 设置系统别名
        setCurrentSystemAlias(systemAlias);
        // 获取租户ID
        String currentTenantId = Optional.ofNullable(request.getHeader("X-Authorization-tenantid")).orElse(request.getParameter("tenantId"));

        // Request-level values are already stored before this branch, so they stay in place even
        // if a fill method below throws. The tenant ID comes from the X-Authorization-tenantid
        // header when present and falls back to the tenantId query parameter; it may still be
        // null.
        if (isJwt()) {
            if (isDirect()){
                // 设置用户上下文
                setContextAllInner(StateEnum.SUCCESS.getCode(), null, currentTenantId, data);
            } else{
                // Only this path calls out for tenant data, using the access token and the user's
                // account name.
                setJwtContextAllInner(StateEnum.SUCCESS.getCode(), null, accessToken, currentTenantId, data);
            }
        } else {
            // 设置用户上下文
            setContextAllInner(StateEnum.SUCCESS.getCode(), null, currentTenantId, data);
        }
    }

    /**
     * [Jwt]设置上下文（用户、租户），用于基于系统层拦截验证转换用户信息使用。
     *
     * @param state             状态码
     * @param cause             不成功的原因
     * @param accessToken       AccessToken
     * @param currentTenantId   租户ID
     * @param data              用户数据
     */
    default void setJwtContextAllInner(int state, String cause, String accessToken, String currentTenantId, Map<String, Object> data) {
        // From setContextOnce the state is always success, so in practice only a null or empty
        // data map reaches the else branch, which throws a RuntimeException whose message is the
        // null cause.
        if (StateEnum.SUCCESS.getCode() == state && BeanUtils.isNotEmpty(data)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("set current data {}", data);
            }
            //1、设置用户
            PartyUserPo user = (PartyUserPo) data.get("user");
            ContextUtil.setCurrentUser(user);
            //2、租户信息。TenantContext
            if (TenantUtil.isTenantEnabled()) {
                // Reads the account from the user, so with tenancy on a missing user fails here.
                String username = user.getAccount();
                APIResult<Map<String, Object>> tenantContextResult = requestTenantContext(accessToken, username, currentTenantId);
                // A failed lookup is rethrown with the remote state and cause, and the tenant
                // context is left unset.
                if (tenantContextResult.isFailed()) {
                    throw new NotRequiredI18nException(tenantContextResult.getState(), tenantContextResult.getCause());
                }
                Map<String, Object> tenantData = tenantContextResult.getData();
                // 设置TenantId
                if (StringUtil.isBlank(currentTenantId)) {
                    Object tenantId = tenantData.get("tenantId");
                    TenantContext.setTenantId(BeanUtils.isEmpty(tenantId) ? null : tenantId.toString());
                } else {
                    TenantContext.setTenantId(currentTenantId);
                }
                //是否是租户管理员
                Object isTenantAdmin = tenantData.get("isTenantAdmin");
                // Boolean.valueOf of the text means only a value reading "true", in any case,
                // makes the user a tenant admin; a missing flag yields false.
                TenantContext.setTenantAdmin(Boolean.valueOf(BeanUtils.isEmpty(isTenantAdmin) ? "false" : isTenantAdmin.toString()));
                // 主租户
                Object mainTenant = tenantData.get("mainTenant");
                TenantContext.setMainTenant(BeanUtils.isEmpty(mainTenant) ? null : mainTenant);
                // 用户关联的租户
                Object tenants = tenantData.get("tenants");
                TenantContext.setTenants(BeanUtils.isEmpty(tenants) ? null : tenants);
                // Scans the user's tenants for the first map whose "id" equals the current tenant
                // ID. Objects.equals needs matching types, so a numeric id never matches the
                // String tenant ID. With no match, setTenant is not called.
                if(BeanUtils.isNotEmpty(tenants)){
                    List<Map> list = (List<Map>) tenants;
                    for (Map ten : list) {
                        // 获取当前租户信息
                        if (Objects.equals(TenantContext.getTenantId(), ten.get("id"))) {
                            TenantContext.setTenant(ten);
                            break;
                        }
                    }
                }
            }
        } else {
            throw new RuntimeException(cause);
        }
    }

    /**
     * 设置上下文（用户、岗位、部门、角色、租户），用于基于系统层拦截验证转换用户信息使用。
     *
     * @param state             状态码
     * @param cause             不成功的原因
     * @param currentTenantId   租户ID
     * @param data              用户数据
     */
    default void setContextAllInner(int state, String cause, String currentTenantId, Map<String, Object> data) {
        if (StateEnum.SUCCESS.getCode() == state && BeanUtils.isNotEmpty(data)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("set current data {}", data);
            }
            // Each entity below may come out null when its key is absent. The user is dereferenced
            // later when an employee is present and when tenant admin is set.
            PartyUserPo user = null;
            if (isConvertEnabled()) {
                user = MapUtil.get(data, "user", PartyUserPo.class);
            } else {

                Object userObject = data.get("user");
                user = JacksonUtil.getDTOByObject(userObject, PartyUserPo.class);
            }
            PartyEmployeePo employee = null;
            if (isConvertEnabled()) {
                employee = MapUtil.get(data, "employee", PartyEmployeePo.class);
            } else {
                Object employeeObject = data.get("employee");
                employee = JacksonUtil.getDTOByObject(employeeObject, PartyEmployeePo.class);
            }

            // Employee contact details replace the user's own. The mobile is decrypted and then
            // masked, so the user in context carries the masked number.
            if (BeanUtils.isNotEmpty(employee)) {
                employee.decryptMobile();// 解密电话
                // 手机号脱敏
                employee.desensitizationMobile();
                user.setEmail(employee.getEmail());
                user.setMobile(employee.getMobile());
                user.setWcAccount(employee.getWcAccount());
            }
            ContextUtil.setCurrentUser(user);
            // 设置当前岗位实体
            PartyPositionPo position = null;
            if (isConvertEnabled()) {
                position = MapUtil.get(data, "mainPosition", PartyPositionPo.class);
            } else {
                Object mainPositionObject = data.get("mainPosition");
                position = JacksonUtil.getDTOByObject(mainPositionObject, PartyPositionPo.class);
            }
            ContextUtil.setCurrentPosition(position);
            // 设置当前部门实体
            PartyOrgPo org = null;
            if (isConvertEnabled()) {
                org = MapUtil.get(data, "org", PartyOrgPo.class);
            } else {
                Object orgObject = data.get("org");
                org = JacksonUtil.getDTOByObject(orgObject, PartyOrgPo.class);
            }
            ContextUtil.setCurrentOrg(org);
            // 设置角色
            Object roleObject = data.get("role");
            // On the convert path roles stay null for a missing or empty list. Otherwise each role
            // map is converted one by one in list order.
            List<DefaultPartyRolePo> roles = null;
            if (isConvertEnabled()) {
                List<Map<String, Object>> roleMaps = (List<Map<String, Object>>) roleObject;
                if (BeanUtils.isNotEmpty(roleMaps)) {
                    roles = new ArrayList<>();
                    for (Map<String, Object> roleMap : roleMaps) {
                        roles.add(Convert.convert(DefaultPartyRolePo.class, roleMap));
                    }
                }
            } else {
                // The Jackson path casts the raw "role" value to List, so it must be a list or
                // null.
                roles = JacksonUtil.getDTOListByObject((List) roleObject, DefaultPartyRolePo.class);
            }
            ContextUtil.setCurrentRole(roles);
            // 设置租户的相关属性.
            if (TenantUtil.isTenantEnabled()) {
                // 设置TenantId
                if (StringUtil.isBlank(currentTenantId)) {
                    // Unlike the JWT path, tenant fields here are read from the same user data map
                    // rather than fetched remotely.
                    Object tenantId = data.get("tenantId");
                    TenantContext.setTenantId(BeanUtils.isEmpty(tenantId) ? null : tenantId.toString());
                } else {
                    TenantContext.setTenantId(currentTenantId);
                }
                //是否是租户管理员
                Object isTenantAdmin = data.get("isTenantAdmin");
                TenantContext.setTenantAdmin(Boolean.valueOf(BeanUtils.isEmpty(isTenantAdmin) ? "false" : isTenantAdmin.toString()));
                // Only this path marks a tenant admin as a super user, by setting isSuper to 'Y'
                // on the user object after it was put into the context.
                if (TenantContext.isTenantAdmin()) {
                    user.setIsSuper('Y');
                }
                // 主租户
                Object mainTenant = data.get("mainTenant");
                TenantContext.setMainTenant(BeanUtils.isEmpty(mainTenant) ? null : mainTenant);
                // 用户关联的租户
                Object tenants = data.get("tenants");
                TenantContext.setTenants(BeanUtils.isEmpty(tenants) ? null : tenants);
                // Same current-tenant lookup as the JWT path: the first tenant map whose "id"
                // equals the chosen tenant ID becomes the current tenant.
                if(BeanUtils.isNotEmpty(tenants)){
                    List<Map> list = (List<Map>) tenants;
                    for (Map ten : list) {
                        // 获取当前租户信息
                        if (Objects.equals(TenantContext.getTenantId(), ten.get("id"))) {
                            TenantContext.setTenant(ten);
                            break;
                        }
                    }
                }
            }
        } else {
            throw new RuntimeException(cause);
        }
    }

    /**
     * 获取租户上下文信息.
     *
     * @param accessToken 用户令牌
     * @param username    用户名
     * @param tenantId    租户ID
     * @return 租户上下文数据
     */
    APIResult<Map<String, Object>> requestTenantContext(String accessToken, String username, String tenantId);

    /**
     * 获取上下文信息.
     *
     * @param accessToken 用户令牌
     * @param username    用户名
     * @param tenantId    租户ID
     * @return 上下文数据
     * @deprecated 使用 {@link #requestTenantContext(String, String, String)} 代替
     */
    @Deprecated
    APIResult<Map<String, Object>> requestContext(String accessToken, String username, String tenantId);

    /**
     * 获取客户端IP并设置到用户对象中
     *
     * @param request HttpServletRequest 请求对象
     */
    default void setContextIp(HttpServletRequest request) {
        // The IP is resolved by RequestUtil from the request and stored for the current user.
        String ip = RequestUtil.getIpAddr(request);
        ContextUtil.setCurrentUserIp(ip);
    }

    /**
     * 获取请求URI并设置
     *
     * @param request HttpServletRequest 请求对象
     */
    default void setContextUri(HttpServletRequest request) {
        String ctx = request.getContextPath();
        // Strips the context path plus a slash. For context "/app" and URI "/app/api/x" the stored
        // value is "api/x". With an empty context path, substringAfter with "" returns the whole
        // URI, so "/api/x" keeps its leading slash. A URI that does not contain "/app/" yields an
        // empty string.
        String href = StringUtils.substringAfter(request.getRequestURI(), StringUtil.isNotBlank(ctx) ? StringUtil.build(ctx, "/") : "");
        ContextUtil.setCurrentUri(href);
    }

    /**
     * 设置授权Token
     * @param accessToken Token
     */
    default void setContextAccessToken(String accessToken) {
        ContextUtil.setCurrentAccessToken(accessToken);
    }

    /**
     * 设置客户端ID
     * @param clientId 客户端ID
     */
    default void setContextClientId(String clientId) {
        ContextUtil.setCurrentClientId(clientId);
    }

    /**
     * 设置系统ID
     *
     * @param systemId 系统ID
     */
    default void setCurrentSystemId(String systemId) {
        // Stores the value as given, so a null system ID clears the one held in the context.
        ContextUtil.setCurrentSystemId(systemId);

    }

    /**
     * 设置系统别名
     *
     * @param systemAlias 系统别名
     */
    default void setCurrentSystemAlias(String systemAlias) {
        // Like the system ID, a null alias is stored as is.
        ContextUtil.setCurrentSystemAlias(systemAlias);
    }
}
