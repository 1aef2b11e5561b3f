/*
 * Integration tests that boot the full Spring context with MockMvc, get real tokens from POST
 * /login, and check what /context and the ITokenVerify bean report for each kind of token and
 * setting. Several tests flip switches on the one shared AuthorizationConfig bean, and
 * resetSettings restores them after every test. jwtSecret is read from authorization.jwt-secret so
 * that tests can sign their own tokens with the configured key.
 */
package com.lc.ibps.example;

import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.jayway.jsonpath.JsonPath;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.config.AuthorizationConfig;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;

import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 通过示例应用（过滤器、DefaultTokenVerify、OAuth服务端替身）测试各项功能
 */
@SpringBootTest
@AutoConfigureMockMvc
class ExampleApplicationTests {

	@Autowired
	private MockMvc mvc;

	@Autowired
	private AuthorizationConfig authorizationConfig;

	@Autowired
	private ITokenVerify tokenVerify;

	@Value("${authorization.jwt-secret}")
	private String jwtSecret;

	/**
	 * The context and its config bean are shared across tests, so without this reset a test ending
	 * in server or convert mode would change the results of whichever test runs next.
	 */
	@AfterEach
	void resetSettings() {
		authorizationConfig.setValidatorFilterEnable(true);
		authorizationConfig.setJwt(true);
		authorizationConfig.setDirect(true);
		authorizationConfig.setConvertEnabled(false);
	}

	/**
	 * Uses the fixed client demo and its secret and reads $.data.accessToken from the body; the
	 * HTTP status is not checked here.
	 */
	private String login(String grantType, String username, String password) throws Exception {
		String body = mvc.perform(post("/login").param("grantType", grantType).param("username", username).param("password", password)
				.param("clientId", "demo").param("clientSecret", "demo-secret")).andReturn().getResponse().getContentAsString();
		return JsonPath.read(body, "$.data.accessToken");
	}

	private String userToken() throws Exception {
		return login("password_credentials", "admin", "123456");
	}

	/**
	 * The tenant header picks t2 as the current tenant while mainTenant stays t1, and the mobile
	 * number is expected back masked.
	 */
	@Test
	void userTokenFillsUserAndTenantContext() throws Exception {
		String token = userToken();
		mvc.perform(get("/context").header("X-Authorization-access_token", token).header("X-Authorization-tenantid", "t2"))
				.andExpect(jsonPath("$.user.account").value("admin"))
				.andExpect(jsonPath("$.user.mobile").value("138****8000"))
				.andExpect(jsonPath("$.user.email").value("admin@example.com"))
				.andExpect(jsonPath("$.user.isSuper").value("Y"))
				.andExpect(jsonPath("$.position.name").value("部门经理"))
				.andExpect(jsonPath("$.org.name").value("研发部"))
				.andExpect(jsonPath("$.roles", hasSize(2)))
				.andExpect(jsonPath("$.tenantId").value("t2"))
				.andExpect(jsonPath("$.tenant.name").value("分公司"))
				.andExpect(jsonPath("$.mainTenant.id").value("t1"))
				.andExpect(jsonPath("$.clientId").value("demo"))
				.andExpect(jsonPath("$.uri").value("/context"));
	}

	/**
	 * The same token must be accepted from three places: the hyphenated header name, the
	 * access_token parameter and the IBPS_TOKEN cookie.
	 */
	@Test
	void tokenIsTakenFromSecondHeaderParameterOrCookie() throws Exception {
		String token = userToken();
		mvc.perform(get("/context").header("X-Authorization-access-token", token)).andExpect(jsonPath("$.user.account").value("admin"));
		// 过滤器把参数中的token加到请求头
		mvc.perform(get("/context").param("access_token", token)).andExpect(jsonPath("$.tokenHeader").value(token));
		mvc.perform(get("/context").cookie(new Cookie("IBPS_TOKEN", token))).andExpect(jsonPath("$.user.account").value("admin"));
	}

	/**
	 * A client_credentials login sends no username or password, so the context must carry the
	 * client id but a null user.
	 */
	@Test
	void clientTokenSetsOnlyClientId() throws Exception {
		mvc.perform(get("/context").param("access_token", login("client_credentials", null, null)))
				.andExpect(jsonPath("$.clientId").value("demo"))
				.andExpect(jsonPath("$.user").value(nullValue()));
	}

	/**
	 * Failure shows only in the JSON: state 500 and null data, with no assertion on the HTTP
	 * status.
	 */
	@Test
	void wrongPasswordIsAFailedResult() throws Exception {
		mvc.perform(post("/login").param("grantType", "password_credentials").param("username", "admin").param("password", "bad")
				.param("clientId", "demo").param("clientSecret", "demo-secret"))
				.andExpect(jsonPath("$.state").value(500))
				.andExpect(jsonPath("$.data").value(nullValue()));
	}

