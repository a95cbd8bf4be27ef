/*
 * Builds a government-service home screen: a pull-to-refresh list whose only content is a header
 * view holding a banner carousel, a scrolling notice marquee, a horizontal row of shortcut cards,
 * a four-column grid and twelve text shortcuts, under a top bar with a city dropdown, search bar
 * and message button. Each network load follows the same chain: fetch the server time, turn it and
 * the app access token into a token with EncryptUtils, then post a JSON parameter object to a list
 * endpoint. Banner results become carousel pages; news results fill newsList and rebuild the
 * marquee. The chosen city is shared with MyApplication, and the city label's tag (0 closed, 1
 * open) tracks whether the dropdown is showing. onCreateView starts the first banner and news
 * loads before bindViews runs, so their callbacks rely on the banner and marquee views being bound
 * by the time a response arrives.
 */
package com.caldanor.xian.main.government.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.bean.NewsListBean;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.DateUtil;
import com.caldanor.xian.base.util.DeviceUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.NoDoubleClickListener;
import com.caldanor.xian.base.view.XListView.XListView;
import com.caldanor.xian.main.common.CaptureActivity;
import com.caldanor.xian.main.common.MessageListActivity;
import com.caldanor.xian.main.common.SearchHomeActivity;
import com.caldanor.xian.main.government.OnlineComplainActivity;
import com.caldanor.xian.main.government.HallMapActivity;
import com.caldanor.xian.main.government.MyAdvisoryActivity;
import com.caldanor.xian.main.government.NewSearchActivity;
import com.caldanor.xian.main.government.ProgressQueryActivity;
import com.caldanor.xian.main.government.UPMarqueeView;
import com.caldanor.xian.main.government.bean.BannerResponse;
import com.caldanor.xian.main.government.bean.CityListResponse;
import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup;
import com.caldanor.xian.main.government.bean.CityListResponse.CityGroup.CityItem;
import com.caldanor.xian.main.news.bean.NewsListResponse;
import com.caldanor.xian.main.government.adapter.CityExpandAdapter;
import com.caldanor.xian.main.government.adapter.UseIngureAdapter;
import com.caldanor.xian.main.government.adapter.listener.CityClickListener;
import com.caldanor.xian.main.government.whactivity.MoreNewsActivity;
import com.caldanor.xian.main.government.whactivity.NewsDetailActivity;
import com.caldanor.xian.main.government.whactivity.WHhallh5Activity;
import com.caldanor.xian.main.government.whactivity.WriteEvaluateActivity;
import com.caldanor.xian.main.user.fragment.HomePageUserLoginFragment;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

public class HomeDynamicNewPageFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener, UseIngureAdapter.IngureClickListener, MZBannerView.BannerPageClickListener {

    FrameLayout newsOfDayLayout;
    private Activity activity;
    private XListView listView;
    private RelativeLayout common_title_rl;
    private RelativeLayout actionBarBg;
    private RelativeLayout mainsearch_rl;

    private ImageView searchImage;

    /**
     * Dropdown list of open cities; it is shown or hidden by taps on the city label, and its
     * visibility is kept in step with that label's 0/1 tag.
     */
    private ExpandableListView listView_item;
    /**
     * City label in the top bar; its tag holds the dropdown mode read by bindTopbarListeners, 0
     * meaning closed and 1 meaning open, and its right-hand drawable is a down or up arrow to
     * match.
     */
    public TextView cityNameView;
    private ImageView iv_fragment_topbar_msg;
    private ImageView iv_fragment_topbar_zxing;
    private CityExpandAdapter cityAdapter;
    private TextView mainsearch_tv;
    /**
     * Pixel sizes read from dimension resources in onCreateView; of the three, only the title
     * height is logged there.
     */
    private int titleallshowheight;
    private int topmargin;
    private int titlescrollheight;
    private MZBannerView banner;
    /**
     * Last refresh label fetched from MyApplication when updateRefreshTime is called with false,
     * as happens in onResume.
     */
    private String refreshTime;
    private UPMarqueeView marqueeView;
    private SharedPreferences userPrefs;
    /**
     * Starts as an empty string so the equals call in onHiddenChanged has a receiver before any
     * city is known; bindViews then seeds it from MyApplication.getCityName.
     */
    private String currentCity = "";
    private RecyclerView serviceRecycler, useIngureRecycler;
    /**
     * titles, icons and describes are parallel arrays indexed by HomeListAdapter position; the
     * adapter's count is titles.length, so icons and describes must have at least as many entries
     * as the title string array.
     */
    private String[] titles;
    private int[] icons;
    private String[] describes;
    private RelativeLayout hotlayout1, hotlayout2, hotlayout3;
    private ImageView hotimage3, hotimage2, hotimage1;
    private TextView hottitle3, hottitle2, hottitle1;
    private UseIngureAdapter useIngureAdapter;
    private LinearLayout informLayout;

