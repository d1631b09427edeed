/*
 * Lists contacts in a RecyclerView, one ContactsBean per row, showing avatar, name, company, job
 * title, email, phone and a formatted update time. Data flows in through setList or addList into
 * an adapter-owned list, and onBindViewHolder hands each bean to its holder's bindData. The holder
 * also passes the row and its action views to a SwipeVisiableUtil. That helper exists only after
 * setOnTouchListener has been called, so setOnTouchListener must come before the first bind.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.SwipeVisiableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerContactsAdapter extends
        android.support.v7.widget.RecyclerView.Adapter<RecyclerContactsAdapter.MyViewHolder> {

    /**
     * The adapter owns this list and never swaps it for another instance, so getList exposes the
     * live rows, and changes made through it show up on the next refresh.
     */
    private List<ContactsBean> list = new ArrayList<ContactsBean>();

    private Context mContext;

    private LayoutInflater inflater;
    protected RecyclerTouchListener onTouchListener;
    private SwipeVisiableUtil swipeVisiableUtil;

    public RecyclerContactsAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The helper is created lazily and only once; calling again replaces the field but does not
     * pass the new listener to the existing helper.
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    public List<ContactsBean> getList() {
        return list;
    }

    /**
     * Replaces the contents by clearing and copying, so later changes to the caller's list do not
     * reach the adapter. A null or empty argument yields an empty adapter, and no change
     * notification is sent.
     */
    public void setList(List<ContactsBean> list) {
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Appends to the end; null or empty input is ignored. The caller must notify the RecyclerView
     * of the inserted range.
     */
    public void addList(List<ContactsBean> list) {
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Empties the rows without notifying the RecyclerView.
     */
    public void clearData() {
        list.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                           int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself; the
        // parent is still passed so the layout params resolve against it.
        final View view = inflater.inflate(R.layout.adapter_recycler_contacts, viewGroup,
                false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ContactsBean data = list.get(position);
        holder.bindData(data, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant type means one pool of holders for every row.
        return 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowBG;
        LinearLayout rowFG;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_email;
        RelativeLayout email;
        RelativeLayout call;
        TextView tv_call;
        RelativeLayout location;
        RelativeLayout calender;
        TextView tv_company_name;
        RoundAngleImageView iv_contact;

        TextView tv_update;

        public MyViewHolder(View itemView) {
            super(itemView);

            rowBG = itemView.findViewById(R.id.rowBG);
            email = itemView.findViewById(R.id.email);
            call = itemView.findViewById(R.id.call);
            location = itemView.findViewById(R.id.location);
            calender = itemView.findViewById(R.id.calender);
            rowFG = itemView.findViewById(R.id.rowFG);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_call = itemView.findViewById(R.id.tv_call);
            tv_company_name = itemView.findViewById(R.id.tv_company_name);
            iv_contact = itemView.findViewById(R.id.iv_contact);
            tv_update = itemView.findViewById(R.id.tv_update);
            // Forces one-line text so long values do not change the row height between rows.
            tv_name.setSingleLine(true);
            tv_desc.setSingleLine(true);
            tv_email.setSingleLine(true);
            tv_call.setSingleLine(true);
            tv_update.setSingleLine(true);


        }

        public void bindData(ContactsBean data, int position) {
            // The avatar is resolved from the contact's matched phone and email.
            ContactUtil.getInstance()
                    .setImageHeader(mContext, iv_contact, data.getMatchPhone(), data.getEmail());
            tv_name.setText(data.getContactName());
            tv_company_name.setText(data.getMainCompany());
            tv_desc.setText(data.getJobTitle());
            tv_email.setText(data.getEmail());
            tv_call.setText(data.getPhone());
            // The server date is reformatted for display, not shown raw.
            tv_update.setText(TimeFormatUtils.getFormatServerDate(data.getUpdatedDate()));
            // The helper receives the position plus one, so the first row (position 0) is passed
            // as 1.
            swipeVisiableUtil.swipeContactVisiable(position + 1, data, rowBG, email, call, location, calender);

        }

    }
}
