/*
 * Boots the example host application; the import adds the beans from OAuthClientConfig, such as
 * the token verifier, clean service and access-token filter, plus OAuthServerStub.
 */
package com.lc.ibps.example;

import com.lc.ibps.cloud.oauth.client.config.OAuthClientConfig;
import com.lc.ibps.cloud.oauth.server.OAuthServerStub;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * 示例宿主应用：导入OAuth客户端的启动配置和OAuth服务端替身
 */
@SpringBootApplication
@Import({ OAuthClientConfig.class, OAuthServerStub.class })
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