	/**
	 * Runs the same token through verify once with jwt on and once with it off; both paths must
	 * yield the subject and the grant.type variable.
	 */
	@Test
	@SuppressWarnings("deprecation")
	void verifyGivesSubjectAndGrantTypeInJwtAndServerMode() throws Exception {
		String token = userToken();
		for (boolean jwt : new boolean[] { true, false }) {
			authorizationConfig.setJwt(jwt);
			APIResult<String> result = tokenVerify.verify(token);
			assertEquals("admin", result.getData());
			assertEquals("password_credentials", result.getVariable("grant.type"));
		}
	}

	@Test
	void missingTokenIs401IllegalToken() throws Exception {
		mvc.perform(get("/context"))
				.andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(401))
				.andExpect(jsonPath("$.cause").value("非法令牌，请登录"));
	}

	/**
	 * Only the exact anonymous value gets through; any other value is treated like a missing
	 * token, and with the filter disabled even a bare request passes.
	 */
	@Test
	void anonymousSecretAndSwitchedOffFilterPass() throws Exception {
		mvc.perform(get("/context").header("X-Authorization-anonymous", "ibps-anonymous")).andExpect(status().isOk());
		mvc.perform(get("/context").header("X-Authorization-anonymous", "guess")).andExpect(status().isUnauthorized());
		authorizationConfig.setValidatorFilterEnable(false);
		mvc.perform(get("/context")).andExpect(status().isOk());
	}

	/**
	 * Three bad tokens, three outcomes: expired gives state 402, a non-JWT string passes with
	 * loginTemporary true, and a foreign signature gives 401 with state 400.
	 */
	@Test
	void expiredGarbledAndTamperedTokens() throws Exception {
		// Signed with the real key but expiring 60000 ms ago, so only expiry can fail it.
		String expired = JWT.create().withSubject("admin").withClaim("grant_type", "password_credentials")
				.withExpiresAt(new Date(System.currentTimeMillis() - 60000)).sign(Algorithm.HMAC256(jwtSecret));
		mvc.perform(get("/context").param("access_token", expired)).andExpect(jsonPath("$.state").value(402));
		mvc.perform(get("/context").param("access_token", "not-a-jwt"))
				.andExpect(status().isOk())
				.andExpect(jsonPath("$.loginTemporary").value(true));
		String tampered = JWT.create().withSubject("admin").withClaim("grant_type", "password_credentials").sign(Algorithm.HMAC256("other-key"));
		mvc.perform(get("/context").param("access_token", tampered))
				.andExpect(status().isUnauthorized())
				.andExpect(jsonPath("$.state").value(400));
	}

	/**
	 * The switches pile up in order (convert on, then direct off, then jwt off) because the reset
	 * runs only after the test ends.
	 */
	@Test
	void contextInConvertNotDirectAndServerModes() throws Exception {
		String token = userToken();
		authorizationConfig.setConvertEnabled(true);
		mvc.perform(get("/context").param("access_token", token))
				.andExpect(jsonPath("$.user.mobile").value("138****8000"))
				.andExpect(jsonPath("$.roles[0].name").value("系统管理员"));
		authorizationConfig.setDirect(false);
		mvc.perform(get("/context").param("access_token", token))
				.andExpect(jsonPath("$.user.account").value("admin"))
				.andExpect(jsonPath("$.position").value(nullValue()))
				.andExpect(jsonPath("$.tenantId").value("t1"))
				.andExpect(jsonPath("$.tenantAdmin").value(true));
		authorizationConfig.setJwt(false);
		mvc.perform(get("/context").param("access_token", token))
				.andExpect(jsonPath("$.user.mobile").value("138****8000"))
				.andExpect(jsonPath("$.org.name").value("研发部"));
		// Correctly signed but never issued by login and without grant_type; with jwt still off
		// this must give state 401.
		String unknown = JWT.create().withSubject("admin").sign(Algorithm.HMAC256(jwtSecret));
		mvc.perform(get("/context").param("access_token", unknown)).andExpect(jsonPath("$.state").value(401));
	}

	/**
	 * lisi has tenants but sends no tenant id; the request must still succeed in both direct and
	 * non-direct mode.
	 */
	@Test
	void userWithTenantsButNoTenantIdIsLoggedIn() throws Exception {
		String token = login("password_credentials", "lisi", "111111");
		for (boolean direct : new boolean[] { true, false }) {
			authorizationConfig.setDirect(direct);
			mvc.perform(get("/context").param("access_token", token))
					.andExpect(status().isOk())
					.andExpect(jsonPath("$.user.account").value("lisi"))
					.andExpect(jsonPath("$.tenants", hasSize(1)));
		}
	}

	/**
	 * Cleaning succeeds only for a user id the server knows: id 2 gives state 200, id 99 gives
	 * 500.
	 */
	@Test
	void cleanUserCacheSucceedsForKnownUserOnly() throws Exception {
		String token = userToken();
		mvc.perform(post("/users/2/clean-cache").param("access_token", token)).andExpect(jsonPath("$.state").value(200));
		mvc.perform(post("/users/99/clean-cache").param("access_token", token)).andExpect(jsonPath("$.state").value(500));
	}
}
