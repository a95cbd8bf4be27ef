/*
 * Screen that loads the url extra in a JavaScript-enabled WebView whose followed links stay inside
 * it, with the name extra as title.
 */
package com.caldanor.xian.main.life.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;

/**
 * A web page: the "url" extra loads under the "name" extra as title.
 */
public class OpsWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ops_webview);
		setTitleName(getIntent().getStringExtra("name"));
		findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow goes through onBackPressed rather than finish, so it takes the same
				// path as the system back key.
				onBackPressed();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setWebViewBack(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
