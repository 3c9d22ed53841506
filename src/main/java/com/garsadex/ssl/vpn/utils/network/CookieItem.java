/*
 * Plain holder for one cookie's name, value and domain; the name is fixed at construction, while
 * the value and domain can be set afterwards.
 */
package com.garsadex.ssl.vpn.utils.network;

/***
 * cookie信息
 * 
 * */
public class CookieItem {
	private String domain;
	private String name;
	private String value;

	public CookieItem(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
