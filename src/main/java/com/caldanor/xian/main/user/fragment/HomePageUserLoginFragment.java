/*
 * Builds the "我" tab as a pull-to-refresh list whose whole content is one header view: the user
 * name row, a six-cell function grid, and the service, feedback, contact and setting rows. The
 * login state comes from LoginUtils or MyApplication and is written to the name text by
 * updateLoginState. onCreateView and onRefresh call it, and onResume calls it only when the cached
 * isLoggedIn differs from the application's flag. Taps on the grid and on the name row open their
 * screens when the user is logged in and the login flow otherwise. initViews must run before any
 * state update, because those methods write to the views it looks up.
 */
package com.caldanor.xian.main.user.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.DateUtil;
import com.caldanor.xian.base.util.DeviceUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.view.XListView.XListView;
import com.caldanor.xian.main.government.model.BusinessItem;
import com.caldanor.xian.main.government.adapter.BusinessGridAdapter;
import com.caldanor.xian.main.common.MessageListActivity;
import com.caldanor.xian.main.government.whactivity.WHhallh5Activity;
import com.caldanor.xian.main.user.FeedbackActivity;
import com.caldanor.xian.main.user.MyBusinessActivity;
import com.caldanor.xian.main.user.MyCollectionActivity;
import com.caldanor.xian.main.user.MyComplainActivity;
import com.caldanor.xian.main.user.MyConsultActivity;
import com.caldanor.xian.main.user.MyEvaluateActivity;
import com.caldanor.xian.main.user.SettingActivity;
import com.caldanor.xian.main.user.UserInfoEditActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我
 */
public class HomePageUserLoginFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener {
    /**
     * Request codes used with startActivityForResult and matched in onActivityResult.
     * RESPONSE_USERINFO is the result code expected back from the user info screen.
     */
    private final static int REQUEST_TO_USERINFO = 0x65; //跳到用户信息
    private final static int REQUEST_TO_MODIFY_USERNAME = 0x66;//修改用户昵称
    private final static int RESPONSE_USERINFO = 0xC9;//用户页返回
    private RelativeLayout serviceLayout;//智慧服务
    private RelativeLayout responseLayout;

    private RelativeLayout settingLayout;


    private RelativeLayout contactLayout;


    /**
     * Login flag as this fragment last saw it. onResume compares it with MyApplication's flag to
     * decide whether the header must be redrawn.
     */
    private boolean isLoggedIn = false;


    private ImageView userAvatar;
    private TextView userNameText;

