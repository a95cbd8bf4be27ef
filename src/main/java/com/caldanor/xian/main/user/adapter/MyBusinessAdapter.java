/*
 * Binds each BusinessListData.BusinessItem to a row inflated from my_business_list_item. Three
 * text fields are copied straight from the item, and a status label is picked by a switch on its
 * STATE code. The caller hands over the list with setData and a click receiver with setListener.
 * Both must be set before the RecyclerView counts or binds rows, or before a row is tapped,
 * because getItemCount and the click handler use them without null checks. A tap reads the item
 * back from the row's tag and passes the row position and four of the item's fields to the
 * listener.
 */
package com.caldanor.xian.main.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.main.user.bean.BusinessListData;

import java.util.List;

public class MyBusinessAdapter extends RecyclerView.Adapter {
    /**
     * Holds the caller's list by reference. What the adapter shows is whatever that list holds
     * when the RecyclerView next asks for a count or a bind.
     */
    private List<BusinessListData.BusinessItem> businessList;
    private ItemClickListener listener;
    private Context context;

    public MyBusinessAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BusinessListData.BusinessItem> businessList) {
        // The null store is overwritten at once, so the net effect is a reference swap. Nothing
        // here calls notifyDataSetChanged, so the caller must do that after setData.
        this.businessList = null;
        this.businessList = businessList;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context from MyApplication.get(), not the constructor's
        // context. Passing attachToRoot as false leaves it to the RecyclerView to attach the row.
        View view = LayoutInflater.from(MyApplication.get()).inflate(R.layout.my_business_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Indexes the list directly, so position is valid only while the list size matches what
        // getItemCount last reported.
        final BusinessListData.BusinessItem businessItem = businessList.get(position);
        viewHolder.time.setText(businessItem.getSBSJCHAR());
        viewHolder.title.setText(businessItem.getSBXMMC());
        viewHolder.section.setText(businessItem.getSJDW());
        // An empty label is the fallback: a STATE not listed below leaves the row's status text
        // blank rather than showing the raw code. Because this is a switch on a String, a null
        // STATE throws NullPointerException. Codes "12" and "16" map to the same label.
        String state="";
        switch (businessItem.getSTATE()) {
            case "00":
                state="草稿";
                break;
            case "01":
                state="正常";
                break;
            case "02":
                state="不予受理";
                break;
            case "03":
                state="外网预审撤销";
                break;
            case "11":
                state="待预审";
                break;
            case "12":
                state="预审通过";
                break;
            case "13":
                state="预审作废";
                break;
            case "14":
                state="外网预审驳回";
                break;
            case "15":
                state="并联材料审核补齐补正";
                break;
            case "16":
                state="预审通过";
                break;
            case  "17":
                state="网上申报补齐补正";
                break;
            case "20":
                state="暂停";
                break;
            case "21":
                state="补齐补正";
                break;
            case "23":
                state="挂起";
                break;
            case "24":
                state="收费挂起";
                break;
            case "25":
                state="挂起审核状态";
                break;
            case "26":
                state="回退";
                break;
            case "27":
                state="上报";
                break;
            case "28":
                state="退回";
                break;
            case "90":
                state="办结并出证";
                break;
            case "95":
                state="退件申请";
                break;
            case "96":
                state="退件";
                break;
            case "97":
                state="作废";
                break;
            case "98":
                state="不予许可";
                break;
            case "99":
                state="准予许可";
                break;
            default:
                break;
        }
        viewHolder.state.setText(state);
        // The tag carries the item so the click handler can read it from the tapped view. Each
        // rebind of a recycled view replaces both the tag and the listener.
        viewHolder.itemView.setTag(businessItem);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessListData.BusinessItem businessItem=(BusinessListData.BusinessItem)v.getTag();
                // The listener is called without a null check, so setListener must come before any
                // tap. The arguments follow the interface order: position, SBLSH, CXMM, SXID,
                // SQRMC.
                listener.onItemClick(position,businessItem.getSBLSH(),businessItem.getCXMM(),businessItem.getSXID(),businessItem.getSQRMC());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if called before setData has supplied a list.
        return businessList.size();
    }

    /**
     * Arguments arrive in the order SBLSH, CXMM, SXID, SQRMC of the bound item.
     */
    public interface ItemClickListener {
        void onItemClick(int position, String serialNumber,String queryPassword,String itemId,String applicantName);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, section, time, state;


        /**
         * The views are looked up once per inflated row and reused on every later bind of this
         * holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.business_tv);
            section = itemView.findViewById(R.id.business_section);
            time = itemView.findViewById(R.id.business_time);
            state = itemView.findViewById(R.id.business_state);
        }
    }
}
