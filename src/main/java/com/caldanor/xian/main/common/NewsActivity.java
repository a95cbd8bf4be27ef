/*
 * Shows the detail page of a news or government item in a WebView, with a bottom bar for comments,
 * favorites and sharing. onCreate reads the id, type, loadUrl, position and "finsh" extras and
 * builds the page URL in setupWebView. It then loads the page, or shows a retry view when offline,
 * and requests item details from the server. The reply sets the favorite state, the comment badge
 * and the title and content used when sharing. The page calls back through the "Control" and
 * "ICYbridge" JavaScript interfaces, and reload and retry requests reach the main thread through
 * messageHandler as what 3 and what 4. Request and result codes 103, 104 and 105 tie this screen
 * to the comment screens and to the list that opened it.
 */
package com.caldanor.xian.main.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.net.NetUtil;
import com.caldanor.xian.base.net.RequestParamUtil;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.BadgeView;
import com.caldanor.xian.base.view.NoDoubleClickListener;
import com.caldanor.xian.base.view.SwipeBackLayout;
import com.caldanor.xian.main.common.model.GovDetail;
import com.caldanor.xian.main.common.model.NewsDetail;
import com.caldanor.xian.main.common.model.ShareInfo;
import com.caldanor.xian.main.common.view.SharePopupWindow;
import com.caldanor.xian.main.government.HallDetailActivity;
import com.caldanor.xian.main.government.route.RouteActivity;
import com.caldanor.xian.main.news.bean.NewsListResponse;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.UMShareAPI;

import java.math.BigDecimal;

import okhttp3.Call;

public class NewsActivity extends BaseActivity {
	private ImageView commentButton;
	private TextView commentInput;
	private WebView webView;
	private ImageView collectionButton, shareButton;
	private RelativeLayout rootLayout, bottomLayout, backLayout;
	protected SwipeBackLayout swipeBackLayout;

	/**
	 * newsId comes from the "id" extra and type from the "type" extra, with "hotNews" mapped to
	 * "news". loadUrl is an optional ready-made page address. finishFlag comes from the "finsh"
	 * extra and decides whether the close button shows and whether going back returns a comment
	 * count.
	 */
	private String newsId, type, loadUrl, finishFlag;
	private String imageUrl, shareUrl;
	/**
	 * Stays -1 when the caller passes no row position; setCommentResult returns it unchanged so
	 * the list can find the row to update.
	 */
	private int position = -1;
	private BadgeView commentBadge;

	/**
	 * These placeholders stay in place until a detail response replaces them, so sharing before
	 * that response sends them as they are.
	 */
	private String title = "123", content = "123";

	private ProgressDialogManager dialogHelper = ProgressDialogManager.getInstance();

	/**
	 * Built in setupWebView. Its host decides which links stay inside the WebView, and the what 3
	 * reload loads it again.
	 */
	String currentUrl = "";
	/**
	 * Stays true until a load first reaches progress 100. After that, onPageStarted no longer
	 * shows the loading overlay, so later navigations inside the page run without it.
	 */
	private boolean isLoading = true;

	// 新建一个Obj作为和JavaScaript通信的接口
	class ControlBridge {
		/**
		 * Registered under the name "Control". The page calls these methods from JavaScript, and
		 * WebView runs them on a background thread rather than the UI thread.
		 */
		@JavascriptInterface
		public void getPhone(double phone) {
			// The page passes the phone as a JavaScript number. BigDecimal avoids the exponent
			// form of Double.toString, so 12345678901.0 becomes "12345678901" and not
			// "1.2345678901E10". A value of 0 means the page has no number, and a toast is shown
			// instead.
			String phoneClone = new BigDecimal(phone).toPlainString();
			if ("0".equals(phoneClone) || TextUtils.isEmpty(phoneClone)) {
				ToastUtils.showShortToast(NewsActivity.this, getResources().getString(R.string.msg_no_phone));
				return;
			}
			if (!StringUtils.isPhone(phoneClone)) {
				// A numeric value cannot carry a leading zero, so one is put back whenever
				// StringUtils.isPhone rejects the digits.
				phoneClone = "0" + phoneClone;
			}
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneClone));
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void goNavi(double lng, double lat) {
			// The coordinates go to RouteActivity as double extras under the keys "lng" and "lat".
			Intent it = new Intent(NewsActivity.this, RouteActivity.class);
			it.putExtra("lng", lng);
			it.putExtra("lat", lat);
			startActivity(it);
		}
		
