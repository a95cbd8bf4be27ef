/*
 * Shows the user's header (avatar, nickname, sex icon) and the top-bar weather above a
 * pull-to-refresh, paged list of the user's consultations fetched from the portal. onCreate builds
 * the views, requests the weather, and fills the header from a UserInfoBean passed in the intent
 * or else fetches one. Each onResume calls onRefresh, which resets paging and calls loadConsults.
 * The paging fields are shared by onRefresh, onLoadMore and the asynchronous response handler,
 * which merges each page into consults and rebinds the adapter. Tapping an item opens its detail
 * screen, and a returned result code of 104 closes this screen too.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.common.bean.WeatherBean;
import com.caldanor.xian.main.government.ConsultDetailActivity;
import com.caldanor.xian.main.government.bean.ConsultListBean;
import com.caldanor.xian.main.government.bean.ConsultListBean.ConsultItem;
import com.caldanor.xian.main.government.adapter.ConsultAdapter;
import com.caldanor.xian.main.user.bean.UserInfoBean;

import java.util.ArrayList;

import okhttp3.Call;

/**
*@Description: 咨询
*/

public class MyCollectionConsultActivity extends BaseActivity implements  CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener{

	private UserInfoBean userInfo;
	private RelativeLayout commentRootLayout;
	private ImageView headerImage;
	private TextView nameText;
	private ImageView sexImage;
	private RelativeLayout listContainer;
	
	private CanRefreshLayout refreshLayout;
	private ListView contentListView;
	private ClassicRefreshView refreshHeader;
	private View footerView;
	/**
	 * Backing list for the adapter; cleared on refresh and appended to on load-more, so it holds
	 * every page fetched since the last refresh.
	 */
	private ArrayList<ConsultItem> consults  = new ArrayList<ConsultItem>();
	private ConsultAdapter adapter;
	/**
	 * Next page to request, counted from 1; reset by onRefresh and advanced only when the server
	 * reports another page.
	 */
	private int page = 1;
	/**
	 * Gates onLoadMore; becomes false once a response has no next page or the list is empty.
	 */
	private boolean hasMore = true;
	/**
	 * Set by onRefresh and cleared by the next successful response, telling that response to
	 * replace the list rather than append to it.
	 */
	private boolean refreshing = false;
	private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();
	private View emptyView;
	private TextView tempText;
	
	private ImageView weatherImage;
	
