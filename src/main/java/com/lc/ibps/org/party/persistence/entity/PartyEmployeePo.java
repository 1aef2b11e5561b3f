/*
 * Employee contact data whose mobile number may arrive AES-encrypted; decryptMobile and
 * desensitizationMobile change that field in place.
 */
package com.lc.ibps.org.party.persistence.entity;

import cn.hutool.crypto.SecureUtil;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.nio.charset.StandardCharsets;

/**
 * 员工
 */
public class PartyEmployeePo {

	private String email;
	/** 手机号，存储时AES加密（密钥为设置项 party.mobile-aes-key） */
	private String mobile;
	private String wcAccount;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWcAccount() {
		return wcAccount;
	}

	public void setWcAccount(String wcAccount) {
		this.wcAccount = wcAccount;
	}

	/**
	 * 解密手机号
	 */
	public void decryptMobile() {
		// Blank or null numbers are left as they are; otherwise the key is the UTF-8 bytes of
		// party.mobile-aes-key, and the plain text replaces the encrypted value.
		if (StringUtil.isNotBlank(mobile)) {
			mobile = SecureUtil.aes(AppUtil.getProperty("party.mobile-aes-key").getBytes(StandardCharsets.UTF_8)).decryptStr(mobile);
		}
	}

	/**
	 * 手机号脱敏
	 */
	public void desensitizationMobile() {
		// Call this after decryptMobile, since both methods change the same field and masking
		// encrypted text does not give a masked number.
		mobile = StringFormater.desensitizMobile(mobile);
	}
}