    View headView;
    private boolean isResumed = false;
    private int index = 0;
    /**
     * Kept after a banner load so onPageClick can turn a carousel page index back into the item's
     * name and ID.
     */
    private BannerResponse bannerResponse;
    private NewsListResponse newsListResponse;
    /**
     * Gap between the city label text and its arrow drawable, applied every time the arrow is
     * swapped.
     */
    private int drawablePadding;
    /**
     * One shared progress dialog manager; the banner, news, matter and notice loads show it when
     * they start and close it from their callbacks.
     */
    private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();
    /**
     * Filled by getNoticDataFromNet with the data of the parsed notice response.
     */
    private List<Object> noticeList;
    /**
     * Throttle flag for pull-to-refresh: onRefresh clears it when a refresh starts and a Timer
     * sets it back after ten seconds.
     */
    private boolean allowRefresh = true;
    public Handler handler = null;
    private NewsListBean newsListBean;
    /**
     * Items behind the marquee; each news or matter request swaps in a fresh list before its list
     * call, and the success callback clears and refills it before updateMarquee reads it.
     */
    private List<NewsListBean.NewsItem> newsList;

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
    }

    /**
     * When the fragment becomes visible again it picks up the city chosen elsewhere through
     * MyApplication and redraws the label with a down arrow; when it is hidden it also closes the
     * dropdown. A blank city name leaves the label's previous text in place.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            String city = MyApplication.get().getChoiceCityName();
            if (!currentCity.equals(city)) {
                currentCity = city;
            }
            if (!StringUtils.isBlank(currentCity)) {
                cityNameView.setText(currentCity);
            }
            Drawable open = getResources().getDrawable(R.drawable.city_down_arrow);
            cityNameView.setCompoundDrawablePadding(drawablePadding);
            cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
        } else if (hidden) {
            // Resetting the tag to 0 here matches the list being hidden, so the next tap on the
            // label opens the dropdown instead of trying to close it.
            cityNameView.setTag(0);
            listView_item.setVisibility(View.GONE);
            if (!StringUtils.isBlank(currentCity)) {
                cityNameView.setText(currentCity);
            }
            Drawable open = getResources().getDrawable(R.drawable.city_down_arrow);
            cityNameView.setCompoundDrawablePadding(drawablePadding);
            cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
        }
    }

    /**
     * The host activity is stored before anything else runs; onCreateView and the listeners use it
     * as the Context for preferences, adapters, dialogs and intents.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * On each resume the refresh label shows the saved time, banner autoplay restarts after
     * onPause stopped it, and the top bar is reset to MyApplication.getCityName, which also
     * rebinds the top bar listeners and closes the dropdown state to tag 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        updateRefreshTime(false);
        banner.start();
        setTopbarCityName(MyApplication.get().getCityName());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment's root holds the top bar, the city dropdown and
        // the XListView.
        View view = inflater.inflate(R.layout.home_page_frgm_home_new, null);
        newsOfDayLayout = (FrameLayout) view.findViewById(R.id.ll_msg_news_of_day);

        listView = (XListView) view.findViewById(R.id.can_content_view);

        // The header is inflated separately; bindViews looks up the carousel, marquee, shortcut
        // rows and text shortcuts in it rather than in the root view.
        headView = inflater.inflate(R.layout.home_page_new_headview, null);
        drawablePadding = (int) getResources().getDimension(R.dimen.title_drawable_padding_home);
        titleallshowheight = getResources().getDimensionPixelOffset(R.dimen.title_height);
        topmargin = getResources().getDimensionPixelOffset(R.dimen.topMargin);
        titlescrollheight = getResources().getDimensionPixelOffset(R.dimen.title_scroll_height);
        MyApplication.get().logger.d("#####  ##### titleHeight=" + titleallshowheight);
        userPrefs = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        //请求下资讯列表
        getNewsDataFromNet();
        //请求banner接口
        fetchServerTimeThenBanner();
        // The resource arrays must be loaded before bindViews attaches HomeListAdapter, whose
        // getItemCount and onBindViewHolder read them.
        initResourceArrays();
        bindViews(view, headView);
        // The header is added before an adapter is set, and the null adapter means the list shows
        // only this header row.
        listView.addHeaderView(headView);
        listView.setAdapter(null);
        // Loading more on pull-up stays off and pull-down refresh stays on, so the list's only
        // callback that does work is onRefresh below.
        listView.setPullLoadEnable(false);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        // Both scroll callbacks are empty, so scrolling the list triggers nothing in this
        // fragment.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动状态改变时调用
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        IntentFilter homeFliter = new IntentFilter();
        homeFliter.addAction("action.msg.updateUI");
        homeFliter.addAction("action.net.updateUI");

        return view;
    }

    /**
     * 初始化标题，描述，图标
     */
    private void initResourceArrays() {
        titles = getResources().getStringArray(R.array.home_page_new_list_title);
        icons = new int[]{
                R.drawable.capacity_answers,
                R.drawable.home_site,
                R.drawable.work_evaluate,
                R.drawable.work_complaint
        };
        describes = getResources().getStringArray(R.array.home_page_new_list_describe);
    }

    /**
     * Looks up every top bar and header widget, wires the city dropdown, the carousel, the
     * shortcut row, the grid and the twelve text shortcuts, and finally calls setTopbarCityName,
     * which needs cityAdapter, the dropdown and the search bar views to be bound already.
     */
    private void bindViews(View view, View headView) {
        common_title_rl = (RelativeLayout) view.findViewById(R.id.common_title_rl);
        actionBarBg = (RelativeLayout) view.findViewById(R.id.actionbar_tile_bg);
        DeviceUtils.initMarginTopWithStatusBarHeight(actionBarBg, getActivity());
        mainsearch_rl = (RelativeLayout) view.findViewById(R.id.main_search_rl);
        mainsearch_tv = (TextView) view.findViewById(R.id.main_search_tv);
        actionBarBg.setBackgroundResource(R.color.white);
        common_title_rl.setBackgroundResource(R.color.white);
        mainsearch_rl.setBackgroundResource(R.drawable.rounded_editview_new);
        cityNameView = (TextView) view.findViewById(R.id.tv_fragment_topbar_left);
        listView_item = (ExpandableListView) view.findViewById(R.id.home_page_gov_city_list);
        marqueeView = (UPMarqueeView) headView.findViewById(R.id.gov_scrolltop);
        iv_fragment_topbar_msg = (ImageView) view.findViewById(R.id.iv_fragment_topbar_msg);
        iv_fragment_topbar_zxing = (ImageView) view.findViewById(R.id.iv_fragment_topbar_zxing);
        iv_fragment_topbar_zxing.setVisibility(View.GONE);
        // Seeds the current city from MyApplication before the label is drawn at the end of this
        // method.
        currentCity = MyApplication.get().getCityName();
        cityNameView = (TextView) view.findViewById(R.id.tv_fragment_topbar_left);
        cityNameView.setTextColor(getResources().getColor(R.color.black));
        searchImage = (ImageView) view.findViewById(R.id.search_news);
        searchImage.setVisibility(View.VISIBLE);
        searchImage.setOnClickListener(clickListener);

        listView_item = (ExpandableListView) view.findViewById(R.id.home_page_gov_city_list);
        //城市列表
        cityAdapter = new CityExpandAdapter(activity, new CityClickListener() {

            @Override
            public void onCityClick(CityItem cityItem) {
                String cityname = cityItem.getTitle();
                cityNameView.setText(cityname);
                currentCity = cityname;
                listView_item.setVisibility(View.GONE);
                cityNameView.setTag(0);
                MyApplication.get().setChoiceCityName(cityname);
                MyApplication.get().setChoiceCityCode(cityItem.getCode());
                Drawable open = getResources().getDrawable(R.drawable.city_down_arrow);
                cityNameView.setCompoundDrawablePadding(drawablePadding);
                cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
                getNewsDataFromNet();
            }
        });
        hotlayout1 = (RelativeLayout) headView.findViewById(R.id.home_hot_rel1);
        hotlayout2 = (RelativeLayout) headView.findViewById(R.id.home_hot_rel2);
        hotlayout3 = (RelativeLayout) headView.findViewById(R.id.home_hot_rel3);
        hotimage3 = (ImageView) headView.findViewById(R.id.home_hot_img3);
        hotimage2 = (ImageView) headView.findViewById(R.id.home_hot_img2);
        hotimage1 = (ImageView) headView.findViewById(R.id.home_hot_img1);
        hottitle3 = (TextView) headView.findViewById(R.id.home_hot_title3);
        hottitle2 = (TextView) headView.findViewById(R.id.home_hot_title2);
        hottitle1 = (TextView) headView.findViewById(R.id.home_hot_title1);
        listView_item.setAdapter(cityAdapter);
        listView_item.setGroupIndicator(null);
        // Tapping any group header, whatever its position, selects one fixed city name and code,
        // writes them as the choice and as the banner region ID in MyApplication, and closes the
        // dropdown; returning true consumes the click so the group does not expand or collapse.
        // Unlike picking a child item, this path does not reload news.
        listView_item.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                cityNameView.setText("西安市");
                currentCity = "西安市";
                listView_item.setVisibility(View.GONE);
                cityNameView.setTag(0);
                MyApplication.get().setChoiceCityName("西安市");
                MyApplication.get().setChoiceCityCode("610100000000");
                MyApplication.get().setBannerRegionId("610100000000");
                Drawable open = getResources().getDrawable(R.drawable.city_down_arrow);
                cityNameView.setCompoundDrawablePadding(drawablePadding);
                cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
                return true;
            }
        });

        setTopbarCityName(currentCity);
        //banner轮播
        banner = (MZBannerView) headView.findViewById(R.id.banner);
        // Autoplay waits 4000 milliseconds between carousel pages.
        banner.setDelayedTime(4000);
        // Page taps go to this fragment's onPageClick.
        banner.setBannerPageClickListener(this);

        //中心公告
        informLayout = (LinearLayout) headView.findViewById(R.id.home_page_new_inform_ll);
        informLayout.setOnClickListener(clickListener);
        //服务一
        serviceRecycler = (RecyclerView) headView.findViewById(R.id.home_page_new_rcl);
        // The four shortcut cards scroll sideways, each built from the parallel resource arrays by
        // HomeListAdapter.
        LinearLayoutManager serviceManager = new LinearLayoutManager(getActivity());
        serviceManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        serviceRecycler.setLayoutManager(serviceManager);
        serviceRecycler.setAdapter(new HomeListAdapter());
        //惠民政务
        useIngureRecycler = (RecyclerView) headView.findViewById(R.id.home_page_use_ingure);
        // The grid shows four items per row; the adapter is given a key string array and reports
        // taps through onUserClickListener.
        GridLayoutManager manager = new GridLayoutManager(activity, 4);
        useIngureRecycler.setLayoutManager(manager);
        useIngureAdapter = new UseIngureAdapter(activity, activity.getResources().getStringArray(R.array.useingure_keys));
        useIngureRecycler.setAdapter(useIngureAdapter);
        useIngureAdapter.setIngureListener(this);
        //子分类
        TextView tv1 = (TextView) headView.findViewById(R.id.home_page_new_tv1);
        TextView tv2 = (TextView) headView.findViewById(R.id.home_page_new_tv2);
        TextView tv3 = (TextView) headView.findViewById(R.id.home_page_new_tv3);
        TextView tv4 = (TextView) headView.findViewById(R.id.home_page_new_tv4);
        TextView tv5 = (TextView) headView.findViewById(R.id.home_page_new_tv5);
        TextView tv6 = (TextView) headView.findViewById(R.id.home_page_new_tv6);
        TextView tv7 = (TextView) headView.findViewById(R.id.home_page_new_tv7);
        TextView tv8 = (TextView) headView.findViewById(R.id.home_page_new_tv8);
        TextView tv9 = (TextView) headView.findViewById(R.id.home_page_new_tv9);
        TextView tv10 = (TextView) headView.findViewById(R.id.home_page_new_tv10);
        TextView tv11 = (TextView) headView.findViewById(R.id.home_page_new_tv11);
        TextView tv12 = (TextView) headView.findViewById(R.id.home_page_new_tv12);
        // All twelve text shortcuts, plus the complaint row and notice bar bound elsewhere, share
        // clickListener, which tells them apart by view ID.
        tv1.setOnClickListener(clickListener);
        tv2.setOnClickListener(clickListener);
        tv3.setOnClickListener(clickListener);
        tv4.setOnClickListener(clickListener);
        tv5.setOnClickListener(clickListener);
        tv6.setOnClickListener(clickListener);
        tv7.setOnClickListener(clickListener);
        tv8.setOnClickListener(clickListener);
        tv9.setOnClickListener(clickListener);
        tv10.setOnClickListener(clickListener);
        tv11.setOnClickListener(clickListener);
        tv12.setOnClickListener(clickListener);
        headView.findViewById(R.id.ll_home_ll_4).setOnClickListener(clickListener);
    }

    /**
     * Maps a tapped view ID to a screen. Most targets are WHhallh5Activity with a "comefrom" key
     * choosing the page and a title; the eight category shortcuts tv5 to tv12 all send "GovApp"
     * with a position 0 to 7 in that order, so tapping tv8, for example, opens position 3 with its
     * own title.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 搜索
                case R.id.search_news:
                    Intent search = new Intent(activity, NewSearchActivity.class);
                    startActivity(search);
                    break;
                //进入网上申报
                case R.id.home_page_new_tv1:
                    Intent intent1 = new Intent(activity, WHhallh5Activity.class);
                    intent1.putExtra("comefrom", "HallActivity");
                    intent1.putExtra("common_h5_title", "网上申报");
                    startActivity(intent1);
                    break;
                //我要咨询
                case R.id.home_page_new_tv2:
                    // Consulting requires a logged-in user; otherwise the login flow is opened
                    // with the login fragment's class name.
                    if (LoginUtils.isLogin(activity)) {
                        Intent intent2 = new Intent(activity, MyAdvisoryActivity.class);
                        startActivity(intent2);
                    } else
                        LoginUtils.jumptoLoginFromDetail(activity, HomePageUserLoginFragment.class.getName());
                    break;
                //预约排队
                case R.id.home_page_new_tv3:
                    Intent intent3 = new Intent(activity, WHhallh5Activity.class);
                    intent3.putExtra("comefrom", "QueneActivity");
                    intent3.putExtra("common_h5_title", "预约排队");
                    startActivity(intent3);
                    break;
                //排队进度
                case R.id.home_page_new_tv4:
                    Intent intent4 = new Intent(activity, ProgressQueryActivity.class);
                    startActivity(intent4);
                    break;
                //在线投诉
                case R.id.ll_home_ll_4:
                    Intent intent5 = new Intent(activity, WHhallh5Activity.class);
                    intent5.putExtra("comefrom", "AgencyActivity");
                    intent5.putExtra("common_h5_title", "在线投诉");
                    startActivity(intent5);
                    break;
                //准营准办
                case R.id.home_page_new_tv5:
                    Intent intent6 = new Intent(activity, WHhallh5Activity.class);
                    intent6.putExtra("comefrom", "GovApp");
                    intent6.putExtra("common_h5_title", "准营准办");
                    intent6.putExtra("position", 0);
                    startActivity(intent6);
                    break;
                //职业资格
                case R.id.home_page_new_tv6:
                    Intent intent7 = new Intent(activity, WHhallh5Activity.class);
                    intent7.putExtra("comefrom", "GovApp");
                    intent7.putExtra("common_h5_title", "职业资格");
                    intent7.putExtra("position", 1);
                    startActivity(intent7);
                    break;
                //生育收养
                case R.id.home_page_new_tv7:
                    Intent intent8 = new Intent(activity, WHhallh5Activity.class);
                    intent8.putExtra("comefrom", "GovApp");
                    intent8.putExtra("common_h5_title", "生育收养");
                    intent8.putExtra("position", 2);
                    startActivity(intent8);
                    break;
                //交通出行
                case R.id.home_page_new_tv8:
                    Intent intent9 = new Intent(activity, WHhallh5Activity.class);
                    intent9.putExtra("comefrom", "GovApp");
                    intent9.putExtra("common_h5_title", "交通出行");
                    intent9.putExtra("position", 3);
                    startActivity(intent9);
                    break;
                //医疗卫生
                case R.id.home_page_new_tv9:
                    Intent intent10 = new Intent(activity, WHhallh5Activity.class);
                    intent10.putExtra("comefrom", "GovApp");
                    intent10.putExtra("common_h5_title", "医疗卫生");
                    intent10.putExtra("position", 4);
                    startActivity(intent10);
                    break;
                //设立变更
                case R.id.home_page_new_tv10:
                    Intent intent11 = new Intent(activity, WHhallh5Activity.class);
                    intent11.putExtra("comefrom", "GovApp");
                    intent11.putExtra("common_h5_title", "设立变更");
                    intent11.putExtra("position", 5);
                    startActivity(intent11);
                    break;
                //住房保障
                case R.id.home_page_new_tv11:
                    Intent intent12 = new Intent(activity, WHhallh5Activity.class);
                    intent12.putExtra("comefrom", "GovApp");
                    intent12.putExtra("common_h5_title", "住房保障");
                    intent12.putExtra("position", 6);
                    startActivity(intent12);
                    break;
                //更多
                case R.id.home_page_new_tv12:
                    Intent intent13 = new Intent(activity, WHhallh5Activity.class);
                    intent13.putExtra("comefrom", "GovApp");
                    intent13.putExtra("common_h5_title", "更多");
                    intent13.putExtra("position", 7);
                    startActivity(intent13);
                    break;
                //通知公告
                case R.id.home_page_new_inform_ll:
                    Intent intent14 = new Intent(activity, MoreNewsActivity.class);
                    // Notices open the list screen directly, without the login check used for
                    // consulting.
                    startActivity(intent14);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Page i of the carousel was built from item i of bannerResponse's data in
     * loadBannerWithToken, so the same index yields that item's name and ID for the detail screen.
     */
    @Override
    public void onPageClick(View view, int i) {
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("infor_title", bannerResponse.getData().get(i).getNAME());
        intent.putExtra("item_id", bannerResponse.getData().get(i).getID());
        activity.startActivity(intent);
    }

    /**
     * 惠民政务点击事件
     */
    @Override
    public void onUserClickListener(int pos, String titles) {
        Intent intent = new Intent(activity, WHhallh5Activity.class);
        intent.putExtra("comefrom", "ignure");
        intent.putExtra("common_h5_title", titles);
        intent.putExtra("position", pos);
        startActivity(intent);
    }

    /**
     * Handles taps on the four shortcut cards by position, in the same order as the icons array.
     * Position 1 opens the hall map for a result with request code 10, which onActivityResult only
     * passes to the superclass; positions 2 and 3 require a logged-in user and otherwise open the
     * login flow. Any other position does nothing.
     */
    private void onShortcutClick(int position) {
        switch (position) {
            case 0:
                Intent intent = new Intent(activity, WHhallh5Activity.class);
                intent.putExtra("comefrom", "IntelligenceActivity");
                intent.putExtra("common_h5_title", "智能机器人");
                startActivity(intent);
                break;
            case 1:
                Intent intent2 = new Intent(activity, HallMapActivity.class);
                startActivityForResult(intent2, 10);
                break;
            case 2:
                if (LoginUtils.isLogin(activity)) {
                    Intent intent3 = new Intent(activity, WriteEvaluateActivity.class);
                    intent3.putExtra("comefrom", "Evaluation");
                    intent3.putExtra("common_h5_title", "办事评价");
                    startActivity(intent3);
                } else
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageUserLoginFragment.class.getName());
                break;
            case 3:
                if (LoginUtils.isLogin(activity)) {
                    Intent intent4 = new Intent(activity, OnlineComplainActivity.class);
                    intent4.putExtra("comefrom", "Complaint");
                    intent4.putExtra("common_h5_title", "办件投诉");
                    startActivity(intent4);
                } else
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageUserLoginFragment.class.getName());
                break;
            default:
                break;
        }
    }

    /**
     * Clicks are handled by the clickListener field, so this interface method has no body.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 获取网络新闻数据
     */
    public void getNewsDataFromNet() {
        progressHelper.showProgressDialog(activity, "", getString(R.string.progressing));
        new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "time") {

            @Override
            public void onGovSuccess(String response) {
                String token = "";
                try {
                    // The token mixes the stored access token with the server time text; if
                    // encryption throws, the token stays an empty string and the list request is
                    // still sent.
                    token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Page 1 with limit 5 in descending order; region_code and type are sent as empty
                // strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put("validation", "1");
                params.put("access_token", token);
                params.put("cname", "通知公告");
                params.put("limit", "5");
                params.put("page", "1");
                params.put("region_code", "");
                params.put("orderby", "desc");
                params.put("type", "");

                JSONObject jsonObject = new JSONObject(params);
                // A fresh list is swapped in before the list request, so the marquee keeps its
                // current views until a parsed response refills it.
                newsList = new ArrayList<>();
                new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getContentListByPage", "new", "new", jsonObject) {

                    @Override
                    public void onGovSuccess(String response) {
                        MyApplication.get().logger.e(response);

                        // Cleared first so a response that fails to parse leaves it null and skips
                        // the marquee update; the old marquee views then stay on screen.
                        newsListBean = null;

                        try {
                            newsListBean = JsonUtils.getObject(response, NewsListBean.class);
                        } catch (Exception e) {
                            // 解析失败时保持为 null
                        }
                        if (newsListBean != null) {
                            newsList.clear();
                            newsList.addAll(newsListBean.getData());
                            updateMarquee();
                        }
                        // These three steps run whether or not parsing succeeded, so the refresh
                        // spinner and dialog never wait on the parse result.
                        listView.stopRefresh();
                        updateRefreshTime(true);
                        progressHelper.closeProgressDialog();
                    }

                    @Override
                    public void onGovError(Call call, Exception e) {
                        listView.stopRefresh();
                        updateRefreshTime(true);
                        progressHelper.closeProgressDialog();
                    }
                };
            }

            @Override
            public void onGovError(Call call, Exception e) {
                listView.stopRefresh();
                updateRefreshTime(true);
                progressHelper.closeProgressDialog();
            }
        };
    }

    /**
     * 获取事项数据
     */
    public void getMatterDataFromNet() {
        progressHelper.showProgressDialog(activity, "", getString(R.string.progressing));
        new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "time") {

            @Override
            public void onGovSuccess(String response) {
                String token = "";
                try {
                    token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("validation", "1");
                params.put("access_token", token);
                params.put("limit", "5");
                params.put("page", "1");
                params.put("region_code", MyApplication.get().getBannerRegionId());
                params.put("pagemodel", "ent");

                JSONObject jsonObject = new JSONObject(params);
                newsList = new ArrayList<>();
                new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getMattersList", "new", "new", jsonObject) {

                    @Override
                    public void onGovSuccess(String response) {
                        MyApplication.get().logger.e(response);

                        newsListBean = null;

                        try {
                            newsListBean = JsonUtils.getObject(response, NewsListBean.class);
                        } catch (Exception e) {
                            // 解析失败时保持为 null
                        }
                        if (newsListBean != null) {
                            newsList.clear();
                            newsList.addAll(newsListBean.getData());
                            updateMarquee();
                        }
                        listView.stopRefresh();
                        updateRefreshTime(true);
                        progressHelper.closeProgressDialog();
                    }

                    @Override
                    public void onGovError(Call call, Exception e) {
                        listView.stopRefresh();
                        updateRefreshTime(true);
                        progressHelper.closeProgressDialog();
                    }
                };
            }

            @Override
            public void onGovError(Call call, Exception e) {
                listView.stopRefresh();
                updateRefreshTime(true);
                progressHelper.closeProgressDialog();
            }
        };
    }

    /**
     * 获取网络数据
     */
    public void getNoticDataFromNet() {
        progressHelper.showProgressDialog(activity, "", getString(R.string.progressing));
        OkHttpUtils.get().url("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime").build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                progressHelper.closeProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                Map<String, String> cur_params = new HashMap<String, String>();
                cur_params.put("access_token", MyApplication.get().getAccessToken());
                cur_params.put("channelname", "通知公告");
                cur_params.put("region_code", MyApplication.get().getBannerRegionId());
                cur_params.put("orderBy", "order by ctime desc");
                cur_params.put("limit", "5");
                cur_params.put("page", "1");

                // A new list is created for each call and filled only when the response parses to
                // a non-null object.
                noticeList = new ArrayList<>();
                try {
                    new  IcityCallback(true, activity, "http://zwfw.xa.gov.cn/c/api.inlcity/getContentListByPage", cur_params) {
                        @Override
                        public void onIcityError(Call call, Exception e) {
                            progressHelper.closeProgressDialog();
                        }

                        @Override
                        public void onIcityResponse(int code, String response) {

                            MyApplication.get().logger.e(response);
                            progressHelper.closeProgressDialog();

                            newsListResponse = null;
                            try {
                                newsListResponse = JsonUtils.getObject(response, NewsListResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(newsListResponse!=null) {

                                noticeList.clear();
                                noticeList.addAll(newsListResponse.getData());

                            }
                        }
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * 更新走马灯的新闻内容
     */
    private void updateMarquee() {

        List<View> viewList = new ArrayList<View>();

        if (newsList.size() == 0) {
            LinearLayout   llScrollHead = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.scrolltop_linear_head, null);
            TextView news_tv = (TextView) llScrollHead.findViewById(R.id.scrolltop_news_tv);
            news_tv.setText("暂无公告");
            viewList.add(llScrollHead);
        } else {
            for (int i = 0; i < newsList.size(); i++) {
                LinearLayout llScrollHead = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.scrolltop_linear_head, null);
                TextView news_tv = (TextView) llScrollHead.findViewById(R.id.scrolltop_news_tv);
                news_tv.setText(newsList.get(i % newsList.size()).getNAME());
                viewList.add(llScrollHead);
            }
        }

        // Replaces whatever rows the marquee showed before with the rows just built.
        marqueeView.setViews(viewList);
    }


    /**
     * 设置头部左边城市名
     */
    public void setTopbarCityName(String cityname) {
        cityNameView.setText(cityname);
        Drawable open = getResources().getDrawable(R.drawable.city_down_arrow);
        cityNameView.setCompoundDrawablePadding(drawablePadding);
        cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
        bindTopbarListeners();
    }

    /**
     * 城市切换等事件
     */
    private void bindTopbarListeners() {
        cityNameView.setTag(0);
        cityNameView.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The tag is always an Integer here, because this method sets it to 0 before the
                // listener can fire and every other write stores 0 or 1.
                int mode = (Integer) v.getTag();
                if (mode == 0) {
                    if (cityAdapter.getGroupCount() == 0) {
                        loadCityList();
                    } else {
                        listView_item.setVisibility(View.VISIBLE);
                    }
                    currentCity = MyApplication.get().getChoiceCityName();
                    // While the city list has not loaded, the group count is 0 and this loop does
                    // nothing; loadCityList expands the groups itself once data arrives.
                    for (int i = 0; i < cityAdapter.getGroupCount(); i++) {
                        listView_item.expandGroup(i);
                        MyApplication.get().logger.e("20188" + i);
                    }
                    cityAdapter.setCurCityName(currentCity);
                    cityAdapter.notifyDataSetChanged();
                    v.setTag(1);
                    Drawable open = getResources().getDrawable(R.drawable.city_up_arrow);
                    cityNameView.setCompoundDrawablePadding(drawablePadding);
                    cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
                } else if (mode == 1) {
                    cityNameView.setTag(0);
                    listView_item.setVisibility(View.GONE);
                    Drawable open = getResources().getDrawable(R.drawable.city_down_arrow);
                    cityNameView.setCompoundDrawablePadding(drawablePadding);
                    cityNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, open, null);
                }
            }
        });
        mainsearch_rl.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(activity, SearchHomeActivity.class);
                // The "type" extra tells the search screen it was opened from the home page.
                intent.putExtra("type", "home");
                activity.startActivity(intent);

            }
        });

        // The message list is started through the host activity with request code 2, so its result
        // goes to the activity's onActivityResult, not to this fragment's; FLAG_ACTIVITY_CLEAR_TOP
        // is set on the intent.
        iv_fragment_topbar_msg.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MessageListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivityForResult(intent, 2);
            }
        });

        // The scan icon is hidden in bindViews, so this handler only runs if the icon is made
        // visible again.
        iv_fragment_topbar_zxing.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 初始化banner数据
     */
    private void fetchServerTimeThenBanner() {
        progressHelper.showProgressDialog(getContext(), "", getString(R.string.progressing));
        new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "time") {

            @Override
            public void onGovSuccess(String response) {
                loadBannerWithToken(response);
            }

            @Override
            public void onGovError(Call call, Exception e) {
                bannerFailed(e);
            }
        };
    }

    /** The banner's time or list request failed: the wait and the pull end with a message. */
    private void bannerFailed(Exception e) {
        progressHelper.closeProgressDialog();
        ToastUtils.showShortToast(activity, "服务器异常,获取资讯列表失败！");
        MyApplication.get().logger.e(e.toString());
        listView.stopRefresh();
        updateRefreshTime(true);
    }

    /**
     * Requests up to three picture news items (type 1, page 1) with a token built from the server
     * time. On a non-empty result the response is cached as JSON in MyApplication and each item
     * becomes one carousel page, so three items give three pages; a null or empty result leaves
     * the current pages in place. The pull-refresh and dialog end either way, and a request error
     * goes to bannerFailed.
     */
    private void loadBannerWithToken(String serverTimestamp) {
        HashMap<String, String> caparams = new HashMap<String, String>();
        JSONObject jsonObject = null;
        String token = null;
        try {
            // If encryption throws, the token stays null, which the JSON object built from this
            // map will carry as the access_token value.
            token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), serverTimestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        caparams.put("validation", "1");
        caparams.put("access_token", token);
        caparams.put("cname", "图片新闻");
        caparams.put("limit", "3");
        caparams.put("page", "1");
        caparams.put("type", "1");
        jsonObject = new JSONObject(caparams);
        new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getContentListByPage", "banner", "banner", jsonObject) {

            @Override
            public void onGovSuccess(String response) {
                MyApplication.get().logger.e(response.toString());
                bannerResponse = JsonUtils.getObject(response, BannerResponse.class);
                if (bannerResponse != null && bannerResponse.getData() != null && bannerResponse.getData().size() != 0) {
                    List<String> mUrlList = new ArrayList<String>();
                    String json = JSON.toJSONString(bannerResponse);
                    MyApplication.get().setBannerNews(json);
                    for (int i = 0; i < bannerResponse.getData().size(); i++) {
                        // Each page is an image download address built from the item's DOCID as
                        // the path and ATTACHNAME as the name, in the same order as the data so
                        // onPageClick can index back into it.
                        mUrlList.add("http://zwfw.xa.gov.cn/bsp/uploadify?action=downloadFileToServer&path=" + bannerResponse.getData().get(i).getDOCID() + "&name="
                                + bannerResponse.getData().get(i).getATTACHNAME() + "&download=no");
                    }
                    banner.setPages(mUrlList, new MZHolderCreator<BannerImageHolder>() {

                        @Override
                        public BannerImageHolder createViewHolder() {
                            return new BannerImageHolder();
                        }
                    });
                }
                listView.stopRefresh();
                updateRefreshTime(true);
                progressHelper.closeProgressDialog();
            }

            @Override
            public void onGovError(Call call, Exception e) {
                bannerFailed(e);
            }
        };
    }

    /**
     * Carousel page holder; being static it holds no reference to the fragment. The carousel calls
     * createView, which inflates one banner item and keeps its image view, and then onBind, which
     * loads the page's address string into that view with Picasso.
     */
    public static class BannerImageHolder implements MZViewHolder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            imageView = (ImageView) view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            Picasso.with(context).load(data).into(imageView);
        }
    }

    /**
     * Sets the list's refresh label: with true it shows the current date and time formatted by
     * DateUtil, with false it shows the value stored in MyApplication. The current time is
     * formatted in both cases but only shown in the first.
     */
    private void updateRefreshTime(boolean now) {
        String strCurTime = DateUtil.showProperDatetime(DateUtil.formatAllDateTime());
        if (now) {
            listView.setRefreshTime(strCurTime);
        } else {
            refreshTime = MyApplication.get().getRefreshTime();
            listView.setRefreshTime(refreshTime);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Autoplay is paused here and restarted in onResume, so the carousel does not advance while
     * the fragment is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        banner.pause();
    }

    /**
     * Inner adapter for the sideways shortcut row; it reads the fragment's titles, describes and
     * icons arrays at the bound position and sends taps to onShortcutClick with that position.
     * Rows are inflated with the application context.
     */
    public class HomeListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(MyApplication.get()).inflate(R.layout.home_page_new_list_item, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            ViewHolder hold = (ViewHolder) viewHolder;
            hold.titleText.setText(titles[i]);
            hold.describeText.setText(describes[i]);
            hold.iconImage.setBackgroundResource(icons[i]);
            hold.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the row is bound; the arrays never change
                    // after initResourceArrays, so it keeps matching the row's content.
                    onShortcutClick(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        /**
         * Caches the title, description and icon views so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView describeText;
            ImageView iconImage;


            public ViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.home_recycle_tv_title);
                describeText = (TextView) itemView.findViewById(R.id.home_recycle_tv_describe);
                iconImage = (ImageView) itemView.findViewById(R.id.home_recycle_iv);

            }
        }
    }

    /**
     * 获取开通城市列表
     */
    private void loadCityList() {
        MyApplication.get().logger.d("getCityList");
        new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getDateTime", "time") {

            @Override
            public void onGovSuccess(String response) {
                String token = "";
                try {
                    token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("validation", "1");
                params.put("access_token", token);

                JSONObject jsonObject = new JSONObject(params);

                new GovCallback("http://zwfw.xa.gov.cn/c/api.inlcity/getWebSite", "banner", "banner", jsonObject) {

                    @Override
                    public void onGovSuccess(String response) {
                        MyApplication.get().logger.e(response);
                        CityListResponse cityListResponse = JsonUtils.getObject(response, CityListResponse.class);
                        ArrayList<String> titles = new ArrayList<String>();
                        ArrayList<CityGroup> contents = new ArrayList<CityGroup>();
                        // With no data, the adapter still receives two empty lists and the
                        // dropdown is shown empty.
                        if (cityListResponse.getData() != null && cityListResponse.getData().size() > 0) {
                            MyApplication.get().setOpenCityList((ArrayList<CityGroup>) cityListResponse.getData());
                            MyApplication.get().setOpenCityListCode((ArrayList<CityGroup>) cityListResponse.getData());
                            contents = (ArrayList<CityGroup>) cityListResponse.getData();
                            titles.add("open");
                        }
                        cityAdapter.setData(titles, contents);

                        for (int i = 0; i < cityAdapter.getGroupCount(); i++) {
                            listView_item.expandGroup(i);
                            MyApplication.get().logger.e("20188" + i);
                        }
                        listView_item.setVisibility(View.VISIBLE);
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
     * Pull-down refresh, allowed at most once per ten seconds. The first pull clears allowRefresh,
     * schedules a Timer to set it back after 10000 milliseconds, and reloads the banner and the
     * news list, each of which ends the pull when it finishes; a pull at four seconds only stops
     * the spinner, while a pull at eleven seconds starts a full refresh again.
     */
    @Override
    public void onRefresh() {
        if (allowRefresh) {
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    allowRefresh = true;
                }
            };
            timer.schedule(task, 10000);
            allowRefresh = false;
            fetchServerTimeThenBanner();
            getNewsDataFromNet();
        } else {
            listView.stopRefresh();
        }
    }

    /**
     * Pull-to-load is switched off in onCreateView, so this callback has no work.
     */
    @Override
    public void onLoadMore() {

    }
}