	private ImageView rightImage;
	private TextView leftText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection_consult);
		initViews();
		loadWeather();
		// A bean passed by the caller spares the detail request; without one the header stays
		// unfilled until loadUserInfo returns.
		userInfo = (UserInfoBean)getIntent().getSerializableExtra("userInfoBean");
		if(userInfo != null){
			fillUserInfo();
		}else{
			loadUserInfo();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 every time the screen becomes visible, including the first time after
		// onCreate and after coming back from the detail screen.
		onRefresh();
	}

	/**
	 * Requests weather for the default province and the current city name; only response code
	 * 90502 updates the top bar, and a failed request shows the generic server-error toast.
	 */
	private void loadWeather() {
		String url = "http://portal.example/owc/homeWeather?province="
				+ getString(R.string.default_province) + "&city="
				+ CityUtils.getCityName(this);
		new IcityCallback(false, MyCollectionConsultActivity.this, url, null) {

			@Override
			public void onIcityError(Call call, Exception exception) {
				ToastUtils.showShortToast(
						MyCollectionConsultActivity.this,
						MyCollectionConsultActivity.this.getResources().getString(
								R.string.common_error_server));

			}

			@Override
			public void onIcityResponse(int code, String response) {
				switch (code) {
				case 90502:
					WeatherBean weatherBean = JsonUtils.getObject(response,
							WeatherBean.class);
					if (weatherBean != null && weatherBean.getTempRange() != null) {
						tempText.setText(weatherBean.getTempRange());
					}
					if (weatherBean != null && weatherBean.getWeatherType() != null) {
						// The weather type string is looked up as a drawable resource name in this
						// package; getIdentifier yields 0 when no drawable has that name.
						weatherImage
								.setImageResource(getResources()
										.getIdentifier(
												weatherBean.getWeatherType(),
												"drawable",
												getApplicationInfo().packageName));
					}
					break;

				default:
					break;
				}
			}

		};
	}
	private void initViews(){
		tempText = (TextView)findViewById(R.id.tv_user_fragment_topbar_tmp);
		weatherImage = (ImageView)findViewById(R.id.iv_user_fragment_topbar_weather);
		rightImage = (ImageView)findViewById(R.id.tv_user_fragment_topbar_right);
		leftText = (TextView)findViewById(R.id.tv_user_fragment_topbar_left);
		// Hides the right-hand button and turns the left text into a close button showing the
		// web_close icon.
		rightImage.setVisibility(View.GONE);
		leftText.setGravity(Gravity.CENTER);
		leftText.setText("          ");
		Drawable leftDrawable=getResources().getDrawable(R.drawable.web_close);
		leftText.setCompoundDrawablePadding(10);
        // setCompoundDrawables uses the bounds set here, so the icon is drawn 7 px narrower and 10
        // px shorter than its minimum size.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth()-7, leftDrawable.getMinimumHeight()-10);
        leftText.setCompoundDrawables(leftDrawable, null, null, null);
        
        leftText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both this close button and the back key report result 201 to the caller before
				// finishing.
				setResult(201);
				finish();
			}
		});
		rightImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,SettingActivity.class);
				startActivity(intent);
			}
		});
		headerImage = (ImageView)findViewById(R.id.my_comment_header);
		nameText = (TextView)findViewById(R.id.my_comment_name);
		sexImage = (ImageView)findViewById(R.id.my_comment_sex);
		listContainer = (RelativeLayout)findViewById(R.id.comment_list_ll);
		contentListView = (ListView)findViewById(R.id.can_content_view);
		commentRootLayout = (RelativeLayout)findViewById(R.id.my_comment_rl);
		
		
		
		
		// The footer is wrapped in a FrameLayout and the wrapper is added as the list footer, so
		// only footerView inside it is shown or hidden later.
		footerView = LayoutInflater.from(this).inflate(R.layout.common_loadmore_footer, null, true);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(footerView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		contentListView.addFooterView(frameLayout);
		
		
		adapter = new ConsultAdapter(context,false);
		contentListView.setAdapter(adapter);
		// Stays hidden until a response shows there is no next page and at least one item is
		// listed.
		footerView.setVisibility(View.GONE);
		
		contentListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// the footer row has no item behind it
				if(position == consults.size()){
					return;
				}
				// Positions below consults.size() map straight to adapter items because the list
				// has no header views; the id is sent as a string, with request code 104.
				ConsultItem item = (ConsultItem)adapter.getItem(position);
				Intent intent = new Intent(context, ConsultDetailActivity.class);
				intent.putExtra("consultId", ""+item.getId());
				intent.putExtra("finsh", "gov");
				intent.putExtra("type", "consults");
				startActivityForResult(intent, 104);
				
			}
        });
		
		refreshLayout = (CanRefreshLayout)findViewById(R.id.refresh);
		refreshHeader = (ClassicRefreshView)findViewById(R.id.can_refresh_header);
		refreshHeader.setCompleteStr(getString(R.string.canrefresh_header_complete));
		refreshHeader.setPullStr(getString(R.string.canrefresh_header_pull_str));
		refreshHeader.setRefreshingStr(getString(R.string.canrefresh_header_loading));
		refreshHeader.setReleaseStr(getString(R.string.canrefresh_header_release));
		refreshLayout.setOnRefreshListener(this); 
		refreshLayout.setOnLoadMoreListener(this);
		
		// An empty click listener makes the root clickable, so taps on its blank areas are
		// consumed here instead of passing to views beneath.
		commentRootLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				return;
			}
		});
	}
	
	/**
	 * Avatar paths not starting with http are treated as relative and prefixed with the portal
	 * host; a blank path leaves headerImage untouched. Picasso shows the default avatar while
	 * loading and on failure, and crops the image to a circle.
	 */
	private void fillUserInfo(){
		String imgUrl = userInfo.getImgUrl();
		if(!StringUtils.isBlank(imgUrl)){
			if(imgUrl.startsWith("http")){
				Picasso.with(context).load(imgUrl).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).transform(new CircleTransform()).into(headerImage);
			}else{
				String headImgUrl = "http://portal.example" + imgUrl;
				Picasso.with(context).load(headImgUrl).placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).transform(new CircleTransform()).into(headerImage);
			}
			
		}
		nameText.setText(userInfo.getNickName());
		// A blank sex hides the icon; otherwise user_man is chosen only for the exact value
		// checked below, and user_female for any other value.
		if(StringUtils.isBlank(userInfo.getSex() )){
			sexImage.setVisibility(View.GONE);
		}else{
			sexImage.setVisibility(View.VISIBLE);
		}
		if("男".equals(userInfo.getSex())){
			sexImage.setImageResource(R.drawable.user_man);
		
		}else{
			sexImage.setImageResource(R.drawable.user_female);
		}
	}
	
	/**
	 * Fetches the current user's details; the parsed bean replaces userInfo and is drawn only when
	 * parsing gave a non-null result.
	 */
	private void loadUserInfo(){
		String url = "http://portal.example/cust/detail";
		new IcityCallback(false,MyCollectionConsultActivity.this,url,null){

			@Override
			public void onIcityError(Call call, Exception e) {
				ToastUtils.showShortToast(MyCollectionConsultActivity.this, MyCollectionConsultActivity.this.getResources().getString(R.string.common_error_server));
			}

			@Override
			public void onIcityResponse(int code, String response) {
				switch(code){
				case 90502:
					userInfo = JsonUtils.getObject(response, UserInfoBean.class);
					if (userInfo != null)
						fillUserInfo();
					break;

				default:
					break;
				}
			}
			
		};
	}
	
	
	/**
	 * Requests the current page with 12 items per page and shows a progress dialog on every call.
	 * Both callbacks close the dialog; the error path also ends both pull animations but leaves
	 * page, hasMore and refreshing unchanged, and a response with any code other than 90502
	 * changes nothing else.
	 */
	private void loadConsults(){
		progressHelper.showProgressDialog(context, "", getString(R.string.progressing));
		String url = "http://portal.example/cust/myConsults?page="+page+"&limit=12";
		new IcityCallback(false, MyCollectionConsultActivity.this, url, null) {

			@Override
			public void onIcityError(Call call, Exception exception) {
				progressHelper.closeProgressDialog();
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete();
			}

			@Override
			public void onIcityResponse(int code, String response) {
				progressHelper.closeProgressDialog();
				switch (code) {
				case 90502:
				
					ConsultListBean consultsBean = JsonUtils.getObject(response, ConsultListBean.class);
					// A refresh replaces the list; a load-more appends to what is already there.
					if(refreshing){
						consults.clear();
					}
					if (consultsBean != null) {
						consults.addAll(consultsBean.getItems());
					}
					// With no items at all, load-more is stopped and an empty-state view is shown;
					// it is inflated once, centred in listContainer, and afterwards only toggled
					// between visible and gone.
					if (consults.size() == 0) {
						consults.clear();
						hasMore = false;
					
						LayoutInflater inflater = LayoutInflater
								.from(MyCollectionConsultActivity.this);
						if (emptyView == null) {
							emptyView = inflater
									.inflate(
											R.layout.home_msg_news_of_day_listview_header,
											null, true);
							RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							rParams.alignWithParent = true;
							rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							emptyView.setLayoutParams(rParams);
							listContainer.addView(emptyView);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}

					} else {
						if(emptyView != null){
							emptyView.setVisibility(View.GONE);
						}
					}
					// The adapter is handed the same list instance on every response.
					adapter.setData(consults);
					adapter.notifyDataSetChanged();
					// Example: page 1 reporting a next page moves page to 2, so the next load-more
					// asks for page 2 and appends it. The last page instead disables load-more and
					// shows the footer when at least one item is listed.
					if(consultsBean != null && consultsBean.isHasNextPage()){
						page ++;
					}else{
						hasMore = false;
						refreshLayout.setLoadMoreEnabled(false);
						if(consults.size() != 0){
							footerView.setVisibility(View.VISIBLE);
						}else{
							footerView.setVisibility(View.GONE);
						}
					}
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
		// Resets to the first page and re-enables load-more before requesting, so a list that had
		// reached its end can page again.
		refreshing = true;
		page = 1;
		hasMore = true;
		refreshLayout.setLoadMoreEnabled(true);
		footerView.setVisibility(View.GONE);
		loadConsults();
		
	}


	@Override
	public void onLoadMore() {
		// Once the last page has arrived, pulling up only ends the load-more animation and sends
		// no request.
		if (hasMore) {
			loadConsults();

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 104 closes this screen whichever request started the returning activity.
		if(resultCode == 104){
			finish();
		}
	}

}
