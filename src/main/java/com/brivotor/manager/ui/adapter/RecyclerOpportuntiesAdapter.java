/*
 * Lists sales opportunities in a RecyclerView, one OpportunitiesBean per row, showing name,
 * company, note, deal size and a formatted update time. Callers fill an adapter-owned list through
 * setList or addList, and onBindViewHolder forwards each bean to its holder. A settable header
 * count shifts only the position that the holder reports to SwipeVisiableUtil, never the list
 * index or the item count. Binding needs the helper that setOnTouchListener creates, so that call
 * must come before the first bind.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.SwipeVisiableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerOpportuntiesAdapter extends
        android.support.v7.widget.RecyclerView.Adapter<RecyclerOpportuntiesAdapter.MyViewHolder> {

    /**
     * The adapter owns this list and only clears or refills it, so getList returns the live
     * instance.
     */
    private List<OpportunitiesBean> list = new ArrayList<OpportunitiesBean>();
    /**
     * Starts at 0, so without setHeaderCount the helper receives plain adapter positions.
     */
    private int headerCount = 0;
    private Context mContext;
    private LayoutInflater inflater;
    protected RecyclerTouchListener onTouchListener;
    private SwipeVisiableUtil swipeVisiableUtil;

    public RecyclerOpportuntiesAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the first call creates the helper and passes it the listener; later calls just update
     * the field.
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    public List<OpportunitiesBean> getList() {
        return list;
    }

    /**
     * Clears, then copies; null or empty input yields no rows. No notification is sent.
     */
    public void setList(List<OpportunitiesBean> list) {
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Appends to the end; null or empty input is ignored, and the caller must notify the view.
     */
    public void addList(List<OpportunitiesBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    public void clearData() {
        list.clear();
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Takes effect on the next bind of each row, since it is read only inside bindData.
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                           int viewType) {
        final View view = inflater.inflate(R.layout.adapter_recycler_opportunities, viewGroup,
                false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The list is indexed by the raw position; headerCount plays no part in this lookup.
        OpportunitiesBean data = list.get(position);
        holder.bindData(data, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same constant type, so onCreateViewHolder ignores viewType.
        return 2;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowBG;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_deal_size;
        RelativeLayout email;
        RelativeLayout call;
        RelativeLayout location;
        RelativeLayout calender;
        TextView tv_update;
        TextView tv_note;

        public MyViewHolder(View itemView) {
            super(itemView);

            rowBG = itemView.findViewById(R.id.rowBG);
            email = itemView.findViewById(R.id.email);
            call = itemView.findViewById(R.id.call);
            location = itemView.findViewById(R.id.location);
            calender = itemView.findViewById(R.id.calender);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_deal_size = itemView.findViewById(R.id.tv_deal_size);
            tv_note = itemView.findViewById(R.id.tv_note);
            tv_update = itemView.findViewById(R.id.tv_update);
            // One-line text keeps each row at a fixed height regardless of value length.
            tv_name.setSingleLine(true);
            tv_desc.setSingleLine(true);
            tv_deal_size.setSingleLine(true);
            tv_note.setSingleLine(true);
            tv_update.setSingleLine(true);

        }

        public void bindData(OpportunitiesBean data, int position) {

            tv_name.setText(data.getOpportunityName());
            tv_desc.setText(data.getCompanyName());
            tv_note.setText(data.getNote());
            tv_deal_size.setText(data.getDealSize());
            tv_update.setText(data.getUpdatedDate());
            // This later assignment replaces the text set just above, so the formatted date is
            // what appears.
            tv_update.setText(TimeFormatUtils.getFormatServerDate(data.getUpdatedDate()));
            // The position is offset by headerCount before reaching the helper; with headerCount
            // 2, the row at position 0 is passed as 2.
            swipeVisiableUtil.swipeOpportunityVisiable(position + headerCount, data, rowBG, email, call, location, calender);

        }

    }
}
