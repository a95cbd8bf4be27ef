/*
 * Stand-in for com.tencent.tauth.IUiListener of the Tencent open SDK (QQ share and sign-in): the
 * listener a share reports to. Plain stand-in: nothing here shares.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
