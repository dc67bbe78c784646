/* Stand-in for the game SDK platform's bean of this name (host code, not served by any registry). */
package com.lb.sdk.bean;

public class LoginResult extends Response {
	private String sign;
	private String username;
	private String logintime;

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

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}
}
