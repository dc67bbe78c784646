/* Stand-in for the game SDK platform's bean of this name (host code, not served by any registry). */
package com.lb.sdk.bean;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
	private final Map<String, String> params = new HashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public String getString(String key) {
		return params.get(key);
	}
}
