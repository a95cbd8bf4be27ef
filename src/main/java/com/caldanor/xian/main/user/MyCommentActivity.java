/*
 * Shows the user's own comments as a paged, pull-to-refresh list under a header with avatar,
 * nickname, sex icon and local weather. onCreate binds the views, starts the weather request, and
 * fills the header from the intent's UserInfoBean or from a profile request. onResume calls
 * onRefresh, which resets paging and calls loadComments for 12 entries; pulling up calls
 * onLoadMore, which fetches the next page while hasMore holds. commentList is shared by the reply
 * handler, the adapter and item clicks. A tap on a row opens NewsActivity for that entry.
 * Returning results can close the screen or scroll the list back to its top.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.squareup.picasso.Picasso;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.net.CityUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.cache.ResponseParser;
import com.caldanor.xian.base.util.CircleTransform;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.main.common.bean.CommentListResponse;
import com.caldanor.xian.main.common.NewsActivity;
import com.caldanor.xian.main.common.bean.WeatherBean;
import com.caldanor.xian.main.common.adapter.CommentAdapter;
import com.caldanor.xian.main.user.bean.UserInfoBean;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 我的评论
 */
public class MyCommentActivity extends BaseActivity implements
		CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
	private TextView tempText; //温度范围
	private ImageView weatherImage; //天气图片
	private RelativeLayout backLayout;
	private TextView topLeftText;
	private ImageView topRightImage;
	private ImageView headerImage;
	private TextView nameText;
	private ImageView sexImage;
	private RelativeLayout commentListLayout;
	private RelativeLayout  commentRootLayout;
	private ListView contentListView;
	private View loadMoreFooter;
	/**
	 * The adapter receives this same list through setData on each reply, and item clicks index
	 * into it, so a tapped row and its entry always match.
	 */
	private ArrayList<CommentListResponse.CommentItem> commentList = new ArrayList<CommentListResponse.CommentItem>();
	private CommentAdapter adapter;
	private UserInfoBean userInfo;
	/**
	 * The page number sent in the next comments request. onRefresh sets it back to 1, and each
	 * reply that reports a next page adds one, so after one full page the next pull-up asks for
	 * page=2.
	 */
	private int page=1;
    /**
     * False after the last page, an empty result or a reply that is no page. onLoadMore then closes
     * the gesture without a request.
     */
    private boolean hasMore=true;
    private ClassicRefreshView refreshHeader;
	private CanRefreshLayout refreshLayout;
	/**
	 * Set by onRefresh and cleared only after a reply with code 90502. While it is true, that
	 * reply clears commentList before adding the new entries.
	 */
	private boolean refreshing = false;
	private ProgressDialogManager progressManager = ProgressDialogManager
			.getInstance();
	/**
	 * Makes loadComments show the progress dialog for the first request only.
	 */
	private boolean firstLoad = true;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		initViews();
		loadWeather();
		userInfo = (UserInfoBean) getIntent()
				.getSerializableExtra("userInfoBean");
		if (userInfo != null) {
			showUserInfo();
		}else{
			loadUserInfo();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first load starts here, and coming back to the
		// screen always reloads from page 1.
		onRefresh();
	}

	private void loadWeather() {
		String url = "http://service.example/owc/homeWeather?province="
				+ getString(R.string.default_province) + "&city="
				+ CityUtils.getCityName(this);
		// Building the callback object sends the request and nothing keeps a reference to it. An
		// error leaves the weather views untouched.
		new IcityCallback(false, this, url, null) {

			@Override
			public void onIcityError(Call call, Exception e) {
			}

			@Override
			public void onIcityResponse(int code, String response) {
				ResponseParser parser = new ResponseParser(MyCommentActivity.this);
				// The switch uses the code returned by ResponseParser for this body, not the
				// code passed in.
				code = parser.parseData(response);
				switch (code) {
				// Only 90502 from the parser updates the views.
				case 90502:
					WeatherBean weatherBean = JsonUtils.getObject(response,
							WeatherBean.class);
					if (weatherBean != null && weatherBean.getTempRange() != null) {
						tempText.setText(weatherBean.getTempRange());
					}
					if (weatherBean != null && weatherBean.getWeatherType() != null) {
						// The weather type text is used as a drawable name in this package, so
						// each type shows the drawable named after it.
						int resId = getResources().getIdentifier(
								weatherBean.getWeatherType(), "drawable",
								getApplicationInfo().packageName);
						weatherImage.setImageResource(resId);
					}
					break;
				}
			}
		};
	}

	private void initViews() {
		tempText = (TextView) findViewById(R.id.tv_user_fragment_topbar_tmp);
		weatherImage = (ImageView) findViewById(R.id.iv_user_fragment_topbar_weather);
		topRightImage = (ImageView) findViewById(R.id.tv_user_fragment_topbar_right);
		backLayout = (RelativeLayout) findViewById(R.id.iv_common_back);
		backLayout.setVisibility(View.VISIBLE);
		topLeftText = (TextView) findViewById(R.id.tv_user_fragment_topbar_left);
		topRightImage.setVisibility(View.GONE);
		topLeftText.setVisibility(View.GONE);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back layout and onBackPressed both set result 201 before closing, so the
				// caller gets one code for either exit.
				setResult(201);
				finish();
			}
		});
		topRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens SettingActivity without waiting for a result.
				Intent intent=new Intent(MyCommentActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		headerImage = (ImageView) findViewById(R.id.my_comment_header);
		nameText = (TextView) findViewById(R.id.my_comment_name);
		sexImage = (ImageView) findViewById(R.id.my_comment_sex);
		commentListLayout = (RelativeLayout) findViewById(R.id.comment_list_ll);
		contentListView = (ListView) findViewById(R.id.can_content_view);

		commentRootLayout = (RelativeLayout) findViewById(R.id.my_comment_rl);
		// The footer is wrapped in a FrameLayout that stays as the list's footer row. Only the
		// inner view is toggled to mark the end of the list.
		loadMoreFooter=LayoutInflater.from(this).inflate(R.layout.common_loadmore_footer,  null, true);
		FrameLayout innerFrameLayout = new FrameLayout(this);
		innerFrameLayout.addView(loadMoreFooter, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		contentListView.addFooterView(innerFrameLayout);
		
		adapter = new CommentAdapter(this,true);
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer row has no item behind it
				if (position < commentList.size()) {
					// Passes the entry's own item id and type, so each row opens whatever its type
					// names, together with the row position.
					NewsActivity.open(MyCommentActivity.this, commentList.get(position).getItemId(), commentList.get(position).getType(), position);
				}
			}
		});
		loadMoreFooter.setVisibility(View.GONE);
	
		refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh);
		refreshHeader = (ClassicRefreshView) findViewById(R.id.can_refresh_header);
		refreshHeader.setCompleteStr(getString(R.string.canrefresh_header_complete));
		refreshHeader.setPullStr(getString(R.string.canrefresh_header_pull_str));
		refreshHeader.setRefreshingStr(getString(R.string.canrefresh_header_loading));
		refreshHeader.setReleaseStr(getString(R.string.canrefresh_header_release));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		
		//点击空白处不可响应其他控件
		commentRootLayout .setOnClickListener(new View.OnClickListener() {

			// An empty handler still makes the root view clickable, so taps on blank space stop
			// here.
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	private void showUserInfo() {
		String headImg = userInfo.getImgUrl();
		// The avatar loads only when StringUtils.isBlank returns false for the URL. Values not
		// starting with "http" are appended to the service host.
		if (!StringUtils.isBlank(headImg)) {
			if (headImg.startsWith("http")) {
				Picasso.with(MyCommentActivity.this).load(headImg)
						.placeholder(R.drawable.avatar_default)
						.error(R.drawable.avatar_default)
						.transform(new CircleTransform()).into(headerImage);
			} else {
				Picasso.with(MyCommentActivity.this)
						.load("http://service.example" + headImg)
						.placeholder(R.drawable.avatar_default)
						.error(R.drawable.avatar_default)
						.transform(new CircleTransform()).into(headerImage);
			}
		}
		nameText.setText(userInfo.getNickName());

		// Visibility follows only blankness, and the drawable is picked separately. Only the exact
		// value "男" gets user_man; any other value, blank included, gets user_female.
		if (StringUtils.isBlank(userInfo.getSex())) {
			sexImage.setVisibility(View.GONE);
		} else {
			sexImage.setVisibility(View.VISIBLE);
		}
		if ("男".equals(userInfo.getSex())) {
			sexImage.setImageResource(R.drawable.user_man);
		} else {
			sexImage.setImageResource(R.drawable.user_female);
		}
	}

	private void loadUserInfo() {
		String url = "http://service.example/cust/detail";
		// Runs only when the intent had no UserInfoBean. On code 90502 the parsed bean replaces
		// userInfo and the header is filled; a null parse changes nothing.
		new IcityCallback(false, this, url, null) {

			@Override
			public void onIcityError(Call call, Exception e) {

			}

			@Override
			public void onIcityResponse(int code, String response) {
				switch (code) {
				case 90502:
					userInfo = JsonUtils.getObject(response,
							UserInfoBean.class);
					if (userInfo != null)
						showUserInfo();
					break;

				default:
					break;
				}
			}
		};
	}

	
	private void loadComments() {
		if (firstLoad) {
			progressManager.showProgressDialog(MyCommentActivity.this,
					"", getString(R.string.progressing));
			firstLoad = false;
		}
		// The page size is fixed at 12, and page is the field onRefresh resets and each reply with
		// a next page increments.
		String url = "http://service.example/cust/comments"+ "?page=" + page + "&limit=" + 12;
		new IcityCallback(false, this, url, null) {

			@Override
			public void onIcityError(Call call, Exception e) {
				progressManager.closeProgressDialog();
				// Both gestures are ended because this request may have come from either onRefresh
				// or onLoadMore.
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete();
			}

			@Override
			public void onIcityResponse(int code, String response) {
				// The dialog is closed for every code, even those the switch ignores.
				progressManager.closeProgressDialog();
				switch (code) {
				case 90502:
					CommentListResponse commentListResponse = JsonUtils.getObject(response,
							CommentListResponse.class);
					// A refresh reply replaces the list and a load-more reply appends, so pages
					// pile up in order.
					if (refreshing) {
						commentList.clear();
					}
					if (commentListResponse != null) {
						commentList.addAll(commentListResponse.getItems());
					}
					// An empty list after the merge ends paging. The placeholder is inflated once,
					// centred in commentListLayout, and then only shown or hidden.
					if (commentList.size() == 0) {
						commentList.clear();
						hasMore = false;
						LayoutInflater inflater = LayoutInflater
								.from(MyCommentActivity.this);
						if (emptyView == null) {
							emptyView = inflater
									.inflate(
											R.layout.home_msg_news_of_day_listview_header,
											null, true);
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, 
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							p.alignWithParent = true;
							p.addRule(RelativeLayout.CENTER_IN_PARENT);
							emptyView.setLayoutParams(p);
							commentListLayout.addView(emptyView);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						if (emptyView != null)
							emptyView.setVisibility(View.GONE);
					}
					adapter.setData(commentList);
					adapter.notifyDataSetChanged();
					// When there is no next page, or the reply did not parse, load-more is
					// switched off. The footer then appears as an end marker, but only when the
					// list has rows.
					if (commentListResponse != null && commentListResponse.isHasNextPage()) {
						page++;
					} else {
						hasMore = false;
						refreshLayout.setLoadMoreEnabled(false);
						if (commentList.size() != 0) {
							loadMoreFooter.setVisibility(View.VISIBLE);
						} else  {
							loadMoreFooter.setVisibility(View.GONE);
						}
					}

					// refreshing is reset only here, after a reply the switch handles.
					refreshing = false;
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete();
					break;

				default:
					break;
				}
			}
		};

	}

	@Override
	public void onRefresh() {
		// Resets paging before the request: page goes back to 1, load-more is re-enabled and the
		// end footer is hidden, undoing the last-page state.
		refreshing = true;
		page = 1;
		hasMore = true;
		refreshLayout.setLoadMoreEnabled(true);
		loadMoreFooter.setVisibility(View.GONE);
		loadComments();
	}

	@Override
	public void onLoadMore() {
		// When hasMore is false the gesture closes immediately, so the loading indicator does not
		// stay visible.
		if (hasMore) {
			loadComments();
		} else {
			refreshLayout.loadMoreComplete();
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(201);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 104 from any started screen closes this one. Request 109 answered with 108
		// keeps the screen open and scrolls the list to its top.
		if (resultCode == 104) {
			finish();
		}else if(109==requestCode&&resultCode==108){
			scrollToListviewTop(contentListView);
		}
	}
	
	/**
	 * Starts a smooth scroll to row 0, then every 100 ms checks the first visible row and scrolls
	 * again until it reaches 0, in case one smooth scroll stops short. The Handler binds to the
	 * calling thread's looper, so this must be called on the UI thread.
	 */
	public static void scrollToListviewTop( AbsListView listview ) {
		listview.smoothScrollToPosition( 0 );		
		final Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
			@Override
	        public void run() {
				if( listview.getFirstVisiblePosition() > 0 ) {
					listview.smoothScrollToPosition( 0 );				
					handler.postDelayed( this, 100 );
				}  
			}
		}, 100 );
	}
}