    /**
     * Host activity saved in onAttach. It is the Context for intents, the grid adapter, dialogs
     * and login checks.
     */
    private Activity activity;
    private GridView functionGrid;
    private LinearLayout loginLayout;
    private ProgressDialogManager progressDialogManager = ProgressDialogManager.getInstance();
    private XListView contentListView;
    private ImageView userIconView;
    private TextView topbarLeftText;
    private TextView topbarTmpTitle;
    private ImageView topbarRightIcon;
    private TextView topbarTmpText;
    /**
     * Written to MyApplication on every onPause.
     */
    private int scrollPosition = 0;
    /**
     * Last refresh label, read back from MyApplication in updateRefreshTime.
     */
    private String refreshTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_page_frgm_me_main, null);

        contentListView = (XListView) view.findViewById(R.id.can_content_view);

        // 设置headview
        View headView = inflater.inflate(R.layout.home_page_frgm_user_login_new, null);
        // Caches the application's login flag before the views are built, so the first onResume
        // has a value to compare against.
        isLoggedIn = MyApplication.get().getIsLogin();
        initViews(view, headView);

        // All page content sits in the header and the adapter is null, so the list has no data
        // rows. Pulling down only re-runs refreshLoginState through onRefresh.
        contentListView.addHeaderView(headView);
        contentListView.setAdapter(null);

        // Load-more is off, and onLoadMore only logs. Pull-to-refresh is on and routed to this
        // fragment's onRefresh.
        contentListView.setPullLoadEnable(false);//加载监听
        contentListView.setPullRefreshEnable(true);//刷新监听

        contentListView.setXListViewListener(this);

        // 显示界面
        refreshLoginState();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.net.updateUI");

        MyApplication.get().logger.e(MyApplication.get().getRealName() + "____");

        return view;
    }

    /**
     * Reads the persisted login state through LoginUtils rather than the cached field, redraws the
     * name text, and ends any running pull-to-refresh animation.
     */
    private void refreshLoginState() {
        updateLoginState(LoginUtils.isLogin(activity));// 获取是否处于登录状态
    }


    @Override
    public void onRefresh() {
        refreshLoginState();
    }

    @Override
    public void onLoadMore() {
        MyApplication.get().logger.e("loadmore");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean islogined = MyApplication.get().getIsLogin();
        // Same as isLoggedIn != islogined. For example, a cached false with the application
        // reporting true gives !false == true, so the header is redrawn and the cache updated.
        // Equal values skip the redraw.
        if (!isLoggedIn == islogined) {
            updateLoginState(LoginUtils.isLogin(activity));// 获取是否处于登录状态
            isLoggedIn = islogined;
        }

        // Passing false makes the list show the refresh time stored in MyApplication, not the
        // current time.
        updateRefreshTime(false);
        // A flag held in MyApplication asks for a user info refresh. It is cleared right after, so
        // the refresh runs once per request.
        if (MyApplication.get().getUserBottomCountUpdateFlag(false)) {
            refreshUserInfo();
            MyApplication.get().setUserBottomCountUpdateFlag(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The nickname is set whether the fragment is being hidden or shown. When shown, it is
        // then overwritten by the nickname or by the "立即登录" prompt, depending on the cached
        // isLoggedIn.
        userNameText.setText(MyApplication.get().getNickName());
        if (!hidden) {
            // 显示我的界面
            if(isLoggedIn){
                refreshUserInfo();
                userNameText.setText(MyApplication.get().getNickName());
            } else {
                refreshUserInfo();
                userNameText.setText("立即登录");
            }
        }
    }

    /**
     * Looks up the header and top bar views and wires click handling. It must run before
     * refreshLoginState, since updateLoginState writes to userNameText and contentListView.
     */
    private void initViews(View view, View headView) {
        functionGrid = (GridView) headView.findViewById(R.id.user_page_gv);
        initFunctionGrid();

        loginLayout = (LinearLayout) headView.findViewById(R.id.user_login_ll);
        loginLayout.setOnClickListener(this);

        settingLayout = (RelativeLayout) headView.findViewById(R.id.user_setting_rl);
        settingLayout.setOnClickListener(this);

        serviceLayout = (RelativeLayout) headView.findViewById(R.id.service_rl);
        serviceLayout.setOnClickListener(this);

        responseLayout = (RelativeLayout) headView.findViewById(R.id.response_rl);
        responseLayout.setOnClickListener(this);

        contactLayout = (RelativeLayout) headView.findViewById(R.id.contact_rl);
        contactLayout.setOnClickListener(this);

        // The top bar's left text and right icon are hidden. The temporary title is taken out of
        // the layout with GONE.
        topbarLeftText = (TextView) view.findViewById(R.id.tv_user_fragment_topbar_left);
        topbarLeftText.setVisibility(View.INVISIBLE);
        topbarTmpTitle = (TextView) view.findViewById(R.id.tv_user_fragment_topbar_tmp);
        topbarTmpTitle.setVisibility(View.GONE);
        userIconView = (ImageView)headView.findViewById(R.id.user_iv);
        // Pushes the action bar background down by the status bar height so it sits below the
        // status bar.
        DeviceUtils.initMarginTopWithStatusBarHeight(view.findViewById(R.id.actionbar_tile_bg), getActivity());

        topbarTmpText = (TextView) view.findViewById(R.id.tv_user_fragment_topbar_tmp);

        // Same view id as userIconView, looked up a second time.
        userAvatar = (ImageView) headView.findViewById(R.id.user_iv);

        userNameText = (TextView) headView.findViewById(R.id.user_name);

        topbarRightIcon = (ImageView) view.findViewById(R.id.tv_user_fragment_topbar_right);
        topbarRightIcon.setVisibility(View.GONE);
    }

    /**
     * Fills the grid from two parallel arrays of six titles and six icons, and maps a clicked
     * position into a third parallel array of target screens. All three arrays must keep the same
     * order and length.
     */
    private void initFunctionGrid() {
        String[] titleString = new String[]{"我的办件", "我的收藏", "我的消息", "我的咨询", "我的评价", "我的投诉"};
        int[] iconResource = new int[]{R.drawable.my_business, R.drawable.my_collection, R.drawable.my_news,
                R.drawable.my_consult, R.drawable.my_evaluate, R.drawable.my_complain};
        List<BusinessItem> businessItemList = new ArrayList<>();
        for (int i = 0; i < titleString.length; i++) {
            businessItemList.add(new BusinessItem(titleString[i], iconResource[i]));
        }
        BusinessGridAdapter businessGridAdapter = new BusinessGridAdapter(activity);
        businessGridAdapter.setData(businessItemList);
        functionGrid.setAdapter(businessGridAdapter);
        businessGridAdapter.notifyDataSetChanged();
        final Class<?>[] screens = new Class<?>[]{MyBusinessActivity.class, MyCollectionActivity.class, MessageListActivity.class,
                MyConsultActivity.class, MyEvaluateActivity.class, MyComplainActivity.class};
        // The position indexes screens directly. Tapping the third cell (position 2, "我的消息") opens
        // MessageListActivity when logged in. When logged out, the login screen opens with this
        // fragment's class name as its origin.
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LoginUtils.isLogin(activity)) {
                    startActivity(new Intent(activity, screens[position]));
                } else {
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageUserLoginFragment.class.getName());
                }
            }
        });
    }

    /**
     * When logged in it shows the nickname from MyApplication, and when logged out it shows the
     * "立即登录" prompt. Either way it stops the pull-to-refresh indicator, which is what ends a
     * refresh started by onRefresh.
     */
    private void updateLoginState(boolean isLogin) {
        if (isLogin) {
            userNameText.setText(MyApplication.get().getNickName());
            refreshUserInfo();
        } else {
            userNameText.setText("立即登录");
        }
        contentListView.stopRefresh();
    }

    /**
     * With isRefresh true, the list is labelled with the current time as formatted by DateUtil.
     * With false, it uses the time saved in MyApplication.
     */
    private void updateRefreshTime(boolean isRefresh) {
        contentListView.stopRefresh();
        String timeString = DateUtil
                .showProperDatetime(DateUtil.formatAllDateTime());
        if (isRefresh)
            contentListView.setRefreshTime(timeString);
        else {
            refreshTime = MyApplication.get().getRefreshTime();
            contentListView.setRefreshTime(refreshTime);
        }
    }

    private void refreshUserInfo() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both the request code and the matching result code. A 202 from
        // UserInfoEditActivity reloads the nickname, since the name may have been edited there.
        if (requestCode == REQUEST_TO_USERINFO && resultCode == RESPONSE_USERINFO) {
            refreshUserInfo();
        }
        if (requestCode == REQUEST_TO_MODIFY_USERNAME && resultCode == 202) {
            userNameText.setText(MyApplication.get().getNickName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyApplication.get().setUserScrollviewPostion(scrollPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_login_ll:
                // On the name row, a logged-in user opens the profile editor for a result, which
                // onActivityResult handles under REQUEST_TO_MODIFY_USERNAME. A logged-out user
                // goes to login.
                if (LoginUtils.isLogin(activity)) {
                    Intent intent = new Intent(activity, UserInfoEditActivity.class);
                    startActivityForResult(intent, REQUEST_TO_MODIFY_USERNAME);
                } else {
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageUserLoginFragment.class.getName());
                }
                break;
            case R.id.service_rl:
                //智慧服务一级页面
                Intent serviceIntent = new Intent(activity, WHhallh5Activity.class);
                // Passes an origin tag and the page title to WHhallh5Activity as extras.
                serviceIntent.putExtra("comefrom", "IntelligenceActivity");
                serviceIntent.putExtra("common_h5_title", "智能机器人");

                startActivity(serviceIntent);

                break;
            case R.id.response_rl:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.contact_rl:
                //联系我们
                String phoneNumber = " 000-00000000";
                // The contact row asks for confirmation before handing the number to the dialer.
                showCallDialog(phoneNumber);
                break;
            case R.id.user_setting_rl:
                Intent intent = new Intent();
                intent.setClass(getContext(), SettingActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Shows the number with 呼叫 and 取消 buttons. 呼叫 opens the dialer prefilled from a tel: URI built
     * from the number; ACTION_DIAL does not place the call itself. 取消 only closes the dialog.
     */
    private void showCallDialog(final String phoneNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(phoneNum);
        builder.setPositiveButton("呼叫",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phoneNum);
                        intent.setData(data);
                        activity.startActivity(intent);
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
}
