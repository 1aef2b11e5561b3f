/*
 * Mutable bean carrying an organisation's id and name; setters store values unchecked, so either
 * may be null.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * 组织
 */
public class PartyOrgPo {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
