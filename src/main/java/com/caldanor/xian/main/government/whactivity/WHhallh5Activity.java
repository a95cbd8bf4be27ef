/*
 * Shows a web page inside a WebView and lets that page's JavaScript drive the native screen. The
 * caller's "comefrom" extra selects the page: onCreate calls resolveUrl to build url before
 * initViews configures the WebView and loads it. Page scripts call JsBridge.bridgeToNative with
 * JSON messages that can open login, store login data, close the screen, retitle it or open a
 * detail screen. onPageStarted records the current address in pageUrl, and the bridge checks it
 * before accepting login data. The back icon and the back key step through web history before
 * closing the screen.
 */
package com.caldanor.xian.main.government.whactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aep.cloud.utils.SignatureUtils;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.view.NoDoubleClickListener;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class WHhallh5Activity extends BaseActivity {
    private WebView webView;
    private ProgressBar loadingBar;
    private ImageView backView;
    private String cityCode;
    private String url = null;
    private TextView titleView;
    private String h5Title;
    private String comeFrom = null;
    // 当前页面的地址（页面开始加载时记下），登录信息只收账户中心的 https 页面发来的
    private volatile String pageUrl;

    // Its @JavascriptInterface methods are exposed to page scripts under the name "ICYbridge".
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void bridgeToNative(final String json) {
            MyApplication.get().logger.e("bridgeToNative: " + json);
            try {
                JSONObject message = new JSONObject(json);
                String type = message.getString("type");
                if ("login".equals(type)) {
                    // Opens the login flow only when no one is logged in, passing this class name
                    // to the login helper.
                    if (!LoginUtils.isLogin(WHhallh5Activity.this)) {
                        LoginUtils.jumptoLoginFromDetail(WHhallh5Activity.this, WHhallh5Activity.class.getName());
                    }
                } else if ("zhlogin".equals(type)) {
                    // pageUrl is null until the first page starts, so messages before then are
                    // dropped, as are those from any page outside the account center's https
                    // prefix.
                    if (pageUrl == null || !pageUrl.startsWith("https://account-center.example/")) {
                        return;
                    }
                    String data = message.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    // The five fields are copied one by one: if a later key such as "cardno" is
                    // missing, the earlier setters have already run, but the login flag is not set
                    // and the screen stays open.
                    MyApplication.get().setLoginPhone(dataObject.getString("phone"));
                    MyApplication.get().setUserId(dataObject.getString("uid"));
                    MyApplication.get().setNickName(dataObject.getString("account"));
                    MyApplication.get().setRealName(dataObject.getString("name"));
                    MyApplication.get().setUserCard(dataObject.getString("cardno"));
                    MyApplication.get().setIsLogin(true);
                    finish();
                } else if ("close".equals(type)) {
                    finish();
                } else if ("themename".equals(type)) {
                    String data = message.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    final String name = dataObject.getString("name");
                    // Bridge calls arrive off the UI thread, and views may only be changed on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText(name);
                        }
                    });
                } else if ("matters".equals(type)) {
                    String data = message.getString("data");
                    JSONObject dataObject = new JSONObject(data);
                    String title = dataObject.getString("title");
                    String code = dataObject.getString("code");
                    String pageid = dataObject.getString("id");
                    String name = dataObject.getString("name");
                    String iscollection = dataObject.getString("collection");
                    // The flag is always "3" and ifback is always true. Request code 0 leads back
                    // to onActivityResult, which steps web history back if the detail screen
                    // returns cancelled.
                    Intent intent = new Intent(WHhallh5Activity.this, InvestmentDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("code", code);
                    intent.putExtra("id", pageid);
                    intent.putExtra("item_name", name);
                    intent.putExtra("flag", "3");
                    intent.putExtra("ifback", true);
                    intent.putExtra("iscollection", iscollection + "");
                    startActivityForResult(intent, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whh5_normal);
        Intent intent = getIntent();
        h5Title=intent.getStringExtra("common_h5_title");
        comeFrom=intent.getStringExtra("comefrom");
        // The second layout replaces the first, so it must hold the same view ids that initViews
        // looks up.
        if ("QueneActivity".equals(comeFrom)) {
            setContentView(R.layout.activity_whh5_normal_new);
        }
        // Keeps the keyboard hidden at first and resizes the window when it opens, so web form
        // fields are not covered.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        String cityName = MyApplication.get().getChoiceCityName();
        List<String> openCityListCode = MyApplication.get().getOpenCityListCode();
        List openCityList = MyApplication.get().getOpenCityList();
        for (int i = 0; i < openCityList.size(); i++) {
            if (cityName == openCityList.get(i)) {
                cityCode = openCityListCode.get(i);
            }
        }
        comeFrom = intent.getStringExtra("comefrom");
        // Must run before initViews, which loads url. If comeFrom matches no branch, url stays
        // null.
        resolveUrl();
        // 日志中隐去令牌、签名和密码
        MyApplication.get().logger.e(url == null ? null : url.replaceAll("(access_token|signature|pwd)=[^&]*", "$1=***"));
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_iv);
        titleView = (TextView) findViewById(R.id.title_new);
        backView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // After going back, the title is reset to fixed text, because a "themename"
                // message may have changed it.
                if (webView.canGoBack()) {
                    webView.goBack();
                    titleView.setText("更多");
                } else {
                    finish();
                }
            }
        });
        titleView.setText(h5Title);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        webView = (WebView) findViewById(R.id.webview_shedule);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 启用Dom存储API
        settings.setDomStorageEnabled(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 支持viewport并以概览模式加载页面
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setWebChromeClient(new WebChromeClient());
        // The spinner stays shown and the page stays hidden from the start of each load until it
        // finishes.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bridge checks this address before accepting login data.
                pageUrl = url;
                loadingBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

        });
        webView.addJavascriptInterface(new JsBridge(this), "ICYbridge");
        webView.loadUrl(url);
    }


    private void resolveUrl() {
        // Values come from intent extras or MyApplication. Only this branch encodes them with
        // Uri.encode; the other branches append them as they are.
        if ("ProgressAskActivity".equals(comeFrom)) {
            url = "https://portal.example/mobile/progress/progress?id=" + Uri.encode(getIntent().getStringExtra("id"))
                    + "&pwd=" + Uri.encode(getIntent().getStringExtra("pwd"));
            // The password is masked before logging.
            MyApplication.get().logger.e("进度11查询: " + url.replaceAll("pwd=[^&]*", "pwd=***"));
        } else if ("IntelligenceActivity".equals(comeFrom)) {
            url = "http://portal.example/mobile/intelligent/intelligent";
        }else if ("HallActivity".equals(comeFrom)) {
            url = "http://portal.example/mobile/item/hall?region_id="
                    + MyApplication.get().getBannerRegionId() + "&"
                    + "userId=" + MyApplication.get().getUserId_2();
            MyApplication.get().logger.e("办事指南: " + url);
        } else if ("DealActivity".equals(comeFrom)) {
            url = "https://portal.example/mobile/item/hallList?access_token="
                    + MyApplication.get().getAccessToken() + "&"
                    + "region_id=" + MyApplication.get().getBannerRegionId();
        } else if ("QueneActivity".equals(comeFrom)) {
            url = "http://203.0.113.10:8081/icityH/order/app-reserve.html";
        } else if ("AgencyActivity".equals(comeFrom)) {
            url = "https://portal.example/mobile/agency/agencyList?" + "access_token="
                    + MyApplication.get().getAccessToken() + "&regionCode=" + MyApplication.get().getBannerRegionId();

        } else if ("login".equals(comeFrom)) {
            url = "https://account-center.example/icity/mobile/login/login?user_token=";

        } else if ("ignure".equals(comeFrom)) {
            // position indexes two parallel resource arrays, keys and secrets, and defaults to 0;
            // a position past either array throws ArrayIndexOutOfBoundsException. The signature is
            // built from the key, the millisecond timestamp and the secret.
            int position = getIntent().getIntExtra("position", 0);
            MyApplication.get().logger.e(position);
            String[] appKeys = getResources().getStringArray(R.array.useappkeys);
            String appKey = appKeys[position];
            String appSecret = getResources().getStringArray(R.array.useapikeys)[position];
            String timestamp = String.valueOf(new Date().getTime());
            String signature = SignatureUtils.getAppSignature(appKey, timestamp, appSecret);
            url = "https://h5-platform.example/webapp/h5/index?appKey=" + appKey + "&timestamp=" + timestamp + "&signature=" + signature;
        } else if ("GovApp".equals(comeFrom)) {
            // Positions 0 to 6 select a category title placed in the query string unencoded, and 7
            // opens a separate theme page. Any other position throws
            // ArrayIndexOutOfBoundsException.
            int position = getIntent().getIntExtra("position", 0);
            String[] titles = new String[7];
            titles[0] = "准营准办";
            titles[1] = "职业资格";
            titles[2] = "生育收养";
            titles[3] = "交通出行";
            titles[4] = "医疗卫生";
            titles[5] = "设立变更";
            titles[6] = "住房保障";
            if (position == 7) {
                url = "http://portal.example/mobile/item/themeService?region_id=" + MyApplication.get().getBannerRegionId() + "&userId=" + MyApplication.get().getUserId_2();
            } else {
                url = "http://portal.example/mobile/place/itemList?page=&limit=&SearchName=&dept_id=&title_name="
                        + titles[position] + "&pagemodel=&online=1&regionCode=" + MyApplication.get().getBannerRegionId() + "&userId=" + MyApplication.get().getUserId_2();

                MyApplication.get().logger.e(titles[position] + "::" + url);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only consumes the key when there is web history; otherwise the default handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            titleView.setText("更多");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is also what arrives when the detail screen finishes without calling
        // setResult.
        if (resultCode == RESULT_CANCELED && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        // webView stays null if onCreate did not reach initViews.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

}
