/*
 * Binds complaint items to rows showing date, title, SXMC and SXBM, plus a status label chosen
 * from the integer STATUS. For status 1 the label also becomes a toggle. Tapping it expands the
 * full content and a reply block with the deal date, result and department, and tapping again
 * collapses it. Every bind ends by resetting the row to its collapsed state, so a recycled row
 * never opens already expanded.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.user.bean.ComplaintListData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyComplainAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference from setData; getItemCount and onBindViewHolder dereference it without a
     * null check.
     */
    private List<ComplaintListData.ComplaintItem> complaintList;
    private Context context;

    public MyComplainAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ComplaintListData.ComplaintItem> complaintList) {
        // Reference swap only; the caller must notify the adapter afterwards.
        this.complaintList = null;
        this.complaintList = complaintList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.get()).inflate(R.layout.my_complain_list_item, parent, false);
        MyComplainAdapter.ViewHolder viewHolder = new MyComplainAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyComplainAdapter.ViewHolder viewHolder = (MyComplainAdapter.ViewHolder) holder;
        final ComplaintListData.ComplaintItem complaintItem = complaintList.get(position);
        // WRITE_DATE's getTime() supplies epoch milliseconds to formatDate.
        viewHolder.time.setText(formatDate(complaintItem.getWRITE_DATE().getTime()));
        viewHolder.title.setText(complaintItem.getTITLE());
        viewHolder.things.setText(complaintItem.getSXMC());
        viewHolder.number.setText(complaintItem.getSXBM());
        // Clears any toggle left over from this holder's previous item. Only status 1 installs a
        // new one, so other statuses leave the label inert.
        viewHolder.state.setOnClickListener(null);

        // Only STATUS values 0, 1, 3 and 4 set a label here.
        switch (complaintItem.getSTATUS()) {
            case 0:
                viewHolder.state.setText("未回复");
                break;
            case 1:
                try {
                    viewHolder.state.setText("已受理");
                    // DEAL_DATE is parsed as a JSON object, and its "time" field is read as a
                    // string of epoch milliseconds. For example, {"time":86400000} gives
                    // "1970/01/02" in UTC. If DEAL_DATE is not valid JSON or has no "time",
                    // JSONException skips the listener, so the label reads as accepted but does
                    // not expand.
                    final String time = formatDate(Long.parseLong(new JSONObject(complaintItem.getDEAL_DATE()).getString("time")));
                    viewHolder.state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reply block's visibility decides the direction of the toggle.
                            // The full content and reply texts are filled only when expanding,
                            // from the item captured at bind time.
                            if (viewHolder.replayLayout.getVisibility() == View.GONE) {
                                viewHolder.replayLayout.setVisibility(View.VISIBLE);
                                viewHolder.contentLimit.setVisibility(View.GONE);
                                viewHolder.contentNoLimit.setVisibility(View.VISIBLE);
                                viewHolder.contentNoLimit.setText(complaintItem.getCONTENT());
                                viewHolder.replayTime.setText(time);
                                viewHolder.replayContent.setText(complaintItem.getDEAL_RESULT());
                                viewHolder.replaySection.setText(complaintItem.getDEPART_NAME());

                            } else {
                                viewHolder.replayLayout.setVisibility(View.GONE);
                                viewHolder.contentLimit.setVisibility(View.VISIBLE);
                                viewHolder.contentNoLimit.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                viewHolder.state.setText("审核通过");
                break;
            case 4:
                viewHolder.state.setText("审核不通过");
                break;
            default:
                break;


        }
        // Runs for every status after the switch, so the truncated view always holds this item's
        // content and shows, and the full-text view and the reply start hidden.
        viewHolder.contentLimit.setText(complaintItem.getCONTENT());
        viewHolder.contentLimit.setVisibility(View.VISIBLE);
        viewHolder.contentNoLimit.setVisibility(View.GONE);
        viewHolder.replayLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return complaintList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, things, time, state, number, contentLimit, contentNoLimit, replayTime, replayContent, replaySection;
        RelativeLayout replayLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.cosult_title_tv);
            things = itemView.findViewById(R.id.complain_things);
            time = itemView.findViewById(R.id.complain_time);
            state = itemView.findViewById(R.id.complain_state);
            number = itemView.findViewById(R.id.complain_number);
            contentLimit = itemView.findViewById(R.id.complain_content_tv_limit);
            contentNoLimit = itemView.findViewById(R.id.complain_content_tv_no_limit);
            replayTime = itemView.findViewById(R.id.complain_replay_time_tv);
            replayContent = itemView.findViewById(R.id.complain_replay_content);
            replayLayout = itemView.findViewById(R.id.complain_replay_rl);
            replaySection = itemView.findViewById(R.id.complain_replay_section_tv);
        }
    }

    /**
     * Takes a boxed Long, so a null argument fails when it is unboxed. The output uses yyyy/MM/dd
     * in the device's default zone.
     */
    private String formatDate(Long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }
}
