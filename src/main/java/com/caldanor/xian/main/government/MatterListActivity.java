/*
 * Shows a paged list of matters for one theme, filtered by the chosen region code, ten items per
 * request. The page number lives in page: creation, pull-to-refresh and either broadcast action
 * reset it to 1, and load-more increments it before the request. Only replies with code 90502 are
 * parsed: page 1 replaces the adapter's data and later pages append to it. Tapping an item opens
 * the detail screen with that item's fields, and a rightward swipe from the left edge closes the
 * screen. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.caldanor.xian.main.government;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.model.MatterListResponse;
import com.caldanor.xian.main.government.adapter.MatterAdapter;
import com.caldanor.xian.main.government.whactivity.InvestmentDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MatterListActivity extends BaseActivity implements View.OnClickListener, CanRefreshLayout.OnRefreshListener,
        CanRefreshLayout.OnLoadMoreListener, MatterAdapter.ItemClickListener {

    private RelativeLayout backLayout;
    private TextView backText, titleText;
    private RecyclerView contentView;
    private CanRefreshLayout refreshLayout;
    private MatterAdapter adapter;
    private ClassicRefreshView footerView;
    private ClassicRefreshView headerView;
    private MatterListResponse response;
    private int startPage = 1;
    private String type = "";
    private String typeName = "";

    /**
     * A 1-based page number sent as the "page" parameter.
     */
    private int page = 1;
    /**
     * When false, onLoadMore only ends the footer animation instead of requesting.
     */
    private boolean canLoadMore = true;
    /**
     * The defaults here are replaced in onCreate by values converted from dp.
     */
    int edgeThreshold = 0;
    int swipeMinDistance = 100;
    /**
     * The x position at ACTION_DOWN, compared with the x position at ACTION_UP.
     */
    private int downX;
    private String deptId;
    public boolean loading = false;
    boolean refreshEnabled = true;

    /**
     * A reused buffer that holds only the most recently parsed page before it is handed to the
     * adapter.
     */
    private ArrayList<MatterListResponse.MatterItem> items = new ArrayList<MatterListResponse.MatterItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setWebViewBack(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        deptId = getIntent().getStringExtra("dept_id");
        // Converts 20dp and 50dp to pixels for this screen; at a density of 3.0 they become 60 px
        // and 150 px.
        edgeThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        swipeMinDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());

        // Runs before the first request, so refreshLayout and the adapter exist when the callbacks
        // touch them.
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.msg.updateUI");
        filter.addAction("action.net.updateUI");
        refreshReceiver = new RefreshReceiver();
        // Each broadcast with either action reloads from page 1 through RefreshReceiver.
        registerReceiver(refreshReceiver, filter);

        // typeName is used both as the screen title and as the title_name request parameter.
        type = getIntent().getStringExtra("type");
        typeName = getIntent().getStringExtra("typeName");
        titleText.setText(typeName);
        page = 1;
        getDataFromNet();

    }

    /**
     * Builds the request from the current value of page; callers set page before calling.
     */
    public void getDataFromNet() {
        showProgressDialog(R.string.progressing);
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", MyApplication.get().getAccessToken());
        params.put("limit", "" + 10);

        params.put("page", "" + page);
        params.put("cat", "theme");
        params.put("title_name", typeName);
        params.put("region_code", MyApplication.get().getChoiceCityCode());

        new IcityCallback(true, MatterListActivity.this, "https://zwfw.xa.gov.cn/c/api.inlcity/getMattersList", params) {

            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(MatterListActivity.this, R.string.common_error_server);
                MatterListActivity.this.closeProgressDialog();
                refreshLayout.loadMoreComplete();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onIcityResponse(int code, String msg) {
                MyApplication.get().logger.i(msg);
                MatterListActivity.this.closeProgressDialog();
                // Only 90502 is parsed; every reply, like a failure, ends the refresh and load-more
                // animations.
                switch (code) {
                    case 90400:

                        break;
                    case 90502:
                        response = JsonUtils.getObject(msg, MatterListResponse.class);
                        // Cleared on every 90502 reply, so only the items of this page are passed
                        // to the adapter.
                        items.clear();
                        if (response != null && response.getData() != null) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                items.add(response.getData().get(i));
                            }
                            // Refresh and first load (page 1) replace the list; a later page, such
                            // as 3 after two load-mores, is appended only if it has items.
                            if (page == 1) {
                                adapter.setData(items);
                            } else {
                                if (items.size() != 0) {
                                    adapter.addData(items);
                                }
                            }

                        }
                        break;

                    default:
                        break;
                }
                // Both animations are ended whichever gesture started the request.
                refreshLayout.loadMoreComplete();
                refreshLayout.refreshComplete();

            }
        };

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_common_title);
        backText = (TextView) findViewById(R.id.title_back_myevaluation);
        backText.setVisibility(View.GONE);
        backLayout = (RelativeLayout) findViewById(R.id.iv_common_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        contentView = (RecyclerView) findViewById(R.id.can_content_view);
        contentView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MatterAdapter(this);
        adapter.setItemClickListener(this);
        contentView.setAdapter(adapter);
        refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setLoadMoreEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshEnabled(true);
        footerView = (ClassicRefreshView) findViewById(R.id.can_refresh_footer);
        footerView.setCompleteStr(getString(R.string.xlistview_footer_hint_ready));
        footerView.setPullStr(getString(R.string.xlistview_footer_hint_ready));
        footerView.setRefreshingStr(getString(R.string.xlistview_header_hint_loading));
        footerView.setReleaseStr(getString(R.string.xlistview_footer_hint_ready));
        headerView = (ClassicRefreshView) findViewById(R.id.can_refresh_header);
        headerView.setCompleteStr(getString(R.string.canrefresh_header_complete));
        headerView.setPullStr(getString(R.string.canrefresh_header_pull_str));
        headerView.setRefreshingStr(getString(R.string.canrefresh_header_loading));
        headerView.setReleaseStr(getString(R.string.canrefresh_header_release));
    }

    @Override
    public void onBackPressed() {
        exit();
        // exit finishes first, then the default back handling runs as well.
        super.onBackPressed();
    }

    private void exit() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes through the swipe check before normal dispatch, even touches the list
        // itself consumes; the result of onTouchEvent is ignored.
        this.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    // A rightward swipe starting near the left edge closes the screen
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) motionEvent.getX();
                break;

            case MotionEvent.ACTION_UP:
                // For example, with a 60 px edge and a 150 px minimum, a touch down at x=40 and up
                // at x=200 gives deltaX 160 and closes the screen. A touch down at x=80 never
                // does.
                int deltaX = (int) motionEvent.getX() - downX;
                if (downX < edgeThreshold) {
                    if (deltaX > 0) {
                        if (deltaX > swipeMinDistance) {
                            this.finish();
                        }
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void onLoadMore() {
        MyApplication.get().logger.e("onLoadMore");
        // page is incremented even when canLoadMore is false and no request is sent.
        page = page + 1;
        if (canLoadMore) {
            getDataFromNet();
        } else {
            // CanRefreshLayout 上拉加载完成
            refreshLayout.loadMoreComplete();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        page = 1;
        MyApplication.get().logger.e("onrefresh");
        getDataFromNet();

    }

    @Override
    public void onItemClick(View v, int pos, List<MatterListResponse.MatterItem> items) {
        Intent intent = new Intent(MatterListActivity.this, InvestmentDetailActivity.class);
        intent.putExtra("flag", "3");
        intent.putExtra("title", items.get(pos).getTITLE_NAME());
        intent.putExtra("id", items.get(pos).getITEM_ID());
        intent.putExtra("code", items.get(pos).getFOLDER_CODE());
        intent.putExtra("item_name", items.get(pos).getNAME());
        intent.putExtra("iscollection", items.get(pos).getIS_COLLECTION());
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    RefreshReceiver refreshReceiver;

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the list from the first page
            page = 1;
            getDataFromNet();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(refreshReceiver);
    }

}
