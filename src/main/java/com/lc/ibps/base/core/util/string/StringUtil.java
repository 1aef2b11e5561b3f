/*
 * Extends commons-lang StringUtils; build joins parts with no separator, turning null parts into
 * empty text.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang.StringUtils;

public class StringUtil extends StringUtils {

	/**
	 * 依次拼接，null视为空串
	 */
	public static String build(Object... parts) {
		return join(parts);
	}
}
