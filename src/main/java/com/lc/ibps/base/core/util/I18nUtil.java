/*
 * Resolves message codes for the current thread's locale from UTF-8 bundles under i18n/messages.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * 国际化消息，资源在 i18n/messages*.properties
 */
public class I18nUtil {

	private static final ResourceBundleMessageSource MESSAGE_SOURCE = new ResourceBundleMessageSource();

	static {
		MESSAGE_SOURCE.setBasename("i18n/messages");
		MESSAGE_SOURCE.setDefaultEncoding("UTF-8");
	}

	public static String getMessage(String code) {
		// The code doubles as the default message, so an unknown code "x.y" comes back as "x.y"
		// instead of throwing.
		return MESSAGE_SOURCE.getMessage(code, null, code, LocaleContextHolder.getLocale());
	}
}
