package com.caldanor.xian.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.util.ProgressDialogManager;

/**
 * Base of the app's screens: the context fields, a progress dialog, hiding the soft keyboard and
 * the back key of a web page.
 */
public class BaseActivity extends AppCompatActivity {

	protected Context context;
	protected Context mContext;
	private final ProgressDialogManager progressDialog = ProgressDialogManager.getInstance();
	private boolean webViewBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mContext = this;
	}

	public void showProgressDialog(int messageId) {
		progressDialog.showProgressDialog(this, "", getString(messageId));
	}

	public void closeProgressDialog() {
		progressDialog.closeProgressDialog();
	}

	/** Shows the name in the title bar (R.id.tv_common_title). */
	public void setTitleName(String name) {
		((TextView) findViewById(R.id.tv_common_title)).setText(name);
	}

	public void hideInputMethod() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * With true, the back key first goes back in the screen's WebView history (R.id.webview).
	 */
	public void setWebViewBack(boolean webViewBack) {
		this.webViewBack = webViewBack;
	}

	@Override
	public void onBackPressed() {
		View view = webViewBack ? findViewById(R.id.webview) : null;
		if (view instanceof WebView && ((WebView) view).canGoBack()) {
			((WebView) view).goBack();
			return;
		}
		super.onBackPressed();
	}
}
