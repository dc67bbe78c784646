/* Stand-in for the game SDK platform's utility of this name (host code, not served by any registry). */
package com.lb.sdk.utils;

public class Arrays {
	public static boolean contain(String[] array, String value) {
		for (String item : array) {
			if (item.equals(value)) return true;
		}
		return false;
	}
}
