/*
 * Holds a login reply's username, login time and sign as strings, each with a plain getter and
 * setter and no checks.
 */
package com.privoto.def.sdk.code.bean;

public class LogincallBack {
	private String logintime;
	private String sign;
	private String username;

	public String getLogintime() {
		return logintime;
	}
	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
