/*
 * Screen that shows the item_id extra's news page in a JavaScript-enabled WebView under the
 * infor_title extra as title, with a back arrow that finishes it.
 */
package com.caldanor.xian.main.government.whactivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;

/**
 * A news item's page: the title bar shows infor_title, the WebView the page of item_id.
 */
public class NewsDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setWebViewBack(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		((TextView) findViewById(R.id.title_new)).setText(getIntent().getStringExtra("infor_title"));
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		// A missing item_id extra makes the concatenation append the text null to the address.
		webView.loadUrl("http://service-portal.example/mobile/infoNews/infoDetail?itemCode="
				+ getIntent().getStringExtra("item_id"));
	}
}
