/*
 * Shows the detail page of one service hall, loaded over HTTP according to the "type" extra: "gov"
 * loads a GovDetailBean and "hall" loads a HallDetailBean. onCreate reads the intent extras and
 * builds the share link. initViews then finds the views and starts exactly one of the two
 * requests, and bindClickListeners wires navigation, dialing, favorites and sharing. A response
 * with code 90502 stores its bean, fills the text rows and sets the favorite state; the navigation
 * and dial handlers do nothing until that bean exists. The favorite state lives in the
 * collectLayout view tag (0 or 1), which the add and cancel requests flip on code 90501, while
 * hallName, hallAddress and shareUrl feed the share popup.
 */
package com.caldanor.xian.main.government;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.net.CityUtils;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.CommonUtils;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.common.model.ShareInfo;
import com.caldanor.xian.main.common.view.SharePopupWindow;
import com.caldanor.xian.main.government.bean.GovDetailBean;
import com.caldanor.xian.main.government.bean.HallDetailBean;
import com.caldanor.xian.main.government.route.RouteActivity;

import okhttp3.Call;

/**
 * 大厅详情界面
 */
public class HallDetailActivity extends BaseActivity {

    /**
     * 当前界面的类型，来自大厅还是政务服务
     */
    private String type;
    /**
     * Derived in onCreate from whether the "content" extra is blank, and then always holds one of
     * two string resources.
     */
    private String title;
    /**
     * 不为空时显示关闭按钮
     */
    private String finishAction;

    /**
     * Bound once in initViews and written by the two detail responses; the three time rows are
     * hidden when their value is blank.
     */
    private TextView titleView, distanceView, addressView, phoneView, workTimeView, satWorkTimeView, sunWorkTimeView, collectTextView;
    private RelativeLayout naviLayout, telLayout, collectLayout, shareLayout, backLayout;
    private LinearLayout hallLayout;

    /**
     * Only requestHallDetail assigns this field and only requestGovDetail assigns govDetail, and
     * initViews starts at most one of them, so at most one of the two is non-null. Both stay null
     * if the type extra is neither "gov" nor "hall".
     */
    private HallDetailBean hallDetail;
    private GovDetailBean govDetail;
    /**
     * The "id" extra, used in the detail request URL and the share link; if the extra is missing,
     * concatenation writes the text "null" into both.
     */
    private String serviceId;

    /**
     * Overwritten in onCreate, so the share popup always uses the per-id link.
     */
    private String shareUrl = "http://share.example";
    private String shareLogoUrl = "http://gov-service.example/Image/Logo/app.png";
    /**
     * The initial values of hallName and hallAddress are what the share popup sends if it is
     * opened before a detail response arrives; each successful detail response replaces them with
     * the bean's name and detail address.
     */
    private String hallName = "123";
    private String hallAddress = "123";

    /**
     * A shared instance: every request shows it, and every error or response callback closes it,
     * whatever the return code.
     */
    private ProgressDialogManager dialogHelper = ProgressDialogManager.getInstance();

