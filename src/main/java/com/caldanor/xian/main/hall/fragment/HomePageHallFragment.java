/*
 * Shows a page of four entry tiles (online consultation, complaint, suggestion and evaluation) and
 * sends each tap to its screen only when the user is logged in. onAttach keeps the host activity,
 * which onClick later uses both for the login check and as the context of every intent, so clicks
 * depend on the fragment having been attached. Users who are not logged in go to the login flow
 * instead, with this fragment's class name. Consultation and suggestion share MyAdvisoryActivity
 * and are told apart by an extra.
 */
package com.caldanor.xian.main.hall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.caldanor.xian.R;
import com.caldanor.xian.base.util.LoginUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.main.government.MyAdvisoryActivity;
import com.caldanor.xian.main.government.OnlineComplainActivity;
import com.caldanor.xian.main.government.whactivity.WriteEvaluateActivity;

public class HomePageHallFragment extends Fragment implements  View.OnClickListener {
    private RelativeLayout consultLayout;
    private RelativeLayout complaintLayout;
    private RelativeLayout suggestLayout;
    private RelativeLayout evaluateLayout;
    private Activity activity;
    private ProgressDialogManager progressManager = ProgressDialogManager.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored because the click handler needs an Activity for LoginUtils and for building
        // intents.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_hall_list_new,null);
        bindViews(rootView);
        return rootView;
    }


    /**
     * The fragment itself is the listener for all four tiles, so onClick tells them apart by view
     * id.
     */
    private void bindViews(View convertView) {
        consultLayout = (RelativeLayout) convertView.findViewById(R.id.home_inter_cnsult_rel);//在线咨询
        complaintLayout = (RelativeLayout) convertView.findViewById(R.id.home_inter_complaint_rel);//在线投诉
        suggestLayout = (RelativeLayout) convertView.findViewById(R.id.home_inter_suggest_rel);//政务建议
        evaluateLayout = (RelativeLayout) convertView.findViewById(R.id.home_inter_evaluate_rel);//在线评价

        consultLayout.setOnClickListener(this);
        complaintLayout.setOnClickListener(this);
        suggestLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.home_inter_cnsult_rel://在线咨询
                if(LoginUtils.isLogin(activity)){
                    intent = new Intent(activity, MyAdvisoryActivity.class);
                    startActivity(intent);
                }else{
                    // The class name passed here identifies this fragment as the origin of the
                    // login request.
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageHallFragment.class.getName());
                }
                break;
            case R.id.home_inter_complaint_rel://在线投诉
                if(LoginUtils.isLogin(activity)){
                    intent = new Intent(activity, OnlineComplainActivity.class);
                    // The complaint screen gets the value "Complaint" under "comefrom" and the
                    // label text under the key "123".
                    intent.putExtra("comefrom","Complaint");
                    intent.putExtra("123","在线投诉");
                    startActivity(intent);
                }else{
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageHallFragment.class.getName());
                }

                break;
            case R.id.home_inter_suggest_rel://政务建议
                if(LoginUtils.isLogin(activity)){
                    intent = new Intent(activity, MyAdvisoryActivity.class);
                    // The "ifsuggest" flag set to true is all that separates the suggestion entry
                    // from the consultation entry, which opens the same activity without it.
                    intent.putExtra("ifsuggest",true);
                    startActivity(intent);
                }else{
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageHallFragment.class.getName());
                }
                break;

            case R.id.home_inter_evaluate_rel://在线评价
                if(LoginUtils.isLogin(activity)){
                    intent = new Intent(activity, WriteEvaluateActivity.class);
                    startActivity(intent);
                }else{
                    LoginUtils.jumptoLoginFromDetail(activity, HomePageHallFragment.class.getName());
                }
                break;
        }
    }
}
