/*
 * Shows the detail of one suggestion, complaint or consultation in a WebView. onCreate reads
 * title, id, reply and flag from the launching Intent and then calls initViews. initViews
 * configures the WebView and picks a detail page and heading from flag. It then loads a URL that
 * carries the current access token and the item id as query parameters. A WebViewClient shows a
 * progress bar in place of the page while the page loads.
 */
package com.caldanor.xian.main.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;

/**
 * @description: 我的建议、我的投诉、我的咨询详情
 */
public class MyComplaintDetailActivity extends BaseActivity {

    private TextView titleView;
    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private String title;
    private String reply;
    /**
     * Chooses the page: "1" suggestion, "2" complaint, any other value consultation.
     */
    private String flag;
    private String id;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_complaint_detail);
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        reply = getIntent().getStringExtra("reply");
        //用来区分三种页面
        flag = getIntent().getStringExtra("flag");

        // initViews must run first because it assigns backButton, which the next line uses.
        initViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.iv_complaint_back);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the remote detail pages this screen loads.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport with overview mode fits the page to the screen width; built-in zoom is
        // turned on below while the on-screen zoom buttons stay hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // While a page loads, the WebView is hidden and the progress bar shown;
                // onPageFinished reverses both.
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        //由flag判断加载哪个页面
        if (flag.equals("1")) {
            //我的建议
            titleView.setText("我的建议");
            // Example: flag "1" with id 42 loads mobile/complaint/adviseDetail with access_token
            // set to the current token and id=42; the parts are joined by plain concatenation with
            // no URL encoding.
            url = "https://portal.example/" + "mobile/complaint/adviseDetail?access_token="
                    + MyApplication.get().getAccessToken() + "&id=" + id;
        } else if (flag.equals("2")) {
            //我的投诉
            titleView.setText("我的投诉");
            url = "https://portal.example/" + "mobile/complaint/complainDetail?access_token="
                    + MyApplication.get().getAccessToken() + "&id=" + id;
        } else {
            //我的咨询
            url = "https://portal.example/" + "mobile/complaint/consultDetail?access_token="
                    + MyApplication.get().getAccessToken() + "&id=" + id;
            titleView.setText("我的咨询");
        }
        // Called after the client is set, so onPageStarted and onPageFinished also fire for this
        // first page.
        webView.loadUrl(url);
    }
}
