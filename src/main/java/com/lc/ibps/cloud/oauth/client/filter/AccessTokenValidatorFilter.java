/*
 * Guards each HTTP request by checking for a valid access token before letting it reach the rest
 * of the filter chain. Requests pass straight through when validation is disabled, the URI is
 * ignored, or the anonymous header matches the configured secret. Otherwise the token is gathered
 * from two headers, a query parameter and a configured cookie, then verified against the caller's
 * tenant. On success the logging MDC and request context are filled according to the grant type,
 * and a wrapped request carrying the token is passed on. Each failure either writes a JSON
 * APIResult and stops, or sets the "login.temporary" attribute and continues the chain.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import cn.hutool.crypto.CryptoException;

import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;

/**
 * <pre>
 * 描述：验证请求中的token是否有效
 * 过滤器校验
 * </pre>
 */
public class AccessTokenValidatorFilter extends AbstractFilter implements Ordered {

	private static final Logger logger = LoggerFactory.getLogger(AccessTokenValidatorFilter.class);

	/**
	 * Injected lazily and read on every filtered request; it supplies the anonymous secret value
	 * compared against the X-Authorization-anonymous header.
	 */
	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	@Override
	public int getOrder() {
		// Spring's Ordered contract runs lower values first, so this filter sits after any ordered
		// filter with a value below 20.
		return 20;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenValidatorFilter initial.");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Set before anything reads request parameters (getParameter further down), because the
		// servlet container decodes parameters with whatever encoding is set when they are first
		// read.
		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		String uri = httpRequest.getRequestURI();
		// 1. 用户未启用鉴权
		// 2. 请求url在忽略列表中
		// 以上两种符合一种，过滤器失效
		if (!authorizationConfig.isValidatorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
			if (logger.isTraceEnabled()) {
				logger.trace("requestURI {} is ignore.", uri);
			}
			// Both bypass cases forward the original request untouched, so no MDC, context or
			// token headers are set for them.
			chain.doFilter(request, response);
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("oauth client validate accessToken filter, request id: {}.", ContextUtil.getId());
			logger.debug("oauth client validate accessToken filter, thread id: {}.", Thread.currentThread().getId());
			logger.debug("oauth client validate accessToken filter, request path: {}.", uri);
			logger.debug("authorization enable is {}.", authorizationConfig.isEnable());
			logger.debug("ignoreUrls has {}.", JacksonUtil.toJsonString(authorizationConfig.getIgnoreUrls()));
		}
		//打印所有heards
		Enumeration<String> headers =  httpRequest.getHeaderNames();
		// The loop does work only at trace level; otherwise it walks the header names without
		// effect.
		while(headers.hasMoreElements()){
			String headerName = headers.nextElement();
			if (logger.isTraceEnabled()) {
				logger.trace("All header include {} = {}.", headerName,httpRequest.getHeader(headerName));
			}
		}
		
		// 检测匿名标识中
		String anonymousHeader = httpRequest.getHeader("X-Authorization-anonymous");
		String anonymousSecrectValue = secrectConfig.getAnonymousSecretValue();
		// A matching anonymous header skips token lookup and verification completely, so
		// downstream code sees no user or client context for this request.
		if (StringUtil.isNotBlank(anonymousHeader) && anonymousSecrectValue.equals(anonymousHeader)) {
			if (logger.isTraceEnabled()) {
				logger.trace("requestURI {} is anonymous.", uri);
			}
			chain.doFilter(request, response);
			return;
		}

		String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
		String accessTokenHeaderNormal = httpRequest.getHeader("X-Authorization-access-token");
		String accessTokenParameter = httpRequest.getParameter("access_token");
		// Starts as an empty string rather than null, so when no cookie matches, the cookie source
		// is blank.
		String accessTokenCookie = "";
		Cookie[] cookies = httpRequest.getCookies();
		String cookieTokenName = AppUtil.getProperty("token.cookie-name");
		// The cookie is searched only when the token.cookie-name property is set and the request
		// has cookies; the first cookie with that name wins because of the break.
		if (StringUtil.isNotEmpty(cookieTokenName) && BeanUtils.isNotEmpty(cookies)) {
			for (Cookie cookie : cookies) {
				if (cookieTokenName.equals(cookie.getName())) {
					accessTokenCookie = cookie.getValue();
					break;
				}
			}
		}

		// 系统信息
		String systemId = httpRequest.getHeader("X-Authorization-systemid");
		String systemAlias = httpRequest.getHeader("X-Authorization-system-alias");

		// 只记录token是否存在，不记录token内容
		if (logger.isDebugEnabled()) {
			// Only the presence of each source is logged, never the token value.
			logger.debug("authorization header {} present: {}.", "X-Authorization-access_token", StringUtil.isNotBlank(accessTokenHeader));
			logger.debug("authorization header {} present: {}.", "X-Authorization-access-token", StringUtil.isNotBlank(accessTokenHeaderNormal));
			logger.debug("authorization parameter {} present: {}.", "access_token", StringUtil.isNotBlank(accessTokenParameter));
			logger.debug("cookie token {} present: {}.", cookieTokenName, StringUtil.isNotBlank(accessTokenCookie));
		}
		// The four candidates go into a single choice here, and everything after depends only on
		// the chosen value.
		String accessToken = getAccessToken(accessTokenHeader, accessTokenHeaderNormal, accessTokenParameter, accessTokenCookie);
		if (logger.isDebugEnabled()) {
			logger.debug("authorization accessToken present: {}.", StringUtil.isNotBlank(accessToken));
		}
		// 第1级检测
		// 判断accessToken是否为空
		if (StringUtil.isBlank(accessToken)) {
			// With no usable token the response is 401 with ILLEGAL_TOKEN. The cause is localised
			// from the key "state." followed by the state code, and the call is recorded with
			// "illegal" placeholders and flag "N".
			APIResult<Object> result = new APIResult<Object>();
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			result.setCause(I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_TOKEN.getCode())));
			String clientIp = RequestUtil.getIpAddr(httpRequest);
			logApiInvoke(uri, "illegal", "illegal", clientIp, "N", StateEnum.ILLEGAL_TOKEN.getText());
			logger.error(StringUtil.build(I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_TOKEN.getCode())), ":", uri));
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.setContentType("application/json");
			httpResponse.getWriter().print(result.toString());
			response.getWriter().flush();
			return;
		}

		try {
			// 第二级检测
			// 对accessToken的有效性进行检测
			String currentTenantId = Optional.ofNullable(httpRequest.getHeader("X-Authorization-tenantid")).orElse(httpRequest.getParameter("tenantId"));
			// The tenant comes from the header, then the tenantId parameter, then "-999". For
			// example, no header with ?tenantId=t1 gives "t1", and neither source gives "-999".
			currentTenantId = Optional.ofNullable(currentTenantId).orElse("-999");//设置空租户信息
			APIResult<String> tokenResult = tokenVerify.verify(accessToken, true, false, currentTenantId);
			
			// 第三级检测
			// 根据检测结果状态，处理业务或返回消息
			// 成功才处理
			if (StateEnum.SUCCESS.getCode() == tokenResult.getState()) {
				// 判断当前的授权模式
				String grantType = tokenResult.getVariable("grant.type").toString();
				// On success the token's data holds the username used for the MDC uid.
				String username = tokenResult.getData();
				// Becomes "" when the clientId variable is absent, so the client branch and
				// setContextOnce never get null from this lookup.
				String clientId = BeanUtils.isEmpty(tokenResult.getVariable("clientId")) ? "" : tokenResult.getVariable("clientId").toString();
				if (logger.isDebugEnabled()) {
					logger.debug("authorization grant type is {}.", grantType);
					logger.debug("authorization value is {}.", username);
				}
				// User-based grants tag the MDC uid as "user." plus the desensitised username,
				// then load the token's "context" map into the request context.
				if ("authorization_code".equalsIgnoreCase(grantType) || "password_credentials".equalsIgnoreCase(grantType)) {
					//补充上下文中的记录设置
					Map<String, String> outContextMap = new HashMap<String, String>();
					outContextMap.put("uid", StringUtil.build("user.", StringFormater.desensitizMobile(username)));
					LogUtil.setMDC(outContextMap);
					tokenVerify.setContextOnce(httpRequest, accessToken, clientId, systemId, systemAlias, (Map) tokenResult.getVariable("context"));
				//构建鉴权client的uid 上下文
				} else if ("client_credentials".equalsIgnoreCase(grantType)) {
					// Client-credentials tokens carry no user, so the MDC uid is "client." plus
					// the client id, and only the client id and token are stored in context.
					Map<String, String> outContextMap = new HashMap<String, String>();
					outContextMap.put("uid", StringUtil.build("client.",StringFormater.desensitizMobile(clientId)));
					LogUtil.setMDC(outContextMap);
					tokenVerify.setContextClientId(clientId);
					tokenVerify.setContextAccessToken(accessToken);
				} else {
					// Other grant types still continue down the chain, just without any MDC or
					// context set.
					logger.warn("This grant type {} has not user info.", grantType);
				}
				// The token is added under both header spellings, so downstream code finds it in
				// the same place even if it arrived as a parameter or cookie.
				HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
				mutableRequest.addHeader("X-Authorization-access_token", accessToken);
				mutableRequest.addHeader("X-Authorization-access-token", accessToken);
				// 第四级处理，调用下媒体数据，走正常的业务流程
				chain.doFilter(mutableRequest, response);
			}  else if(StateEnum.ILLEGAL_LIMIT_STATE.getCode() == tokenResult.getState()){
				//重新登录
				httpRequest.setAttribute("login.temporary",true);
				// A limit state is not rejected. The request continues, unwrapped, with
				// login.temporary set to true to signal that a fresh login is needed.
				chain.doFilter(httpRequest, response);
			}  else {
				// Any other verify state is written back as the verifier's own JSON result. No
				// status is set here, unlike the 401 paths.
				logger.error(tokenResult.toJsonString());
				response.setContentType("application/json");
				response.getWriter().print(tokenResult.toString());
				response.getWriter().flush();
				return;
			}
		} catch (JWTVerificationException e) {
			// An expired token answers with EXPIRED_TOKEN and HTTP 200, not 401, with the
			// exception message as the cause.
			if (ExceptionUtil.isCausedBy(e, TokenExpiredException.class)) {
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				result.setCause(e.getMessage());
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_OK);
				httpResponse.setContentType("application/json");
				httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
				return;
			} else if (ExceptionUtil.isCausedBy(e, JWTDecodeException.class)) {
				//access_token不符合jwt规范的时候，需要重新登录
				httpRequest.setAttribute("login.temporary",true);
				// A token that is not a well-formed JWT is treated like the limit state: flagged
				// with login.temporary and passed on.
				chain.doFilter(httpRequest, response);
				return;
			} else {
				// Any other JWT verification failure gives 401 with ILLEGAL_REQUEST, and the URI
				// is appended to the cause.
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
				result.setCause(StringUtil.build(e.getMessage(), ":", uri));
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				httpResponse.setContentType("application/json");
				httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
				return;
			}
		} catch(CryptoException e){
			// 这里存在一种情况，自定义加密方案解析失败，但头部结构和正常token结构相同，此时应重新登录
			httpRequest.setAttribute("login.temporary",true);
			// The request goes on flagged with login.temporary rather than being rejected.
			chain.doFilter(httpRequest, response);
			return;
		} catch (BaseException e) {
			// A BaseException carrying the EXPIRED_TOKEN state gets the same 200 reply as an
			// expired JWT above.
			if (StateEnum.EXPIRED_TOKEN.getCode() == e.getState()) {
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				result.setCause(e.getMessage());
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_OK);
				httpResponse.setContentType("application/json");
				httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
				return;
			} else if (ExceptionUtil.isCausedBy(e, ParseException.class) || ExceptionUtil.isCausedBy(e, BadPaddingException.class)) {
				//token解析或解密出错，此时应引导用户重新登陆
				httpRequest.setAttribute("login.temporary",true);
				// Parse or padding failures anywhere in the cause chain are treated as an
				// unreadable token and flagged for re-login.
				chain.doFilter(httpRequest, response);
				return;
			} else {
				// Other BaseExceptions give 401 with the generic ERROR state, and the URI is not
				// added to the cause.
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.ERROR.getCode());
				result.setCause(e.getMessage());
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				httpResponse.setContentType("application/json");
				httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
				return;
			}
		}catch (Exception e){
			// This catch also receives exceptions thrown by the downstream chain calls inside the
			// try, since those calls sit inside it too. Only a BadPaddingException cause leads to
			// the re-login flag.
			if (ExceptionUtil.isCausedBy(e, BadPaddingException.class)) {
				//token解密出错，此时应引导用户重新登陆
				httpRequest.setAttribute("login.temporary",true);
				chain.doFilter(httpRequest, response);
				return;
			}else {
				// Everything else gives 401 with ILLEGAL_REQUEST, the message and the URI, as in
				// the JWT fallback.
				APIResult<Object> result = new APIResult<Object>();
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
				result.setCause(StringUtil.build(e.getMessage(), ":", uri));
				logger.error(e.getMessage(), e);
				httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				httpResponse.setContentType("application/json");
				httpResponse.getWriter().print(result.toString());
				response.getWriter().flush();
				return;
			}
		}
	}

}
