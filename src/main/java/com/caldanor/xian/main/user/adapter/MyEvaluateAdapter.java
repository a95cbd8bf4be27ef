/*
 * Shows evaluations in a RecyclerView, one my_evaluate_list_item row each. onCreateViewHolder
 * inflates a row, and its ViewHolder looks up the four text views once. onBindViewHolder then
 * fills those views from the list given to setData, turning the star level into a word through
 * LEVELS.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.main.user.model.EvaluationListResponse;

import java.util.List;

/**
 * Lists the user's evaluations: the matter, the level in words, the text and the date.
 * setData must run before the adapter is attached.
 */
public class MyEvaluateAdapter extends RecyclerView.Adapter {
    /** The words of star levels 1 to 5, as the evaluation screen offers them. */
    private static final int[] LEVELS = {R.string.evaluate_very_bad, R.string.evaluate_bad,
            R.string.evaluate_base_good, R.string.evaluate_good, R.string.evaluate_very_good};
    private List<EvaluationListResponse.EvaluationItem> evaluationList;
    private Context context;

    public MyEvaluateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the list reference and calls no notify method, so a list given after attaching
     * shows only once the RecyclerView rebinds.
     */
    public void setData(List<EvaluationListResponse.EvaluationItem> evaluationList) {
        this.evaluationList = evaluationList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.my_evaluate_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        EvaluationListResponse.EvaluationItem item = evaluationList.get(position);
        viewHolder.title.setText(item.getITEM_NAME());
        int level = item.getSTAR_LEVEL();
        // Levels 1 to 5 map to LEVELS[level - 1]; for example, 3 gives evaluate_base_good. Level
        // 0, the int default, or any value outside 1..5 leaves the text empty instead of indexing
        // out of range.
        viewHolder.level.setText(level >= 1 && level <= 5 ? context.getString(LEVELS[level - 1]) : "");
        viewHolder.content.setText(item.getEVALUATE_CONTENT());
        viewHolder.time.setText(item.getEVALUATE_DATE());
    }

    @Override
    public int getItemCount() {
        // Reads the same list that onBindViewHolder indexes, so positions asked for always stay
        // within it.
        return evaluationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, level, content, time;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.evaluate_title);
            level = itemView.findViewById(R.id.evaluate_level);
            content = itemView.findViewById(R.id.evaluate_content);
            time = itemView.findViewById(R.id.evaluate_time);
        }
    }
}
