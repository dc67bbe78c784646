/*
 * Holds one account's username, password, uid, agent, device id and game name. UserLoginInfodao
 * fills username, password, loginImeiId (read from its lineid column) and gamename when it reads
 * saved logins. agent can be set but has no getter here.
 */
package com.privoto.def.sdk.code.bean;

public class UserInfo {
	private String username;
	private String password;
	private String uid;
	private String agent;
	private String loginImeiId;
	private String gamename;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public String getLoginImeiId() {
		return loginImeiId;
	}
	public void setLoginImeiId(String loginImeiId) {
		this.loginImeiId = loginImeiId;
	}
	public String getGamename() {
		return gamename;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
}
