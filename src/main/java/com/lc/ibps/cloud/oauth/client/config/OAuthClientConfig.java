/*
 * Declares the client-side beans a host application imports: AppUtil for static property access,
 * the authorization and secrect property holders, DefaultTokenVerify, the access-token filter and
 * DefaultCleanService.
 */
package com.lc.ibps.cloud.oauth.client.config;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.client.handler.impl.DefaultCleanService;
import com.lc.ibps.cloud.oauth.client.handler.impl.DefaultTokenVerify;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * OAuth客户端的启动配置，宿主应用导入即可；过滤器作为Filter Bean由Spring Boot注册
 */
@Configuration
public class OAuthClientConfig {

	/**
	 * AppUtil must be a bean so Spring hands it the context; TenantUtil and PartyEmployeePo read
	 * properties through it.
	 */
	@Bean
	public AppUtil appUtil() {
		return new AppUtil();
	}

	@Bean
	@ConfigurationProperties("authorization")
	public AuthorizationConfig authorizationConfig() {
		return new AuthorizationConfig();
	}

	@Bean
	@ConfigurationProperties("secrect")
	public SecrectConfig secrectConfig() {
		return new SecrectConfig();
	}

	@Bean
	public ITokenVerify tokenVerify() {
		return new DefaultTokenVerify();
	}

	@Bean
	public AccessTokenValidatorFilter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}

	@Bean
	public ICleanService cleanService() {
		return new DefaultCleanService();
	}
}