		@JavascriptInterface
		public void getDetail(String id) {
			// This is ignored until loadGovDetail has parsed a response into govDetail, so it does
			// nothing for news items and before the gov reply arrives.
			if (govDetail != null) {
				Intent intent = new Intent(NewsActivity.this, HallDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("shareurl", shareUrl);
				intent.putExtra("content", content);
				intent.putExtra("type", "gov");
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Registered as "ICYbridge". errorReload only posts what 3 to messageHandler, so the reload
	 * runs on the main thread, where WebView must be used.
	 */
	class ReloadBridge {
		@JavascriptInterface
		public void errorReload() {
			messageHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * On API 19 and above, the status bar becomes translucent and a tint view colored like the
	 * title bar is drawn under it. Older versions keep the default bar.
	 */
	@TargetApi(19)
	private void setupStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.title_bg_color));
			tintManager.setStatusBarTintEnabled(true);
		}
	}

	/**
	 * Called in onCreate before setContentView, so the swipe-to-close layout wraps the activity's
	 * content. The slide-in transition is applied here as well.
	 */
	private void setupSwipeBack() {
		swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
		swipeBackLayout.attachToActivity(NewsActivity.this);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	/** Opens the page of a news or government item from a list row; its 关闭 returns 104 to the list. */
	public static void open(Activity from, String id, String type, int position) {
		// The "finsh" value "gov" makes initViews show the close button. Request code 104 lets the
		// caller see the 104 result that the close button sets.
		Intent intent = new Intent(from, NewsActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("position", position);
		intent.putExtra("finsh", "gov");
		from.startActivityForResult(intent, 104);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. Loading views are looked up first. finishFlag is read before
		// initViews, which uses it. setupWebView needs type, newsId, loadUrl and the webView found
		// by initViews.
		super.onCreate(savedInstanceState);
		setupSwipeBack();
		setupStatusBar();
		setContentView(R.layout.activity_detail);


		initLoadingViews();

		
		newsId = getIntent().getStringExtra("id");
		// "hotNews" becomes "news" here, so every later comparison of type with "hotNews" is
		// false.
		type = "hotNews".equals(getIntent().getStringExtra("type")) ? "news" : getIntent().getStringExtra("type");
		loadUrl = getIntent().getStringExtra("loadUrl");

		// Runs for every type. It only fills imageUrl for the share dialog.
		loadNewsHeader();
		position = getIntent().getIntExtra("position", -1);
		finishFlag = getIntent().getStringExtra("finsh");



		initViews();
		setClickListeners();
		setupWebView();

		// When type is neither news nor gov and no loadUrl was given, currentUrl stays empty and
		// no page is loaded.
		if (!StringUtils.isBlank(currentUrl)) {
			if (NetUtil.isNetworkAvailable(this)) {
				webView.loadUrl(currentUrl);
			} else {
				// When offline, the retry view is shown. Its button later sends what 4 carrying
				// this URL.
				showWebFail(messageHandler, currentUrl);
			}
		}

		// The detail request fills the bottom bar in parallel with the page load. Other types get
		// no bottom-bar data.
		if ("news".equals(type) || "hotNews".equals(type)) {
			type = "news";
			loadNewsDetail();
		} else if ("gov".equals(type)) {
			loadGovDetail();
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.comment_header_righttitle)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_common_title)).setText(getString(R.string.title_consult_answer));
		final TextView leftClose = (TextView) findViewById(R.id.comment_header_left);
		leftClose.setText(getString(R.string.title_close));
		// The close button is hidden for a blank flag or "news". Any other value, such as the
		// "gov" that open passes, shows it.
		if (StringUtils.isBlank(finishFlag) || "news".equals(finishFlag)) {
			leftClose.setVisibility(View.GONE);
		} else {
			leftClose.setVisibility(View.VISIBLE);
			leftClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Result 104 makes a parent that opened this screen with request 104 finish as
					// well (see onActivityResult). One tap can therefore close a stack of detail
					// and comment screens.
					setResult(104);
					clearCommentCache();
					NewsActivity.this.finish();
				}
			});
		}
		backLayout = (RelativeLayout) findViewById(R.id.iv_common_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A comment count is returned only for news items opened with the flag "news".
				// Otherwise the screen just finishes.
				if ("news".equals(type) && "news".equals(finishFlag)) {
					setCommentResult();
				}
				clearCommentCache();
				finish();
			}
		});
		rootLayout = (RelativeLayout) findViewById(R.id.rl_all);
		bottomLayout = (RelativeLayout) findViewById(R.id.detail_bottom).findViewById(R.id.detail_bottom_rl);
		commentButton = (ImageView) findViewById(R.id.detail_comment_iv);
		shareButton = (ImageView) findViewById(R.id.detail_share);
		collectionButton = (ImageView) findViewById(R.id.detail_collection);
		commentInput = (TextView) findViewById(R.id.detail_comment_et);
		// Passing 0 as the color int gives a transparent background.
		webView = (WebView) findViewById(R.id.detail_webview);
		// 设置透明背景
		webView.setBackgroundColor(0);
	}

	private void setClickListeners() {

		shareButton.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View view) {
				// Sharing needs a login. ShareInfo is built at click time, so it carries whatever
				// title, content and image URL the latest responses have set.
				if (LoginUtils.isLogin(NewsActivity.this)) {
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setId(newsId);
					shareInfo.setType(type);
					shareInfo.setTitle(title);
					shareInfo.setShareUrl(shareUrl);
					shareInfo.setImageUrl(imageUrl);
					shareInfo.setContent(content);
					shareInfo.setComefrom(NewsActivity.class.getName());

					sharePopup = new SharePopupWindow(NewsActivity.this, shareInfo);
					sharePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				} else {
					LoginUtils.jumptoLoginFromDetail(NewsActivity.this, NewsActivity.class.getName());
				}
			}
		});

		collectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (LoginUtils.isLogin(NewsActivity.this)) {
					// A tag of 1 means the item is already a favorite. Any other tag, including
					// null before a detail response arrives, triggers an add.
					if (!Integer.valueOf(1).equals(arg0.getTag())) {
						addFavorite();
					} else {
						cancelFavorite();
					}
				} else {
					LoginUtils.jumptoLoginFromDetail(NewsActivity.this, NewsActivity.class.getName());
				}
			}
		});

		commentButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Opens the comment list with request 104. Its result 104 closes this screen too,
				// and result 105 reloads the details.
				clearCommentCache();
				Intent intent = new Intent(NewsActivity.this, CommentListActivity.class);
				intent.putExtra("id", newsId);
				intent.putExtra("type", type);
				intent.putExtra("finsh", "gov");
				startActivityForResult(intent, 104);
			}
		});

		commentInput.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View view) {
				// Opens the comment composer with request 103. Any return from it reloads the
				// details so the comment badge updates.
				if (LoginUtils.isLogin(NewsActivity.this)) {
					Intent intent = new Intent(NewsActivity.this, CommentActivity.class);
					intent.putExtra("id", newsId);
					intent.putExtra("type", type);
					intent.putExtra("commentType", "comment");
					startActivityForResult(intent, 103);
				} else {
					LoginUtils.jumptoLoginFromDetail(NewsActivity.this,NewsActivity.class.getName());
				}
			}
		});
	}

	private void setupWebView() {
		// A given loadUrl is extended with "&" parameters, so it must already contain a query
		// string. Gov pages also get lat and lng, and the token is appended last for every type.
		if (!StringUtils.isBlank(loadUrl)) {
			currentUrl = loadUrl;
			if ("gov".equals(type)) {
				currentUrl += "&lat=" + RequestParamUtil.getLat(this) + "&lng=" + RequestParamUtil.getlng(this);
				shareUrl = "http://portal.example/app/gov/govDetails-share.html?id=" + newsId;
			} else if ("news".equals(type)) {
				shareUrl = "http://news.example/appsTest/news/newsShare.html?id=" + newsId;
			}
			currentUrl += "&token=" + RequestParamUtil.getHeader();
		} else {
			// Without loadUrl, the page and share addresses are built from type and newsId. Any
			// other type leaves currentUrl empty and shareUrl null.
			if ("news".equals(type)) {
				currentUrl = "https://news.example/appsTest/news/news.html?id=" + newsId + "&token=" + RequestParamUtil.getHeader(this);
				shareUrl = "http://news.example/appsTest/news/newsShare.html?id=" + newsId;
			}
			if ("gov".equals(type)) {
				currentUrl = "https://portal.example/app/gov/govDetails_2.1.1.15.html?id=" + newsId + "&token="
						+ RequestParamUtil.getHeader(this) + "&lat=" + RequestParamUtil.getLat(this) + "&lng=" + RequestParamUtil.getlng(this);
				shareUrl = "http://portal.example/app/gov/govDetails-share.html?id=" + newsId;
			}
		}
		// JavaScript and DOM storage are needed by the page. Wide viewport together with overview
		// mode scales the page to the screen width.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		// 页面支持自动适应手机屏幕
		webSettings.setLoadWithOverviewMode(true);
		// 建议缩放时，不显示系统自带的缩放比例图标
		webSettings.setDisplayZoomControls(false);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Built-in zoom is enabled while setDisplayZoomControls(false) above hides the on-screen
		// buttons, so only pinch zoom is available.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});

		// shouldOverrideUrlLoading always returns true, so WebView never navigates by itself.
		// Same-host links are loaded explicitly through loadUrl. mailto, geo, tel and sms links go
		// to the system. Links starting with "intent" are dropped. A link to any other host opens
		// in an outside app, and TextUtils.equals treats two null hosts as equal.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("intent")) {
				} else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(currentUrl).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The overlay is shown only while isLoading is true, which means only for loads
				// before the first one that reached 100.
				if (isLoading) {
					showRunningBar();

				}
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// Both onLoadResource and onPageFinished check for progress 100, and whichever
				// sees it first hides the overlay. webView is null after onDestroy.
				if (webView != null && webView.getProgress() == 100) {
					isLoading = false;
					hideProgressBar();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (webView != null && webView.getProgress() == 100) {
					isLoading = false;
					hideProgressBar();
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The failing content is stopped and cleared. The retry view then keeps the
				// failing URL, so a retry reloads that exact address.
				view.stopLoading();
				view.clearView();
				showWebFail(messageHandler, failingUrl);
			}

		});

		// The page must call these objects by the exact names "Control" and "ICYbridge".
		webView.addJavascriptInterface(new ControlBridge(), "Control");
		// 应用自身的桥梁
		webView.addJavascriptInterface(new ReloadBridge(), "ICYbridge");

	}

	LinearLayout progressLayout, webFailView;
	ProgressBar webProgressBar;// H5加载进度条
	TextView loadingText;
	ImageView loadingImage;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. what 3 reloads
	 * currentUrl. what 4 loads the URL carried in msg.obj. Any other value is ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3: {
				if (NetUtil.isNetworkAvailable(NewsActivity.this)) {
					webView.loadUrl(currentUrl);
					// One second after reloading, the history is cleared, so earlier entries such
					// as the failed load drop out of the back stack.
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.clearHistory();
						}
					}, 1000);
				} else {
					ToastUtils.showShortToast(NewsActivity.this, getString(R.string.common_error_neterror));
				}
				break;
			}
			// While offline, the retry view stays visible and only a toast is shown. Online, the
			// view is hidden before loading.
			case 4: {
				if (NetUtil.isNetworkAvailable(NewsActivity.this)) {
					hideWebFail();
					webView.loadUrl(msg.obj.toString());
				} else {
					ToastUtils.showShortToast(NewsActivity.this, getString(R.string.common_error_neterror));
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 显示H5加载失败
	 * 
	 * @param handler
	 * @param url
	 */
	public void showWebFail(final Handler handler, final String url) {
		// The view is looked up on first use. Each call replaces the retry listener, so the button
		// always retries the most recent failing URL.
		if (webFailView == null)
			webFailView = (LinearLayout) findViewById(R.id.web_fail_view_ll);
		webFailView.setVisibility(View.VISIBLE);
		findViewById(R.id.web_fail_loadingTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = 4;
				message.obj = url;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 
	 * 隐藏H5加载失败
	 */
	public void hideWebFail() {
		// webFailView stays null when the failure view was never shown, and then nothing changes.
		if (webFailView != null)
			webFailView.setVisibility(View.GONE);
	}

	private void loadNewsDetail() {
		// Both callbacks close this dialog, whether the request fails or returns a code.
		dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
		// Uses the normalized type, so a "hotNews" item requests the "news" path.
		String target = "http://portal.example/" + type + "/" + newsId;
		new IcityCallback(true, this, target, null) {
			@Override
			public void onIcityError(Call call, Exception e) {
				// On a request error, the favorite button is set to not-favorited and made
				// unclickable, and the whole bottom bar is hidden.
				collectionButton.setTag(0);
				collectionButton.setClickable(false);
				collectionButton.setImageResource(R.drawable.detail_uncollection);
				findViewById(R.id.detail_bottom).setVisibility(View.GONE);
				dialogHelper.closeProgressDialog();
			}

			@Override
			public void onIcityResponse(int code, String jsonResult) {
				dialogHelper.closeProgressDialog();
				// Only 90502 parses the body. 90501, 90500 and 90400 hide the bottom bar. Any
				// other code only closes the dialog.
				switch (code) {
				case 90501:
				case 90500:
				case 90400:
					findViewById(R.id.detail_bottom).setVisibility(View.GONE);
					break;
				case 90502:
					findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
					NewsDetail result = JsonUtils.getObject(jsonResult, NewsDetail.class);
					if (result != null) {
						// The tag set here is what the favorite click handler reads. A hasCollect
						// other than 0 or 1 leaves the tag and icon unchanged.
						if (result.getHasCollect() == 0) {
							collectionButton.setTag(0);
							collectionButton.setImageResource(R.drawable.detail_uncollection);
						} else if (result.getHasCollect() == 1) {
							collectionButton.setTag(1);
							collectionButton.setImageResource(R.drawable.detail_collection);
						}

						// Each response creates a new badge and stores it in commentBadge.
						// setCommentResult reads its text as the count to return.
						commentBadge = new BadgeView(NewsActivity.this);
						commentBadge.setTargetView(commentButton);
						commentBadge.setBackgroundResource(R.drawable.news_badge_shape);
						commentBadge.setText(result.getCommentCount() + "");
						commentBadge.setTextColor(Color.WHITE);
						commentBadge.setTextSize(9);

						// The title and source replace the placeholders used by the share dialog.
						title = result.getTitle();
						content = result.getSource();
					}
					break;
				}
			}
		};
	}

	private SystemBarTintManager tintManager;

	private void loadGovDetail() {
		dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
		String target = "http://portal.example/gov/govDetail?govId=" + newsId + "&lat=" + RequestParamUtil.getLat() + "&lng="
				+ RequestParamUtil.getlng();
		new IcityCallback(false, this, target, null) {
			@Override
			public void onIcityError(Call call, Exception e) {
				dialogHelper.closeProgressDialog();
				collectionButton.setTag(0);
				collectionButton.setClickable(false);
				collectionButton.setImageResource(R.drawable.detail_uncollection);
				findViewById(R.id.detail_bottom).setVisibility(View.GONE);
			}

			@Override
			public void onIcityResponse(int code, String jsonResult) {
				dialogHelper.closeProgressDialog();
				switch (code) {
				case 90501:
				case 90500:
				case 90400:
					findViewById(R.id.detail_bottom).setVisibility(View.GONE);
					break;
				case 90502:
					findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
					// Storing govDetail here lets the getDetail bridge call open
					// HallDetailActivity.
					govDetail = JsonUtils.getObject(jsonResult, GovDetail.class);
					if (govDetail != null) {
						if (govDetail.getHasCollect() == 0) {
							collectionButton.setTag(0);
							collectionButton.setImageResource(R.drawable.detail_uncollection);
						} else if (govDetail.getHasCollect() == 1) {
							collectionButton.setTag(1);
							collectionButton.setImageResource(R.drawable.detail_collection);
						}
						commentBadge = new BadgeView(NewsActivity.this);
						commentBadge.setTargetView(commentButton);
						commentBadge.setBackground(18, getResources().getColor(R.color.detail_comment_num_bg));
						commentBadge.setText(govDetail.getCommentCount() + "");
						commentBadge.setTextColor(Color.WHITE);

						// For gov items, the organization name becomes the share content and the
						// item name the share title. getItem() must be non-null here.
						content = govDetail.getItem().getOrgName();
						title = govDetail.getItem().getName();
					}
					break;
				}
			}
		};
	}

	private GovDetail govDetail;

	private SharePopupWindow sharePopup;

	private void addFavorite() {
		// The favorite click calls this only when the tag is not 1. Only code 90501 is taken as
		// success: the icon and tag switch to favorited and an application-wide update flag is
		// set. Other codes change nothing.
		String target = "http://portal.example/" + type + "/" + newsId + "/favorite";
		dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
		new IcityCallback(true, this, target, null) {
			@Override
			public void onIcityError(Call call, Exception e) {
				dialogHelper.closeProgressDialog();
				ToastUtils.showShortToast(NewsActivity.this,
						NewsActivity.this.getResources().getString(R.string.common_error_server));
			}

			@Override
			public void onIcityResponse(int code, String jsonResult) {
				dialogHelper.closeProgressDialog();
				switch (code) {
				case 90501:
					ToastUtils.showShortToast(NewsActivity.this, getString(R.string.collect_success));
					collectionButton.setImageResource(R.drawable.detail_collection);
					collectionButton.setTag(1);
					MyApplication.get().setUserBottomCountUpdateFlag(true);
					break;
				default:
					break;
				}
			}
		};
	}

	private void cancelFavorite() {
		// The mirror of addFavorite. On code 90501 the tag goes back to 0, so the next click adds
		// the favorite again.
		final String target = "http://portal.example/" + type + "/" + newsId + "/cancelFavorite";
		dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
		new IcityCallback(true, this, target, null) {
			@Override
			public void onIcityError(Call call, Exception e) {
				dialogHelper.closeProgressDialog();
				ToastUtils.showShortToast(NewsActivity.this,
						NewsActivity.this.getResources().getString(R.string.common_error_server));
			}

			@Override
			public void onIcityResponse(int code, String jsonResult) {
				dialogHelper.closeProgressDialog();
				switch (code) {
				case 90501:
					ToastUtils.showShortToast(NewsActivity.this, getString(R.string.collect_cancle));
					collectionButton.setImageResource(R.drawable.detail_uncollection);
					collectionButton.setTag(0);
					MyApplication.get().setUserBottomCountUpdateFlag(true);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Request 103 always reloads the details. For request 104, result 104 passes 104 up and
	 * finishes, and result 105 reloads the details. Request 106 is ignored. Any other request goes
	 * to UMShareAPI, but only once a share popup has been created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 103) {
			if ("news".equals(type)) {
				loadNewsDetail();
			} else if ("gov".equals(type)) {
				loadGovDetail();
			}
		} else if (requestCode == 104 && resultCode == 104) {
			setResult(104);
			clearCommentCache();
			finish();
		} else if (requestCode == 104 && resultCode == 105) {
			if ("news".equals(type)) {
				loadNewsDetail();
			} else if ("gov".equals(type)) {
				loadGovDetail();
			}
		} else if (requestCode == 106) {
		} else {
			if (null != sharePopup)
				UMShareAPI.get(NewsActivity.this).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag lives in the application object. Details are reloaded once, and the flag is
		// cleared so that the next resume does not reload again.
		if (MyApplication.get().getConsultUpdateFlagTwo()) {
			if ("news".equals(type)) {
				loadNewsDetail();
			} else if ("gov".equals(type)) {
				loadGovDetail();
			}
			MyApplication.get().setConsultUpdateFlagTwo(false);
		}
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(0, R.anim.base_slide_right_out);
		// Same rule as the back button in the title bar: only news items opened with the flag
		// "news" return the comment count.
		if ("news".equals(type) && "news".equals(finishFlag)) {
			setCommentResult();
		} else if ("gov".equals(type)) {
		}
		clearCommentCache();
		super.onBackPressed();
	}

	/**
	 * With no badge or blank badge text, the activity finishes with no result. Otherwise result
	 * 105 carries commentnum, position and id. The badge text was built from an int count, so
	 * Integer.valueOf parses it.
	 */
	private void setCommentResult() {
		Intent intent = new Intent();
		if (commentBadge == null) {
			finish();
			return;
		} else {
			String commentStr = commentBadge.getText().toString();
			if (StringUtils.isBlank(commentStr)) {
				finish();
				return;
			}
			intent.putExtra("commentnum", Integer.valueOf(commentStr).intValue());
			intent.putExtra("position", position);
			intent.putExtra("id", newsId);
			setResult(105, intent);
		}
	}

	/**
	 * Clears the comment id and text held in the application object. Every exit path and the
	 * comment-list button call this first.
	 */
	private void clearCommentCache() {
		MyApplication.get().setCommentId("");
		MyApplication.get().setCommentText("");
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed and set to null, so client callbacks that arrive later fail
		// their null check and do nothing.
		if (null != webView) {
			webView.destroy();
			webView = null;
		}
		// A spinner that is still running is stopped, and its overlay hidden, before teardown.
		if (null != loadingAnimation && null != loadingImage && loadingAnimation.hasStarted()) {
			loadingImage.clearAnimation();
			progressLayout.setVisibility(View.GONE);
		}

		super.onDestroy();
	}

	/**
	 * 设置网页加载进度(view负责的是进度条)
	 * 
	 * @param integer
	 */
	public void showWebProgressBar(int integer) {
		// The bar is looked up on first use. A value of 100 hides it; any other value shows it and
		// sets that progress.
		if (webProgressBar == null) {
			webProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		}

		if (integer == 100) {
			webProgressBar.setVisibility(View.GONE);
		} else {
			if (View.GONE == webProgressBar.getVisibility()) {
				webProgressBar.setVisibility(View.VISIBLE);
			}
			webProgressBar.setProgress(integer);
		}
	}

	private void initLoadingViews() {
		// Must run after setContentView, or findViewById returns null for these views.
		progressLayout = (LinearLayout) findViewById(R.id.progress_ll);

		loadingText = (TextView) findViewById(R.id.loadingTv);
		loadingImage = (ImageView) findViewById(R.id.loadingIv);

	}

	private Animation loadingAnimation;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The animation is reloaded and restarted on every focus change, gain or loss.
		// hideProgressBar stops it by checking hasStarted.
		loadingAnimation = AnimationUtils.loadAnimation(NewsActivity.this, R.anim.webview_loading_norm);
		// 生成线性插值器
		LinearInterpolator lin = new LinearInterpolator();
		// 将loadingAnimation与插值器关联
		loadingAnimation.setInterpolator(lin);
		if (null != loadingAnimation && null != loadingImage) {
			loadingImage.startAnimation(loadingAnimation);
		}

	}

	/**
	 * Has no effect before initLoadingViews has set progressLayout.
	 */
	public void showRunningBar() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressBar() {
		// The spin is cleared only when it has started, and the overlay is hidden either way.
		if (null != loadingAnimation && null != loadingImage && loadingAnimation.hasStarted()) {
			loadingImage.clearAnimation();
		}
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取新闻头部(图片)
	 * 
	 */
	private void loadNewsHeader() {
		// imageUrl is reset to "" first, so sharing sends an empty string rather than null when
		// the header has no image.
		imageUrl = "";
		String target = "http://portal.example/news/" + newsId + "/newsView";
		MyApplication.get().logger.d("getNewsHeader url=" + target);
		new IcityCallback(false, this, target, null) {
			@Override
			public void onIcityError(Call call, Exception e) {
				MyApplication.get().logger.d("NewsActivity->getImageUrl error : " + e);
			}

			@Override
			public void onIcityResponse(int code, String jsonResult) {
				MyApplication.get().logger.d("getNewsHeader resultCode=" + code);
				MyApplication.get().logger.d("getNewsHeader response=" + jsonResult);
				switch (code) {
				case 90502:
					NewsListResponse.NewsHeader cacheHead = JsonUtils.getObject(jsonResult,
							NewsListResponse.NewsHeader.class);
					// The server returns a relative image path, and the host is put in front of
					// it. For example, "/a.jpg" becomes the portal host followed by "/a.jpg".
					if (cacheHead != null) {
						if (!StringUtils.isBlank(cacheHead.getImgUrl()))
							imageUrl = "http://portal.example" + cacheHead.getImgUrl();
					}
					break;
				case 90400:
					break;
				}
			}
		};

	}

}
