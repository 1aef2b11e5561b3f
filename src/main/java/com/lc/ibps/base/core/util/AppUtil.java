/*
 * Keeps the Spring ApplicationContext in a static field when Spring calls setApplicationContext,
 * so static code can read environment properties; getProperty works only after that call.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有Spring上下文
 */
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.context = applicationContext;
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}
}
