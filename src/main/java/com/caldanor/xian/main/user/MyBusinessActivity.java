/*
 * Shows the signed-in user's business items in a pull-to-refresh RecyclerView, ten per page. Each
 * load is two chained requests: first a server time string is fetched, then the stored access
 * token is encrypted with that time and sent with uid, limit and page to the listing endpoint. The
 * shared businessList backs the adapter; page 1 replaces its contents while later pages append,
 * and load-more is enabled only when a page returns ten or more items. Tapping an item opens a
 * progress-query web screen with that item's details.
 */
package com.caldanor.xian.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.RefreshLoadMoreLayout;
import com.caldanor.xian.main.government.whactivity.WHhallh5Activity;
import com.caldanor.xian.main.user.bean.BusinessListData;
import com.caldanor.xian.main.user.adapter.MyBusinessAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 我的办事
 */
public class MyBusinessActivity extends BaseActivity implements View.OnClickListener, RefreshLoadMoreLayout.RefreshListener, MyBusinessAdapter.ItemClickListener {

    /**
     * Singleton from getInstance(). It is shown at the start of each load and closed on both error
     * paths and on success of the second request.
     */
    private ProgressDialogManager dialogManager;
    /**
     * Holds only the last parsed response; each page load overwrites it.
     */
    private BusinessListData businessData;
    private MyBusinessAdapter businessAdapter;
    private RefreshLoadMoreLayout refreshLayout;

    /**
     * 数据
     */
    private List<BusinessListData.BusinessItem> businessList;
    private TextView emptyText;

    /**
     * 页码 默认是第一页
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_my);

        dialogManager = ProgressDialogManager.getInstance();

        // The list must exist before initViews, which hands this same instance to the adapter.
        businessList = new ArrayList<>();

        initViews();
        loadBusinesses();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title_new);
        title.setText("我的办件");
        ImageView backView = (ImageView) findViewById(R.id.back_iv);
        backView.setOnClickListener(this);

        refreshLayout = (RefreshLoadMoreLayout) findViewById(R.id.rml);
        // Load-more starts disabled; the success handler turns it on once a page returns 10 or
        // more items.
        refreshLayout.init(new RefreshLoadMoreLayout.RefreshConfigBuilder(this).canRefresh(true).canLoadMore(false)
                .showLastRefreshTime(MyBusinessActivity.class, "yyyy-MM-dd kk:mm:ss").multiTask());

        // The content view is cast to RecyclerView, so the layout's content view must be one.
        RecyclerView rv = (RecyclerView) refreshLayout.getContentView();
        rv.setLayoutManager(new LinearLayoutManager(this));

        businessAdapter = new MyBusinessAdapter(this);
        emptyText = (TextView) findViewById(R.id.no_content);
        businessAdapter.setData(businessList);
        rv.setAdapter(businessAdapter);
        businessAdapter.setListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    private void loadBusinesses() {
        // The dialog opens before the first request and stays up across both requests until one of
        // the handlers closes it.
        dialogManager.showProgressDialog(this, "", getString(R.string.progressing));
        new GovCallback("https://portal.example/c/api.inlcity/getDateTime", "time") {
            @Override
            public void onGovError(Call call, Exception e) {
                dialogManager.closeProgressDialog();
                emptyText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onGovSuccess(String data) {
                Map<String, String> params = new HashMap<>();
                String access_token;
                try {
                    // The token is encrypted with the server time just fetched. If encryption
                    // throws, an empty access_token is still sent and the request goes ahead.
                    access_token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                    access_token = "";
                }
                params.put("validation", "1");
                params.put("access_token", access_token);
                params.put("uid", MyApplication.get().getUid());
                // limit is fixed at 10, the same threshold that enables load-more below. page
                // takes the value pageIndex has when this handler runs.
                params.put("limit", "" + 10);
                params.put("page", "" + pageIndex);
                // 获取办件数据
                JSONObject requestData = new JSONObject(params);
                new GovCallback("https://portal.example/c/api.inlcity/getBusinessIndexByUser", "business", "business", requestData) {
                    @Override
                    public void onGovError(Call call, Exception e) {
                        dialogManager.closeProgressDialog();
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onGovSuccess(String data) {

                        MyApplication.get().logger.e(data);
                        dialogManager.closeProgressDialog();
                        // A null parse result falls to the final else and shows the empty label.
                        businessData = JsonUtils.getObject(data, BusinessListData.class);
                        if (businessData != null) {
                            // State 0 shows the server's message as a toast along with the empty
                            // label; every other state takes the list-update path.
                            if (businessData.getState() == 0) {
                                ToastUtils.showShortToast(MyBusinessActivity.this, businessData.getMessage());
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                if (businessData.getData() == null) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    // Returning here leaves the previous list and the load-more
                                    // setting unchanged.
                                    return;
                                }

                                // 如果获取的数量达到10个，开放上拉加载
                                if (businessData.getData().size() >= 10) {
                                    refreshLayout.setCanLoadMore(true);
                                } else {
                                    refreshLayout.setCanLoadMore(false);
                                }

                                // Page 1 (the first load or a refresh) replaces the list, and
                                // higher pages append, so pageIndex must match what the list
                                // already holds.
                                if (pageIndex == 1) {
                                    businessList.clear();
                                    businessList.addAll(businessData.getData());
                                } else {
                                    businessList.addAll(businessData.getData());
                                }

                                // An empty list still notifies the adapter so stale rows disappear
                                // before the empty label shows.
                                if (businessList.size() == 0) {
                                    businessAdapter.notifyDataSetChanged();
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    emptyText.setVisibility(View.GONE);
                                    businessAdapter.setData(businessList);
                                    businessAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                };
            }
        };
    }

    @Override
    public void onRefresh() {
        // stopRefresh runs right after the load is started, not when the requests return, so the
        // refresh indicator ends before the data arrives.
        pageIndex = 1;
        loadBusinesses();
        refreshLayout.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // pageIndex is incremented before loading, so the request built in the time callback asks
        // for the next page.
        pageIndex++;
        loadBusinesses();
        refreshLayout.stopLoadMore();
    }

    /**
     * 进度查询
     *
     * @param position
     */
    @Override
    public void onItemClick(int position, String serialNumber, String queryPassword, String itemId, String applicantName) {
        // Passes the row's serial number, query password, item id and applicant name as the extras
        // id, pwd, sxid and name, along with a fixed origin tag and screen title.
        Intent in = new Intent(context, WHhallh5Activity.class);
        in.putExtra("comefrom", "ProgressAskActivity");
        in.putExtra("common_h5_title", "进度查询");
        in.putExtra("id", serialNumber);
        in.putExtra("pwd", queryPassword);
        in.putExtra("sxid", itemId);
        in.putExtra("name", applicantName);
        startActivity(in);
    }
}
