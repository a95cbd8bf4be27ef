/*
 * Binds consultation items, which use the same ComplaintListData item type as complaints, to rows
 * showing date, title and SXMC plus a status label. Statuses 1, 3 and 4 all go through
 * bindDealResult. That turns the label into a toggle between truncated content and the full
 * content with a reply date and result. Each bind clears the previous toggle first and then
 * collapses the row, so recycled holders start folded.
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

public class MyConsultAdapter extends RecyclerView.Adapter {
    private List<ComplaintListData.ComplaintItem> consultList;
    private Context context;
    private int lastPosition = 0;

    public MyConsultAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ComplaintListData.ComplaintItem> consultList) {
        // Reference swap only; the caller must notify the adapter afterwards.
        this.consultList = null;
        this.consultList = consultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.get()).inflate(R.layout.my_consult_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final ComplaintListData.ComplaintItem complaintItem = consultList.get(position);

        viewHolder.time.setText(formatDate(complaintItem.getWRITE_DATE().getTime()));
        viewHolder.title.setText(complaintItem.getTITLE());
        viewHolder.things.setText(complaintItem.getSXMC());
        // Drops the listener from this holder's previous binding. Status 0 and unlisted values
        // keep the label without one.
        viewHolder.state.setOnClickListener(null);
        // Only values 0, 1, 3 and 4 set a label, and all but 0 attach the reply toggle.
        switch (complaintItem.getSTATUS()) {
            case 0:
                viewHolder.state.setText("未回复");
                break;
            case 1:
                viewHolder.state.setText("已回复");
                bindDealResult(viewHolder, complaintItem);
                break;
            case 3:
                viewHolder.state.setText("审核通过");
                bindDealResult(viewHolder, complaintItem);
                break;
            case 4:
                viewHolder.state.setText("审核不通过");
                bindDealResult(viewHolder, complaintItem);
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

    /**
     * Parses DEAL_DATE once, at bind time, into a yyyy/MM/dd date taken from its "time" field. For
     * example, {"time":86400000} gives "1970/01/02" in UTC. On JSONException no listener is set,
     * so the label cannot expand that row.
     */
    private void bindDealResult(final ViewHolder viewHolder, final ComplaintListData.ComplaintItem complaintItem) {
        try {
            final String time = formatDate(Long.parseLong(new JSONObject(complaintItem.getDEAL_DATE()).getString("time")));
            viewHolder.state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding fills the full content, the reply time and the reply text lazily
                    // from the captured item. The reply text is trimmed of leading and trailing
                    // whitespace.
                    if (viewHolder.replayLayout.getVisibility() == View.GONE) {
                        viewHolder.replayLayout.setVisibility(View.VISIBLE);
                        viewHolder.contentLimit.setVisibility(View.GONE);
                        viewHolder.contentNoLimit.setVisibility(View.VISIBLE);
                        viewHolder.contentNoLimit.setText(complaintItem.getCONTENT());
                        viewHolder.replayTime.setText(time);
                        viewHolder.replayContent.setText(complaintItem.getDEAL_RESULT().trim());
                    } else {
                        // Collapsing hides the reply and the full text and shows the truncated
                        // view again, which is the same state every bind ends in.
                        viewHolder.replayLayout.setVisibility(View.GONE);
                        viewHolder.contentNoLimit.setVisibility(View.GONE);
                        viewHolder.contentLimit.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if called before setData has supplied a list.
        return consultList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, things, time, state, contentLimit, contentNoLimit, replayTime, replayContent;
        RelativeLayout replayLayout;

        public ViewHolder(View itemView) {

            super(itemView);
            title = itemView.findViewById(R.id.cosult_title_tv);
            things = itemView.findViewById(R.id.consult_things);
            time = itemView.findViewById(R.id.consult_time);
            state = itemView.findViewById(R.id.consult_state);
            contentLimit = itemView.findViewById(R.id.consult_content_tv_limit);
            contentNoLimit = itemView.findViewById(R.id.consult_content_tv_no_limit);
            replayTime = itemView.findViewById(R.id.consult_replay_time);
            replayContent = itemView.findViewById(R.id.consult_replay_content);
            replayLayout = itemView.findViewById(R.id.consult_replay_rl);

        }
    }

    /**
     * Takes a boxed Long, so null fails on unboxing. The date is formatted in the device's default
     * zone.
     */
    private String formatDate(Long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }
}
