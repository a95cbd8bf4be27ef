/*
 * Shows a government service item's detail page in a WebView, framed by a native header and bottom
 * bar for favourites, online application, consultation and evaluation. onCreate reads the
 * launching intent extras and picks the page address from flag, cat and subType. It then calls
 * initViews, which binds the views and starts loading the page, then initData, which fetches
 * evaluations, then loadPermission, in that order. loadPermission and both favourite methods first
 * fetch the server time and use it to encrypt the access token before calling the service. Fields
 * carry state between callbacks: isCollection drives the collect toggle, phone and canOnline come
 * from the permission reply, and itemCode, itemId and itemName feed each request and each launched
 * screen. The collect, online, ask and evaluate actions send a logged-out user to the password
 * login screen.
 */
package com.caldanor.xian.main.government.whactivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.OnlineConsultActivity;
import com.caldanor.xian.main.government.bean.GovResponse;
import com.caldanor.xian.main.user.bean.FavoriteResponse;
import com.caldanor.xian.main.user.login.LoginPwdActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资详情界面
 */

public class InvestmentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page address chosen in onCreate. It stays null when no branch there matches, for example an
     * unknown flag, or a null or unlisted subType.
     */
    private String url;
    private RelativeLayout backLayout, headLayout;
    private RelativeLayout bottomLayout;
    private WebView webView;
    private TextView evaluateTextView, collectTextView, onlineTextView, titleTextView, shareTextView;
    private TextView askTextView;
    private ProgressBar progressBar;
    //分享信息
    private String baseUrl = "https://www.baidu.com/";
    private String logoUrl = "http://service-portal.example/Image/Logo/icity.png";
    //标题
    private String title = null;
    private String placeholderCode = "123";
    private String placeholderName = "123";
    private String appName = "爱城市";
    //项目ID
    private String itemId = "";
    //评价列表
    private ArrayList<HashMap<String, Object>> evaluateList;
    // 是否可在线申办
    private boolean canOnline = true;
    /**
     * Set once in onCreate to "2" when logged in and "1" otherwise, and appended as status to item
     * detail addresses; it is not recomputed if the user logs in later from this screen.
     */
    private String loginStatus = "";



    //腾讯分享监听器
    private ShareListener shareListener;



    /**
     * Holds the last parsed addFavorite reply; resultState and message are copied from it only
     * when the reply code is 90502.
     */
    private GovResponse response;

    private int resultState;

    private String message;

    //子类型
    private String subType;
    private String itemCode;
    //类别
    private String category;
    /**
     * Replaced by the flag extra in onCreate, so it can become null; every later use checks for
     * null before calling equals.
     */
    private String flag = "";
    private String deptId;
    //项目名称
    private String itemName;
    //是否被收藏
    private String isCollection;
    //销毁时是否设置返回结果
    private Boolean ifBack = false;


    private LinearLayout collectLayout;
    /**
     * Window phone taken from the permission reply and passed as orgphone to the online
     * application screen. It stays null until that reply arrives, or if the call or the parse
     * fails.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_detail);
        // 下面的分支会隐藏这两个布局，需先取得
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
        headLayout = (RelativeLayout) findViewById(R.id.head);

        if (MyApplication.get().getIsLogin()) {
            loginStatus = "2";
        } else {
            loginStatus = "1";
        }
        // Every extra except ifback is read as a string, and a missing one is null.
        flag = getIntent().getStringExtra("flag");
        title = getIntent().getStringExtra("title");
        itemId = getIntent().getStringExtra("id");
        subType = getIntent().getStringExtra("subType");
        itemCode = getIntent().getStringExtra("code");
        category = getIntent().getStringExtra("cat");
        itemName = getIntent().getStringExtra("item_name");
        isCollection = getIntent().getStringExtra("iscollection");
        ifBack = getIntent().getBooleanExtra("ifback", false);
        // Only an empty name becomes "undefined". A null name stays null and is later shown as the
        // title and sent in favourite, consult and evaluation data.
        if("".equals(itemName)){
            itemName="undefined";
        }
        deptId = getIntent().getStringExtra("dept_id");
        // Example: flag "1", subType "fw", code "A1" loads the convenienceDetail page for
        // itemCode=A1 with header and bottom bar hidden, while flag "2" with code "A1" while
        // logged in loads the item detail page with itemCode=A1&status=2.
        if (flag != null) {
            if (flag.equals("1")) {
                // Subtypes 3, cj, fw, pt, 5, 6 and 7 are information pages that hide both native
                // bars. Subtypes 0, 1 and empty keep the bars and open the item page without a
                // status. A null or unlisted subType leaves url null.
                if (subType != null) {
                    if (subType.equals("3")) {
                        //资讯
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/infoDetail?itemCode=" + itemCode;
                    } else if (subType.equals("cj")) {
                        //重点项目
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/proDetail?itemCode=" + itemCode;
                    } else if (subType.equals("fw")) {
                        //服务
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/convenienceDetail?itemCode=" + itemCode;
                    } else if (subType.equals("pt")) {
                        //平台
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/infoDetail?itemCode=" + itemCode;
                    } else if (subType.equals("5")) {
                        //地图
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/dituDetail?itemCode=" + itemCode;
                    } else if (subType.equals("6")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/dituDetail?itemCode=" + itemCode;
                    } else if (subType.equals("7")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/lawDetail?itemCode=" + itemCode;
                    } else if (subType.equals("0")) {
                        url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode;
                    } else if (subType.equals("1")) {
                        url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode;
                    } else if (subType.equals("")) {
                        url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode;
                    }
                }
            } else if (flag.equals("2")) {
                url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode + "&status=" + loginStatus;
            } else if (flag.equals("3")) {

                url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode + "&status=" + loginStatus;
            } else if (flag.equals("4")) {

                url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode + "&status=" + loginStatus;
            }
        } else if (category != null) {
            if (category.equals("dept")) {

                url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode + "&status=" + loginStatus;
            } else {
                if (subType != null) {
                    if (subType.equals("3")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/infoDetail?itemCode=" + itemCode;
                    } else if (subType.equals("cj")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/proDetail?itemCode=" + itemCode;
                    } else if (subType.equals("fw")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/convenienceDetail?itemCode=" + itemCode;
                    } else if (subType.equals("pt")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/infoDetail?itemCode=" + itemCode;
                    } else if (subType.equals("5")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/dituDetail?itemCode=" + itemCode;
                    } else if (subType.equals("6")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/dituDetail?itemCode=" + itemCode;
                    } else if (subType.equals("7")) {
                        bottomLayout.setVisibility(View.GONE);
                        headLayout.setVisibility(View.GONE);
                        url = "http://service-portal.example/mobile/infoNews/lawDetail?itemCode=" + itemCode;
                    } else if (subType.equals("0")) {
                        url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode;
                    } else if (subType.equals("1")) {
                        url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode;
                    } else if (subType.equals("")) {
                        url = "http://service-portal.example/mobile/item/detail?itemCode=" + itemCode;
                    }
                }

                MyApplication.get().logger.e("ID----" + itemId);
                MyApplication.get().logger.e("code" + itemCode);
                MyApplication.get().logger.e("标题----" + title);
                MyApplication.get().logger.e("部门id----" + deptId);
            }
        }

        MyApplication.get().logger.e("onCreate: " + url);
        // Order matters: initViews binds onlineTextView and the collect views that the later
        // network callbacks change, and it starts loading url.
        initViews();
        initData();
        loadPermission();
    }

    /**
     * Chains two calls: the first returns the server time as a string, and the nested one sends
     * the token encrypted with it to fetch item permissions. The reply then sets canOnline, the
     * online button's look and the phone. Errors on either call are ignored, which leaves
     * canOnline true and the online button as initViews left it.
     */
    private void loadPermission() {

        MyApplication.get().logger.d("getCityList");
        new GovCallback("https://service-portal.example/c/api.inlcity/getDateTime", "time") {

            @Override
            public void onGovSuccess(String result) {

                Map<String, String> params = new HashMap<>();
                // 用服务器时间加密 access_token
                String encryptToken = "";
                try {
                    // If encryption throws, the request still goes out with an empty access_token.
                    encryptToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("validation", "1");
                params.put("access_token", encryptToken);
                params.put("itemCode", itemCode);


                JSONObject jsonStr = new JSONObject(params);
                new GovCallback("https://service-portal.example/c/api.inlcity/getPermission",
                        "banner", "banner", jsonStr) {

                    @Override
                    public void onGovSuccess(String result) {

                        MyApplication.get().logger.i(result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing data, itemBasicInfo, IS_ONLINE or PHONE key throws
                            // JSONException. It is caught below, so the button keeps its state and
                            // phone keeps its old value.
                            JSONObject data = jsonObject.getJSONObject("data");

                            JSONObject itemBasicInfo = data.getJSONObject("itemBasicInfo");
                            // The value is discarded, but a missing IS_ONLINE_ICITY key still
                            // aborts the rest of the parse.
                            itemBasicInfo.getString("IS_ONLINE_ICITY");
                            MyApplication.get().logger.e(itemBasicInfo.getString("CONDUCT_DEPTH"));
                            MyApplication.get().logger.e(itemBasicInfo.getString("IS_ONLINE"));

                            JSONArray window = data.getJSONArray("window");
                            // Only the first window entry is used; an empty window array throws
                            // JSONException here and stops the update.
                            JSONObject windowObject = (JSONObject) window.get(0);

                            MyApplication.get().logger.e(windowObject.getString("PHONE"));
                            phone = windowObject.getString("PHONE");

                            // Online application is allowed only when IS_ONLINE is "1" and
                            // CONDUCT_DEPTH is not "1". For example, IS_ONLINE "1" with
                            // CONDUCT_DEPTH "3" gives true, while CONDUCT_DEPTH "1" or IS_ONLINE
                            // "0" gives false.
                            canOnline = ("1".equals(itemBasicInfo.getString("IS_ONLINE"))&&!("1".equals(itemBasicInfo.getString("CONDUCT_DEPTH")))) ? true : false;
                            MyApplication.get().logger.e(canOnline);

                            if (canOnline) {
                                onlineTextView.setClickable(true);
                                onlineTextView.setBackgroundResource(R.drawable.shape_investmentdetail_text);
                            } else {
                                onlineTextView.setBackgroundColor(getResources().getColor(R.color.grey));
                                // setOnClickListener in initViews made the view clickable, and
                                // this call runs later, so it overrides that and touches no longer
                                // reach onClick for this button.
                                onlineTextView.setClickable(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onGovError(Call call, Exception e) {

                    }

                };
            }

            @Override
            public void onGovError(Call call, Exception e) {

            }

        };


    }

    /**
     * Binds views and wires click handlers, sets the title and the collect icon from the intent
     * state, configures the WebView and starts loading url. onCreate must have chosen url and read
     * the extras before this runs.
     */
    private void initViews() {

        collectTextView = (TextView) findViewById(R.id.collect_tv);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom);
        headLayout = (RelativeLayout) findViewById(R.id.head);

        progressBar = (ProgressBar) findViewById(R.id.loading);
        titleTextView = (TextView) findViewById(R.id.infor_title);
        collectLayout=(LinearLayout)findViewById(R.id.collect_item);
        collectLayout.setOnClickListener(this);
        // Flags 1 and 2 show the title extra, flag 3 a fixed label and flag 4 the item code; with
        // no flag the item name is shown. Flag 2 also draws the collected icon, whatever
        // isCollection says.
        if (flag != null) {
            if (flag.equals("1")) {
                titleTextView.setText(title);
            } else if (flag.equals("2")) {
                titleTextView.setText(title);
                Drawable drawable = getResources().getDrawable(R.drawable.whcollect_attention_new);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectTextView.setCompoundDrawables(null, drawable, null, null);
                collectTextView.setTextColor(0xfff7ab00);
            } else if (flag.equals("3")) {
                titleTextView.setText("详情");
            } else if (flag.equals("4")) {
                titleTextView.setText(itemCode);
            }
        } else {
            titleTextView.setText(itemName);

        }
        //是否被收藏
        if("1".equals(isCollection)){
            // Only "1" counts as collected: this draws the highlighted icon and orange text. Any
            // other value, including null, keeps the layout's default look.
            Drawable drawable = getResources().getDrawable(R.drawable.whcollect_attention_new);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectTextView.setCompoundDrawables(null, drawable, null, null);
            collectTextView.setTextColor(0xfff7ab00);
        }else{
            collectLayout.setClickable(true);
        }
        shareListener = new ShareListener();
        backLayout = (RelativeLayout) findViewById(R.id.iv_investmentdetail_back);
        backLayout.setOnClickListener(this);
        shareTextView = (TextView) findViewById(R.id.tv_investment_share);
        shareTextView.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webview_investment_detail);

        webView.setWebChromeClient(new WebChromeClient());
        WebSettings setting = webView.getSettings();
        // JavaScript must stay on for page scripts and for the PayJsInterface bridge added below.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDisplayZoomControls(false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mDensity = dm.densityDpi;

        setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 设置WevView支持放大缩小的操作
        setting.setBuiltInZoomControls(true);
        // Zoom and wide-viewport settings let desktop-width pages fit the screen while still
        // allowing pinch zoom without the on-screen zoom buttons.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Between page start and finish the WebView is hidden and the progress bar shown, so a
        // half-drawn page is never visible. Each new navigation or redirect repeats this.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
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
        MyApplication.get().logger.e(url);
        webView.loadUrl(url);
        // Page scripts reach the methods of PayJsInterface through the global name
        // PayJavaScriptInterface.
        webView.addJavascriptInterface(new PayJsInterface(), "PayJavaScriptInterface");
        evaluateTextView = (TextView) findViewById(R.id.tv_invetmentdetail_evaluate);
        evaluateTextView.setOnClickListener(this);
        onlineTextView = (TextView) findViewById(R.id.tv_invetmentdetail_online);
        onlineTextView.setOnClickListener(this);
        askTextView=(TextView) findViewById(R.id.tv_ask);
        askTextView.setOnClickListener(this);
    }

    /**
     * Only the evaluation list is loaded here; permissions are loaded separately by onCreate after
     * this returns.
     */
    private void initData() {
        loadEvaluations();

    }

    class PayJsInterface {
        @JavascriptInterface
        public void JumpNextWindow(int id) {
            // The id argument is ignored and a fixed text is shown.
            ToastUtils.showShortToast(InvestmentDetailActivity.this, "InvestmentDetailPlaceActivity");
        }

        @JavascriptInterface
        public String getId() {

            // Returns the same "10" for every item, whatever itemId holds.
            return "10";
        }

        @JavascriptInterface
        public void getUserinfo() {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_investmentdetail_back:
                finish();
                break;
            case R.id.tv_invetmentdetail_online:
                if (MyApplication.get().getIsLogin()) {
                    // phone may still be null here if the permission reply has not arrived or
                    // failed.
                    Intent intentForSelect = new Intent(this, OnLineCheckActivity.class);
                    intentForSelect.putExtra("item_id", itemId);
                    intentForSelect.putExtra("item_code", itemCode);
                    intentForSelect.putExtra("item_name",itemName);
                    intentForSelect.putExtra("orgphone",phone);
                    startActivity(intentForSelect);
                } else {
                    startActivity(new Intent(this, LoginPwdActivity.class));
                }
                break;

            //收藏
            case R.id.collect_item:
                if (MyApplication.get().getIsLogin()) {
                    // Only "0" adds. Any other value, including "1" and null, calls
                    // cancelFavorite, so a screen opened without the iscollection extra tries to
                    // cancel on its first tap.
                    if ("0".equals(isCollection)) {
                        //添加收藏
                        addFavorite();
                    } else {
                        //取消收藏
                        cancelFavorite();
                    }
                } else {
                    startActivity(new Intent(this, LoginPwdActivity.class));
                }
                break;
            case R.id.tv_investment_share:
                // Share shows only a notice that the feature is not available; shareListener is
                // not involved.
                ToastUtils.showShortToast(this, "暂未实现分享功能，敬请期待！");
                break;
            case R.id.tv_ask:
                if (MyApplication.get().getIsLogin()) {
                    Intent askIntent = new Intent(this, OnlineConsultActivity.class);
                    askIntent.putExtra("item_id", itemId);
                    askIntent.putExtra("item_name", itemName);
                    startActivity(askIntent);
                } else {
                    startActivity(new Intent(this, LoginPwdActivity.class));
                }
                break;

            //评价
            case R.id.tv_invetmentdetail_evaluate:
                if (MyApplication.get().getIsLogin()) {
                    Intent evaluateIntent = new Intent(this, WriteEvaluateActivity.class);
                    evaluateIntent.putExtra("item_id", itemId);
                    evaluateIntent.putExtra("item_name", itemName);
                    startActivity(evaluateIntent);
                } else {
                    startActivity(new Intent(this, LoginPwdActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * ** 加载评价列表
     */
    private void loadEvaluations() {
        // The dialog is closed in both the error and response callbacks.
        showProgressDialog(R.string.progressing);

        // Requests page 1 with up to 1000 entries of evaluate types 1 and 3 for the user's region.
        // The result replaces evaluateList only when state is "1".
        Map<String, String> params = new HashMap<>();

        params.put("access_token", MyApplication.get().getAccessToken());
        params.put("page", "1");
        params.put("limit", "1000");
        //城市ID
        params.put("region_id", MyApplication.get().getRegisterid());

        params.put("evaluate_type", "1,3");

        new IcityCallback(true, this, "https://service-portal.example/c/api.icity/getStarLevelEvaluationByItem", params) {
            @Override
            public void onIcityError(Call call, Exception e) {
                closeProgressDialog();
                ToastUtils.showShortToast(InvestmentDetailActivity.this, "服务器异常,获取资讯列表失败！");
            }

            @Override
            public void onIcityResponse(int code, String result) {
                closeProgressDialog();
                try {
                    HashMap<String, Object> map = JsonUtils.getObject(result, HashMap.class);

                    // state is compared by its string form, so a missing state becomes "null" and
                    // falls to the else branch, which can show the text "null".
                    if ("1".equals(map.get("state") + "")) {
                        // Unchecked cast: a data value of another type throws ClassCastException,
                        // caught below, and evaluateList keeps its old value.
                        evaluateList = (ArrayList<HashMap<String, Object>>) map.get("data");

                    } else {
                        ToastUtils.showShortToast(InvestmentDetailActivity.this, map.get("message") + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //收藏功能
    private void addFavorite() {
        // Fetches the server time with a plain GET, then posts the favourite with the token
        // encrypted by that time. The dialog opened here is closed by whichever callback ends the
        // chain.
        showProgressDialog(R.string.progressing);
        OkHttpUtils.get().
                url("https://service-portal.example/c/api.inlcity/getDateTime").
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                closeProgressDialog();
                ToastUtils.showShortToast(InvestmentDetailActivity.this, "服务器异常,收藏失败");
            }

            @Override
            public void onResponse(String result) {
                Map<String, String> params = new HashMap<>();
                String encryptToken = "";
                try {
                    // A failed encryption sends an empty access_token rather than stopping the
                    // request.
                    encryptToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("validation", "1");
                params.put("access_token", encryptToken);

                // The favourite is identified by item code, id and name, plus the user's ucid.
                params.put("sxbm", itemCode);
                params.put("sxid", itemId);

                params.put("sxmc", itemName);
                params.put("ucid", MyApplication.get().getUcid());
                new IcityCallback(true, InvestmentDetailActivity.this,
                        "https://service-portal.example/c/api.inlcity/addFavorite", params) {

                    @Override
                    public void onIcityError(Call call, Exception e) {
                        closeProgressDialog();
                        MyApplication.get().logger.e("onIcityError:" + e.toString());
                        ToastUtils.showShortToast(InvestmentDetailActivity.this, "服务器异常,收藏失败");
                    }

                    @Override
                    public void onIcityResponse(int code, String result) {
                        closeProgressDialog();
                        // Only reply code 90502 is handled. 90400 and any other code just close
                        // the dialog, with no message and no change to isCollection.
                        switch (code) {
                            case 90400:
                                break;
                            case 90502:
                                MyApplication.get().logger.e("response:" + result);
                                response = JsonUtils.getObject(result, GovResponse.class);
                                if (response != null) {
                                    resultState = response.getState();
                                    message = response.getMessage();
                                    // A not-logged-in message gets its own long toast and leaves
                                    // isCollection unchanged, even though the local login flag let
                                    // the tap through.
                                    if (null != message && "未登录".equals(message)) {

                                        Toast.makeText(InvestmentDetailActivity.this,
                                                "您当前尚未登录", Toast.LENGTH_LONG)
                                                .show();
                                        break;
                                    } else if (resultState != 1) {
                                        ToastUtils.showShortToast(InvestmentDetailActivity.this, message);
                                    } else {
                                        // Setting "1" makes the next collect tap call
                                        // cancelFavorite.
                                        isCollection = "1";
                                        Toast.makeText(InvestmentDetailActivity.this, "收藏成功", Toast.LENGTH_LONG)
                                                .show();
                                        Drawable drawable = getResources().getDrawable(R.drawable.whcollect_attention_new);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        collectTextView.setCompoundDrawables(null, drawable, null, null);
                                        collectTextView.setTextColor(0xfff7ab00);
                                    }
                                }
                                break;
                        }
                    }

                    ;
                }
                ;
            }

        });
    }

    //取消收藏
    private void cancelFavorite() {
        // Same time-then-encrypt sequence as addFavorite, but the removal sends only itemCode and
        // ucid, and the reply is read as FavoriteResponse whatever the code.
        showProgressDialog(R.string.progressing);
        OkHttpUtils.get().
                url("https://service-portal.example/c/api.inlcity/getDateTime").
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                closeProgressDialog();
                ToastUtils.showShortToast(InvestmentDetailActivity.this.context, "服务器异常,取消收藏失败！");
            }

            @Override
            public void onResponse(String result) {
                Map<String, String> params = new HashMap<>();
                String encryptToken = "";
                try {
                    encryptToken = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("validation", "1");
                params.put("access_token", encryptToken);
                params.put("itemCode", itemCode);
                params.put("ucid", MyApplication.get().getUcid());

                new IcityCallback(true, InvestmentDetailActivity.this.context,
                        "https://service-portal.example/c/api.inlcity/delFavorite", params) {
                    @Override
                    public void onIcityError(Call call, Exception e) {
                        closeProgressDialog();
                        ToastUtils.showShortToast(InvestmentDetailActivity.this.context, "服务器异常,取消收藏失败！");
                    }

                    @Override
                    public void onIcityResponse(int code, String result) {
                        closeProgressDialog();
                        FavoriteResponse favoriteResponse = JsonUtils.getObject(result, FavoriteResponse.class);
                        // An unparsable reply counts as failure and shows the generic error toast.
                        if (favoriteResponse == null) {
                            ToastUtils.showShortToast(InvestmentDetailActivity.this.context, "服务器异常,取消收藏失败！");
                        } else {
                            // State 0 shows the server message. State 1 sets isCollection to "0"
                            // and restores the default icon with white text. Any other state only
                            // closes the dialog.
                            if (favoriteResponse.getState() == 0/*0失败*/) {
                                ToastUtils.showShortToast(InvestmentDetailActivity.this.context, favoriteResponse.getMessage());
                            } else if (favoriteResponse.getState() == 1/*1成功*/) {
                                isCollection = "0";
                                ToastUtils.showShortToast(InvestmentDetailActivity.this.context, "取消收藏成功");
                                Drawable drawable = getResources().getDrawable(R.drawable.invesment_detail_collect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                collectTextView.setCompoundDrawables(null, drawable, null, null);
                                collectTextView.setTextColor(Color.WHITE);
                            }

                        }
                    }

                    ;
                }
                ;
            }

        });
    }

    //分享返回
    private class ShareListener implements IUiListener {
        /**
         * Reports Tencent share outcomes: completion and cancel as long toasts, while errors go
         * only to the log as their errorCode.
         */
        @Override
        public void onComplete(Object response) {
            ToastUtils.showLongToast(InvestmentDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            //返回错误
            MyApplication.get().logger.e(e.errorCode + "");

        }

        @Override
        public void onCancel() {
            ToastUtils.showLongToast(InvestmentDetailActivity.this, "取消分享");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the caller passed ifback as true does this set RESULT_CANCELED; otherwise the
        // result is left as it was.
        if (ifBack) {
            setResult(RESULT_CANCELED);
        }

    }

}
