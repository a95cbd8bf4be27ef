/*
 * Holds the parsed account-security reply in three text and list fields with plain accessors. The
 * account details come as a list of CustomerInfo rather than as one object.
 */
package com.caldanor.xian.main.user.bean;

import java.util.List;

/** The reply of cust/accountSecurityInfo: state "1" and the logged-in account's details. */
public class AccountInfoResponse {
	private String state;
	private String error;
	private List<CustomerInfo> result;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<CustomerInfo> getResult() {
		return result;
	}

	public void setResult(List<CustomerInfo> result) {
		this.result = result;
	}
}
