package com.caldanor.xian.base.bean;

/**
 * A server reply; error is set only when the call failed.
 */
public class BaseResponse {
	private ErrorInfo error;

	public ErrorInfo getError() {
		return error;
	}

	public void setError(ErrorInfo error) {
		this.error = error;
	}

	public static class ErrorInfo {
		private String code;
		private String error;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}
	}
}
