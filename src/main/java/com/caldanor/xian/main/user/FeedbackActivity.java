/*
 * Lists the current account's feedback messages page by page and posts new ones. Messages come
 * from a paged endpoint, 12 per request, and are kept in feedbackItems, which the adapter
 * displays; page 1 fills the list and later pages are inserted in front of it. Pulling the header
 * runs loadFeedbacks for the page in currentPage, while pulling the footer runs refreshFeedbacks,
 * which clears the list and reloads page 1. Sending a message posts it and then reloads page 1 the
 * same way.
 */
package com.caldanor.xian.main.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.classic.ClassicRefreshView;
import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.user.adapter.FeedbackAdapter;
import com.caldanor.xian.main.user.bean.FeedbackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FeedbackActivity extends BaseActivity implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    private RelativeLayout backLayout;
    private TextView titleView;
    private CanRefreshLayout refreshLayout;
    private ClassicRefreshView headerView, footerView;
    private ListView contentListView;
    private EditText messageInput;
    private Button sendButton;
    private FeedbackAdapter adapter;
    private ProgressDialogManager progressDialogManager = ProgressDialogManager.getInstance();
    private ArrayList<FeedbackPage.FeedbackItem> feedbackItems = new ArrayList<>();
    /**
     * Next page that loadFeedbacks requests; starts at 1 and moves up each time a loaded page
     * reports another page after it.
     */
    private int currentPage = 1;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Cleared when a loaded page has no next page, so later header pulls only end the spinner; set
     * again when refreshFeedbacks sees a next page.
     */
    private boolean refreshEnabled = true;
    /**
     * Checked by onLoadMore before reloading page 1.
     */
    private boolean loadMoreEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_feedback_activity);
        initViews();
        loadFeedbacks();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        backLayout = (RelativeLayout) findViewById(R.id.iv_common_back);
        contentListView = (ListView) findViewById(R.id.can_content_view);

        refreshLayout = (CanRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setLoadMoreEnabled(true);
        //头部设置
        headerView = (ClassicRefreshView) findViewById(R.id.can_refresh_header);
        headerView.setCompleteStr(getString(R.string.canrefresh_header_complete));
        headerView.setPullStr(getString(R.string.canrefresh_header_pull_str));
        headerView.setRefreshingStr(getString(R.string.canrefresh_header_loading));
        headerView.setReleaseStr(getString(R.string.canrefresh_header_release));

        //底部设置
        footerView = (ClassicRefreshView) findViewById(R.id.can_refresh_footer);
        footerView.setCompleteStr(getString(R.string.canrefresh_footer_complete));
        footerView.setPullStr(getString(R.string.canrefresh_footer_pull_str));
        footerView.setRefreshingStr(getString(R.string.canrefresh_header_loading));
        footerView.setReleaseStr(getString(R.string.canrefresh_header_release));


        messageInput = (EditText) findViewById(R.id.et_msg);
        sendButton = (Button) findViewById(R.id.btn_send);

        adapter = new FeedbackAdapter(context);
        contentListView.setAdapter(adapter);

        //初始化标题
        titleView.setText(R.string.title_feedback);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
        sendButton.setOnClickListener(new SendClickListener());
    }

    /**
     * 去后台获取先加载当前账户的留言
     */
    private void loadFeedbacks() {
        // Uses currentPage as it is at call time, for example page=2&limit=12 after page 1
        // reported a next page.
        String url = "http://portal.example/cust/feedBacks?page=" + currentPage + "&limit=12";
        progressDialogManager.showProgressDialog(this, "", getString(R.string.progressing));
        new IcityCallback(false, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.common_error_server));
                progressDialogManager.closeProgressDialog();
                // The header spinner is ended on failure too, so the list does not stay in its
                // refreshing state.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onIcityResponse(int icityCode, String response) {
                progressDialogManager.closeProgressDialog();
                switch (icityCode) {
                    case 90502:
                        FeedbackPage feedbackPage = JsonUtils.getObject(response, FeedbackPage.class);
                        if (feedbackPage != null && feedbackPage.getItems() != null) {
                            // Page 1 is appended in order; any later page goes in front of the
                            // items already shown, so each newly fetched page ends up on top.
                            if (feedbackPage.getPage() == 1) {
                                feedbackItems.addAll(feedbackPage.getItems());
                            } else {
                                feedbackItems.addAll(0, feedbackPage.getItems());
                            }
                        }
                        adapter.setData(feedbackItems);
                        adapter.notifyDataSetChanged();
                        // Posted rather than called directly so the selection is applied after
                        // this callback returns; index 11 is the twelfth row, the same count as
                        // the page limit.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                contentListView.setSelection(11);
                            }
                        });
                        // Example: page 1 with a next page moves currentPage to 2; a page without
                        // a next page, or a reply that did not parse, turns off header refresh in
                        // both the field and the layout.
                        if (feedbackPage != null && feedbackPage.isHasNextPage()) {
                            currentPage++;
                        } else {
                            refreshEnabled = false;
                            refreshLayout.setRefreshEnabled(false);
                        }
                        break;
                }
                // Runs for every response code, including ones the switch ignores, so the header
                // always stops.
                refreshLayout.refreshComplete();

            }
        };
    }

    /**
     * 重新加载第一页留言
     */
    private void refreshFeedbacks() {
        // Always requests page 1, whatever currentPage holds.
        String url = "http://portal.example/cust/feedBacks?page=1&limit=12";
        progressDialogManager.showProgressDialog(this, "", getString(R.string.progressing));
        new IcityCallback(false, this, url, null) {
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.common_error_server));
                progressDialogManager.closeProgressDialog();
                // Failures end the footer spinner, since this method is reached through load-more
                // and sending.
                refreshLayout.loadMoreComplete();
            }

            @Override
            public void onIcityResponse(int icityCode, String response) {
                progressDialogManager.closeProgressDialog();
                switch (icityCode) {
                    case 90502:
                        FeedbackPage feedbackPage = JsonUtils.getObject(response, FeedbackPage.class);
                        // The list and currentPage are reset even when the reply fails to parse,
                        // so an unreadable reply leaves the list empty.
                        feedbackItems.clear();
                        currentPage = 1;
                        if (feedbackPage != null && feedbackPage.getItems() != null) {
                            if (feedbackPage.getPage() == 1) {
                                feedbackItems.addAll(feedbackPage.getItems());
                            } else {
                                feedbackItems.addAll(0, feedbackPage.getItems());
                            }
                        }
                        adapter.setData(feedbackItems);
                        adapter.notifyDataSetChanged();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                contentListView.setSelection(11);
                            }
                        });
                        // With another page, currentPage becomes 2 so the next header pull fetches
                        // page 2, and header refresh is switched back on; otherwise both stay as
                        // they were.
                        if (feedbackPage != null && feedbackPage.isHasNextPage()) {
                            currentPage++;
                            refreshEnabled = true;
                            refreshLayout.setRefreshEnabled(true);
                        }
                        break;
                }
                refreshLayout.loadMoreComplete();
            }
        };
    }

    @Override
    public void onRefresh() {
        if (refreshEnabled) {
            loadFeedbacks();
        } else {
            refreshLayout.refreshComplete();
        }

    }

    @Override
    public void onLoadMore() {
        if (loadMoreEnabled) {
            refreshFeedbacks();
        } else {
            refreshLayout.loadMoreComplete();
        }
    }


    /**
     * Posts the typed text as the "msg" parameter; empty input sends nothing and opens no progress
     * dialog.
     */
    class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String message = messageInput.getText().toString();
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("msg", message);
            progressDialogManager.showProgressDialog(context, "", getString(R.string.progressing));
            new IcityCallback(true, FeedbackActivity.this, "http://portal.example/cust/addFeedBack", params) {
                @Override
                public void onIcityError(Call call, Exception e) {
                    ToastUtils.showShortToast(FeedbackActivity.this, getString(R.string.common_error_server));
                    progressDialogManager.closeProgressDialog();
                }

                @Override
                public void onIcityResponse(int icityCode, String response) {
                    progressDialogManager.closeProgressDialog();

                    // Codes 90501 and 90502 both clear the input and reload page 1; any other code
                    // only closes the dialog.
                    switch (icityCode) {
                        case 90501:
                            messageInput.setText(null);
                            refreshFeedbacks();

                            break;
                        case 90502:
                            messageInput.setText(null);
                            refreshFeedbacks();
                            break;
                    }
                }
            };
        }
    }
}
