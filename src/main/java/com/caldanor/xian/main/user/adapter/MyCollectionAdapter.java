/*
 * Lists a user's favorites, showing a date and a name per row, a cancel control, and a details
 * area that opens InvestmentDetailActivity. Cancelling removes the row from the local list at
 * once. It then runs two network steps: first it fetches the server time, then it builds an
 * encrypted token from that time and the user's access token and sends a delete request. The
 * outcome is reported only by toast, and the local removal does not wait for it or depend on it.
 * The caller supplies an empty-state view, which is shown when the last row is cancelled.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.cache.JsonUtils;
import com.caldanor.xian.base.util.EncryptUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.whactivity.InvestmentDetailActivity;
import com.caldanor.xian.main.user.bean.CollectionListData;
import com.caldanor.xian.main.user.bean.FavoriteResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyCollectionAdapter extends RecyclerView.Adapter {

    private List<CollectionListData.CollectionItem> collectionList;
    private Context context;
    /**
     * Only the cancel path touches this view, and it only ever sets it visible. Nothing in this
     * adapter hides it again.
     */
    private TextView emptyView;
    public MyCollectionAdapter(Context context, TextView emptyView) {
        this.context=context;
        this.emptyView=emptyView;
    }
    public void setData(List<CollectionListData.CollectionItem> collectionList){
        // Swaps the reference without copying or notifying. The caller must call
        // notifyDataSetChanged after setData.
        this.collectionList=null;
        this.collectionList=collectionList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(MyApplication.get()).inflate(R.layout.my_collection_list_item,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder=(ViewHolder) holder;
        final CollectionListData.CollectionItem item=collectionList.get(position);
        // FTIME's getTime() returns a string of epoch milliseconds, which formatTime parses. For
        // example, "86400000" gives "1970-01-02" when the device zone is UTC.
        viewHolder.time.setText(formatTime(item.getFTIME().getTime()));
        viewHolder.title.setText(item.getSXMC());
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server request is only started here. The row is removed locally at the
                // position this holder was bound with, whatever the server later answers.
                cancelFavorite(item.getSXID(),item.getSXBM());
                collectionList.remove(position);
                // A full refresh rebinds every remaining row, so each click handler captures its
                // new position.
                notifyDataSetChanged();
                // Shows the empty view only when this removal empties the list.
                if (collectionList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        viewHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到事项详情页
                Intent intent=new Intent(context, InvestmentDetailActivity.class);
                // These extras are read by InvestmentDetailActivity.
                intent.putExtra("flag","2");
                // id and code carry SXID and SXBM, while title and item_name both carry SXMC.
                intent.putExtra("id",item.getSXID());
                intent.putExtra("title",item.getSXMC());
                intent.putExtra("item_name",item.getSXMC());
                intent.putExtra("code",item.getSXBM());
                intent.putExtra("iscollection","1");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return collectionList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout detailsLayout;
        TextView title,cancelButton,time;
        public ViewHolder(View view){
            super(view);
            title=view.findViewById(R.id.collection_title);
            cancelButton=view.findViewById(R.id.collection_cancel);

            time=view.findViewById(R.id.collection_time_tv);

            detailsLayout=view.findViewById(R.id.collection_details);
        }

    }
    /**
     * Long.valueOf throws NumberFormatException for a non-numeric string. The date uses the
     * yyyy-MM-dd pattern in the device's default time zone.
     */
    private String formatTime(String timeStr){
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(Long.valueOf(timeStr)));
    }
    // Fetches the server time to build the access token, then removes the favorite
    private void cancelFavorite(final String code, final String coded) {
        // The server time returned here seeds the token. onError is empty, so if this fetch fails
        // no delete request is sent and the user sees no message.
        OkHttpUtils.get().url("https://gov-portal.example/c/api.inlcity/getDateTime")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // If encryption throws, validation stays null, and the delete request
                        // still goes out with a null access_token.
                        String validation = null;
                        try {
                            validation =
                                    EncryptUtils.encryptToken(MyApplication.get().getAccessToken(),
                                            response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Map<String, String> params = new HashMap<>();

                        params.put("validation", "1");
                        params.put("access_token", validation);
                        params.put("ucid", MyApplication.get().getUcid());
                        // Only the item code (SXBM) is sent as itemCode, together with the user's
                        // ucid.
                        params.put("itemCode", coded);

                        // The callback is built in place and not stored; nothing else is done with
                        // it in this method.
                        new IcityCallback(true, context, "https://gov-portal.example/c/api.inlcity/delFavorite", params) {
                            @Override
                            public void onIcityError(Call call, Exception e) {
                                ToastUtils.showShortToast(context, "服务器异常,取消收藏失败！");
                            }

                            @Override
                            public void onIcityResponse(int code, String str) {
                                FavoriteResponse response = JsonUtils.getObject(str,
                                        FavoriteResponse.class);
                                // A null result means the body could not be parsed into
                                // FavoriteResponse. State 0 shows the server's message, state 1
                                // shows a success toast, and any other state shows nothing.
                                if (response == null) {
                                    ToastUtils.showShortToast(context, "服务器异常,取消收藏失败！");
                                } else {
                                    if (response.getState() == 0) {
                                        ToastUtils.showShortToast(context,
                                                response.getMessage());
                                    } else if (response.getState() == 1) {
                                        ToastUtils.showShortToast(context, "取消收藏成功");
                                    }
                                }
                            }
                        };
                    }
                });
    }
}
