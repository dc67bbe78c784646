/*
 * Holds a failed payment's code, message and float amount, each with a plain getter and setter.
 */
package com.privoto.def.sdk.code.bean;

public class PaymentErrorMsg {
	private int code;
	private String msg;
	private float money;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
}
