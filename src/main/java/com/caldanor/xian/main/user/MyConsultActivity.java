/*
 * Shows the signed-in user's consultations as a pull-to-refresh list, paging through the same list
 * endpoint and ComplaintListData model as the complaint screen. loadConsults first fetches a
 * server time string, which EncryptUtils combines with the access token into the access_token
 * value. It then requests one page of ten entries. A response fills items, which backs
 * MyConsultAdapter. pageIndex, set by onRefresh and onLoadMore, decides whether a page replaces
 * items or extends them. A full page of ten enables load-more.
 */
package com.caldanor.xian.main.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.RefreshLoadMoreLayout;
import com.caldanor.xian.main.user.bean.ComplaintListData;
import com.caldanor.xian.main.user.adapter.MyConsultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @description: 我的咨询
 */
public class MyConsultActivity extends BaseActivity implements View.OnClickListener, RefreshLoadMoreLayout.RefreshListener {

    private RefreshLoadMoreLayout refreshLayout;
    private MyConsultAdapter adapter;
    /**
     * 1-based page number sent with each request; value 1 makes the response replace items rather
     * than extend them.
     */
    private int pageIndex = 1;
    /**
     * Written by the response callback through MyConsultActivity.this, because that callback's
     * String parameter has the same name.
     */
    private ComplaintListData response;
    private ProgressDialogManager loader;
    /**
     * Created before initViews so the adapter is first given an empty list, not null.
     */
    private List<ComplaintListData.ComplaintItem> items;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_consult);
        loader = ProgressDialogManager.getInstance();
        items = new ArrayList<>();
        initViews();
        // Runs after initViews because its callbacks touch adapter, refreshLayout and emptyView.
        loadConsults();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title_new);
        title.setText("我的咨询");
        ImageView back = (ImageView) findViewById(R.id.back_iv);
        back.setOnClickListener(this);
        refreshLayout = (RefreshLoadMoreLayout) findViewById(R.id.rml);
        //屏蔽加载更多
        refreshLayout.setCanLoadMore(false);
        // The builder also sets canLoadMore(false); a response with ten or more entries is what
        // turns load-more on.
        refreshLayout.init(new RefreshLoadMoreLayout.RefreshConfigBuilder(this)
                .canRefresh(true).canLoadMore(false)
                .showLastRefreshTime(MyBusinessActivity.class, "yyyy-MM-dd kk:mm:ss")
                .multiTask());
        RecyclerView rv = (RecyclerView) refreshLayout.getContentView();
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyConsultAdapter(this);
        emptyView = (TextView) findViewById(R.id.no_content);
        adapter.setData(items);
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    /**
     * 加载咨询数据
     */
    private void loadConsults() {
        // Shown once per load; each success and error callback at either stage closes it.
        loader.showProgressDialog(this, "", getString(R.string.progressing));
        //1. 获取效验码
        new GovCallback("https://portal.example/c/api.inlcity/getDateTime", "time") {

            @Override
            public void onGovSuccess(String response) {
                // Runs only after the time request succeeds, so the list request always follows a
                // fresh time string.
                Map<String, String> params = new HashMap<>();
                String validationCode = "";
                //2. 生成数据密码
                try {
                    // An exception here is printed and swallowed, and the request goes out with
                    // validationCode at its initial value.
                    validationCode = EncryptUtils.encryptToken(MyApplication.get()
                            .getAccessToken(), response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //3. 拼接请求参数
                params.put("validation", "1");
                params.put("access_token", validationCode);
                params.put("uid", MyApplication.get().getUid());
                // pageIndex is read when this callback runs, so an increment made just before
                // loadConsults is already included.
                params.put("page", pageIndex + "");
                params.put("limit", "10");
                // The complaint screen calls this endpoint with type 3; this screen uses 2, with
                // the same limit of 10.
                params.put("type", "2");

                // Every parameter goes out as a JSON string, because the map holds only Strings.
                JSONObject jsonObject = new JSONObject(params);

                //4. 获取咨询数据
                new GovCallback("https://portal.example/c/api.inlcity/iCityGuestBookListByPage",
                        "collection", "collection", jsonObject) {

                    @Override
                    public void onGovSuccess(String response) {

                        // Closed before parsing so that every branch, including the early return,
                        // ends with the dialog gone.
                        loader.closeProgressDialog();
                        MyConsultActivity.this.response = JsonUtils.getObject(response, ComplaintListData.class);
                        // An unparseable body or a missing data list shows the empty view and
                        // leaves items untouched.
                        if (MyConsultActivity.this.response == null || MyConsultActivity.this.response.getData() == null) {
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // State 0 shows the server's message as a toast; any state besides 0 and 1
                        // changes nothing on screen.
                        if (MyConsultActivity.this.response.getState() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            ToastUtils.showShortToast(MyConsultActivity.this, MyConsultActivity.this.response.getMessage());
                        } else if (MyConsultActivity.this.response.getState() == 1) {
                            if (MyConsultActivity.this.response.getData().size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                // Example: 10 entries enable load-more for a following page; 3
                                // entries disable it.
                                if (MyConsultActivity.this.response.getData().size() >= 10) {
                                    refreshLayout.setCanLoadMore(true);
                                } else {
                                    refreshLayout.setCanLoadMore(false);
                                }

                                // Example: a refresh returning 10 entries leaves exactly 10; a
                                // next page of 5 brings items to 15.
                                if (pageIndex == 1) {
                                    items.clear();
                                    items.addAll(MyConsultActivity.this.response.getData());
                                } else {
                                    items.addAll(MyConsultActivity.this.response.getData());
                                }
                                emptyView.setVisibility(View.GONE);
                                // Re-setting the same list and notifying redraws all rows,
                                // including those kept from earlier pages.
                                adapter.setData(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onGovError(Call call, Exception e) {
                        // A failed list request keeps the current items and only makes emptyView
                        // visible.
                        loader.closeProgressDialog();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                };
            }

            @Override
            public void onGovError(Call call, Exception e) {
                loader.closeProgressDialog();
                emptyView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Page 1 makes the response clear items before adding the new entries.
        pageIndex = 1;
        loadConsults();
        // Stopped right after the request is issued; its response arrives later and the progress
        // dialog covers that wait.
        refreshLayout.stopRefresh();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Advanced before the request is built, so the following request asks for the next page.
        pageIndex++;
        loadConsults();
        refreshLayout.stopLoadMore();
    }
}
