/*
 * Plain holder for a numeric code and a message, with a toString that prints both fields.
 */
package com.dalmetor.network.bean;

public class CheckResult {
	private int code;
	private String msg;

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

	@Override
	public String toString() {
		return "CheckResult{" + "code=" + code + ", msg='" + msg + '\'' + '}';
	}
}
