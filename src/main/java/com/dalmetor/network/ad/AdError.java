/*
 * Carries an ad failure as an integer code and a message; the message-only constructor sets the
 * code to 0.
 */
package com.dalmetor.network.ad;

public class AdError {

	private int errorCode;

	private String message;

	public AdError(String message) {
		this(0, message);
	}

	public AdError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "AdError{" + "errorCode=" + errorCode + ", message='" + message + '\'' + '}';
	}
}
