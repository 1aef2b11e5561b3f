/*
 * User record held in the request context, and rebuilt by Jackson from the JWT context claim in
 * non-direct mode.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * 用户
 */
public class PartyUserPo {

	/**
	 * Plain field holder with no validation; Jackson maps keys such as account and isSuper onto
	 * these fields through the getters and setters.
	 */
	private String id;
	private String account;
	private String name;
	private String email;
	private String mobile;
	private String wcAccount;
	/** 是否超级管理员 Y/N */
	private char isSuper = 'N';

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public char getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(char isSuper) {
		this.isSuper = isSuper;
	}
}
