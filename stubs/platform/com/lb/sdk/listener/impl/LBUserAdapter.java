/*
 * Stand-in for the game SDK platform's LBUserAdapter (host code, not served by any registry): the base
 * of a channel's user plug-in, doing nothing until the channel overrides it.
 */
package com.lb.sdk.listener.impl;

public abstract class LBUserAdapter {
	public void login() {
	}

	public void logout() {
	}

	public void exit() {
	}

	public boolean isSupportMethod(String methodName) {
		return false;
	}
}
