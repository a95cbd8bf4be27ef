/*
 * Shows the user's favorited news as a paged, pull-to-refresh list under a header with avatar,
 * nickname, sex icon and local weather. onCreate binds the views and starts the weather request.
 * It fills the header from the UserInfoBean in the intent, or from a profile request when the
 * intent has none. onResume calls onRefresh, which resets paging before loadNews asks for 12
 * items; pulling up calls onLoadMore, which asks for the next page while hasMore holds. newsList
 * is shared by the reply handler, the adapter and item clicks: a refresh reply replaces it and a
 * load-more reply appends to it.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.caldanor.xian.base.util.CircleTransform;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.main.common.NewsActivity;
import com.caldanor.xian.main.common.bean.WeatherBean;
import com.caldanor.xian.main.news.bean.NewsListResponse;
import com.caldanor.xian.main.news.adapter.NewsAdapter;
import com.caldanor.xian.main.user.bean.UserInfoBean;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 我收藏的新闻
 */
public class MyCollectionNewsActivity extends BaseActivity implements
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
	private RelativeLayout  newsRootLayout;
	private ListView contentListView;
	private View loadMoreFooter;
	/**
	 * Each reply hands this same list to the adapter through setData, and item clicks index into
	 * it, so rows and clicks always refer to the same entries.
	 */
	private ArrayList<NewsListResponse.NewsHeader> newsList = new ArrayList<>();
	private NewsAdapter adapter;
	private UserInfoBean userInfo;
	/**
	 * The page number sent in the next favoriteNews request. onRefresh sets it back to 1, and each
	 * reply that reports a next page adds one, so after two full pages it is 3.
	 */
	private int page=1;
    /**
     * False once the server reports no next page, the list comes back empty or a reply is no page.
     * onLoadMore then ends the gesture without a request.
     */
    private boolean hasMore=true;
    private ClassicRefreshView refreshHeader;
	private CanRefreshLayout refreshLayout;
	private View emptyView;
	/**
	 * Set by onRefresh and cleared only after a reply with code 90502. While it is true, that
	 * reply clears newsList before adding, so the list is replaced instead of appended.
	 */
	private boolean refreshing = false;
	private ProgressDialogManager progressManager = ProgressDialogManager
			.getInstance();
	/**
	 * Lets loadNews show the progress dialog for the first request only; later loads show no
	 * dialog.
	 */
	private boolean firstLoad = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection_news);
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
		// onResume also runs right after onCreate, so the first page load starts here, and every
		// return to the screen reloads from page 1.
		onRefresh();
	}

	private void loadWeather() {
		// The query uses the default province string resource and the city name from CityUtils.
		String url = "http://service.example/owc/homeWeather?province="
				+ getString(R.string.default_province) + "&city="
				+ CityUtils.getCityName(this);
		// Building the callback object sends the request and no reference is kept. An error leaves
		// the weather views as laid out.
		new IcityCallback(false, this, url, null) {

			@Override
			public void onIcityError(Call call, Exception e) {
			}

			@Override
			public void onIcityResponse(int code, String response) {
				switch (code) {
				// Only reply code 90502 updates the views; any other code is ignored.
				case 90502:
					WeatherBean weatherBean = JsonUtils.getObject(response,
							WeatherBean.class);
					if (weatherBean != null && weatherBean.getTempRange() != null) {
						tempText.setText(weatherBean.getTempRange());
					}
					if (weatherBean != null && weatherBean.getWeatherType() != null) {
						// The weather type string is looked up as a drawable name in this package,
						// so each type shows the drawable of the same name.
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
		topLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back layout, this text and onBackPressed all set result 201 before closing,
				// so the caller gets the same code whichever way the screen closes.
				setResult(201);
				finish();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(201);
				finish();
			}
		});
		headerImage = (ImageView) findViewById(R.id.my_collection_news_header);
		nameText = (TextView) findViewById(R.id.my_collection_news_name);
		sexImage = (ImageView) findViewById(R.id.my_collection_news_sex);
		commentListLayout = (RelativeLayout) findViewById(R.id.comment_list_ll);
		contentListView = (ListView) findViewById(R.id.can_content_view);

		refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh);
		refreshHeader = (ClassicRefreshView) findViewById(R.id.can_refresh_header);
		refreshHeader.setCompleteStr(getString(R.string.canrefresh_header_complete));
		refreshHeader.setPullStr(getString(R.string.canrefresh_header_pull_str));
		refreshHeader.setRefreshingStr(getString(R.string.canrefresh_header_loading));
		refreshHeader.setReleaseStr(getString(R.string.canrefresh_header_release));
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		newsRootLayout = (RelativeLayout) findViewById(R.id.my_collection_news_rl);
		// The footer sits inside a FrameLayout that stays in the list as its one footer row. Only
		// the inner view is shown or hidden, to mark the end of the list.
		loadMoreFooter=LayoutInflater.from(this).inflate(R.layout.common_loadmore_footer,  null, true);
		FrameLayout innerFrameLayout = new FrameLayout(this);
		innerFrameLayout.addView(loadMoreFooter, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		contentListView.addFooterView(innerFrameLayout);
		
		adapter = new NewsAdapter(MyCollectionNewsActivity.this, "");
		adapter.isMine(true);
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer row has no item behind it
				if (position < newsList.size()) {
					NewsActivity.open(MyCollectionNewsActivity.this, newsList.get(position).getId(), "news", position);
				}
			}
		});
		loadMoreFooter.setVisibility(View.GONE);
	
		//点击空白处不可响应其他控件
		newsRootLayout .setOnClickListener(new View.OnClickListener() {

			// Setting even an empty handler makes the root view clickable, so taps on blank space
			// are consumed here.
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	private void showUserInfo() {
		String headImg = userInfo.getImgUrl();
		// The avatar is loaded only when StringUtils.isBlank returns false for the URL.
		// Otherwise the layout's own image stays.
		if (!StringUtils.isBlank(headImg)) {
			// Absolute URLs load as they are, and other values are treated as paths on the service
			// host. Both use the default avatar as placeholder and on error, and both crop the
			// image to a circle.
			if (headImg.startsWith("http")) {
				Picasso.with(MyCollectionNewsActivity.this).load(headImg)
						.placeholder(R.drawable.avatar_default)
						.error(R.drawable.avatar_default)
						.transform(new CircleTransform()).into(headerImage);
			} else {
				Picasso.with(MyCollectionNewsActivity.this)
						.load("http://service.example" + headImg)
						.placeholder(R.drawable.avatar_default)
						.error(R.drawable.avatar_default)
						.transform(new CircleTransform()).into(headerImage);
			}
		}
		nameText.setText(userInfo.getNickName());

		// Visibility depends only on whether the value is blank, and the drawable is chosen
		// separately. Only the exact value "男" gets user_man; any other value, blank included,
		// gets user_female.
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
		// Used only when the intent carried no UserInfoBean. On code 90502 the parsed bean
		// replaces userInfo and fills the header; a null parse leaves the header as laid out.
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
	
	private void loadNews() {
		if (firstLoad) {
			progressManager.showProgressDialog(MyCollectionNewsActivity.this,
					"", getString(R.string.progressing));
			firstLoad = false;
		}
		// The page size is fixed at 12 and the page comes from the field. After a refresh and two
		// full pages, for example, the next request asks for page=3.
		String url = "http://service.example/cust/favoriteNews"+ "?page=" + page + "&limit=" + 12;
		new IcityCallback(false, this, url, null) {

			@Override
			public void onIcityError(Call call, Exception e) {
				progressManager.closeProgressDialog();
				// Both gestures are ended because loadNews serves both onRefresh and onLoadMore.
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete();
			}

			@Override
			public void onIcityResponse(int code, String response) {
				// The dialog closes for every code, including those the switch ignores.
				progressManager.closeProgressDialog();
				switch (code) {
				case 90502:
					NewsListResponse newsListResponse = JsonUtils.getObject(response,
							NewsListResponse.class);
					// A refresh reply replaces the list and a load-more reply appends to it, so
					// rows build up page by page.
					if (refreshing) {
						newsList.clear();
					}
					if (newsListResponse != null && newsListResponse.getItems() != null) {
						newsList.addAll(newsListResponse.getItems());
					}
					// An empty list after the merge also stops paging. The placeholder view is
					// inflated once, centred in commentListLayout, and after that only its
					// visibility is toggled.
					if (newsList.size() == 0) {
						hasMore = false;
						LayoutInflater inflater = LayoutInflater
								.from(MyCollectionNewsActivity.this);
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
					adapter.setData(newsList);
					adapter.notifyDataSetChanged();
					// When there is no next page, or the reply did not parse, load-more is
					// switched off. The footer then shows as an end marker, but only when there
					// are rows above it.
					if (newsListResponse != null && newsListResponse.isHasNextPage()) {
						page++;
					} else {
						hasMore = false;
						refreshLayout.setLoadMoreEnabled(false);
						if (newsList.size() != 0) {
							loadMoreFooter.setVisibility(View.VISIBLE);
						} else  {
							loadMoreFooter.setVisibility(View.GONE);
						}
					}

					refreshing = false;
					// Both completion calls run here as well, because this reply may belong to
					// either gesture.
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
		// end footer is hidden, undoing what the last page set.
		refreshing = true;
		page = 1;
		hasMore = true;
		refreshLayout.setLoadMoreEnabled(true);
		loadMoreFooter.setVisibility(View.GONE);
		loadNews();
	}

	@Override
	public void onLoadMore() {
		// When hasMore is false the gesture is closed at once, so its loading indicator does not
		// stay up.
		if (hasMore) {
			loadNews();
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
