/*
 * Masks a mobile number through Hutool's DesensitizedUtil, keeping the first three and last four
 * digits.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.DesensitizedUtil;

public class StringFormater {

	/**
	 * 手机号脱敏，保留前3位和后4位
	 */
	public static String desensitizMobile(String mobile) {
		return DesensitizedUtil.mobilePhone(mobile);
	}
}
