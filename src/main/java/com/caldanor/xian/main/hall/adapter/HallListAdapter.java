/*
 * Feeds a RecyclerView of service halls. Each row shows a shortened name and address, the distance
 * from the user, and three tap targets. setData stores the list and reads the user's latitude and
 * longitude from the application object once, so distances reflect the position at that call.
 * Until a list is set, the adapter reports a single row of type 0, which inflates a header layout
 * instead of a hall row. onBindViewHolder fills only ItemViewHolder rows: it turns the item's
 * coordinate strings into numbers, formats the distance through DistanceCalculator.gps2m, and
 * wires listeners for the route, call and detail screens.
 */
package com.caldanor.xian.main.hall.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.main.government.route.RouteActivity;
import com.caldanor.xian.main.hall.bean.HallListResponse;
import com.caldanor.xian.main.hall.activity.ViewDetailActivity;
import com.caldanor.xian.main.hall.util.DistanceCalculator;

import java.util.List;

/**
 * 服务大厅adapter
 */
public class HallListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HallListResponse.HallItem> hallItems;
    private Context context;
    private double userLat;
    private double userLng;
    public HallListAdapter(Context context){
        this.context = context;
    }

    public void setData(List<HallListResponse.HallItem> hallItems){

        // The argument must not be null, since size() is called on it. An empty list returns
        // early, leaving the previous rows and user position untouched and triggering no redraw.
        if(hallItems.size()==0){
            return;
        }

        this.hallItems = hallItems;
        userLat = MyApplication.get().getUserinfoLat();
        userLng = MyApplication.get().getUserinfoLng();
        notifyDataSetChanged();
    }

    /**
     * 设置Item类型
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header case and applies only while there is no list or an empty one.
        // Together with getItemCount this gives the single placeholder row; every position of a
        // real list is type 1.
        if(hallItems==null) {
            return 0;
        }
        if(hallItems.size()<=0) {
            return 0;
        }

        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if(viewType == 0) {
            View headerView = inflater.inflate(R.layout.home_msg_news_of_day_listview_header, parent, false);
            return new HeaderViewHolder(headerView);
        }
        //加载Item的布局控件
        return new ItemViewHolder(inflater.inflate(R.layout.hall_item_new, parent,false));
    }

    /**
     * Header rows are skipped because they hold no data. A name longer than 11 characters shows
     * its first 10 plus "...", so a 12-character name shows 10 characters and an 11-character name
     * shows in full. An address longer than 9 characters shows its first 8 plus "...".
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        //建立起ViewHolder和数据之间的关联
        if(viewHolder instanceof ItemViewHolder) {
            // 把List<HallListResponse.HallItem>中的数据都取出来，然后把数据添加到ItemViewHolder中，最后，返回给RecyclerView进行显示
            final HallListResponse.HallItem item = hallItems.get(i);
            // 名字
            if(item.getNAME().length()>11){
                ((ItemViewHolder) viewHolder).nameView.setText(item.getNAME().substring(0,10)+"...");
            }else{
                ((ItemViewHolder) viewHolder).nameView.setText(item.getNAME());
            }
            // 地址
            if(item.getADDRESS().length()>9){
                ((ItemViewHolder) viewHolder).addressView.setText(item.getADDRESS().substring(0, 8)+"...");
            }else{
                ((ItemViewHolder) viewHolder).addressView.setText(item.getADDRESS());
            }

            // 距离
            String lng = !StringUtils.isBlank(item.getLONGITUDE()) ?
                    item.getLONGITUDE() : "0.0";
            // When StringUtils.isBlank is true for a coordinate, "0.0" is used instead. Any
            // other value must parse as a number, or Double.valueOf throws NumberFormatException.
            String lat = !StringUtils.isBlank(item.getLATITUDE()) ?
                    item.getLATITUDE() : "0.0";
            // The parsed values are final so the route click listener below can capture them and
            // pass them as the "lng" and "lat" extras.
            final double longitude =Double.valueOf(lng);
            final double latitude =Double.valueOf(lat);
            // The hall's coordinates go first and the user's second; gps2m returns ready-to-show
            // text, in metres below 1000 and kilometres from there up.
            String distance = DistanceCalculator.gps2m(latitude, longitude,
                    userLat,
                    userLng);
            // The formatted distance is also written to the application's error-level logger on
            // every bind.
            MyApplication.get().logger.e(distance);
            ((ItemViewHolder) viewHolder).distanceView.setText(distance);

            // 去这里
            ((ItemViewHolder) viewHolder).gotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RouteActivity receives the hall's position as double extras under "lng" and
                    // "lat".
                    Intent intent = new Intent(context, RouteActivity.class);
                    intent.putExtra("lng", longitude);
                    intent.putExtra("lat", latitude);
                    context.startActivity(intent);
                }
            });

            // 拨打电话
            String phone = item.getTELPHONE();
            // If isBlank is true or the number contains the no-data text, a tap only shows that
            // text; otherwise a tap opens a confirmation dialog. Both branches set a listener, so
            // a recycled row with a dialable number switches over correctly.
            if(StringUtils.isBlank(phone) || phone.contains(context.getString(R.string.no_data_tag))) {
                ((ItemViewHolder) viewHolder).callLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToastUtils.showShortToast(context, (R.string.no_data_tag));
                    }
                });
            }else{
                ((ItemViewHolder) viewHolder).callLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The number is read from the item again at tap time and shown in a
                        // confirmation dialog before any dialer opens.
                        callPhone(item.getTELPHONE());
                    }
                });
            }

            // 进入详情,跳转页面
            ((ItemViewHolder) viewHolder).addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the full name and address, not the shortened row
                    // text, along with the phone and work time as extras.
                    Intent intent = new Intent(context,ViewDetailActivity.class);
                    intent.putExtra("name",item.getNAME());//名字
                    intent.putExtra("address",item.getADDRESS());//地址
                    intent.putExtra("phone",item.getTELPHONE());//电话
                    intent.putExtra("time",item.getWORK_TIME());//工作时间
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With no list set yet, one row is reported so the header placeholder appears; once
        // setData has stored a list, the count is that list's size.
        if(hallItems==null)
            return 1;
        return hallItems.size();
    }

    /**
     * Wraps the header layout shown in place of hall rows when no list is present.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView noDataText;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            noDataText = (TextView) headerView.findViewById(R.id.home_msg_noData);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, addressView, distanceView;
        RelativeLayout gotoLayout;
        RelativeLayout callLayout;
        LinearLayout addressLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);
            addressLayout = (LinearLayout)itemView.findViewById(R.id.ll_title_address);//进入详情
            nameView = (TextView) itemView.findViewById(R.id.holly_item_name);//名字
            addressView = (TextView) itemView.findViewById(R.id.holly_item_address);//地址
            callLayout = (RelativeLayout) itemView.findViewById(R.id.ll_call);//拨打电话
            distanceView = (TextView) itemView.findViewById(R.id.holly_item_distance);
            gotoLayout = (RelativeLayout) itemView.findViewById(R.id.ll_gotohere);//去这里
        }
    }

    /**
     * Shows the number in a dialog. The positive button opens the system dialer prefilled with a
     * "tel:" URI, which does not place the call by itself. The negative button only dismisses the
     * dialog.
     */
    private void callPhone(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(phone);
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri num = Uri.parse("tel:" + phone);
                intent.setData(num);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }



}
