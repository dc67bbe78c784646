/*
 * Carries a payment result's message and amount as a plain data holder.
 */
package com.privoto.def.sdk.code.bean;

public class PaymentCallbackInfo {
	private String msg;
	private float money;

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public float getMoney() {
		return money;
	}
}
