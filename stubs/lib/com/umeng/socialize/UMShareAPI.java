/*
 * Stand-in for the Umeng share SDK's UMShareAPI: a share service, so a plain stand-in; there is no
 * share app to hand a result back.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static final UMShareAPI instance = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return instance;
	}

	/** Takes the result a share app hands back; there is none here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