    /**
     * The extras are read before initViews, because initViews uses finishAction and type and
     * starts the request that needs serviceId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_detail);
        serviceId = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("content");
        // Only whether the "content" extra is blank matters here. Its text is
        // always replaced by one of two string resources.
        if (StringUtils.isBlank(title)) {
            title = getString(R.string.tv_gov_search);
        } else {
            title = getString(R.string.tv_gov_detail);
        }
        // The extra key is spelled "finsh"; callers must use that exact key for the close button
        // to appear.
        finishAction = getIntent().getStringExtra("finsh");
        // Example: with id "42" this gives .../govDetails-hall-share.html?id=42, and the link is
        // the same for both types.
        shareUrl = "http://gov-service.example/app/gov/govDetails-hall-share.html?id=" + serviceId;
        // initViews must run first, because bindClickListeners attaches listeners to the layouts
        // that initViews looks up.
        initViews();
        bindClickListeners();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        TextView tv_header_left = (TextView) findViewById(R.id.comment_header_left);
        TextView tv_header_right = (TextView) findViewById(R.id.comment_header_righttitle);
        TextView commonTitleView = (TextView) findViewById(R.id.tv_common_title);
        // The close button only appears when the "finsh" extra is not blank. It
        // finishes with result code 104, while the back button finishes without setting a result.
        if (!StringUtils.isBlank(finishAction)) {
            tv_header_left.setText(getString(R.string.title_close));
            tv_header_left.setVisibility(View.VISIBLE);
            tv_header_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(104);
                    finish();
                }
            });
        }
        backLayout = (RelativeLayout) findViewById(R.id.iv_common_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right header item is always hidden, and the header title is a fixed resource, not
        // the computed title field.
        tv_header_right.setVisibility(View.GONE);
        commonTitleView.setText(getString(R.string.title_consult_answer));

        hallLayout = (LinearLayout) findViewById(R.id.hall_layout);
        titleView = (TextView) findViewById(R.id.hall_detail_title);
        distanceView = (TextView) findViewById(R.id.hall_detail_distance);
        addressView = (TextView) findViewById(R.id.hall_detail_address);
        phoneView = (TextView) findViewById(R.id.hall_detail_phone);
        workTimeView = (TextView) findViewById(R.id.hall_detail_time);
        satWorkTimeView = (TextView) findViewById(R.id.hall_detail_time2);
        sunWorkTimeView = (TextView) findViewById(R.id.hall_detail_time3);
        naviLayout = (RelativeLayout) findViewById(R.id.hall_detail_navi);
        telLayout = (RelativeLayout) findViewById(R.id.hall_detail_tel);
        collectLayout = (RelativeLayout) findViewById(R.id.hall_detail_collection);
        shareLayout = (RelativeLayout) findViewById(R.id.hall_detail_share);
        collectTextView = (TextView) findViewById(R.id.hall_detail_collection_tv);

        // The gov page hides the favorite button, so its tag-driven add and cancel flow is
        // reachable only on the hall page. Any other type leaves both beans null and sends no
        // request.
        if ("gov".equals(type)) {
            collectLayout.setVisibility(View.GONE);
            requestGovDetail();
        } else if ("hall".equals(type)) {
            requestHallDetail();
        }
    }

    /**
     * 设置当前的收藏状态
     *
     */
    private void setCollectState(int hasAdded) {
        Drawable icon = null;
        // Only 0 and 1 are handled. Any other value leaves the tag and text unchanged but still
        // clears the left drawable below, because icon stays null.
        if (hasAdded == 0) {
            // The tag written here is what the collect click handler reads to choose between
            // adding and canceling.
            collectLayout.setTag(0);
            collectTextView.setText(getString(R.string.bt_collect));
            icon = getResources().getDrawable(R.drawable.detail_uncollection);
            collectTextView.setTextColor(getResources().getColor(R.color.hall_share));
        } else if (hasAdded == 1) {
            collectLayout.setTag(1);
            collectTextView.setText(getString(R.string.bt_collected));
            icon = getResources().getDrawable(R.drawable.detail_collection);
            collectTextView.setTextColor(getResources().getColor(R.color.hall_collected));
        }
        // Runs for both states: the icon is placed left of the text with 10 px of padding, sized
        // to its intrinsic bounds.
        collectTextView.setCompoundDrawablePadding(10);
        collectTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * 按钮点击监听，绑定到相应的按钮进行操作
     */
    private void bindClickListeners() {
        naviLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because at most one bean is ever set, at most one RouteActivity starts per tap,
                // with that bean's lng and lat as extras.
                if (hallDetail != null) {
                    Intent intent = new Intent(HallDetailActivity.this, RouteActivity.class);
                    intent.putExtra("lng", hallDetail.getLng());
                    intent.putExtra("lat", hallDetail.getLat());
                    startActivity(intent);
                }
                if (govDetail != null) {
                    Intent intent = new Intent(HallDetailActivity.this, RouteActivity.class);
                    intent.putExtra("lng", govDetail.getLng());
                    intent.putExtra("lat", govDetail.getLat());
                    startActivity(intent);
                }
            }
        });
        telLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tel handler picks the bean by type, so it reads the detail loaded for that
                // type. Before that detail has arrived, a tap does nothing.
                if ("gov".equals(type) && govDetail != null) {
                    // A blank phone number shows a toast instead of dialing. ACTION_DIAL only
                    // opens the dialer with the number filled in, without placing the call.
                    if (StringUtils.isBlank(govDetail.getConsultTel())) {
                        ToastUtils.showShortToast(HallDetailActivity.this, context.getString(R.string.msg_no_phone));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + govDetail.getConsultTel()));
                        startActivity(intent);
                    }

                } else if ("hall".equals(type) && hallDetail != null) {
                    if (StringUtils.isBlank(hallDetail.getConsultTel())) {
                        ToastUtils.showShortToast(HallDetailActivity.this, context.getString(R.string.msg_no_phone));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hallDetail.getConsultTel()));
                        startActivity(intent);
                    }
                }

            }
        });
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user is not logged in, a tap always goes to the login screen, whatever
                // the tag holds.
                if (LoginUtils.isLogin(HallDetailActivity.this)) {
                    // The tag is the 0 or 1 that setCollectState stored: 0 sends an add request, 1
                    // a cancel request. It is only set after a detail response with hasAdded of 0
                    // or 1 has arrived; before that a tap does nothing.
                    int tag = view.getTag() == null ? -1 : (Integer) view.getTag();
                    if (tag == 0) {
                        addFavorite();
                    } else if (tag == 1) {
                        cancelFavorite();
                    }
                } else {
                    // Passes this class's name to the login flow.
                    LoginUtils.jumptoLoginFromDetail(HallDetailActivity.this, HallDetailActivity.class.getName());
                }
            }
        });
        // Sharing works before any detail has loaded, using the initial hallName and hallAddress.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSharePopup();
            }
        });
    }

    /**
     * 请求政务大厅详情
     */
    private void requestGovDetail() {
        dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
        // Appends the current coordinates from CityUtils so the response can carry a distance for
        // the distanceView.
        String url = "http://gov-service.example/hall/" + serviceId + "?lat=" + CityUtils.getLat(this) + "&lng=" + CityUtils.getlng(this);
        // Constructing the callback is the only step that sends the request; the result arrives in
        // onIcityError or onIcityResponse.
        new IcityCallback(false, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(HallDetailActivity.this, HallDetailActivity.this.getString(R.string.common_error_server));
                dialogHelper.closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int retunCode, final String response) {
                // The dialog is closed for every return code, but only 90502 updates the page; any
                // other code leaves the views and govDetail as they were.
                dialogHelper.closeProgressDialog();
                switch (retunCode) {
                    case 90502:
                        // If parsing yields null, nothing is updated, and govDetail is set back to
                        // null, which disables the navigation and dial handlers.
                        govDetail = JsonUtils.getObject(response, GovDetailBean.class);
                        if (govDetail != null) {
                            titleView.setText(govDetail.getName());
                            distanceView.setText(govDetail.getDistance());
                            // Kept for the share popup: the name becomes the share title and the
                            // detail address becomes the share content.
                            hallName = govDetail.getName();
                            hallAddress = govDetail.getDetailAddress();
                            if (StringUtils.isBlank(govDetail.getConsultTel())) {
                                phoneView.setText(HallDetailActivity.this.context.getString(R.string.msg_no_phone));
                            } else {
                                phoneView.setText(govDetail.getConsultTel());
                            }
                            addressView.setText(govDetail.getDetailAddress());

                            if (StringUtils.isBlank(govDetail.getConsultTel() + "")) {
                                phoneView.setText(HallDetailActivity.this.context.getString(R.string.msg_no_phone));
                            } else {
                                phoneView.setText(govDetail.getConsultTel() + "");
                            }

                            // A time row is shown with its weekday label prefix only when the
                            // value is not blank, and hidden otherwise. The same
                            // rule applies to the Saturday and Sunday rows.
                            if (!StringUtils.isBlank(govDetail.getWorkTime())) {
                                workTimeView.setVisibility(View.VISIBLE);
                                workTimeView.setText(HallDetailActivity.this.context.getString(R.string.msg_weekday1) + govDetail.getWorkTime());
                            } else {
                                workTimeView.setVisibility(View.GONE);
                            }

                            if (!StringUtils.isBlank(govDetail.getSatWorkTime())) {
                                satWorkTimeView.setVisibility(View.VISIBLE);
                                satWorkTimeView.setText(HallDetailActivity.this.context.getString(R.string.msg_weekday2) + govDetail.getSatWorkTime());
                            } else {
                                satWorkTimeView.setVisibility(View.GONE);
                            }

                            if (!StringUtils.isBlank(govDetail.getSunWorkTime())) {
                                sunWorkTimeView.setVisibility(View.VISIBLE);
                                sunWorkTimeView.setText(HallDetailActivity.this.getString(R.string.msg_weekday3) + govDetail.getSunWorkTime());
                            } else {
                                sunWorkTimeView.setVisibility(View.GONE);
                            }
                            // 根据收藏标记位判断当前收藏状态
                            if (govDetail.getHasAdded() == 0) {
                                setCollectState(0);
                            } else if (govDetail.getHasAdded() == 1) {
                                setCollectState(1);
                            }
                        }
                        // With hasAdded neither 0 nor 1, setCollectState is not called and the tag
                        // stays unset, so favorite taps do nothing.
                        break;
                }
            }
        };

    }

    /**
     * 请求大厅服务详情
     */
    private void requestHallDetail() {
        dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
        // Example: with lat 34.2, lng 108.9, serviceId 42 and city code c, this is
        // .../getServiceDetails?lat=34.2&lng=108.9&serviceId=42&cityCode=c.
        String url = "http://gov-service.example/hall/getServiceDetails?" + "lat=" + CityUtils.getLat(this) + "&" + "lng=" + CityUtils
                .getlng(this) + "&serviceId=" + serviceId + "&cityCode=" + CityUtils.getCityCode(this);
        new IcityCallback(false, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(HallDetailActivity.this, HallDetailActivity.this.getString(R.string.common_error_server));
                dialogHelper.closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int retunCode, final String response) {
                dialogHelper.closeProgressDialog();
                switch (retunCode) {
                    case 90502:
                        // This handler mirrors the gov one above: a null parse result clears
                        // hallDetail and leaves the views untouched.
                        hallDetail = JsonUtils.getObject(response, HallDetailBean.class);
                        if (hallDetail != null) {
                            titleView.setText(hallDetail.getName());
                            distanceView.setText(hallDetail.getDistance());
                            addressView.setText(hallDetail.getDetailAddress());
                            // The same share fields as in the gov handler, taken from the hall
                            // bean.
                            hallName = hallDetail.getName();
                            hallAddress = hallDetail.getDetailAddress();
                            if (StringUtils.isBlank(hallDetail.getConsultTel() + "")) {
                                phoneView.setText(HallDetailActivity.this.context.getString(R.string.msg_no_phone));
                            } else {
                                phoneView.setText(hallDetail.getConsultTel() + "");
                            }
                            // Same visibility rule as in requestGovDetail: each time row is shown
                            // or hidden according to StringUtils.isBlank on its value.
                            if (!StringUtils.isBlank(hallDetail.getWorkTime())) {
                                workTimeView.setVisibility(View.VISIBLE);
                                workTimeView.setText(HallDetailActivity.this.context.getString(R.string.msg_weekday1) + hallDetail.getWorkTime());
                            } else {
                                workTimeView.setVisibility(View.GONE);
                            }

                            if (!StringUtils.isBlank(hallDetail.getSatWorkTime())) {
                                satWorkTimeView.setVisibility(View.VISIBLE);
                                satWorkTimeView.setText(HallDetailActivity.this.context.getString(R.string.msg_weekday2) + hallDetail.getSatWorkTime());
                            } else {
                                satWorkTimeView.setVisibility(View.GONE);
                            }

                            if (!StringUtils.isBlank(hallDetail.getSunWorkTime())) {
                                sunWorkTimeView.setVisibility(View.VISIBLE);
                                sunWorkTimeView.setText(HallDetailActivity.this.getString(R.string.msg_weekday3) + hallDetail.getSunWorkTime());
                            } else {
                                sunWorkTimeView.setVisibility(View.GONE);
                            }
                            // 根据收藏标记位判断当前收藏状态
                            if (hallDetail.getHasAdded() == 0) {
                                setCollectState(0);
                            } else if (hallDetail.getHasAdded() == 1) {
                                setCollectState(1);
                            }
                        }
                        break;
                }
            }
        };

    }

    /**
     * 添加收藏
     */
    private void addFavorite() {
        dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
        // Only called from the tag-0 branch, which requires a loaded detail, so the bean for the
        // current type is non-null here. The gov and hall types use different favorite endpoints
        // built from the bean's id.
        String url = "";
        if ("gov".equals(type)) {
            url = "http://gov-service.example/hall/" + govDetail.getId() + "/govFavorite";
        } else if ("hall".equals(type)) {
            url = "http://gov-service.example/hall/" + hallDetail.getId() + "/favorite";
        }
        // The first argument differs from the detail requests (true here, false there); the same
        // callback shape is used for both.
        new IcityCallback(true, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(HallDetailActivity.this, HallDetailActivity.this.getString(R.string.common_error_server));
                dialogHelper.closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int retunCode, final String response) {
                dialogHelper.closeProgressDialog();
                switch (retunCode) {
                    // On 90501 the tag becomes 1, so the next tap cancels. Example: tag 0, tap,
                    // add, 90501, tag 1. Other codes close the dialog and keep the state.
                    case 90501:
                        ToastUtils.showShortToast(HallDetailActivity.this, HallDetailActivity.this.getString(R.string.collect_success));
                        setCollectState(1);
                        // Sets the update flag on the application object after the favorite state
                        // changes; cancelFavorite does the same.
                        MyApplication.get().setUserBottomCountUpdateFlag(true);
                        break;
                }
            }
        };

    }

    /**
     * 取消收藏
     */
    private void cancelFavorite() {
        dialogHelper.showProgressDialog(this, "", getString(R.string.progressing));
        // Mirrors addFavorite: it is reached only from the tag-1 branch, and the cancel endpoints
        // differ by type.
        String url = "";
        if ("gov".equals(type)) {
            url = "http://gov-service.example/hall/" + govDetail.getId() + "/cancelGovFavorite";
        } else if ("hall".equals(type)) {
            url = "http://gov-service.example/hall/" + hallDetail.getId() + "/cancelFavorite";
        }
        new IcityCallback(true, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(HallDetailActivity.this, HallDetailActivity.this.getString(R.string.collect_cancle));
                dialogHelper.closeProgressDialog();
            }

            @Override
            public void onIcityResponse(int retunCode, final String response) {
                dialogHelper.closeProgressDialog();
                switch (retunCode) {
                    // On 90501 the tag returns to 0. Example: hasAdded 1, tag 1, tap, cancel,
                    // 90501, tag 0, and the next tap adds again.
                    case 90501:
                        ToastUtils.showShortToast(HallDetailActivity.this, HallDetailActivity.this.getString(R.string.collect_cancle));
                        setCollectState(0);
                        MyApplication.get().setUserBottomCountUpdateFlag(true);
                        break;
                }
            }
        };
    }

    /**
     * Both are created lazily on the first share tap and then reused for every later one.
     */
    private View sharePopupView;
    private PopupWindow sharePopup;

    /**
     * 展示分享窗口
     */
    private void showSharePopup() {
        // Creates the view and the window only once, so later taps show the same popup view.
        if (sharePopupView == null) {
            sharePopupView = View.inflate(HallDetailActivity.this, R.layout.detail_share_layout, null);
            sharePopup = new PopupWindow(sharePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A focusable, outside-touchable popup can be dismissed by touching outside it. The
        // background drawable set below is what makes outside touches and the back key dismiss it
        // on older platform versions.
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        // The width is reset to the full screen width on each show, replacing the WRAP_CONTENT
        // width given at creation.
        int deviceWidth = CommonUtils.getScreenW(this);
        sharePopup.setWidth(deviceWidth);
        // Shown at the bottom of the window that hallLayout belongs to, with no offset.
        sharePopup.showAtLocation(hallLayout, Gravity.BOTTOM, 0, 0);
        // Runs after the popup is shown on every tap, so the listeners are bound again each time
        // the same view is reused.
        initSharePopupViews();
    }

    /**
     * 初始化分享窗口的相关控件
     */
    private void initSharePopupViews() {
        LinearLayout wxFriendLayout = (LinearLayout) sharePopupView
                .findViewById(R.id.detail_share_wx_friends_ll);
        LinearLayout wxLayout = (LinearLayout) sharePopupView.findViewById(R.id.detail_share_wx_ll);
        LinearLayout qqFriendLayout = (LinearLayout) sharePopupView
                .findViewById(R.id.detail_share_qq_friends_ll);
        LinearLayout qqZoneLayout = (LinearLayout) sharePopupView
                .findViewById(R.id.detial_share_qq_zone_ll);
        TextView cancleTv = (TextView) sharePopupView.findViewById(R.id.detail_share_cancle_tv);

        // A tap on the pop_outside area of the layout dismisses the popup without sharing.
        sharePopupView.findViewById(R.id.pop_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        // One listener serves every target. The tapped view's id is passed on, and
        // SharePopupWindow.share decides what each id does. Title, content and link are read at
        // tap time, so they reflect the latest loaded detail.
        View.OnClickListener share = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setTitle(hallName);
                shareInfo.setContent(hallAddress);
                shareInfo.setShareUrl(shareUrl);
                SharePopupWindow.share(HallDetailActivity.this, v.getId(), shareInfo);
                // Dismissed after the share call returns, for every target.
                sharePopup.dismiss();
            }
        };
        wxFriendLayout.setOnClickListener(share);
        wxLayout.setOnClickListener(share);
        qqFriendLayout.setOnClickListener(share);
        qqZoneLayout.setOnClickListener(share);
        cancleTv.setOnClickListener(share);
    }
}
