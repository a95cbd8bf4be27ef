/*
 * Lists the signed-in user's favorites in a pull-to-refresh RecyclerView using a two-step load:
 * fetch a server time, encrypt the stored access token with it, then request one page of ten with
 * ucid, limit and page. collectionList is the adapter's backing list; page 1 replaces it and later
 * pages append. Load-more is switched on only when a page holds ten or more items. The empty-state
 * label is set by this activity's load handlers and is also handed to the adapter.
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
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.GovCallback;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.RefreshLoadMoreLayout;
import com.caldanor.xian.main.user.bean.CollectionListData;
import com.caldanor.xian.main.user.adapter.MyCollectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 *
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, RefreshLoadMoreLayout.RefreshListener {

    private ProgressDialogManager dialogManager;
    private CollectionListData collectionData;
    private MyCollectionAdapter collectionAdapter;
    private RefreshLoadMoreLayout refreshLayout;

    /**
     * 数据
     */
    private List<CollectionListData.CollectionItem> collectionList;
    /**
     * Shown for request errors, state 0 and empty pages, and hidden once a non-empty page arrives.
     */
    private TextView emptyText;

    /**
     * 页码 默认是第一页
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_my);

        dialogManager = ProgressDialogManager.getInstance();

        collectionList = new ArrayList<>();

        initViews();
        loadCollections();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title_new);
        title.setText("我的收藏");
        ImageView backView = (ImageView) findViewById(R.id.back_iv);
        backView.setOnClickListener(this);

        refreshLayout = (RefreshLoadMoreLayout) findViewById(R.id.rml);
        // Load-more starts off here and is set off again below; only a full page of results turns
        // it on.
        refreshLayout.init(new RefreshLoadMoreLayout.RefreshConfigBuilder(this).canRefresh(true).canLoadMore(false)
                .showLastRefreshTime(MyBusinessActivity.class, "yyyy-MM-dd kk:mm:ss").multiTask());

        RecyclerView rv = (RecyclerView) refreshLayout.getContentView();
        refreshLayout.setCanLoadMore(false);
        emptyText = (TextView) findViewById(R.id.no_content);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // emptyText is passed to the adapter as well as being set by this activity's load
        // handlers.
        collectionAdapter = new MyCollectionAdapter(this, emptyText);
        collectionAdapter.setData(collectionList);
        rv.setAdapter(collectionAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    private void loadCollections() {
        // The progress dialog stays up across the time request and the list request until a
        // handler closes it.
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
                    // Token encryption uses the fetched server time; on an exception the request
                    // is still sent with an empty access_token.
                    access_token = EncryptUtils.encryptToken(MyApplication.get().getAccessToken(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                    access_token = "";
                }
                params.put("validation", "1");
                params.put("access_token", access_token);
                // The user id is sent under the key ucid, while limit 10 matches the full-page
                // threshold checked below.
                params.put("ucid", MyApplication.get().getUid());
                params.put("limit", "" + 10);
                params.put("page", "" + pageIndex);
                // 获取收藏数据
                JSONObject requestData = new JSONObject(params);
                new GovCallback("https://portal.example/c/api.inlcity/getFavoriteList", "collection", "collection", requestData) {
                    @Override
                    public void onGovError(Call call, Exception e) {
                        dialogManager.closeProgressDialog();
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onGovSuccess(String data) {
                        dialogManager.closeProgressDialog();
                        collectionData = JsonUtils.getObject(data, CollectionListData.class);
                        // Both a null parse result and a null data list go to the final else and
                        // show the empty label before state is examined.
                        if (collectionData != null && collectionData.getData() != null) {
                            // State 0 shows the server message. Only state 1 updates the list, so
                            // any other state changes nothing beyond closing the dialog.
                            if (collectionData.getState() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                                ToastUtils.showShortToast(MyCollectionActivity.this, collectionData.getMessage());
                            } else if (collectionData.getState() == 1) {
                                // For a non-empty page, 10 or more items enable load-more and
                                // fewer disable it, e.g. a page of 4 marks the end.
                                if (collectionData.getData().size() != 0) {
                                    // 如果获取的数量达到10个，开放上拉加载
                                    if (collectionData.getData().size() >= 10) {
                                        refreshLayout.setCanLoadMore(true);
                                    } else {
                                        refreshLayout.setCanLoadMore(false);
                                    }

                                    // Page 1 replaces the list and later pages append to it, so
                                    // pageIndex must match what is already loaded.
                                    if (pageIndex == 1) {
                                        collectionList.clear();
                                        collectionList.addAll(collectionData.getData());
                                    } else {
                                        collectionList.addAll(collectionData.getData());
                                    }

                                    emptyText.setVisibility(View.GONE);
                                    collectionAdapter.setData(collectionList);
                                    collectionAdapter.notifyDataSetChanged();

                                } else {
                                    // An empty page 1 clears the list and refreshes the adapter.
                                    // An empty later page keeps the rows already shown and the
                                    // current load-more setting, and only shows the empty label.
                                    if (pageIndex == 1) {
                                        collectionList.clear();
                                        collectionAdapter.notifyDataSetChanged();
                                    }
                                    emptyText.setVisibility(View.VISIBLE);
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
        // Resetting to page 1 makes the success handler replace the list; stopRefresh runs without
        // waiting for the requests.
        pageIndex = 1;
        loadCollections();
        refreshLayout.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the load, so the request asks for the next page;
        // stopLoadMore runs immediately after the load starts.
        pageIndex++;
        loadCollections();
        refreshLayout.stopLoadMore();
    }
}
