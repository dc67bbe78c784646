/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

public class AuthCode {
	/** The game's key with the SDK's server, also the secret of the signed page URLs. */
	public static String appkey = "lb_default_appkey";

	/** The protocol's password form: a keyed digest, so the plain password never leaves the device. */
	public static String authCode(String password) {
		return Md5Util.md5(appkey + password);
	}
}
