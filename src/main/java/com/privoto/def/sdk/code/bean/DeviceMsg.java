/*
 * Mutable holder for a set of device-related strings and one int, with a getter and setter for
 * each field; fields start null except userua, which starts as "aa", and device, which starts as
 * 2.
 */
package com.privoto.def.sdk.code.bean;

public class DeviceMsg {
	private String mac;
	private String deviceinfo;
	private String userip;
	private String userua = "aa";
	private int device = 2;
	private String imei;
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getDeviceinfo() {
		return deviceinfo;
	}
	public void setDeviceinfo(String deviceinfo) {
		this.deviceinfo = deviceinfo;
	}
	public String getUserip() {
		return userip;
	}
	public void setUserip(String userip) {
		this.userip = userip;
	}
	public String getUserua() {
		return userua;
	}
	public void setUserua(String userua) {
		this.userua = userua;
	}
	public int getDevice() {
		return device;
	}
	public void setDevice(int device) {
		this.device = device;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		// A null IMEI is stored as an empty string, so after any setImei call getImei is non-null;
		// before the first call it still returns null.
		if (imei == null) {
			this.imei = "";
		} else {
			this.imei = imei;
		}
	}
}
