/*
 * Lets the user pick apps from a catalog for the current city, grouped by category, and submits
 * the chosen ids. The caller's current selection arrives as a string-list extra. Tapping an app
 * item toggles its id in that list through addOrDeleteId, and the header's right-hand text joins
 * the list with commas and sends it. A successful submit returns result 201; backing out by the
 * key or the arrow returns 200.
 */
package com.caldanor.xian.main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.activity.BaseActivity;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.net.CityUtils;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.NoDoubleClickListener;
import com.caldanor.xian.main.user.adapter.AppItemAdapter;
import com.caldanor.xian.main.user.adapter.AppListAdapter;
import com.caldanor.xian.main.user.bean.AppCategory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class AddAppActivity extends BaseActivity {


    TextView titleText;
    TextView rightText;
    private  ExpandableListView expandList;
    private  AppListAdapter appListAdapter;
    private RelativeLayout backLayout;
    /**
     * Replaced by the intent extra in onCreate. Ids keep the order in which they were added, and
     * submit sends them in that order.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private List<AppCategory> apps = new ArrayList<AppCategory>();
    private ProgressDialogManager progressHelper = ProgressDialogManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_app_activity);
        // The extra key is a string resource, so the launching screen must use the same resource
        // text as its key.
        selectedIds = this.getIntent().getStringArrayListExtra(this.getString(R.string.tv_myApp));
        initViews();
        loadApps();
    }



    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.tv_common_title);
        this.backLayout = (RelativeLayout) findViewById(R.id.iv_common_back);
        this.backLayout.setOnClickListener(new BackClickListener());
        titleText.setText(getString(R.string.tv_add_app));
        this.rightText = (TextView) findViewById(R.id.comment_header_righttitle);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                submitApps();
            }
        });
        expandList = (ExpandableListView)findViewById(R.id.elist_addApp_list);
        // A null indicator hides the default expand arrow on group rows.
        expandList.setGroupIndicator(null);

    }

    private void loadApps() {
        // The city code is added as a query parameter, so the catalog depends on the current city.
        String url = "http://service.example/app/addAppListNew" +"?cityCode=" + CityUtils.getCityCode(this);
        progressHelper.showProgressDialog(this,"",getString(R.string.progressing));
        new IcityCallback(false,this,url,null) {

            @Override
            public void onIcityResponse(int code, String response) {
                progressHelper.closeProgressDialog();

                switch (code) {
                    // Only 90502 builds the list. The adapter gets a listener that toggles ids,
                    // and every group is expanded so all apps show at once.
                    case 90502:
                        apps.clear();
                        apps = JsonUtils.getArray(response, AppCategory.class);
                        appListAdapter = new AppListAdapter(AddAppActivity.this, apps,new AppItemAdapter.AppClickListener() {
                            @Override
                            public void onClick(String id) {
                                addOrDeleteId(id);
                            }
                        });
                        expandList.setAdapter(appListAdapter);
                        for (int i=0;i<apps.size();i++){
                            expandList.expandGroup(i);
                        }
                        break;

                }
            }
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(AddAppActivity.this, AddAppActivity.this.getString(R.string.common_error_server));
                progressHelper.closeProgressDialog();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Result 200 on back, distinct from the 201 set after a successful submit.
        this.setResult(200);
        super.onBackPressed();
    }

    /**
     * Toggle: tapping the same id a second time removes it, so taps never add a duplicate.
     */
    public void addOrDeleteId(String id){
        if (selectedIds.contains(id)){
            selectedIds.remove(id);
        }else {
            selectedIds.add(id);
        }
    }
    private void submitApps(){
        progressHelper.showProgressDialog(mContext,"",this.getString(R.string.progressing));
        StringBuffer appList = new StringBuffer();
        // Joins the ids with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and an
        // empty list gives an empty appList value.
        for (int i=0 ; i<selectedIds.size();i++){
            appList.append(selectedIds.get(i));
            if (i!=selectedIds.size()-1){
                appList.append(",");
            }

        }
        String url="http://service.example/app/addApp" +"?appList="+appList;
        new IcityCallback(true,this,url,null) {
            @Override
            public void onIcityResponse(int code, String response) {
                progressHelper.closeProgressDialog();
                switch (code) {
                    // Only 90501 closes the screen with result 201; other codes just close the
                    // dialog and leave the screen open.
                    case 90501:
                        AddAppActivity.this.setResult(201);
                        AddAppActivity.this.finish();
                        break;
                }
            }
            @Override
            public void onIcityError(Call call, Exception e) {
                ToastUtils.showShortToast(AddAppActivity.this, AddAppActivity.this.getString(R.string.common_error_server));
                progressHelper.closeProgressDialog();
            }
        };
    }
    /**
     * Time-based guard: a back tap within MIN_CLICK_DELAY_TIME of the last accepted tap is
     * ignored. The first tap always passes because lastClickTime starts at 0.
     */
    private class BackClickListener implements View.OnClickListener {
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_common_back:
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > NoDoubleClickListener.MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        AddAppActivity.this.setResult(200);
                        finish();
                        break;
                    }
            }
        }

    }
}
