/*
 * Stand-in for com.tencent.tauth.UiError of the Tencent open SDK: the error a share reports.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;

	public UiError(int errorCode) {
		this.errorCode = errorCode;
	}
}
